/*
 * Sets the app typeface at index 0 once, in its two-argument constructor, the one used when a
 * layout inflates the field.
 */
package com.prilavex.dradevan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prilavex.dradevan.AppRoundClocks;

/**
 * The AppCompat edit text in the app's font.
 */
public class CustomEdittext extends AppCompatEditText {
    public CustomEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(0));
    }
}
