/*
 * Draws a second analog clock face in the same way. A one-second Timer drives TickTask, which
 * hands drawTask to the UI thread, and drawClock renders through WatchFaceTickRenderer. The face
 * is rebuilt into faceBitmap only when the current minute differs from lastMinute. Each tick
 * clears handsBitmap, copies the face into it and, if the show-second preference allows, adds the
 * seconds layer. Any preference change resets lastMinute so that the face is rebuilt.
 * onViewCreated sets up the views, state and timer that every tick relies on, and onDestroyView
 * tears down the timer and the listener.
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

import app.clock.draw.WatchFaceTickRenderer;
import app.dradevan.base.BaseFragment;

import util.PreferenceStore;
import com.prilavex.dradevan.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockThreeFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These are static, so the bitmaps are allocated once from the first display size and shared
     * by later instances. The timer field tracks only the latest timer, and onDestroyView cancels that one.
     */
    private static Bitmap faceBitmap, handsBitmap;
    private static Canvas handsCanvas;
    private static Timer timer;
    private static int clockSize;
    /**
     * -1 means no face has been drawn yet. It can never match a real minute, so the next drawClock
     * rebuilds the face.
     */
    private int lastMinute;
    /**
     * The same runnable instance is posted on every tick.
     */
    private Runnable drawTask;
    private CardView cardView;
    private ImageView clockImage;

    public static ClockThreeFragment newInstance() {
        return new ClockThreeFragment();
    }

    /**
     * Called only from DrawRunnable on the UI thread. Example: at 9:00:05, after 8:59,
     * drawWatchFace rebuilds faceBitmap. Then handsBitmap is wiped, the face is centred on
     * handsCanvas and drawSecondsAndTick adds the seconds.
     */
    private void drawClock() {
        boolean faceChanged = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE);
            WatchFaceTickRenderer.drawWatchFace(faceBitmap, computeHandSize(clockSize));
            faceChanged = true;
        }
        // Without the wipe, earlier second marks would build up on handsBitmap.
        handsBitmap.eraseColor(Color.TRANSPARENT);
        WatchFaceTickRenderer.drawCenteredBitmap(handsCanvas, faceBitmap);
        boolean isShowSecond = PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true);
        if (isShowSecond) {
            // Receives the same odd size as drawWatchFace, so both layers are scaled alike.
            WatchFaceTickRenderer.drawSecondsAndTick(handsCanvas, computeHandSize(clockSize));
            clockImage.setImageBitmap(handsBitmap);
            // The background is read from preferences on every tick, falling back to colorWhite.
            cardView.setCardBackgroundColor(
                    PreferenceStore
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
            // When seconds are hidden, the image is set only on minutes when the face was rebuilt.
            if (faceChanged)
                clockImage.setImageBitmap(handsBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_three, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        // Must be balanced by the unregister in onDestroyView; the same listener instance is used
        // for both calls.
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = (CardView) findView(R.id.fragment_analogclockthree_cardMain, view);
        clockImage = (ImageView) findView(R.id.fragment_clockthree_ivclock, view);
        lastMinute = -1;
        drawTask = new DrawRunnable();
        // clockSize is assigned only here, together with the bitmaps, so it keeps the first
        // display's smaller side.
        if (faceBitmap == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }
        timer = new Timer();
        // Starts immediately, then runs once every 1000 ms on a background Timer thread.
        timer.scheduleAtFixedRate(
                new TickTask(), 0, 1000
        );
    }

    /**
     * Reduces clockSize by 2, scales it by the clock-size preference percent (default 100) and
     * truncates. An even result is lowered by one, so the value returned is always odd. Example:
     * 720 at 100 gives 718, which becomes 717.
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
        // Clearing lastMinute on any key change is enough, because the next tick rebuilds the
        // face.
        lastMinute = -1;
    }

    private void redraw() {
        try {
            // Posts drawTask to the UI thread. Exceptions such as a null activity after detaching
            // are caught and printed, so the Timer thread keeps running.
            getActivity().runOnUiThread(drawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawRunnable implements Runnable {
        public void run() {
            // isAdded() is rechecked on the UI thread, since it can change between posting and running.
            if (isAdded())
                drawClock();
        }
    }

    private class TickTask extends TimerTask {
        public void run() {
            // Avoids posting work for a fragment that has been removed.
            if (isAdded())
                redraw();
        }
    }

}
