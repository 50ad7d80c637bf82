/*
 * Draws a round clock face with Android's Canvas API in layers. drawWatchFace clears a bitmap and
 * paints two stacked dial discs, a label, the date, and the digital time with an AM/PM marker.
 * drawSecondsAndNumbers paints a ring-shaped seconds arc and the twelve hour numbers straight onto
 * a canvas. drawCenteredBitmap copies a square bitmap to the middle of a canvas. The colors, the
 * label and the font index come from PreferenceStore, under keys from string resources, with color
 * resources as defaults. Both drawing methods treat size as the face diameter and center on their
 * target, so layers drawn with one size on same-sized targets line up.
 */
package app.clock.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.prilavex.dradevan.AppRoundClocks;
import com.prilavex.dradevan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.ClockAlarmScheduler;
import util.PreferenceStore;
import util.TextFormatter;

/**
 * Has only static methods, and each call builds its own Paint objects, so no state carries over
 * from one call to the next.
 */
public abstract class WatchFaceRenderer {

    /**
     * Both center coordinates come from the bitmap height, so a square bitmap is expected. With
     * size 350, radius is 175, and every position below is a fraction of it.
     */
    public static void drawWatchFace(Bitmap bitmap, int size) {
        int cx = bitmap.getHeight() / 2;
        int cy = bitmap.getHeight() / 2;
        // size / 2 is integer division done before widening to float, so an odd size loses half a
        // pixel: 351 gives 175.
        float radius = size / 2;
        int offset = (size / 175);

        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(Color.BLACK);

        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));

        // The outer disc fills the whole radius. Both gradient ends read the same preference, so
        // it comes out as one flat color.
        drawGradientCircle(canvas, cx, cy, radius, radius,
                PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorPrimaryDial)),
                PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorPrimaryDial)));
        // The inner disc covers 0.75 of the radius (131.25 for radius 175) but keeps the full
        // radius as its gradient span. That leaves an outer band in the primary color, which is
        // exactly where the seconds arc lands.
        drawGradientCircle(canvas, cx, cy, radius * 0.75f, radius,
                PreferenceStore.getInstance().get((AppRoundClocks.getInstance().getString(R.string.prefKeySecondaryDialColor)), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecondaryDial)),
                PreferenceStore.getInstance().get((AppRoundClocks.getInstance().getString(R.string.prefKeySecondaryDialColor)), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecondaryDial)));


        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));
        paint.setTextSize(size / 9.5f);
        // Only the last size set before a draw counts, so the label is drawn at size / 16 (21 for
        // size 350, after integer division).
        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));

        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyLabelColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paint.setTextSize(size / 16);
        // The label sits a third of the radius above center (58.3 for radius 175). With no stored
        // label, the R.string.prilavex text is shown.
        canvas.drawText(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyLabel), AppRoundClocks.getInstance().getString(R.string.prilavex)), cx, cy - (radius / 3), paint);

        int largeText = size / 22;
        int smallText = size / 5;
        int sepText = size / 14;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        paint.setARGB(255, 128, 128, 128);
        paint.setStrokeWidth(offset);
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyDateColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paint.setTextSize(largeText);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        String dayOfTheWeek = dateFormat.format(calendar.getTime()).toUpperCase();
        // Some locales return longer weekday abbreviations, so the upper-cased name is cut to its
        // first three characters.
        if (dayOfTheWeek.length() > 3) {
            dayOfTheWeek = dayOfTheWeek.substring(0, 3);
        }
        paint.setStyle(Paint.Style.FILL);

        // This is the size the date is drawn at (25 for size 350), because it replaces largeText
        // before drawText runs. Likewise, the date color replaced the gray set earlier.
        paint.setTextSize(sepText);
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        String month = monthDateFormat.format(calendar.getTime()).toUpperCase();

        DateFormat df = new SimpleDateFormat("dd", Locale.getDefault());
        String formattedDayOfMonth = df.format(calendar.getTime());

        String showDate = dayOfTheWeek + ", " + formattedDayOfMonth + " " + month;

        // The joined string goes through TextFormatter.format with the app, and that result is
        // drawn centered a third of the radius below center.
        canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), showDate), cx, cy + (radius / 3), paint);

        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(AppRoundClocks.getInstance());
        // In 12-hour mode, hh gives a leading zero, so one in the afternoon shows as 01:00, not
        // 1:00.
        SimpleDateFormat sdf = is24HourFormat ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm", Locale.getDefault());
        String time = sdf.format(calendar.getTime());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(smallText);
        // Centered a twelfth of the radius left of cx (14.6 for radius 175), with the baseline the
        // same distance below cy.
        canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), time), cx - radius / 12, (cy + radius / 12), paint);

        // AM PM
        if (!is24HourFormat) {
            SimpleDateFormat sdfamp = new SimpleDateFormat("a", Locale.getDefault());
            String strampm = sdfamp.format(calendar.getTime());

            String ampm;
            // A marker longer than two characters is replaced by AM or PM, chosen from
            // HOUR_OF_DAY: hours 0 to 11 give AM. Shorter markers are kept as the locale writes
            // them.
            if (strampm.length() > 2) {
                if ((calendar.get(Calendar.HOUR_OF_DAY)) < 12) {
                    ampm = "AM";
                } else {
                    ampm = "PM";
                }
            } else {
                ampm = strampm;
            }
            // This must run before the text size shrinks, so the width is taken at the large time
            // size. It measures the raw time string, not the TextFormatter result.
            float length = paint.measureText(time);
            paint.setTextSize(radius / 9);
            paint.setTextAlign(Paint.Align.LEFT);
            // x = cx + length / 2.3 lands near the right end of the time digits. y = cy − 0.1775 ×
            // radius (31 px above cy for radius 175) raises the marker beside them.
            canvas.drawText(ampm, (length / 2.3f) + cx, cy - (radius / 2) * 0.355f, paint);
        }
    }

    /**
     * Reads the current second on every call and takes its center from the canvas size. size is
     * the face diameter, not the canvas size.
     */
    public static void drawSecondsAndNumbers(Canvas canvas, int size) {

        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;

        float radius = size / 2;
        // The seconds become a sweep angle: 15 s gives 90°, and 45 s gives 270°.
        float sec = Calendar.getInstance().get(Calendar.SECOND) / 60f * 360f;

        //seconds arc
        float innerRadius = radius * .75f;
        Paint paint = new Paint();
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeySecondColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecond)));
        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius - innerRadius);
        float outerSpace = radius * .125f;
        // The stroke is 0.25 of the radius wide and centered on a circle of 0.875 of the radius,
        // so it fills the band from 0.75 to 1.0 of the radius (131.25 to 175 for radius 175).
        rectF.set(cx - innerRadius - outerSpace, cy - innerRadius - outerSpace, cx + innerRadius + outerSpace, cy + innerRadius + outerSpace);

        // In Canvas angles 270° is 12 o'clock, and a positive sweep runs clockwise, so the arc
        // grows from the top.
        canvas.drawArc(rectF, 270f, sec, false, paint);

        Paint circlePaint = new Paint();
        float spaceFromEdge = .87f;
        float circleRadius = radius * spaceFromEdge;
        circlePaint.setTextSize(radius / 8.8f);
        circlePaint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyNumberColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));
        // Steps through all 60 minute positions at 6° each. Only every fifth one gets a number,
        // giving twelve labels, with position 0 shown as 12.
        for (int i = 0; i < 60; i++) {
            float angle = i * 6 * (float) Math.PI / 180;
            if (i % 5 == 0) {
                Integer minute = (i / 5);
                if (minute == 0) {
                    minute = 12;
                }
                // The angle is in radians (position 15 gives π/2). Each label point is found from
                // that angle, a radius of 0.87, and the center, which sits close to the middle of
                // the arc band.
                float x = ClockAlarmScheduler.pointX(angle, circleRadius, cx);
                float y = ClockAlarmScheduler.pointY(angle, circleRadius, cy);
                // ascent is negative, so this pushes the baseline down from y, shifting the digits
                // toward the point rather than sitting above it.
                float textY = y - ((circlePaint.ascent() + circlePaint.descent() / 2) / 2);
                canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), minute.toString()), x, textY, circlePaint);
            }
        }
    }

    /**
     * Uses the source height for both sides, so only a square from its top-left corner is copied.
     * The square is centered: a 350 source on a 400-wide canvas lands at x = 25. A smaller canvas
     * gives negative offsets and clips the edges.
     */
    public static void drawCenteredBitmap(Canvas c, Bitmap src) {
        int size = src.getHeight();
        int x = (c.getWidth() - size) / 2;
        int y = (c.getHeight() - size) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        c.drawBitmap(src, new Rect(0, 0, size, size), new Rect(x, y, x + size, y + size), paint);

    }

    /**
     * Paints an opaque black disc, then the same disc with a diagonal gradient from top-left to
     * bottom-right, so black shows through any translucent stored color. CLAMP holds the end
     * colors outside the gradient square.
     */
    private static void drawGradientCircle(Canvas canvas, int cx, int cy, float radius, float gradientRadius, int startColor, int endColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(new LinearGradient(cx - gradientRadius, cy - gradientRadius, cx + gradientRadius, cy + gradientRadius, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
