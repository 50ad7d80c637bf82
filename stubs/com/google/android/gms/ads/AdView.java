// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner slot; a request fills nothing, so it stays empty.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(l2.g_2 request) {
    }
}
