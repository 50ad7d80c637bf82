/*
 * Checks the main screen through Robolectric, with a freshly set-up MainActivity for each test
 * that stop tears down afterwards unless the test has already destroyed it. Helpers drive the main
 * looper, tap drawer menu rows, read the current content fragment and the action-bar title, and
 * sample pixels from rendered bitmaps. This lets tests assert on colours that were actually drawn
 * rather than on view state. The tests cover the home pager of clocks, redraws after a setting
 * changes, the home buttons' intents, each menu row, feedback, language choice, double-tap speech
 * and back with the drawer open.
 */
package com.prilavex.dradevan;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilavex.dradevan.activity.MainActivity;
import com.prilavex.dradevan.service.DradeVanTwoService;
import com.prilavex.dradevan.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dradevan.fragment.HomeFragment;
import util.PreferenceStore;
import w6.FeedbackFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The controller is kept so that stop and the speech test can drive the lifecycle past setup;
     * activity is the instance it created.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // The double-tap speech test destroys the activity itself, so teardown skips the lifecycle
        // calls in that case.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Ticks in real time: each round sleeps 100 ms and then runs the due main-looper tasks, so
     * tick(2) is 20 rounds and about two seconds of wall-clock time.
     */
    private void tick(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tapMenuRow(int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet, which
        // would make the click throw. The two-second advance also spaces successive taps apart,
        // and menuRowsDoTheirJobs relies on that because an immediate second tap is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView menu = activity.findViewById(R.id.main_activity_rv_menu);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.main_activity_tv_actionbar_title)).getText().toString();
    }

    /**
     * Samples only every fourth pixel in each direction, so the result counts grid points, not
     * pixels. For example, a 400x400 bitmap has at most 100*100 = 10000 points, and thresholds
     * such as > 500 are in these units.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            for (int y = 0; y < bitmap.getHeight(); y += 4) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Draws the indicator and scans its middle row from the left for the first pixel exactly equal
     * to the accent colour. It returns -1 if there is none; a larger result means the mark sits
     * further right.
     */
    private int accentStart(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == accent) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void homeShowsFiveTickingClocksAndTheIndicatorFollows() throws Exception {
        // After setup the content area must hold the home fragment, titled "Round Clocks".
        assertTrue(content() instanceof HomeFragment);
        assertEquals("Round Clocks", title());
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);
        assertEquals(5, pager.getAdapter().getCount());
        View indicator = activity.findViewById(R.id.fragment_home_indicator);
        int firstMark = accentStart(indicator);

        // Each of the five pages is selected without animation and ticked for a second.
        // instantiateItem then reaches that page's fragment, and the first child of its root is
        // cast to an ImageView holding a BitmapDrawable of the drawn face.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            tick(1);
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            ImageView clock = (ImageView) ((ViewGroup) shown.getView()).getChildAt(0);
            Bitmap face = ((BitmapDrawable) clock.getDrawable()).getBitmap();
            assertTrue(count(face, ContextCompat.getColor(activity, R.color.colorSecondaryDial)) > 500);
        }
        // Having ended on page 4, the accent mark must start further right than it did on page 0.
        assertTrue(accentStart(indicator) > firstMark);
    }

    @Test
    public void aChangedSettingRedrawsTheClockPage() throws Exception {
        tick(1);
        // The colour is written straight to the store with no screen interaction, and the page-0
        // clock is expected to be redrawn in green within two seconds.
        PreferenceStore.getInstance().put(activity.getString(R.string.prefKeySecondaryDialColor), Color.GREEN);
        tick(2);
        ImageView clock = activity.findViewById(R.id.fragment_roundclockone_ivclock);
        assertTrue(count(((BitmapDrawable) clock.getDrawable()).getBitmap(), Color.GREEN) > 500);
    }

    @Test
    public void homeButtonsSendThePickerIntentAndOpenSettings() {
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);
        // Page 1 is selected before the set-wallpaper tap, and the assertion ties that page to
        // DradeVanTwoService.
        pager.setCurrentItem(1, false);
        activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
        // getNextStartedActivity removes the oldest recorded start, so the settings check below
        // reads the next intent.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(activity, DradeVanTwoService.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        activity.findViewById(R.id.fragment_home_for_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuRowsDoTheirJobs() {
        tapMenuRow(0);
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(activity.getString(R.string.developerAccount), moreApps.getDataString());

        // Row 2 starts a chooser; the mail intent travels wrapped inside it as EXTRA_INTENT.
        tapMenuRow(2);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tapMenuRow(3);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must be the rate URL with the package name appended.
        assertEquals(activity.getString(R.string.rateUrl) + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSecondTapRightAwayActsOnce() {
        tapMenuRow(0);
        RecyclerView menu = activity.findViewById(R.id.main_activity_rv_menu);
        // This second click comes with no looper idle or clock advance after the first, so only
        // one start is recorded and the second read finds the queue empty.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void feedbackOpensOverHomeSendsTheMessageAndBackReturnsHome() {
        tapMenuRow(1);
        assertTrue(content() instanceof FeedbackFragment);
        assertEquals("Feedback", title());

        View send = activity.findViewById(R.id.fragment_feedback_btn_send);
        send.performClick();
        // With an empty message, send only shows the feedback_empty toast and starts nothing.
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.fragment_feedback_edt_message)).setText("Nice clocks");
        send.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nice clocks", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The idle lets the back-stack pop run before checking that home and its title are back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof HomeFragment);
        assertEquals("Round Clocks", title());
    }

    @Test
    public void languageListsTheLanguagesAndAChoiceIsKept() {
        tapMenuRow(4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("English", dialog.getListView().getAdapter().getItem(0));
        // performItemClick at position 1 picks the second entry. The store must then hold index 1,
        // and the resources of whatever instance the controller holds afterwards must report
        // language "ar".
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) PreferenceStore.getInstance().get(activity.getString(R.string.prefKeyAppLanguage), 0));
        assertEquals("ar", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aDoubleTapOnHomeSpeaksTheTime() {
        long t = SystemClock.uptimeMillis();
        // Each pair is {offset in ms, action}. Two down/up pairs 100 ms apart at (100, 300) form
        // one double tap, and the spoken text must look like "hh:mm AM" or "hh:mm PM".
        for (long[] e : new long[][]{{0, MotionEvent.ACTION_DOWN}, {10, MotionEvent.ACTION_UP}, {100, MotionEvent.ACTION_DOWN}, {110, MotionEvent.ACTION_UP}}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 100, 300, 0));
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getLastSpokenText().matches("\\d\\d:\\d\\d [AP]M"));

        // With speaking turned off, the same gesture later on must say nothing; clearing the last
        // text first makes the null check meaningful.
        PreferenceStore.getInstance().put(activity.getString(R.string.prefKeyisSpeak), false);
        shadowOf(tts).clearLastSpokenText();
        for (long[] e : new long[][]{{200, MotionEvent.ACTION_DOWN}, {210, MotionEvent.ACTION_UP}, {300, MotionEvent.ACTION_DOWN}, {310, MotionEvent.ACTION_UP}}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 100, 300, 0));
        }
        assertNull(shadowOf(tts).getLastSpokenText());

        // Destroying the activity must shut down its TextToSpeech, and stop then skips the
        // lifecycle calls.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened at once, without animation, so back meets a fully open drawer.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // The drawer slides shut as the window draws.
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty 50 ms steps, each followed by a window draw, give the closing slide one second of
        // clock and frames.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back must only close the drawer: the activity is not finishing and home still shows.
        assertFalse(activity.isFinishing());
        assertTrue(content() instanceof HomeFragment);
    }
}
