// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void a(Context context) {
    }
}
