/*
 * Provides a live wallpaper whose engine redraws a clock on a one-second handler tick and speaks
 * the time through one TextToSpeech instance held by the service. The engine keeps a cached dial
 * bitmap and redraws it only when the minute changes or when lastMinute is reset to -1 by a
 * preference change or a new surface. Each frame it paints the background, the cached dial and,
 * optionally, the seconds onto the surface. Preferences read through PreferenceStore choose the
 * background color, clock size, seconds display, 12- or 24-hour format and which quarter, half or
 * full hour announcements play. A double tap on the wallpaper, routed through a service-wide
 * gesture detector, speaks the current time.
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

import app.clock.draw.ClockRenderer;

import util.PreferenceStore;

import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DradeVanTwoService extends WallpaperService {
    private TextToSpeech speech;

    @Override
    public Engine onCreateEngine() {
        // Each call builds a new engine, and every engine writes to the service's speech and
        // gestureDetector fields.
        return new ClockEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speech != null) {
            speech.shutdown();
        }
    }


    /**
     * Held by the service rather than by an engine, so each new ClockEngine replaces it and every
     * engine's onTouchEvent feeds the one created last.
     */
    private GestureDetectorCompat gestureDetector;
    private class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final Handler handler;
        private final Runnable tickRunnable;
        private boolean visible;

        private Bitmap clockBitmap;
        /**
         * Minute of the hour (0 to 59) for which the dial bitmap was last drawn; -1 matches no
         * real minute, so it forces the next frame to redraw the dial.
         */
        private int lastMinute;

        ClockEngine() {

            gestureDetector = new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);

            // The engine created last speaks for all of them; the speech engine it replaces is
            // shut down, and the last one with the service.
            if (speech != null) {
                speech.shutdown();
            }
            speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The language is set only after the engine starts. The default locale is used
                    // when its language is available (with or without its country), otherwise
                    // English.
                    if (status != TextToSpeech.ERROR) {
                        speech.setLanguage(speech.isLanguageAvailable(Locale.getDefault()) >=
                                TextToSpeech.LANG_AVAILABLE ?
                                Locale.getDefault() : Locale.ENGLISH);
                    }
                }
            });


            // Listens on the named preference file, and onCreate adds the same engine to the
            // default preferences as well, so a change in either file resets lastMinute.
            getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(this);

            // Starts as visible so that the first scheduleTick call from onSurfaceCreated posts a
            // tick before any visibility callback arrives.
            visible = true;
            handler = new Handler();
            lastMinute = -1;
            tickRunnable = new TickRunnable();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(tickRunnable);
            getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float v, float v1, float v2, float v3, int i, int i1) {
            super.onOffsetsChanged(v, v1, v2, v3, i, i1);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Only invalidates the cached dial; the next tick, within about a second, redraws it
            // with the new settings because no minute matches -1.
            lastMinute = -1;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A fresh surface holds no frame, so the dial is forced to redraw even within the same
            // minute.
            lastMinute = -1;
            scheduleTick();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(tickRunnable);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if(visible) {
                // post runs a tick right away, and that tick keeps rescheduling itself every 1000
                // ms while visible stays true.
                handler.post(tickRunnable);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }

        void drawFrame() {

            Calendar calendar = Calendar.getInstance();
            // Seconds are shown when the preference has never been set.
            final boolean showSeconds = PreferenceStore.getInstance()
                    .get(getString(R.string.prefKeyShowSecond), true);

            if(!showSeconds) {

                // With seconds hidden nothing on screen changes within a minute, so the frame is
                // skipped before the canvas is locked; once 4 is stored at 10:04, the ticks
                // through 10:04:59 all return here.
                if(calendar.get(Calendar.MINUTE) == lastMinute) {
                    return;
                }
            }

            final SurfaceHolder surfaceHolder = getSurfaceHolder();

            Canvas canvas = null;

            try {
                canvas = surfaceHolder.lockCanvas();
                if(canvas != null) {
                    // The dial fits the shorter side, for example 1080 on a 1080x1920 surface.
                    final int smallSize =
                            Math.min(canvas.getWidth(), canvas.getHeight());

                    if (clockBitmap == null) {
                        // Created only once, sized to the shorter side of the first canvas drawn.
                        clockBitmap = Bitmap.createBitmap(smallSize, smallSize, Bitmap.Config.ARGB_8888);
                    }

                    // True on the first frame of each minute and after any reset to -1.
                    if(calendar.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = calendar.get(Calendar.MINUTE);
                        ClockRenderer.drawDial(clockBitmap, getClockSize(smallSize));

                        // The branches are checked in the order quarter, half, hour, so one minute
                        // speaks at most once. At minute 30 with the quarter-hour setting on, the
                        // first branch speaks, and the half-hour branch runs only when that
                        // setting is off. The SECOND == 0 test keeps a dial redrawn later in the
                        // minute, such as after a preference change, from speaking.
                        if (calendar.get(Calendar.SECOND) == 0 && (lastMinute % 15) == 0 && PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval15minute), false)) {
                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                // With the US locale, hh:mm a gives a string like 03:15 PM, while
                                // HH:mm gives 15:15.
                                time = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                            } else {
                                time = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                            }
                            speech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        } else if (calendar.get(Calendar.SECOND) == 0 && (lastMinute % 30) == 0 && PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval30minute), false)) {
                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                time = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                            } else {
                                time = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                            }
                            speech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        } else if (calendar.get(Calendar.SECOND) == 0 && (lastMinute) == 0 && PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval1hour), true)) {
                            // Here lastMinute == 0 means the top of the hour. Unlike the quarter
                            // and half hour announcements, this one is on by default.
                            String time;
                            if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                                time = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                            } else {
                                time = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                            }
                            speech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                    // The background fill covers the whole canvas, hiding everything from the
                    // previous frame before the cached dial and the seconds are drawn on top.
                    // White is used when no color is stored.
                    canvas.drawColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(DradeVanTwoService.this, R.color.colorWhite)));
                    ClockRenderer.drawCenteredBitmap(canvas, clockBitmap);

                    if(PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true)) {
                        // Seconds are drawn straight onto the canvas each frame, not into the
                        // cached bitmap, so the dial needs redrawing only once per minute.
                        ClockRenderer.drawSeconds(canvas, getClockSize(smallSize));


                    }
                }
                if(canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Throwable e) {
                // A frame that failed after locking still posts its canvas, so the surface is not
                // left locked.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        void scheduleTick() {
            // Removing first leaves a single pending tick, even when scheduleTick is called from
            // both onSurfaceCreated and a running tick.
            handler.removeCallbacks(tickRunnable);
            if(visible) {
                handler.postDelayed(tickRunnable, 1000L);
            }
        }

        class TickRunnable implements Runnable {
            @Override
            public void run() {
                // Scheduling before drawing keeps the one-second cadence going even when drawFrame
                // returns early for an unchanged minute.
                scheduleTick();
                drawFrame();
            }
        }
    }

    public int getClockSize(int smallSize) {
        // Applies the percentage preference (default 100) to the shorter side less 2 pixels, then
        // makes the result odd. At 100% of 1080 this gives 100*1078/100 = 1078, which is lowered
        // to 1077; at 50% it gives 539, already odd. Multiplying before dividing means integer
        // division truncates only once.
        int clockSize = PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) * (smallSize - 2) / 100;
        if((clockSize & 1) == 0) {
            clockSize--;
        }

        return clockSize;
    }

    /**
     * Every callback here returns false, so none of these gestures is consumed; only the
     * double-tap listener below acts.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Called for each event of the second tap, so only its up event speaks. QUEUE_FLUSH
            // makes each call replace any speech still playing.
            if(e.getActionMasked() == MotionEvent.ACTION_UP && PreferenceStore.getInstance().get(getString(R.string.prefKeyisSpeak), true)) {
                String time;
                if (PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true)) {
                    time = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                } else {
                    time = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                }
                speech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + time);
            }
            // Returning false leaves the event unconsumed, so the detector keeps delivering the
            // rest of the second tap.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    };
}
