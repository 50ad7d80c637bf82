/*
 * Draws the same layered clock face as the numbered renderer, except that the seconds layer marks
 * only the current second instead of showing all hour numbers. drawWatchFace clears a bitmap and
 * paints the two dial discs, a label, the date, and the digital time with an AM/PM marker.
 * drawSecondsAndTick draws the seconds arc, plus a small ring holding the two-digit second at the
 * matching angle. drawCenteredBitmap centers a square bitmap on a canvas. The colors, the label
 * and the font come from PreferenceStore, with resource defaults, and layers line up when drawn
 * with one size on same-sized targets.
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
 * A holder for static drawing calls. Every Paint is local, so nothing is shared between calls.
 */
public abstract class WatchFaceTickRenderer {

    /**
     * cx and cy both come from the bitmap height, so the bitmap should be square. For size 480,
     * radius is 240 and offset is 2.
     */
    public static void drawWatchFace(Bitmap bitmap, int size) {
        int cx = bitmap.getHeight() / 2;
        int cy = bitmap.getHeight() / 2;
        float radius = size / 2;
        int offset = (size / 175);

        // Clearing first leaves everything outside the discs transparent, whatever the bitmap held
        // before.
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(Color.BLACK);

        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));

        // Both gradient colors are the same primary preference, so the full-radius disc is a flat
        // fill.
        drawGradientCircle(canvas, cx, cy, radius, radius,
                PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorPrimaryDial)),
                PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorPrimaryDial)));
        // The second disc stops at 0.75 of the radius (180 for radius 240) and leaves a 60 px band
        // of primary color for the seconds arc.
        drawGradientCircle(canvas, cx, cy, radius * 0.75f, radius,
                PreferenceStore.getInstance().get((AppRoundClocks.getInstance().getString(R.string.prefKeySecondaryDialColor)), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecondaryDial)),
                PreferenceStore.getInstance().get((AppRoundClocks.getInstance().getString(R.string.prefKeySecondaryDialColor)), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecondaryDial)));


        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));
        paint.setTextSize(size / 9.5f);
        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyLabelColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paint.setTextSize(size / 16);
        // The label is drawn at size / 16 (30 for size 480), the last size set, and sits 80 px
        // above center. It falls back to the R.string.prilavex text.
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
        // Weekday abbreviations longer than three characters in some locales are trimmed so the
        // date keeps a fixed three-letter day.
        if (dayOfTheWeek.length() > 3) {
            dayOfTheWeek = dayOfTheWeek.substring(0, 3);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(sepText);
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        String month = monthDateFormat.format(calendar.getTime()).toUpperCase();

        DateFormat df = new SimpleDateFormat("dd", Locale.getDefault());
        String formattedDayOfMonth = df.format(calendar.getTime());

        String showDate = dayOfTheWeek + ", " + formattedDayOfMonth + " " + month;

        // The date text size is sepText (480 / 14 = 34), and the color is the date preference,
        // which overrode the earlier gray. The text is placed a third of the radius below center.
        canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), showDate), cx, cy + (radius / 3), paint);

        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(AppRoundClocks.getInstance());
        SimpleDateFormat sdf = is24HourFormat ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm", Locale.getDefault());
        String time = sdf.format(calendar.getTime());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(smallText);
        // The time is 96 px tall for size 480, centered 20 px left of cx, with its baseline 20 px
        // below cy.
        canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), time), cx - radius / 12, (cy + radius / 12), paint);

        // AM PM
        if (!is24HourFormat) {
            SimpleDateFormat sdfamp = new SimpleDateFormat("a", Locale.getDefault());
            String strampm = sdfamp.format(calendar.getTime());

            String ampm;
            // Markers longer than two characters fall back to AM for hours 0 to 11 and PM
            // otherwise. Two-character markers pass through unchanged.
            if (strampm.length() > 2) {
                if ((calendar.get(Calendar.HOUR_OF_DAY)) < 12) {
                    ampm = "AM";
                } else {
                    ampm = "PM";
                }
            } else {
                ampm = strampm;
            }
            // Measured while the paint still holds the time's text size. Moving this after
            // setTextSize would shrink the width and pull the marker into the digits.
            float length = paint.measureText(time);
            paint.setTextSize(radius / 9);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(ampm, (length / 2.3f) + cx, cy - (radius / 2) * 0.355f, paint);
        }
    }

    /**
     * The center comes from the canvas, and size is the face diameter. Each call samples the
     * clock, so it shows the second current at draw time.
     */
    public static void drawSecondsAndTick(Canvas canvas, int size) {

        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;

        float radius = size / 2;
        // Each second is 6°: 30 s gives a 180° sweep.
        float sec = Calendar.getInstance().get(Calendar.SECOND) / 60f * 360f;

        //seconds arc
        float innerRadius = radius * 0.75F;
        float arcWidth = radius - innerRadius;
        Paint paint = new Paint();
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeySecondColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecond)));
        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(arcWidth);
        float outerSpace = radius * .125f;
        // The bounds have a half-side of 0.875 of the radius (210 for radius 240). With a stroke
        // of 0.25 of the radius, the arc covers 180 to 240 px from center.
        rectF.set(cx - innerRadius - outerSpace, cy - innerRadius - outerSpace, cx + innerRadius + outerSpace, cy + innerRadius + outerSpace);

        // Starts at the top (270° on Canvas) and sweeps clockwise.
        canvas.drawArc(rectF, 270f, sec, false, paint);

        Paint circlePaint = new Paint();
        float spaceFromEdge = .87f;
        float circleRadius = radius * spaceFromEdge;
        circlePaint.setTextSize(radius / 8.8f);
        int color = PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyNumberColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite));
        circlePaint.setColor(color);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle), 0)));
        // The second is read again to place the marker. Second 15 gives an angle of π/2 radians.
        int i = Calendar.getInstance().get(Calendar.SECOND);
        float angle = i * 6 * (float) Math.PI / 180;
        String second;
        // Values 0 through 9 get a leading zero, so 7 shows as 07 and the text always has two
        // digits.
        if (i == 0 || i < 10) {
            second = "0" + String.valueOf(i);
        } else {
            second = String.valueOf(i);
        }

        float x = ClockAlarmScheduler.pointX(angle, circleRadius, cx);
        float y = ClockAlarmScheduler.pointY(angle, circleRadius, cy);
        // ascent is negative, so the baseline moves below y and the digits sit near the marker
        // point instead of above it.
        float textY = y - ((circlePaint.ascent() + circlePaint.descent() / 2) / 2);
        //drawing circle
        paint.setColor(color);
        // Reuses the arc paint, which is still in STROKE style, so this draws a 3 px outline. Its
        // radius is half the arc width (30 px for radius 240), and it is drawn after the arc so it
        // sits on top. The second's digits go on last, over the ring.
        paint.setStrokeWidth(1f + 2f);
        canvas.drawCircle(x, y, arcWidth / 2f, paint);
        canvas.drawText(TextFormatter.format(AppRoundClocks.getInstance(), second), x, textY, circlePaint);
    }

    /**
     * Copies a square the height of the source and centers it. A 480 source on a 500-wide canvas
     * starts at x = 10, and a narrower canvas gives negative offsets that clip.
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
     * A black disc goes down first, then the gradient disc on top, so translucent colors blend
     * with black instead of the background. The gradient runs corner to corner across the square
     * of gradientRadius, and CLAMP keeps the end colors beyond it.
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
