/*
 * Application class that records itself as a static singleton on creation and maps a font index to
 * a Typeface loaded from an asset path held in a string resource.
 */
package com.prilavex.dradevan;

import android.graphics.Typeface;

import com.google.android.gms.ads.MobileAds;

import r0.BaseApplication;
import util.PreferenceStore;

public class AppRoundClocks extends BaseApplication {
    /**
     * Null until onCreate runs; getInstance returns it without creating one.
     */
    private static AppRoundClocks instance;

    public static synchronized AppRoundClocks getInstance() {
        return instance;
    }

    public static synchronized PreferenceStore getPreferences() {
        return PreferenceStore.getInstance();
    }

    /**
     * Indexes 0 to 4 each load a new Typeface from assets on every call, with no caching; any
     * other index, negative ones included, falls back to SANS_SERIF.
     */
    public Typeface getTypefaceForIndex(int index) {
        switch (index) {
            case 0:
                return Typeface.createFromAsset(getAssets(), getResources().getString(R.string.english_MyriadPro_Regular));
            case 1:
                return Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfLoveLetters));
            case 2:
                return Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfDigitaldreamSkew));
            case 3:
                return Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfMonumentA));
            case 4: {
                return Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfLittleLordFontleroy));
            }
            default:
                return Typeface.SANS_SERIF;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.a(this);
        // The instance is published only after super.onCreate and the MobileAds call have
        // returned.
        AppRoundClocks.instance = this;
    }


}
