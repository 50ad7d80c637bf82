/*
 * Shows a live preview of the Two clock, repainted once a second. A Timer tick posts DrawRunnable
 * to the UI thread, and drawClock redraws the dial through ClockRenderer only when the minute has
 * changed or a setting was written, then lays the second hand over a copy of it. The bitmaps,
 * canvas, timer and size are static, so later instances reuse the bitmaps made for the first view.
 * onViewCreated registers the settings listener and starts the timer, and onDestroyView undoes
 * both.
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

import app.clock.draw.ClockRenderer;
import app.dradevan.base.BaseFragment;

import com.prilavex.dradevan.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import util.PreferenceStore;

/**
 * Preview of the analog Two clock, drawn every second like its four siblings.
 */
public class ClockTwoFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static Bitmap faceBitmap, handsBitmap;
    private static Canvas handsCanvas;
    private static Timer timer;
    private static int clockSize;
    /**
     * Minute of the last dial redraw; -1 forces a redraw on the next tick.
     */
    private int lastMinute;
    private Runnable drawTask;

    private CardView cardView;
    private ImageView clockImage;

    public static ClockTwoFragment newInstance() {
        return new ClockTwoFragment();
    }

    private void drawClock() {
        boolean faceChanged = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE);
            ClockRenderer.drawDial(faceBitmap, computeHandSize(clockSize));
            faceChanged = true;
        }
        // Each tick rebuilds the frame: it is cleared, given the current dial, then given the
        // second hand.
        handsBitmap.eraseColor(Color.TRANSPARENT);
        ClockRenderer.drawCenteredBitmap(handsCanvas, faceBitmap);
        boolean isShowSecond = PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true);
        // With seconds hidden, the frame changes only with the dial, so the image is set only
        // then; the card background colour is applied on the seconds branch alone.
        if (isShowSecond) {
            ClockRenderer.drawSeconds(handsCanvas, computeHandSize(clockSize));
            clockImage.setImageBitmap(handsBitmap);
            cardView.setCardBackgroundColor(PreferenceStore.getInstance().get(
                    getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(getActivity(), R.color.colorWhite)));
        } else if (faceChanged) {
            clockImage.setImageBitmap(handsBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_two, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        // PreferenceStore writes to this same file, so every put reaches
        // onSharedPreferenceChanged.
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = (CardView) findView(R.id.fragment_clocktwo_cardMain, view);
        clockImage = (ImageView) findView(R.id.fragment_clocktwo_ivclock, view);
        lastMinute = -1;
        drawTask = new DrawRunnable();
        if (faceBitmap == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The smaller screen side keeps the square face on screen in either orientation.
            clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TickTask(), 0, 1000);
    }

    public int computeHandSize(int clockSize) {
        // The size less two pixels is scaled by the percentage setting and, if the result is even,
        // reduced by one: 1080 at 100% gives 1078, then 1077; at 80% it gives 862, then 861.
        int clockDrawableSize = (clockSize - 2)
                * PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) / 100;
        return (clockDrawableSize & 1) == 0 ? clockDrawableSize - 1 : clockDrawableSize;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        lastMinute = -1;
    }

    private void redraw() {
        try {
            // Ticks run on the timer's thread, so drawing is handed to the UI thread. An exception
            // here, such as once the activity is gone, is printed and that tick is skipped.
            getActivity().runOnUiThread(drawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawRunnable implements Runnable {
        public void run() {
            if (isAdded())
                drawClock();
        }
    }

    private class TickTask extends TimerTask {
        public void run() {
            if (isAdded())
                redraw();
        }
    }
}
