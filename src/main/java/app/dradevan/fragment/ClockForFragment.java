/*
 * Shows an analog clock that refreshes every second. A Timer thread runs TickTask, which posts
 * DrawRunnable to the UI thread, and drawClock builds the image shown by the ImageView. faceBitmap
 * is redrawn only when the minute changes or lastMinute has been reset to -1. Every tick clears
 * handsBitmap, copies faceBitmap into it and, if seconds are enabled, draws the second layer on
 * top. onViewCreated must run before the first tick because it finds the views, sets lastMinute
 * and drawTask, and allocates the bitmaps; onDestroyView cancels the timer and removes the
 * preference listener.
 */
package app.dradevan.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.clock.draw.ClockDrawer;
import app.dradevan.base.BaseFragment;

import util.PreferenceStore;
import com.prilavex.dradevan.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockForFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static fields: the bitmaps are sized once from the first display seen and shared by every
     * later instance. The timer field keeps only the newest timer, and onDestroyView cancels that one.
     */
    private static Bitmap faceBitmap, handsBitmap;
    private static Canvas handsCanvas;
    private static Timer timer;
    private static int clockSize;
    /**
     * Minute at which the dial was last drawn. -1 can never equal Calendar.MINUTE (0 to 59), so it
     * forces a redraw on the next tick.
     */
    private int lastMinute;
    /**
     * Built once per view and posted again by redraw on every tick.
     */
    private Runnable drawTask;

    private CardView cardView;
    private ImageView clockImage;

    public static ClockForFragment newInstance() {
        return new ClockForFragment();
    }

    /**
     * Runs on the UI thread. Example: at 10:15:30, after a dial drawn at 10:14, the minute
     * differs, so faceBitmap is redrawn. handsBitmap is then cleared, the dial is copied into it
     * and the seconds are drawn over it.
     */
    private void drawClock() {
        boolean faceChanged = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE);
            ClockDrawer.drawDial(faceBitmap, computeHandSize(clockSize));
            faceChanged = true;
        }
        // Clearing first stops the previous second's marks from remaining on the layer.
        handsBitmap.eraseColor(Color.TRANSPARENT);
        ClockDrawer.drawBitmapCentered(handsCanvas, faceBitmap);
        boolean isShowSecond = PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true);
        // With seconds off, the ImageView is reassigned only after a dial redraw, and the card
        // colour is not touched.
        if (isShowSecond) {
            ClockDrawer.drawSecondArcAndNumbers(handsCanvas, computeHandSize(clockSize));
            clockImage.setImageBitmap(handsBitmap);
            // The colour comes from the background preference, with colorWhite from resources as
            // the default.
            cardView.setCardBackgroundColor(PreferenceStore
                    .getInstance()
                    .get(
                            getString(R.string.prefKeyBackGroundColor),
                            ContextCompat
                                    .getColor(
                                            getActivity(),
                                            R.color.colorWhite
                                    )
                    )
            );
        } else {
            if (faceChanged)
                clockImage.setImageBitmap(handsBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_for, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        // Paired with the unregister call in onDestroyView, so each view lifetime adds one
        // listener and removes it.
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = (CardView) findView(R.id.fragment_analogclockfor_cardMain, view);
        clockImage = (ImageView) findView(R.id.fragment_clockfor_ivclock, view);
        lastMinute = -1;
        drawTask = new DrawRunnable();
        if (faceBitmap == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }
        timer = new Timer();
        // A delay of 0 shows the clock at once instead of after a second, and ticks then repeat
        // every 1000 ms on the Timer thread.
        timer.scheduleAtFixedRate(
                new TickTask(), 0, 1000
        );
    }

    /**
     * Takes clockSize minus 2 as a percentage set by the clock-size preference (default 100),
     * using integer division, then forces the result to be odd. Example: 1080 at 80 gives
     * 1078*80/100 = 862, which is even, so 861 is returned.
     */
    public int computeHandSize(int clockSize) {
        int clockDrawableSize =
                (clockSize - 2) *
                PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100)
                / 100;
        return (clockDrawableSize & 1) == 0 ? clockDrawableSize - 1 : clockDrawableSize;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change makes the next tick redraw the dial with the new settings.
        lastMinute = -1;
    }

    private void redraw() {
        try {
            // Views are only touched from the UI thread, so drawing is posted there. If
            // getActivity() returns null after detaching, the NullPointerException is caught and
            // printed.
            getActivity().runOnUiThread(drawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawRunnable implements Runnable {
        public void run() {
            // isAdded() is tested again here since it can change after the timer posted this task.
            if (isAdded())
                drawClock();
        }
    }

    private class TickTask extends TimerTask {
        public void run() {
            // Skips posting once the fragment is no longer added to its activity.
            if (isAdded())
                redraw();
        }
    }
}
