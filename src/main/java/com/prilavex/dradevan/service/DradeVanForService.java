/*
 * Runs a live wallpaper clock that redraws every second and can announce the time by speech. The
 * service keeps a single gesture detector and TextToSpeech instance, and every engine constructor
 * replaces both, so all engines share the ones from the engine created last. Each engine loops a
 * Handler tick every 1000 ms while visible. It rebuilds the dial bitmap with ClockDrawer only on a
 * minute change, and every frame paints the background, centers that bitmap and, when seconds are
 * enabled, adds ClockDrawer.drawSecondArcAndNumbers on top. A change to any preference resets
 * lastMinute so the dial is rebuilt on the next frame.
 */
package com.prilavex.dradevan.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import app.clock.draw.ClockDrawer;

import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.PreferenceStore;

public class DradeVanForService extends WallpaperService {

    /**
     * Reassigned by every engine constructor; each engine's onTouchEvent forwards into this single
     * shared detector.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Set in each engine constructor and shut down with the service; double-tap speech and the
     * interval announcements both use it.
     */
    private TextToSpeech tts;

    /**
     * Only onDoubleTapEvent does anything; the rest return false so the event is not consumed.
     */
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Speaking on double tap is on unless the prefKeyisSpeak setting is false. Each event
            // of the second tap comes here, and only its up event speaks.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && PreferenceStore.getInstance().get(getString(R.string.prefKeyisSpeak), true)) {
                String time;
                if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                    // Locale.US keeps the AM/PM marker fixed whatever the device locale: 9:40 PM
                    // gives "09:40 PM" here and "21:40" in the 24-hour branch.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                    time = sdf.format(Calendar.getInstance().getTime());
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                    time = sdf.format(Calendar.getInstance().getTime());
                }

                // QUEUE_FLUSH cuts off anything still queued or playing, so each double tap
                // replaces the previous announcement.
                tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + time);
            }
            return false;
        }
    };

    /**
     * Required to construct GestureDetectorCompat; all callbacks are empty or return false, so
     * only the double tap has an effect.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }
    };

    @Override
    public Engine onCreateEngine() {
        return new DradeVanForEngine();
    }

    /**
     * Only the current instance is shut down here; each earlier one was shut down when its
     * replacement was made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Doubles as a preference listener so that editing any setting makes the next frame redraw the
     * dial.
     */
    private class DradeVanForEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Built with no Looper argument, so the tick runnable runs on the looper of the thread
         * constructing the engine.
         */
        private final Handler handler;
        private final Runnable tickRunnable;
        private boolean visible;
        /**
         * Allocated at the first frame from that canvas size and never reallocated, so a later
         * surface size change keeps the old bitmap.
         */
        private Bitmap clockBitmap;
        /**
         * Last minute of the hour (0 to 59) the dial was drawn for; -1 matches no minute and so
         * forces a rebuild.
         */
        private int lastMinute;

        DradeVanForEngine() {
            super();
            gestureDetector = new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);

            // The speech engine replaced here is shut down, and the last one with the service.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // An ERROR status means the speech engine did not start, and no language is
                    // set.
                    if (status != TextToSpeech.ERROR) {
                        // LANG_AVAILABLE or better, country level support included, keeps the
                        // default locale. A missing or unsupported language falls back to English.
                        if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
                            tts.setLanguage(Locale.getDefault());
                        } else {
                            tts.setLanguage(Locale.ENGLISH);
                        }
                    }
                }
            });

            // Registered on the PreferenceStore file here and on the default preferences in
            // onCreate; both registrations are removed in onDestroy.
            final SharedPreferences prefs =
                    DradeVanForService.this.getSharedPreferences(
                            PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE);

            prefs.registerOnSharedPreferenceChangeListener(this);

            // Starting as visible lets onSurfaceCreated post its first tick before any visibility
            // callback arrives.
            visible = true;
            handler = new Handler();
            lastMinute = -1;
            tickRunnable = new TickRunnable();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(tickRunnable);
            DradeVanForService.this.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(this);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Posts one immediate tick that schedules the following one, restarting the chain
                // after the wallpaper is shown again.
                handler.post(tickRunnable);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The fresh surface is empty, so lastMinute is reset to force a full dial paint even
            // if the minute has not changed.
            lastMinute = -1;
            scheduleNextTick();
            drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(tickRunnable);
        }


        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Feeds the service-wide detector, which calls doubleTapListener when it recognises a
            // double tap.
            gestureDetector.onTouchEvent(event);
        }

        void scheduleNextTick() {
            // Clearing queued ticks first guarantees at most one is pending, even if a tick was
            // already waiting when this is called.
            handler.removeCallbacks(tickRunnable);
            if (visible) {
                // The tick chain ends once visible is false, which hiding the wallpaper or
                // destroying its surface sets.
                handler.postDelayed(tickRunnable, 1000L);
            }
        }

        class TickRunnable implements Runnable {
            @Override
            public void run() {
                // Posting the next tick before drawing sets it 1000 ms after this tick began, so
                // time spent drawing does not lengthen the period.
                scheduleNextTick();
                drawFrame();
            }
        }

        void drawFrame() {
            final Calendar now = Calendar.getInstance();
            // When seconds are hidden and the minute is unchanged there is nothing new to show, so
            // the canvas is not locked and the last frame stays visible.
            if (!PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true) &&
                    now.get(Calendar.MINUTE) == lastMinute) {
                return;
            }
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    // The dial bitmap is square with the shorter surface edge as its side; a 1440
                    // by 3120 surface gives 1440.
                    final int clockSize = Math.min(canvas.getWidth(), canvas.getHeight());

                    if (clockBitmap == null) {
                        clockBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
                    }

                    // The dial is redrawn and announcements are checked only on a minute change;
                    // other frames just repaint the background, the bitmap and the second layer.
                    if (now.get(Calendar.MINUTE) != lastMinute) {

                        lastMinute = now.get(Calendar.MINUTE);
                        ClockDrawer.drawDial(clockBitmap, computeClockSize(clockSize));

                        int seconds = now.get(Calendar.SECOND);

                        // Speech happens only if the minute change is caught in second 0, and only
                        // the first enabled matching branch speaks. At 10:45:00 only this
                        // 15-minute branch can match. At 10:30:00 it wins when enabled, and
                        // otherwise the 30-minute branch speaks if that is on. At minute 0 the
                        // hourly branch, on by default, runs only when both shorter options are
                        // off.
                        if (seconds == 0 && lastMinute % 15 == 0 &&
                                PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval15minute),
                                        false)) {

                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            }
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        }

                        else if (seconds == 0 && lastMinute % 30 == 0 &&
                                PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval30minute),
                                        false)) {

                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            }
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        }

                        else if (seconds == 0 && lastMinute == 0 &&
                                PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval1hour),
                                        true)) {

                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                                time = sdf.format(Calendar.getInstance().getTime());
                            }
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        }

                    }
                    // Covering the canvas with the background color, colorWhite by default, clears
                    // the previous frame before the bitmap is drawn.
                    canvas.drawColor(PreferenceStore.getInstance().
                            get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(DradeVanForService.this, R.color.colorWhite)));
                    ClockDrawer.drawBitmapCentered(canvas, clockBitmap);
                    if (PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true)) {
                        // Painted directly on the canvas each frame instead of into the cached
                        // bitmap, so it updates every tick.
                        ClockDrawer.drawSecondArcAndNumbers(canvas, computeClockSize(clockSize));
                    }
                }

                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            } catch (final Throwable tr) {
                // A frame that failed after locking still posts its canvas, so the surface is not
                // left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key in either preference file resets lastMinute, so the next frame rebuilds the
            // dial within the same minute.
            lastMinute = -1;
        }
    }

    /**
     * Derives the dial size from the square side: subtract 2, scale by the prefKeyClockSize
     * percentage (default 100) with integer division, then step down to an odd value. For 1440 at
     * 100 percent this gives 1438, made odd as 1437. At 75 percent, 1438 * 75 / 100 = 1078, giving
     * 1077. A percentage of 0 returns -1.
     */
    public int computeClockSize(int clockSize) {
        clockSize = clockSize - 2;
        int pref = PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100);
        clockSize = (clockSize * pref) / 100;
        // Keep the size odd
        if ((clockSize & 0x1) == 0) {
            clockSize -= 1;
        }
        return clockSize;
    }
}
