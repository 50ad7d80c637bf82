/*
 * Runs the engines of the five live-wallpaper services against BitmapSurfaceHolder, which draws
 * into a 400x600 bitmap and counts posted frames. startEngine builds the service and swaps the
 * engine's surface holder by reflection. It then calls onCreate and onSurfaceCreated as the system
 * would. setLocalTime shifts the default time zone so the wall clock reads a chosen time, and
 * restoreZone puts the original zone back after each test. Preferences go into the shared store
 * before an engine starts, and each test loops over every service.
 */
package com.prilavex.dradevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.android.internal.view.BaseSurfaceHolder;
import com.prilavex.dradevan.service.DradeVanFiveService;
import com.prilavex.dradevan.service.DradeVanForService;
import com.prilavex.dradevan.service.DradeVanOneService;
import com.prilavex.dradevan.service.DradeVanThreeService;
import com.prilavex.dradevan.service.DradeVanTwoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import util.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each wallpaper is started as Android starts it; the host's surface is a SurfaceHolder of the
 * test's over a Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final List<Class<? extends WallpaperService>> SERVICES = List.of(DradeVanOneService.class,
            DradeVanTwoService.class, DradeVanThreeService.class, DradeVanForService.class, DradeVanFiveService.class);
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    static class BitmapSurfaceHolder extends BaseSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        int frames;

        /**
         * Every lock wraps the same bitmap, so frames paint over one another and the bitmap holds
         * the last frame.
         */
        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only non-null canvases are counted, so frames is the number of frames actually
            // posted.
            if (canvas != null) {
                frames++;
            }
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        int count(int color) {
            int count = 0;
            // Samples every second pixel, so the result is at most 200*300 = 60000 points.
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                for (int y = 0; y < bitmap.getHeight(); y += 2) {
                    count += bitmap.getPixel(x, y) == color ? 1 : 0;
                }
            }
            return count;
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Makes the local time of day this one, from now on.
     */
    private static void setLocalTime(int hour, int minute, int second) {
        long day = 24 * 3600 * 1000L;
        // Offset is the target time of day minus the current UTC time of day, taken modulo a day;
        // Java's % keeps the sign, so the result lies between -day and +day. For example, 14:07:30
        // is 50850000 ms; at 10:00 UTC (36000000) the offset is 14850000, that is UTC+4:07:30.
        long offset = ((hour * 3600 + minute * 60 + second) * 1000L - System.currentTimeMillis() % day) % day;
        // Folds the offset into half a day either way. For example, a raw -50400000 (-14 h)
        // becomes +36000000 (+10 h).
        offset = offset > day / 2 ? offset - day : offset < -day / 2 ? offset + day : offset;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static void put(int key, Object value) {
        PreferenceStore.getInstance().put(RuntimeEnvironment.getApplication().getString(key), value);
    }

    private static WallpaperService.Engine startEngine(Class<? extends WallpaperService> service, BitmapSurfaceHolder holder) {
        WallpaperService.Engine engine = Robolectric.buildService(service).create().get().onCreateEngine();
        // The holder is set before onCreate so everything the engine does from its first callback
        // goes through the test surface.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        return engine;
    }

    private static void doubleTap(WallpaperService.Engine engine) {
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart at (200, 300), posted straight to the engine.
        for (long[] e : new long[][]{{0, MotionEvent.ACTION_DOWN}, {10, MotionEvent.ACTION_UP}, {100, MotionEvent.ACTION_DOWN}, {110, MotionEvent.ACTION_UP}}) {
            engine.onTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 200, 300, 0));
        }
    }

    @Test
    public void eachEngineDrawsItsFaceOnTheBackgroundWithTheSeconds() {
        put(R.string.prefKeyBackGroundColor, Color.GREEN);
        put(R.string.prefKeySecondColor, Color.MAGENTA);
        for (Class<? extends WallpaperService> service : SERVICES) {
            BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
            // The time is set again for each service just before it starts, so every face draws
            // 14:07:30. Pixel (2, 2) must be background green, more than 500 sampled points must
            // be the primary dial colour, and more than 20 must be magenta from the second hand.
            setLocalTime(14, 7, 30);
            startEngine(service, holder);
            assertEquals(service.getSimpleName(), Color.GREEN, holder.bitmap.getPixel(2, 2));
            assertTrue(service.getSimpleName(), holder.count(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorPrimaryDial)) > 500);
            assertTrue(service.getSimpleName(), holder.count(Color.MAGENTA) > 20);
        }
    }

    @Test
    public void withSecondsOffAnEngineRedrawsOnlyOnANewMinute() {
        put(R.string.prefKeyShowSecond, false);
        put(R.string.prefKeySecondColor, Color.MAGENTA);
        for (Class<? extends WallpaperService> service : SERVICES) {
            BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
            setLocalTime(14, 7, 30);
            startEngine(service, holder);
            // With seconds hidden, no magenta may be drawn.
            assertEquals(service.getSimpleName(), 0, holder.count(Color.MAGENTA));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two seconds at the same minute add no frame beyond the first one.
            assertEquals(service.getSimpleName(), 1, holder.frames);
            // Jumping to the next minute must produce exactly one more frame within a second.
            setLocalTime(14, 8, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(service.getSimpleName(), 2, holder.frames);
        }
    }

    @Test
    public void anEngineShownAgainOnANewSurfaceKeepsTicking() {
        for (Class<? extends WallpaperService> service : SERVICES) {
            BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
            WallpaperService.Engine engine = startEngine(service, holder);
            // Hide, lose the surface, get it back and show again; at least three new frames must
            // then follow in three seconds.
            engine.onVisibilityChanged(false);
            engine.onSurfaceDestroyed(holder);
            engine.onSurfaceCreated(holder);
            engine.onVisibilityChanged(true);
            int frames = holder.frames;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(service.getSimpleName(), holder.frames - frames >= 3);
        }
    }

    @Test
    public void aFrameThatFailsStillPostsItsCanvas() {
        for (Class<? extends WallpaperService> service : SERVICES) {
            // A surface that has no size yet: the face bitmap can't be made.
            BitmapSurfaceHolder holder = new BitmapSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    // A Canvas with no bitmap has zero size, yet the engine must still post it, so
                    // exactly one frame is counted.
                    return new Canvas();
                }
            };
            startEngine(service, holder);
            assertEquals(service.getSimpleName(), 1, holder.frames);
        }
    }

    @Test
    public void aNewEngineShutsDownTheSpeechItReplacesAndTheServiceShutsDownTheLast() {
        for (Class<? extends WallpaperService> service : SERVICES) {
            // The service is only created here, and each onCreateEngine call makes a new
            // TextToSpeech. The previous one must be shut down when the next is made, and
            // destroying the service must shut down the last one.
            ServiceController<? extends WallpaperService> controller = Robolectric.buildService(service).create();
            controller.get().onCreateEngine();
            TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
            controller.get().onCreateEngine();
            TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
            assertTrue(service.getSimpleName(), shadowOf(first).isShutdown());
            assertFalse(service.getSimpleName(), shadowOf(second).isShutdown());
            controller.destroy();
            assertTrue(service.getSimpleName(), shadowOf(second).isShutdown());
        }
    }

    @Test
    public void aDoubleTapSpeaksTheTimeAsSet() {
        for (Class<? extends WallpaperService> service : SERVICES) {
            // Both settings are turned on again each round because the later steps of the previous
            // round turn them off.
            put(R.string.prefKeyis12Hr, true);
            put(R.string.prefKeyisSpeak, true);
            setLocalTime(14, 7, 30);
            WallpaperService.Engine engine = startEngine(service, new BitmapSurfaceHolder());
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            doubleTap(engine);
            // 14:07:30 is spoken in 12-hour form with a leading zero and no seconds, as "02:07
            // PM".
            assertEquals(service.getSimpleName(), "02:07 PM", shadowOf(tts).getLastSpokenText());

            // The format change takes effect on the running engine without restarting it.
            put(R.string.prefKeyis12Hr, false);
            doubleTap(engine);
            assertEquals(service.getSimpleName(), "14:07", shadowOf(tts).getLastSpokenText());

            put(R.string.prefKeyisSpeak, false);
            shadowOf(tts).clearLastSpokenText();
            doubleTap(engine);
            assertNull(service.getSimpleName(), shadowOf(tts).getLastSpokenText());
        }
    }

    @Test
    public void theQuarterHourIsSpokenWhenItsSettingIsOn() {
        for (Class<? extends WallpaperService> service : SERVICES) {
            put(R.string.prefKeyInterval15minute, true);
            // Starting at exactly 14:15:00 speaks the quarter hour at once when the setting is on;
            // with it off, the new engine's speech stays silent.
            setLocalTime(14, 15, 0);
            startEngine(service, new BitmapSurfaceHolder());
            assertEquals(service.getSimpleName(), "02:15 PM", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

            put(R.string.prefKeyInterval15minute, false);
            setLocalTime(14, 15, 0);
            startEngine(service, new BitmapSurfaceHolder());
            assertNull(service.getSimpleName(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        }
    }
}
