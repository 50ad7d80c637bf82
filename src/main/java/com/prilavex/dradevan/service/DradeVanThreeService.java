/*
 * Runs a clock live wallpaper whose face and seconds layer are drawn by WatchFaceTickRenderer, and
 * which speaks the time. A ClockEngine drives a Handler loop: TickRunnable re-posts itself every
 * 1000 ms while visible and calls drawFrame. drawFrame re-renders the face into a cached square
 * bitmap only on a new minute or after lastMinute has been reset to -1, then paints the
 * background, the bitmap and, if enabled, the seconds layer. Preference changes and surface
 * creation do that reset. The gesture detector and TextToSpeech live on the service and are shared
 * by every engine, and the instances built by the last engine are the ones in use.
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

import app.clock.draw.WatchFaceTickRenderer;

import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.PreferenceStore;

public class DradeVanThreeService extends WallpaperService {
    private GestureDetectorCompat gestureDetector;
    /**
     * The timed announcements in drawFrame and the double-tap speech share this instance; each
     * speak call uses QUEUE_FLUSH, so a new phrase replaces one still playing.
     */
    private TextToSpeech textToSpeech;

    /**
     * Takes x minus 2, scales it by the clock-size percentage preference (default 100) with
     * integer division, and turns an even result into the odd number below it. Example: x = 720 at
     * 100 gives 718, returned as 717; at 50 it gives 359, which is already odd and returned as is.
     */
    public int computeClockSize(int x) {
        int size = (x - 2) * PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) / 100;
        if ((size & 1) == 0) {
            size--;
        }
        return size;
    }

    /**
     * Every engine requested by the system is a fresh ClockEngine, and constructing it replaces
     * the service's shared detector and speech engine.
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
         * Allocated once, on the first frame with a canvas, as a square sized to the smaller
         * canvas side; later size changes leave it as it is.
         */
        private Bitmap bitmap;
        /**
         * Built without a Looper, so it is bound to the constructing thread's looper, where every
         * tick and drawFrame call then runs.
         */
        private final Handler handler;
        /**
         * Minute of the hour, 0 to 59, that the bitmap currently shows; the value -1 can never
         * equal a real minute, which forces a face redraw.
         */
        private int lastMinute;
        private final Runnable tickRunnable;
        /**
         * scheduleTick reads this before queueing each tick; onVisibilityChanged and
         * onSurfaceDestroyed set it.
         */
        private boolean visible;

        class TickRunnable implements Runnable {
            TickRunnable() {
            }

            /**
             * Rescheduling comes first, so the delay to the next frame is counted from before this
             * frame's drawing.
             */
            public void run() {
                ClockEngine.this.scheduleTick();
                ClockEngine.this.drawFrame();
            }
        }

        ClockEngine() {
            // Each engine overwrites the service's shared detector and speech engine. Touch
            // handling and double-tap speech then use whichever engine was created last. The
            // overwritten speech engine is shut down, and the last one with the service.
            DradeVanThreeService.this.gestureDetector = new GestureDetectorCompat(DradeVanThreeService.this.getApplicationContext(), DradeVanThreeService.this.gestureListener);
            DradeVanThreeService.this.gestureDetector.setOnDoubleTapListener(DradeVanThreeService.this.doubleTapListener);
            if (DradeVanThreeService.this.textToSpeech != null) {
                DradeVanThreeService.this.textToSpeech.shutdown();
            }
            DradeVanThreeService.this.textToSpeech = new TextToSpeech(DradeVanThreeService.this.getApplicationContext(), new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    // The device locale is used when isLanguageAvailable returns LANG_AVAILABLE or
                    // more (country or variant available); a missing or unsupported language falls
                    // back to English.
                    if (status != TextToSpeech.ERROR) {
                        Locale locale = DradeVanThreeService.this.textToSpeech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE ? Locale.getDefault() : Locale.ENGLISH;
                        DradeVanThreeService.this.textToSpeech.setLanguage(locale);
                    }
                }
            });
            // Registers with the PreferenceStore file; onCreate adds the default preferences, and
            // onDestroy removes both registrations so neither file keeps a reference to a dead
            // engine.
            DradeVanThreeService.this.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
            // Starts true, so the scheduleTick call in onSurfaceCreated queues ticks before any
            // visibility callback arrives.
            this.visible = true;
            this.handler = new Handler();
            this.lastMinute = -1;
            this.tickRunnable = new TickRunnable();
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            PreferenceManager.getDefaultSharedPreferences(DradeVanThreeService.this.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }

        public void onDestroy() {
            super.onDestroy();
            this.handler.removeCallbacks(this.tickRunnable);
            DradeVanThreeService.this.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            PreferenceManager.getDefaultSharedPreferences(DradeVanThreeService.this.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int selectpage, int wallpage) {
            super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, selectpage, wallpage);
        }

        /**
         * Whatever key changed, the face is re-rendered on the next frame so that new settings
         * such as size take effect.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s_key) {
            this.lastMinute = -1;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The reset makes the first frame on this surface render the face; the loop is started
            // and a frame is drawn straight away.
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
            // Touches from any engine go to the one detector made by the newest engine, and its
            // double-tap listener speaks.
            DradeVanThreeService.this.gestureDetector.onTouchEvent(event);
        }

        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Posts an immediate frame on becoming visible; ticks go on while visible is true.
                this.handler.post(this.tickRunnable);
            } else {
                this.handler.removeCallbacks(this.tickRunnable);
            }
        }

        void drawFrame() {
            Calendar calendar = Calendar.getInstance();

            // With seconds hidden and the minute unchanged there is nothing new to show, so no
            // canvas is locked; the surface is then redrawn roughly once a minute or after
            // lastMinute is reset.
            if ((PreferenceStore.getInstance()
                    .get(DradeVanThreeService.this.getString(R.string.prefKeyShowSecond), true) || calendar.get(Calendar.MINUTE) != this.lastMinute)) {

                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // The smaller side sets the square area; a 1440 x 3120 surface gives 1440.
                        int wd = Math.min(canvas.getWidth(), canvas.getHeight());
                        if (this.bitmap == null) {
                            this.bitmap = Bitmap.createBitmap(wd, wd, Bitmap.Config.ARGB_8888);
                        }
                        if (calendar.get(Calendar.MINUTE) != this.lastMinute) {
                            this.lastMinute = calendar.get(Calendar.MINUTE);
                            WatchFaceTickRenderer.drawWatchFace(this.bitmap,
                                    DradeVanThreeService.this.computeClockSize(wd));
                            String time;
                            // An announcement can only come from the first frame of a new minute,
                            // and only if that frame falls on second 0; a frame at second 1 leaves
                            // the minute silent. At most one branch speaks, checked in order:
                            // every quarter hour (minutes 0, 15, 30, 45, off by default), every
                            // half hour (0 and 30, off by default), then on the hour (minute 0, on
                            // by default). Example: at 14:00:00 with all three on, only the
                            // quarter-hour branch runs.
                            if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute % 15 == 0
                                    && PreferenceStore.getInstance().get(
                                    DradeVanThreeService.this.getString(R.string.prefKeyInterval15minute),
                                    false)) {
                                // Locale.US fixes the AM/PM marker. Example: 09:45 becomes "09:45
                                // AM", or "09:45" in 24-hour mode. QUEUE_FLUSH drops any
                                // speech still queued.
                                time = (PreferenceStore.getInstance().get(
                                        DradeVanThreeService.this.getString(R.string.prefKeyis12Hr),
                                        true) ? new SimpleDateFormat("hh:mm a", Locale.US)
                                        : new SimpleDateFormat("HH:mm", Locale.US))
                                        .format(Calendar.getInstance().getTime());
                                DradeVanThreeService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                            } else {
                                if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute % 30 == 0
                                        && PreferenceStore.getInstance().get(
                                        DradeVanThreeService.this.getString(R.string.prefKeyInterval30minute),
                                        false)) {
                                    time = (PreferenceStore.getInstance().get(
                                            DradeVanThreeService.this.getString(R.string.prefKeyis12Hr),
                                            true)
                                            ? new SimpleDateFormat("hh:mm a", Locale.US)
                                            : new SimpleDateFormat("HH:mm", Locale.US))
                                            .format(Calendar.getInstance().getTime());
                                    DradeVanThreeService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                                } else {
                                    if (calendar.get(Calendar.SECOND) == 0 && this.lastMinute == 0
                                            && PreferenceStore.getInstance().get(
                                            DradeVanThreeService.this.getString(R.string.prefKeyInterval1hour),
                                            true)) {
                                        time = (PreferenceStore.getInstance().get(
                                                DradeVanThreeService.this.getString(R.string.prefKeyis12Hr),
                                                true)
                                                ? new SimpleDateFormat("hh:mm a", Locale.US)
                                                : new SimpleDateFormat("HH:mm", Locale.US))
                                                .format(Calendar.getInstance().getTime());
                                        DradeVanThreeService.this.textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                }
                            }
                        }
                        // Paints the full canvas in the background colour preference, white by
                        // default, so the area beyond the square bitmap is covered too.
                        canvas.drawColor(
                                PreferenceStore.getInstance()
                                        .get(DradeVanThreeService.this.getString(R.string.prefKeyBackGroundColor),
                                                ContextCompat.getColor(DradeVanThreeService.this, R.color.colorWhite)));
                        WatchFaceTickRenderer.drawCenteredBitmap(canvas, this.bitmap);
                        if (PreferenceStore.getInstance()
                                .get(DradeVanThreeService.this.getString(R.string.prefKeyShowSecond), true)) {
                            // Drawn directly on the canvas on every frame, above the cached face,
                            // so the bitmap holds only what changes once a minute.
                            WatchFaceTickRenderer.drawSecondsAndTick(canvas,
                                    DradeVanThreeService.this.computeClockSize(wd));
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
            // Clearing pending ticks before posting leaves exactly one tick queued while visible,
            // and none otherwise.
            this.handler.removeCallbacks(this.tickRunnable);
            // visible is set false when the wallpaper is hidden or its surface destroyed, after
            // which no tick is queued until it is shown again.
            if (this.visible) {
                this.handler.postDelayed(this.tickRunnable, 1000);
            }
        }
    }

    /**
     * All callbacks decline their gesture; GestureDetectorCompat requires this listener, while
     * double-tap handling lives in doubleTapListener.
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

        // Fires for each event of the second tap (down, moves, up), so only its up event speaks.
        // Each call flushes the previous one.
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            String str;
            // Speech happens only when the speak preference is on, which is the default; with
            // 12-hour mode on, 18:20 is spoken as "06:20 PM", otherwise as "18:20".
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && PreferenceStore.getInstance().get(DradeVanThreeService.this.getString(R.string.prefKeyisSpeak), true)) {
                if (PreferenceStore.getInstance().get(DradeVanThreeService.this.getString(R.string.prefKeyis12Hr), true)) {
                    str = new SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
                } else {
                    str = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                }
                textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + str);
            }
            // Returning false leaves the event unconsumed; onTouchEvent does not use the
            // detector's result.
            return false;
        }
    };

}
