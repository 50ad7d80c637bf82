/*
 * Robolectric tests with native graphics, so bitmaps hold real pixels. They cover the clock's
 * point maths, PreferenceStore's typed reads, digit conversion and the Two face's drawing. The
 * face tests shift the default time zone to fix the local time, draw the face through
 * ClockRenderer as the Two page does, then check exact pixel colours. restoreZone puts the
 * original zone back after each test.
 */
package com.prilavex.dradevan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.clock.draw.ClockRenderer;
import util.ClockAlarmScheduler;
import util.PreferenceStore;
import util.TextFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = PreferenceStore.getInstance();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void put(int key, Object value) {
        store.put(app.getString(key), value);
    }

    /**
     * Counts only exact colour matches, so antialiased edge pixels are left out.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * The Two face drawn as its page draws it, at a local time of this hour and second.
     */
    private Bitmap drawTwoFace(int hour, int second) {
        long day = 24 * 3600 * 1000L;
        // A zone offset equal to the wanted time of day minus the current UTC time of day makes
        // the local time hour:00:second, with minutes always zero. At 10:00:00 UTC, hour 9 and
        // second 30 give 32,430,000 - 36,000,000 = -3,570,000 ms, so the local time is 9:00:30.
        long offset = ((hour * 3600 + second) * 1000L - System.currentTimeMillis() % day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // A side of 401 puts the centre at pixel 200 and makes the dial radius 200.
        Bitmap dial = Bitmap.createBitmap(401, 401, Bitmap.Config.ARGB_8888);
        Bitmap face = Bitmap.createBitmap(401, 401, Bitmap.Config.ARGB_8888);
        ClockRenderer.drawDial(dial, 401);
        Canvas canvas = new Canvas(face);
        ClockRenderer.drawCenteredBitmap(canvas, dial);
        ClockRenderer.drawSeconds(canvas, 401);
        return face;
    }

    @Test
    public void pointsSitOnTheDialAsOnAClock() {
        // Angle 0 points straight up, so x stays 100 and y is 100 - 50; a quarter turn points
        // right, to (150, 100).
        assertEquals(100f, ClockAlarmScheduler.pointX(0, 50, 100), 0.001f);
        assertEquals(50f, ClockAlarmScheduler.pointY(0, 50, 100), 0.001f);
        assertEquals(150f, ClockAlarmScheduler.pointX((float) Math.PI / 2, 50, 100), 0.001f);
        assertEquals(100f, ClockAlarmScheduler.pointY((float) Math.PI / 2, 50, 100), 0.001f);
    }

    @Test
    public void settingsAreReadBackTypedByTheirDefault() {
        assertEquals(Boolean.TRUE, store.get("never written", true));
        assertEquals(Integer.valueOf(7), store.get("never written", 7));
        store.put("flag", false);
        store.put("size", 80);
        store.put("label", "Hall");
        assertEquals(Boolean.FALSE, store.get("flag", true));
        assertEquals(Integer.valueOf(80), store.get("size", 100));
        assertEquals("Hall", store.get("label", ""));
        store.clear();
        assertEquals(Integer.valueOf(100), store.get("size", 100));
    }

    @Test
    public void digitsAreWrittenInTheStoredLanguage() {
        assertEquals("MON, 05 JAN 12:30", TextFormatter.format(app, "MON, 05 JAN 12:30"));
        put(R.string.prefKeyAppLanguage, 1);
        assertEquals("MON, ٠٥ JAN ١٢:٣٠", TextFormatter.format(app, "MON, 05 JAN 12:30"));
    }

    @Test
    public void theTwoFacesHandsPointAtTheTime() {
        put(R.string.prefKeyMinuteHoursColor, Color.BLUE);
        put(R.string.prefKeySecondColor, Color.MAGENTA);
        Bitmap face = drawTwoFace(9, 30);
        // At 9:00:30 the hour hand points left 90 pixels, the minute hand up 130 and the second
        // hand down about 140. Each checked pixel therefore lies on one hand, and the right side
        // carries no blue.
        assertEquals(Color.BLUE, face.getPixel(200 - 60, 200));
        assertEquals(Color.BLUE, face.getPixel(200, 200 - 110));
        assertEquals(Color.MAGENTA, face.getPixel(200, 200 + 50));
        assertNotEquals(Color.BLUE, face.getPixel(200 + 60, 200));
    }

    @Test
    public void theTwoFaceShowsTheDateAndDigitalClockOnlyWhileTheyAreOn() {
        put(R.string.prefKeyDateColor, Color.YELLOW);
        put(R.string.prefKeyDigitalClockColor, Color.CYAN);
        Bitmap face = drawTwoFace(9, 30);
        assertTrue(count(face, Color.YELLOW) > 50);
        assertTrue(count(face, Color.CYAN) > 50);

        put(R.string.prefKeyShowDate, false);
        put(R.string.prefKeyShowDigitalClock, false);
        face = drawTwoFace(9, 30);
        assertEquals(0, count(face, Color.YELLOW));
        assertEquals(0, count(face, Color.CYAN));
    }
}
