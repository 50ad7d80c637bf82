/*
 * Main screen: a toolbar with a navigation drawer menu, a content area that starts with
 * HomeFragment, and a banner shown unless a purchase flag is set. onCreate counts launches under
 * the rate preference and then builds every view in initViews, which must finish before touch or
 * back events arrive because those use the detector and drawer it creates. Every touch passes
 * through dispatchTouchEvent to a gesture detector whose double-tap listener speaks the current
 * time with TextToSpeech. Menu taps come back through onMenuItemSelected and are routed by their
 * text; fragments can switch the toolbar between drawer and back mode through setTitle.
 */
package com.prilavex.dradevan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.prilavex.dradevan.R;
import com.prilavex.dradevan.widget.CustomTextview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import s6.MenuAdapter;
import base.BaseActivity;
import w6.FeedbackFragment;
import app.dradevan.fragment.HomeFragment;
import util.ClockAlarmScheduler;
import util.PreferenceStore;

public class MainActivity extends BaseActivity implements MenuAdapter.MenuItemListener {
	private CustomTextview titleView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Records whether the back click listener is already installed, so repeated calls in back mode
	 * do not register it again.
	 */
	private boolean backNavigationEnabled;
	private GestureDetectorCompat gestureDetector;
	private AdView bannerAd;
	/**
	 * Created in initViews and shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private RecyclerView menuList;
	DrawerLayout drawerLayout;

	/**
	 * Every method returns false, so the detector never consumes a touch and normal dispatch is
	 * unaffected.
	 */
	final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		// This callback receives every event of the second tap, so only its up event speaks.
		// QUEUE_FLUSH makes each call replace the queued utterance instead of adding to it.
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Speaking is on unless the preference has been stored as false.
			if (e.getActionMasked() == MotionEvent.ACTION_UP && PreferenceStore.getInstance().get(getString(R.string.prefKeyisSpeak), Boolean.TRUE)) {
				Fragment homeFragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
				// instanceof is false for null too, so nothing is spoken unless a HomeFragment
				// occupies the content container.
				if (homeFragment != null && homeFragment instanceof HomeFragment) {
					SimpleDateFormat dateFormat;
					// At 14:05 the 12-hour format gives "02:05 PM" and the 24-hour one "14:05";
					// Locale.US fixes the digits and AM/PM marker whatever the device locale.
					boolean is12Hr = PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), Boolean.TRUE);
					if (is12Hr) {
						dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
					} else {
						dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
					}
					String currentDateTimeString = dateFormat.format(Calendar.getInstance().getTime());
					tts.speak(currentDateTimeString, TextToSpeech.QUEUE_FLUSH, null);
					Log.e("Time", "" + currentDateTimeString);
				}
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	};

	/**
	 * No-op listener; GestureDetectorCompat needs one in its constructor, and only the double-tap
	 * listener attached afterwards does any work.
	 */
	final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};


	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Back mode locks the drawer closed and sends the toolbar navigation to onBackPressed.
	 * Leaving it unlocks the drawer and removes that listener.
	 */
	private void setNavigationBackMode(boolean b) {
		if (b) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			this.drawerToggle.setDrawerIndicatorEnabled(false);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Installed once per entry into back mode; leaving the mode clears it and resets the
			// flag so the next entry installs it again.
			if (!this.backNavigationEnabled) {
				this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						MainActivity.this.onBackPressed();
					}
				});
				this.backNavigationEnabled = true;
			}
		} else {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			this.drawerToggle.setDrawerIndicatorEnabled(true);
			this.drawerToggle.setToolbarNavigationClickListener(null);
			this.backNavigationEnabled = false;
		}

	}

	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		this.setContentView(R.layout.activity_main);
		// Launch counter: the default 0 means the first launch stores 1, the second 2, and so on.
		Integer rateCount = PreferenceStore.getInstance().get(this.getString(R.string.prefKeyRate), 0);
		PreferenceStore.getInstance().put(this.getString(R.string.prefKeyRate), rateCount + 1);
		initViews();
	}

	public void sendEmail(String body) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(getString(R.string.mailto))); // only email apps should handle this
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject));
			intent.putExtra(Intent.EXTRA_TEXT, body);
			// When no app resolves the mailto intent, a plain-text ACTION_SEND chooser carrying
			// the same extras is offered instead; any exception is printed and the call returns
			// quietly.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareApp() {

		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The shared text is the rateUrl string followed directly by this app's package name.
			String msgText = getString(R.string.rateUrl) + getPackageName();
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.sharevia)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tts is assigned in initViews during onCreate, so it exists by the time the activity is
		// destroyed.
		tts.shutdown();
	}

	/**
	 * Sets the toolbar text and the navigation mode in one call, so a caller never shows a title
	 * with the wrong indicator.
	 */
	public void setTitle(int titleId, boolean backNavigate) {
		titleView.setText(getString(titleId));
		setNavigationBackMode(backNavigate);
	}

	public void initViews() {
		bannerAd = findView(R.id.bannerAdView);
		// With the purchase flag set, the default being false, the banner stays gone and b is
		// never called; otherwise it is made visible and given the object built on the next line.
		if ((Boolean) PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), Boolean.FALSE)) {
			bannerAd.setVisibility(View.GONE);
		} else {
			bannerAd.setVisibility(View.VISIBLE);
			l2.g_2 adRequest = new l2.g_2.a_2().g();
			bannerAd.b(adRequest);
		}
		gestureDetector = new GestureDetectorCompat(this, gestureListener);
		// The double-tap listener is attached separately because the detector's constructor takes
		// only the basic gesture listener.
		gestureDetector.setOnDoubleTapListener(doubleTapListener);

		// TTS
		tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Any status other than ERROR is treated as success and a language is chosen.
				if (status != TextToSpeech.ERROR) {
					// LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE pick the
					// device locale; a missing or unsupported language leads to English.
					if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
						tts.setLanguage(Locale.getDefault());
					} else {
						tts.setLanguage(Locale.ENGLISH);
					}
				}
			}
		});
		titleView = findView(R.id.main_activity_tv_actionbar_title);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		// syncState matches the toolbar indicator to the drawer's current open or closed state.
		drawerToggle.syncState();
		menuList = findView(R.id.main_activity_rv_menu);
		// The menu list's size does not depend on its content, which lets RecyclerView skip
		// relayout when items change.
		menuList.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(RecyclerView.VERTICAL);
		menuList.setLayoutManager(manager);
		MenuAdapter adapter = new MenuAdapter(this, this);
		menuList.setAdapter(adapter);

		loadFragment(new HomeFragment());

		// the banner is shown while the drawer is open and hidden once it closes
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int i) {

			}

			@Override
			public void onDrawerSlide(View view, float v) {
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					// Purchasers return before the banner is made visible, so it stays gone for
					// them while closing still sets it to GONE for everyone.
					if ((Boolean) PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), Boolean.FALSE)) {
						return;
					}
					bannerAd.setVisibility(View.VISIBLE);
				} else {
					bannerAd.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDrawerOpened(View view) {

			}

			@Override
			public void onDrawerClosed(View view) {

			}
		});

	}

	@Override
	public void onMenuItemSelected(String menuText) {
		// Returns early when isClickAllowed reports false, before the drawer is touched.
		if (!isClickAllowed()) {
			return;
		}
		// The drawer is closed before the chosen action runs, so a new screen or chooser is not
		// left behind an open menu.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		// Routing compares the displayed item text with string resources, ignoring case; text
		// matching none of them only closes the drawer.
		if (menuText.equalsIgnoreCase(getString(R.string.menu_moreapp))) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developerAccount))));
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
		} else if (menuText.equalsIgnoreCase(getString(R.string.menu_feedback))) {
			// The fragment currently in the content container is passed along with the new
			// FeedbackFragment.
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
			addFragment(new FeedbackFragment(), frag);
		} else if (menuText.equalsIgnoreCase(getString(R.string.menu_contactus))) {
			sendEmail(getString(R.string.msg_extra_body));
		} else if (menuText.equalsIgnoreCase(getString(R.string.menu_share))) {
			shareApp();
		} else if (menuText.equalsIgnoreCase(getString(R.string.menu_language))) {
			ClockAlarmScheduler.selectLanguage(this);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the views do, so a double tap works anywhere on
		// screen; its result is ignored and normal dispatch always follows.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves or pops the screen when the drawer is
		// already closed.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}
}
