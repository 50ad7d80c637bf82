/*
 * Displays a square analog clock drawn by ClockDrawerSimple and updated every second. A Timer
 * thread runs TickTask, redraw posts drawTask to the UI thread, and drawClock does the drawing
 * there. faceBitmap is redrawn only on a new minute or after a preference change sets lastMinute
 * to -1. On every tick it is copied onto a cleared handsBitmap, with second ticks added when
 * enabled. The static bitmaps are allocated once from the first display's smaller side and shared
 * by all instances, while onViewCreated and onDestroyView start and stop the timer and the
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

import app.clock.draw.ClockDrawerSimple;
import app.dradevan.base.BaseFragment;

import util.PreferenceStore;
import com.prilavex.dradevan.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SquareClockOneFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static Bitmap faceBitmap, handsBitmap;
    private static Canvas handsCanvas;
    private static Timer timer;
    private static int clockSize;
    /**
     * -1 is outside 0 to 59, so it always triggers a dial redraw on the next tick.
     */
    private int lastMinute;
    private Runnable drawTask;

    private CardView cardView;
    private ImageView clockImage;

    public static SquareClockOneFragment newInstance() {
        return new SquareClockOneFragment();
    }

    /**
     * Example: at 7:45:10, after a draw at 7:44, drawDial rebuilds faceBitmap. Then handsBitmap is
     * cleared, the dial is centred on handsCanvas, and drawSecondTicks adds the ticks if the
     * preference allows.
     */
    private void drawClock() {
        boolean faceChanged = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE);
            ClockDrawerSimple.drawDial(faceBitmap, computeHandSize(clockSize));
            faceChanged = true;
        }
        // Clears last second's ticks before composing again.
        handsBitmap.eraseColor(Color.TRANSPARENT);
        ClockDrawerSimple.drawBitmapCentered(handsCanvas, faceBitmap);
        boolean isShowSecond = PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true);
        if (isShowSecond) {
            ClockDrawerSimple.drawSecondTicks(handsCanvas, computeHandSize(clockSize));
            clockImage.setImageBitmap(handsBitmap);
            // The background colour preference is applied on each seconds tick, defaulting to
            // colorWhite.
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
            // When seconds are hidden, the bitmap is only reassigned after the dial has changed.
            if (faceChanged)
                clockImage.setImageBitmap(handsBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_squre_clock_one, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the Timer in the static field, stopping the ticks it would post.
        timer.cancel();
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        // Must match the unregister call in onDestroyView to keep exactly one listener per view.
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = (CardView) findView(R.id.fragment_analogsquareclockone_cardMain, view);
        clockImage = (ImageView) findView(R.id.fragment_squre_clockone_ivclock, view);
        lastMinute = -1;
        drawTask = new DrawRunnable();
        if (faceBitmap == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Uses the smaller screen side so that a square bitmap fits in either orientation.
            clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }
        timer = new Timer();
        // Fires at once, then every 1000 ms, on the Timer's own thread.
        timer.scheduleAtFixedRate(
                new TickTask(), 0, 1000
        );
    }

    /**
     * Removes 2 from clockSize, scales by the clock-size preference percent (default 100) with
     * truncating division, and drops an even result by one. Example: 1080 at 75 gives 1078*75/100
     * = 808, so 807 is returned.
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
        // Every preference key change forces the dial to be rebuilt on the next tick.
        lastMinute = -1;
    }

    private void redraw() {
        try {
            // Drawing must run on the UI thread, and a null activity or any other exception here
            // is caught and printed.
            getActivity().runOnUiThread(drawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawRunnable implements Runnable {
        public void run() {
            // isAdded() is checked again on the UI thread because it can change between the timer post
            // and this run.
            if (isAdded())
                drawClock();
        }
    }

    private class TickTask extends TimerTask {
        public void run() {
            // No post is made once the fragment has been removed from its activity.
            if (isAdded())
                redraw();
        }
    }
}
