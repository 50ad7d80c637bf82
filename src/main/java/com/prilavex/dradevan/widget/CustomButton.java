/*
 * Sets the app typeface at index 0 once, in its two-argument constructor, the one used when a
 * layout inflates the button.
 */
package com.prilavex.dradevan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.prilavex.dradevan.AppRoundClocks;

/**
 * The AppCompat button in the app's font.
 */
public class CustomButton extends AppCompatButton {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(0));
    }
}
