/*
 * Hosts a pager of clock previews and two buttons: one starts the clock service for the current
 * page, and the other opens SettingActivity. When the purchase preference is false, onViewCreated
 * requests an object for each button, stored in wallpaperInterstitial and settingsInterstitial. A
 * click then calls e(getActivity()) on the loaded object instead of acting at once, and that
 * object's k_2 callback b() later performs the button's action, clears the field and requests a
 * replacement. Whenever a field is null, the click acts directly. Most steps sit in try blocks
 * that only print their exceptions.
 */
package app.dradevan.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.dradevan.adapter.ClockPagerAdapter;
import app.dradevan.base.BaseFragment;

import com.prilavex.dradevan.AppRoundClocks;
import util.PreferenceStore;
import com.prilavex.dradevan.R;
import com.prilavex.dradevan.activity.MainActivity;
import com.prilavex.dradevan.service.DradeVanFiveService;
import com.prilavex.dradevan.service.DradeVanForService;
import com.prilavex.dradevan.service.DradeVanOneService;
import com.prilavex.dradevan.service.DradeVanThreeService;
import com.prilavex.dradevan.service.DradeVanTwoService;
import com.prilavex.dradevan.setting.SettingActivity;
import com.prilavex.dradevan.widget.CustomButton;
import com.prilavex.dradevan.widget.RoundCornerIndicaor;

import l2.k_2;
import l2.l_2;

public class HomeFragment extends BaseFragment {

    /**
     * Read on clicks and in callbacks to find which clock page is current.
     */
    private ViewPager pager;
    private CustomButton wallpaperButton, settingsButton;

    /**
     * These stay null until a load callback stores a result; null means the button acts directly.
     */
    private x2.a_2 wallpaperInterstitial = null;
    private x2.a_2 settingsInterstitial = null;

    //<editor-fold desc="Overrided Method">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reads isHidden() rather than the argument. Whenever the fragment is shown, the title is
        // set back to the app name, and a failed cast to MainActivity is caught and printed.
        if (!isHidden()) {
            try {
                ((MainActivity) getActivity()).setTitle(R.string.app_name, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view) {
        // When the purchase flag is set, both requests are skipped, so both fields stay null.
        if (!(Boolean) PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), false)) {
            loadWallpaperInterstitial();
            loadSettingsInterstitial();
        }
        RoundCornerIndicaor roundCornerIndicaor = (RoundCornerIndicaor) findView(R.id.fragment_home_indicator, view);
        pager = (ViewPager) findView(R.id.fragment_home_vp_main, view);
        wallpaperButton = (CustomButton) findView(R.id.fragment_home_for_setwallpaper, view);
        settingsButton = (CustomButton) findView(R.id.fragment_home_for_setting, view);
        // The adapter is given the application instance and the activity's support fragment
        // manager.
        pager.setAdapter(new ClockPagerAdapter(AppRoundClocks.getInstance(), getActivity().getSupportFragmentManager()));
        roundCornerIndicaor.setViewPager(pager);
        // Both buttons share onClick, which tells them apart by reference comparison.
        wallpaperButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == wallpaperButton) {
            try {
                // The purchase flag is checked again at click time, so a flag set after loading
                // still bypasses a loaded object.
                if ((Boolean) PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), false))
                    startClockService(pager.getCurrentItem());
                else if (wallpaperInterstitial != null)
                    wallpaperInterstitial.e(getActivity());
                else startClockService(pager.getCurrentItem());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == settingsButton) {
            try {
                // Same three-way choice as the wallpaper button: purchased, loaded object, or
                // neither.
                if ((Boolean) PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), false)) {
                    startActivity(new Intent(AppRoundClocks.getInstance(), SettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                } else if (settingsInterstitial != null)
                    settingsInterstitial.e(getActivity());
                else {
                    startActivity(new Intent(AppRoundClocks.getInstance(), SettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //</editor-fold>


    //<editor-fold desc="Functions">
    private void loadWallpaperInterstitial() {
        try {
            // Builds a request and passes it, together with the interstitialid string, to
            // x2.a_2.b; results arrive later through the anonymous x2.b_2.
            l2.g_2 adRequest = new l2.g_2.a_2().g();
            x2.a_2.b(getActivity(),
                    getString(R.string.interstitialid),
                    adRequest,
                    new x2.b_2() {
                        @Override
                        public void b(Object interstitialAd) {
                            // Casts the untyped result and hands it to onAdLoaded.
                            onAdLoaded((x2.a_2) interstitialAd);
                        }

                        public void onAdLoaded(x2.a_2 interstitialAd) {
                            // Stores the object and attaches a k_2 callback in which only b() has
                            // a body.
                            wallpaperInterstitial = interstitialAd;
                            wallpaperInterstitial.c(new k_2() {
                                @Override
                                public void a() {
                                }

                                @Override
                                public void b() {
                                    // Clears the field first so that a click during reloading acts
                                    // directly. It then starts the service for the page current
                                    // when b() runs and requests a replacement.
                                    wallpaperInterstitial = null;
                                    startClockService(pager.getCurrentItem());
                                    loadWallpaperInterstitial();
                                }

                                @Override
                                public void d() {
                                }

                                @Override
                                public void e() {
                                }
                            });
                        }

                        @Override
                        public void a(l_2 loadAdError) {
                            // After a load error the field stays null, so the wallpaper button
                            // starts the service itself.
                            wallpaperInterstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadWallpaperInterstitial for settingsInterstitial, using the same interstitialid
     * string.
     */
    private void loadSettingsInterstitial() {
        try {
            l2.g_2 adRequest = new l2.g_2.a_2().g();
            x2.a_2.b(getActivity(),
                    getString(R.string.interstitialid),
                    adRequest,
                    new x2.b_2() {
                        @Override
                        public void b(Object interstitialAd) {
                            onAdLoaded((x2.a_2) interstitialAd);
                        }

                        public void onAdLoaded(x2.a_2 interstitialAd) {
                            settingsInterstitial = interstitialAd;
                            settingsInterstitial.c(new k_2() {
                                @Override
                                public void a() {
                                }

                                @Override
                                public void b() {
                                    // Opens SettingActivity, with no overridePendingTransition
                                    // call after it, then requests a replacement object.
                                    settingsInterstitial = null;
                                    startActivity(new Intent(AppRoundClocks.getInstance(), SettingActivity.class));
                                    loadSettingsInterstitial();
                                }

                                @Override
                                public void d() {
                                }

                                @Override
                                public void e() {
                                }
                            });
                        }

                        @Override
                        public void a(l_2 loadAdError) {
                            // After an error, the settings button falls back to opening
                            // SettingActivity directly.
                            settingsInterstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an activity intent whose action is the intentMainAction string and whose extra is the
     * chosen service's ComponentName. Pager indexes map to services out of name order: 0 One, 1
     * Two, 2 Five, 3 Three, 4 For, so page 2 selects DradeVanFiveService. Any other index sends
     * the intent without the extra.
     */
    private void startClockService(int position) {
        try {
            Intent intent = new Intent(getString(R.string.intentMainAction));
            if (position == 0)
                intent.putExtra(
                        getString(R.string.intentActionCompinent),
                        new ComponentName(AppRoundClocks.getInstance(), DradeVanOneService.class)
                );
            else if (position == 1)
                intent.putExtra(
                        getString(R.string.intentActionCompinent),
                        new ComponentName(AppRoundClocks.getInstance(), DradeVanTwoService.class)
                );
            else if (position == 2)
                intent.putExtra(
                        getString(R.string.intentActionCompinent),
                        new ComponentName(AppRoundClocks.getInstance(), DradeVanFiveService.class)
                );
            else if (position == 3)
                intent.putExtra(
                        getString(R.string.intentActionCompinent),
                        new ComponentName(AppRoundClocks.getInstance(), DradeVanThreeService.class)
                );
            else if (position == 4)
                intent.putExtra(
                        getString(R.string.intentActionCompinent),
                        new ComponentName(AppRoundClocks.getInstance(), DradeVanForService.class)
                );
            // If no activity accepts the intent, startActivity throws ActivityNotFoundException,
            // which is caught below and reported with a short toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AppRoundClocks.getInstance(), getString(R.string.wallpaperSetActionError), Toast.LENGTH_SHORT).show();
        }
    }
    //</editor-fold>
}
