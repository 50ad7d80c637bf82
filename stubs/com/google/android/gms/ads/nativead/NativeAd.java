// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
