/*
 * Robolectric tests of the helper w_2. They assert that a measured text width is kept until
 * setTextSizeDirty(true), and that applying a text appearance sets the paint's size once, with a
 * single callback to the delegate.
 */
package com.google.android.material.internal;

import android.app.Application;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A stub delegate that counts onTextSizeChange calls; its state is empty and it reports no
     * state change.
     */
    static class Delegate implements w_2.TextDrawableDelegate {
        int redraws;

        @Override
        public void onTextSizeChange() {
            redraws++;
        }

        @Override
        public int[] getState() {
            return new int[0];
        }

        @Override
        public boolean onStateChange(int[] state) {
            return false;
        }
    }

    @Test
    public void theWidthIsMeasuredAndKeptUntilMarkedDirty() {
        w_2 helper = new w_2(new Delegate());
        float width = helper.getTextWidth("10:45");
        assertEquals(helper.getTextPaint().measureText("10:45"), width, 0.001f);
        // A longer text still gets the first width, so the width is expected to be kept, not
        // remeasured, until it is marked dirty.
        assertEquals(width, helper.getTextWidth("a much longer text"), 0.001f);
        helper.setTextSizeDirty(true);
        assertEquals(helper.getTextPaint().measureText("a much longer text"), helper.getTextWidth("a much longer text"), 0.001f);
    }

    @Test
    public void aTextAppearanceSetsThePaintOnceAndTellsTheDelegate() {
        Delegate delegate = new Delegate();
        w_2 helper = new w_2(delegate);
        TextAppearance appearance = new TextAppearance(app, R.style.TextAppearance_MaterialComponents_Headline1);
        helper.setTextAppearance(appearance, app);
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0.001f);
        assertEquals(1, delegate.redraws);

        // After the paint's size is set by hand to 5, applying the same appearance again is
        // expected to leave 5 and not call the delegate, so redraws stays 1.
        helper.getTextPaint().setTextSize(5);
        helper.setTextAppearance(appearance, app);
        assertEquals(5f, helper.getTextPaint().getTextSize(), 0.001f);
        assertEquals(1, delegate.redraws);
    }
}
