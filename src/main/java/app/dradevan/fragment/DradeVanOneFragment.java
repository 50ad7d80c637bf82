/*
 * Renders a round analog clock through WatchFaceRenderer and refreshes it once a second. Timer
 * ticks happen off the main thread; TickTask forwards them through redraw to the UI thread, where
 * DrawRunnable calls drawClock. drawClock rebuilds faceBitmap only when the minute changes or a
 * preference change has cleared lastMinute. It then composes faceBitmap, plus the seconds layer
 * when enabled, into handsBitmap for the ImageView. The view setup in onViewCreated must come
 * before the first tick, and onDestroyView cancels the timer and drops the preference listener.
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

import app.clock.draw.WatchFaceRenderer;
import app.dradevan.base.BaseFragment;

import util.PreferenceStore;
import com.prilavex.dradevan.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DradeVanOneFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so these bitmaps are built once from the first display metrics and reused across
     * instances. timer refers only to the last one scheduled, which is the one onDestroyView cancels.
     */
    private static Bitmap faceBitmap, handsBitmap;
    private static Canvas handsCanvas;
    private static Timer timer;
    private static int clockSize;
    /**
     * Holds 0 to 59 after a draw, or -1 to demand a face rebuild.
     */
    private int lastMinute;
    /**
     * Created in onViewCreated and reused for every post.
     */
    private Runnable drawTask;

    private CardView cardView;
    private ImageView clockImage;

    public static DradeVanOneFragment newInstance() {
        return new DradeVanOneFragment();
    }

    /**
     * Runs on the UI thread. Example: at 14:30:00, when lastMinute is 29, the face is rebuilt.
     * handsBitmap is then cleared, the face is drawn centred, and drawSecondsAndNumbers adds its
     * layer when seconds are on.
     */
    private void drawClock() {
        boolean faceChanged = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE);
            WatchFaceRenderer.drawWatchFace(faceBitmap, computeHandSize(clockSize));
            faceChanged = true;
        }
        // The layer is cleared on every tick so that only the current second shows.
        handsBitmap.eraseColor(Color.TRANSPARENT);
        WatchFaceRenderer.drawCenteredBitmap(handsCanvas, faceBitmap);
        boolean isShowSecond = PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true);
        if (isShowSecond) {
            WatchFaceRenderer.drawSecondsAndNumbers(handsCanvas, computeHandSize(clockSize));
            clockImage.setImageBitmap(handsBitmap);
            // The card colour is refreshed only in the seconds branch, with colorWhite as the
            // default.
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
            // With seconds off, the image view gets the bitmap again only after a face rebuild.
            if (faceChanged)
                clockImage.setImageBitmap(handsBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_round_clock_one, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        // Registered on the file named PreferenceStore.PREFS_NAME, the same file that
        // onDestroyView unregisters from.
        getActivity().getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = (CardView) findView(R.id.fragment_roundclockone_cardMain, view);
        clockImage = (ImageView) findView(R.id.fragment_roundclockone_ivclock, view);
        lastMinute = -1;
        drawTask = new DrawRunnable();
        // Only the first instance measures the display; later instances reuse the bitmaps and
        // clockSize.
        if (faceBitmap == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }
        timer = new Timer();
        // The zero delay draws the first frame at once, then repeats every 1000 ms.
        timer.scheduleAtFixedRate(
                new TickTask(), 0, 1000
        );
    }

    /**
     * Calculates (clockSize - 2) * percent / 100 with integer division, where percent is the
     * clock-size preference (default 100), then returns the nearest odd value not above it.
     * Example: 1440 at 50 gives 1438*50/100 = 719, which is already odd.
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
        // Resetting the minute lets the next tick redraw the face with the changed settings.
        lastMinute = -1;
    }

    private void redraw() {
        try {
            // Exceptions from posting, such as a null activity, are printed rather than thrown on
            // the Timer thread.
            getActivity().runOnUiThread(drawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawRunnable implements Runnable {
        public void run() {
            // isAdded() is checked once more on the UI thread, as it may have changed since the post.
            if (isAdded())
                drawClock();
        }
    }

    private class TickTask extends TimerTask {
        public void run() {
            // The fragment must still be added before a draw is posted.
            if (isAdded())
                redraw();
        }
    }
}
