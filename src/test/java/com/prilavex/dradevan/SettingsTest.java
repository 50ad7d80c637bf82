/*
 * Checks SettingActivity against the shared PreferenceStore singleton. Each control is changed
 * through its view and the value is read back through stored, with a default chosen to differ from
 * the expected value so that a missing write fails. Helpers open a dialog by clicking a view and
 * idling, press dialog buttons, and read the centre pixel a swatch actually draws. The tests cover
 * the toggles and inputs, colour picking and cancelling, swatch layout, reset behind a
 * confirmation, and both ways of closing the screen.
 */
package com.prilavex.dradevan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.prilavex.dradevan.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import util.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private SettingActivity activity;
    /**
     * This is the same singleton the activity writes, so the values read here are the ones the
     * screen stored.
     */
    private final PreferenceStore store = PreferenceStore.getInstance();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Turns the string resource into the key text and returns the stored value, or defaultValue
     * when the key is absent; T follows the default's type.
     */
    private <T> T stored(int key, T defaultValue) {
        return store.get(activity.getString(key), defaultValue);
    }

    /**
     * Idling after the click lets a dialog the click posted appear before getLatestDialog is asked
     * for it.
     */
    private Dialog clickAndGetDialog(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view into a bitmap of its own size and returns its centre pixel; a view with zero
     * width or height would make createBitmap throw.
     */
    private int swatchColour(int id) {
        View swatch = activity.findViewById(id);
        Bitmap bitmap = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void eachControlStoresItsSetting() {
        ((CheckBox) activity.findViewById(R.id.activity_setting_ck_show_date)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.activity_setting_ck_show_digitalclock)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.activity_setting_ck_interval_15minute)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.activity_setting_ck_24hr)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.activity_setting_seekbar_size)).setProgress(20);
        ((EditText) activity.findViewById(R.id.activity_setting_edt_label)).setText("  Kitchen ");
        RadioGroup fonts = activity.findViewById(R.id.activity_setting_rbg_font);
        ((RadioButton) fonts.getChildAt(3)).setChecked(true);

        assertFalse(stored(R.string.prefKeyShowDate, true));
        assertFalse(stored(R.string.prefKeyShowDigitalClock, true));
        assertTrue(stored(R.string.prefKeyInterval15minute, false));
        // Checking the 24-hour box must store is12Hr as false and uncheck the 12-hour box, so the
        // two boxes act as a pair.
        assertFalse(stored(R.string.prefKeyis12Hr, true));
        assertFalse(((CheckBox) activity.findViewById(R.id.activity_setting_ck_12hr)).isChecked());
        // Seek-bar progress 20 is stored as clock size 70.
        assertEquals(70, (int) stored(R.string.prefKeyClockSize, 100));
        // The label is stored trimmed: "  Kitchen " becomes "Kitchen".
        assertEquals("Kitchen", stored(R.string.prefKeyLabel, ""));
        // Checking the fourth radio child (index 3) stores font style 3.
        assertEquals(3, (int) stored(R.string.prefKeyFontStyle, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.card_nativead1).getVisibility());
    }

    @Test
    public void aPickedColourIsStoredAndShownAndCancelKeepsTheOldOne() {
        AlertDialog picker = (AlertDialog) clickAndGetDialog(R.id.activity_setting_card_bgcolor);
        View wheel = ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Targets the wheel's top dot: horizontally centred and 0.4 of the smaller side above the
        // centre. For a 400x600 wheel, y = 300 - 400*0.4 = 140, and touching there picks red
        // according to the assertions.
        float topDotY = wheel.getHeight() / 2f - Math.min(wheel.getWidth(), wheel.getHeight()) * 0.4f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, topDotY, 0));
        // Pressing the positive button must both store the colour and repaint the swatch with it.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, (int) stored(R.string.prefKeyBackGroundColor, 0));
        assertEquals(Color.RED, swatchColour(R.id.activity_setting_tv_bgcolor));

        // topDotY from the first wheel is reused, which holds as long as both pickers lay out
        // their wheels at the same size.
        picker = (AlertDialog) clickAndGetDialog(R.id.activity_setting_card_datecolor);
        wheel = ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, topDotY, 0));
        // Cancelling must leave the date colour as it was, without red.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(store.get(activity.getString(R.string.prefKeyDateColor), 0) == Color.RED);

        // Opening the picker and confirming without touching the wheel stores colorPrimary, the
        // colour the picker starts on.
        picker = (AlertDialog) clickAndGetDialog(R.id.activity_setting_card_datecolor);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), (int) stored(R.string.prefKeyDateColor, 0));
    }

    @Test
    public void aDrawnSwatchAsksForNoMoreLayoutOnceItIsRound() {
        // The swatch is drawn, the clock is advanced a second, and it is drawn again; after that
        // second draw no layout request may be pending.
        swatchColour(R.id.activity_setting_tv_bgcolor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swatchColour(R.id.activity_setting_tv_bgcolor);
        assertFalse(activity.findViewById(R.id.activity_setting_tv_bgcolor).isLayoutRequested());
    }

    @Test
    public void resetAsksFirstAndKeepsThePurchaseAndTheLanguage() {
        // Purchase and language are set before reset, and both must survive it.
        store.put(activity.getString(R.string.prefKeyPurchase), true);
        store.put(activity.getString(R.string.prefKeyAppLanguage), 1);
        ((CheckBox) activity.findViewById(R.id.activity_setting_ck_show_date)).setChecked(false);

        Dialog ask = clickAndGetDialog(R.id.activity_setting_card_reset);
        // Answering no must keep the unchecked date box as stored.
        ask.findViewById(R.id.dialog_warning_tvNo).performClick();
        assertFalse(stored(R.string.prefKeyShowDate, true));

        ask = clickAndGetDialog(R.id.activity_setting_card_reset);
        // Answering yes restores the defaults, so show-date is stored true and its checkbox is
        // checked again.
        ask.findViewById(R.id.dialog_warning_tvYes).performClick();
        assertTrue(stored(R.string.prefKeyShowDate, false));
        assertTrue(((CheckBox) activity.findViewById(R.id.activity_setting_ck_show_date)).isChecked());
        assertTrue(stored(R.string.prefKeyPurchase, false));
        assertEquals(1, (int) stored(R.string.prefKeyAppLanguage, 0));
    }

    @Test
    public void theBackArrowAndBackCloseTheScreen() {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The navigation arrow is found as the toolbar's ImageButton child and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());

        // A second activity is used because the first is already finishing.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
