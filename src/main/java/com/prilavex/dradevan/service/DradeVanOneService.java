/*
 * Shows a clock as a live wallpaper and speaks the time aloud. Each ClockEngine runs a one-second
 * loop on its Handler. TickRunnable queues the next tick and then calls drawFrame. drawFrame
 * renders the face into a cached square bitmap only when the minute of the hour differs from
 * lastMinute, and on each frame it draws it paints the background, the bitmap and an optional
 * seconds layer. Setting lastMinute to -1, as surface creation and preference changes do, forces
 * the face to be redrawn. All engines share the service's gesture detector and TextToSpeech, which
 * serve double-tap speech and timed announcements.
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

import app.clock.draw.WatchFaceRenderer;

import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.PreferenceStore;

public class DradeVanOneService extends WallpaperService {
    private GestureDetectorCompat gestureDetector;
    /**
     * drawFrame and the double-tap listener both speak through this one instance with QUEUE_FLUSH,
     * so either can cut off the other's phrase.
     */
    private TextToSpeech textToSpeech;

    /**
     * Scales the usable width, x minus 2, by the clock-size percentage preference (default 100)
     * using integer division, then makes the result odd by subtracting 1 when it is even. Example:
     * x = 1080 at 100 gives 1078, returned as 1077; at 75 it gives 808, returned as 807.
     */
    public int computeClockSize(int x) {
        int size = (x - 2) * PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) / 100;
        if ((size & 1) == 0) {
            size--;
        }
        return size;
    }

    /**
     * Each call builds a new engine, whose constructor takes over the service-wide detector and
     * speech engine.
     */
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.textToSpeech != null) {
            this.textToSpeech.shutdown();
        }
    }

    private class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Created on the first frame that gets a canvas, as a square whose side is the smaller
         * canvas side, and kept at that size afterwards because nothing clears it.
         */
        private Bitmap bitmap;
        /**
         * Made without a Looper argument, so ticks and draws run on the looper of the thread that
         * constructs the engine.
         */
        private final Handler handler;
        /**
         * Minute of the hour (0 to 59) last rendered into bitmap; -1 never matches, so it forces
         * the next frame to redraw the face.
         */
        private int lastMinute;
        private final Runnable tickRunnable;
        private boolean visible;

        class TickRunnable implements Runnable {
            TickRunnable() {
            }

            /**
             * Queues the next tick before drawing, so the one-second delay starts before the
             * drawing work rather than after it.
             */
            public void run() {
                ClockEngine.this.scheduleTick();
                ClockEngine.this.drawFrame();
            }
        }

        ClockEngine() {
            // Each new engine replaces the service-wide detector and speech engine, so all engines
            // use the ones made by the engine created last. The speech engine it replaces is shut
            // down, and the last one is shut down with the service.
            DradeVanOneService.this.gestureDetector = new GestureDetectorCompat(DradeVanOneService.this.getApplicationContext(), DradeVanOneService.this.gestureListener);
            DradeVanOneService.this.gestureDetector.setOnDoubleTapListener(DradeVanOneService.this.doubleTapListener);
            if (DradeVanOneService.this.textToSpeech != null) {
                DradeVanOneService.this.textToSpeech.shutdown();
            }
            DradeVanOneService.this.textToSpeech = new TextToSpeech(DradeVanOneService.this.getApplicationContext(), new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    // The device locale is chosen when isLanguageAvailable returns LANG_AVAILABLE or
                    // more (country or variant available); a missing or unsupported language falls
                    // back to English.
                    if (status != TextToSpeech.ERROR) {
                        Locale locale = DradeVanOneService.this.textToSpeech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE ? Locale.getDefault() : Locale.ENGLISH;
                        DradeVanOneService.this.textToSpeech.setLanguage(locale);
                    }
                }
            });
            // Listens to the PreferenceStore file here and to the default preferences from
            // onCreate; onDestroy unregisters both, and a change in either resets lastMinute.
            DradeVanOneService.this.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
            this.visible = true;
            this.handler = new Handler();
            this.lastMinute = -1;
            this.tickRunnable = new TickRunnable();
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            PreferenceManager.getDefaultSharedPreferences(DradeVanOneService.this.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }

        public void onDestroy() {
            super.onDestroy();
            this.handler.removeCallbacks(this.tickRunnable);
            DradeVanOneService.this.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            PreferenceManager.getDefaultSharedPreferences(DradeVanOneService.this.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int selectpage, int wallpage) {
            super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, selectpage, wallpage);
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s_key) {
            // A change to any key forces the next frame to re-render the face with the new
            // settings, such as clock size.
            this.lastMinute = -1;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Resets lastMinute so the first frame on the new surface renders the face, then
            // starts the tick loop and draws at once instead of waiting a second.
            this.lastMinute = -1;
            scheduleTick();
            drawFrame();
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            this.handler.removeCallbacks(this.tickRunnable);
        }

        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every engine forwards to the detector built by the newest engine; that detector's
            // double-tap listener does the speaking.
            DradeVanOneService.this.gestureDetector.onTouchEvent(event);
        }

        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Draws at once when shown, and the tick chain goes on while visible is true.
                this.handler.post(this.tickRunnable);
            } else {
                this.handler.removeCallbacks(this.tickRunnable);
            }
        }

        void drawFrame() {
            Calendar calendar = Calendar.getInstance();
            // Skips the frame entirely when seconds are hidden and the minute is unchanged, so
            // with seconds off the surface is redrawn about once a minute or after lastMinute is
            // reset.
            if ((PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyShowSecond), true) || calendar.get(Calendar.MINUTE) != this.lastMinute)) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // Side of the square area; a 1080 x 2340 surface gives 1080.
                        int wd = Math.min(canvas.getWidth(), canvas.getHeight());
                        if (this.bitmap == null) {
                            this.bitmap = Bitmap.createBitmap(wd, wd, Bitmap.Config.ARGB_8888);
                        }
                        if (calendar.get(Calendar.MINUTE) != this.lastMinute) {
                            this.lastMinute = calendar.get(Calendar.MINUTE);
                            WatchFaceRenderer.drawWatchFace(this.bitmap, DradeVanOneService.this.computeClockSize(wd));
                            String time;
                            // Speech needs the first frame of a new minute to land on second 0; if
                            // it lands on second 1, that minute stays silent. The branches are
                            // tried in order and at most one speaks: the 15-minute rule (minutes
                            // 0, 15, 30, 45, off by default), then the 30-minute rule (0 and 30,
                            // off by default), then the hourly rule (minute 0, on by default).
                            // Example: at 10:30:00 with only the 30-minute option on, the second
                            // branch speaks.
                            if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute % 15 == 0 && PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyInterval15minute), false)) {
                                // Locale.US keeps the AM/PM marker in English. Example: 14:05
                                // gives "02:05 PM", or "14:05" in 24-hour mode. QUEUE_FLUSH cuts off
                                // any phrase still playing.
                                time = (PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyis12Hr), true) ? new SimpleDateFormat("hh:mm a", Locale.US) : new SimpleDateFormat("HH:mm", Locale.US)).format(Calendar.getInstance().getTime());
                                DradeVanOneService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                            } else {
                                if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute % 30 == 0 && PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyInterval30minute), false)) {
                                    time = (PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyis12Hr), true) ? new SimpleDateFormat("hh:mm a", Locale.US) : new SimpleDateFormat("HH:mm", Locale.US)).format(Calendar.getInstance().getTime());
                                    DradeVanOneService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                                } else {
                                    if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute == 0 && PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyInterval1hour), true)) {
                                        time = (PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyis12Hr), true) ? new SimpleDateFormat("hh:mm a", Locale.US) : new SimpleDateFormat("HH:mm", Locale.US)).format(Calendar.getInstance().getTime());
                                        DradeVanOneService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                }
                            }
                        }
                        // Fills the whole canvas with the background colour preference, white by
                        // default, which also covers the area outside the centered square bitmap.
                        canvas.drawColor(PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(DradeVanOneService.this, R.color.colorWhite)));
                        WatchFaceRenderer.drawCenteredBitmap(canvas, this.bitmap);
                        if (PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyShowSecond), true)) {
                            // The seconds layer is drawn onto the canvas on every frame, over the
                            // cached face, and is never stored in the bitmap.
                            WatchFaceRenderer.drawSecondsAndNumbers(canvas, DradeVanOneService.this.computeClockSize(wd));
                        }
                    }
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable th) {
                    // A frame that failed after locking still posts its canvas, so the surface is
                    // not left locked.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        void scheduleTick() {
            // Removing first means that after this call exactly one tick is pending while visible,
            // and none otherwise, however many were queued before.
            this.handler.removeCallbacks(this.tickRunnable);
            // Once onVisibilityChanged or onSurfaceDestroyed clears visible, this engine queues no
            // more ticks until it is shown again.
            if (this.visible) {
                this.handler.postDelayed(this.tickRunnable, 1000);
            }
        }
    }

    /**
     * Every callback declines its gesture; the detector cannot be built without this listener, and
     * all handling happens in doubleTapListener.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
            return false;
        }

        public void onLongPress(MotionEvent motionEvent) {
        }

        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
            return false;
        }

        public void onShowPress(MotionEvent motionEvent) {
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    };
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent motionEvent) {
            return false;
        }

        // Called for each event of the second tap (down, any moves, up), so only its up event
        // speaks. Each call flushes the one before.
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            String str;
            // Speaks only when the speak preference is on, which is the default; the 12-hour
            // preference chooses the format, so 07:03 gives "07:03 AM" or "07:03".
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyisSpeak), true)) {
                if (PreferenceStore.getInstance().get(DradeVanOneService.this.getString(R.string.prefKeyis12Hr), true)) {
                    str = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                } else {
                    str = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                }
                DradeVanOneService.this.textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + str);
            }
            return false;
        }
    };

}
