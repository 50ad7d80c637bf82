/*
 * Sets the app typeface at index 0 once, in its two-argument constructor, the one used when a
 * layout inflates the view.
 */
package com.prilavex.dradevan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilavex.dradevan.AppRoundClocks;

/**
 * The AppCompat text view in the app's font.
 */
public class CustomTextview extends AppCompatTextView {
    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(0));
    }
}
