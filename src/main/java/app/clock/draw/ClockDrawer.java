/*
 * Renders an analog-style clock face from user preferences. drawDial paints a bitmap with two
 * concentric discs, a label, the date, the digital time and, in 12-hour mode, a meridiem marker.
 * drawBitmapCentered copies that bitmap onto a canvas. drawSecondArcAndNumbers then draws a
 * seconds arc and the twelve hour numerals straight onto the canvas. The arc and numerals line up
 * with the dial's ring only when the canvas centre and size match the centred bitmap. The dial
 * contains minute-level text, so it must be repainted for the time it shows to change.
 */
package app.clock.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.prilavex.dradevan.AppRoundClocks;
import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.ClockAlarmScheduler;
import util.PreferenceStore;
import util.TextFormatter;

public abstract class ClockDrawer {

    /**
     * Copies a square whose side is the bitmap's height, taken from the bitmap's top-left corner,
     * and centres it on the canvas; any extra width in the bitmap is left out. Example: a 500x400
     * canvas and a 300-pixel bitmap give offsets 100 and 50, so the bitmap fills 100,50 to
     * 400,350.
     */
    public static void drawBitmapCentered(Canvas canvas, Bitmap bitmap) {
        int span = bitmap.getHeight();
        int offsetX = (canvas.getWidth() - span) / 2;
        int offsetY = (canvas.getHeight() - span) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, span, span), new Rect(offsetX, offsetY, span + offsetX, span + offsetY), paint);

    }

    /**
     * Clears the bitmap and repaints every layer from preferences. It reads the time once, so the
     * date, time and meridiem all come from the same moment. Half the bitmap's height serves as
     * the centre on both axes, so the bitmap is treated as square, while all radii and text sizes
     * derive from size.
     */
    public static void drawDial(Bitmap dial, int size)
    {
        final int mc = dial.getHeight() / 2;

        dial.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dial);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle),0)));
        // size/2 is integer division before widening, so size 401 gives dr 200.
        final float dr = size/2;


        int primaryColor = PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorPrimaryDial));
        int secondaryColor = PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeySecondaryDialColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecondaryDial));
        // The full primary disc goes first and the 0.75dr secondary disc over it, leaving a
        // primary ring from 0.75dr to dr; swapping the two calls would hide the inner disc.
        drawGradientCircle(canvas, mc, mc, dr, dr,  primaryColor, primaryColor);

        drawGradientCircle(canvas, mc, mc, dr * 0.75f, dr,  secondaryColor, secondaryColor);
        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle),0)));
        final float indicatorSize = size/16;

        paint.setTextSize(size/9.5f);
        paint.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle),0)));

        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyLabelColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paint.setTextSize(indicatorSize);
        String textHeader = PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyLabel), AppRoundClocks.getInstance().getString(R.string.prilavex));
        canvas.drawText(textHeader, mc, mc - dr / 3, paint);

        // These are integer-divided before widening to float; for size 400 they are 2, 18, 80 and
        // 28.
        float hourHandWidth = size/175;
        float secondHandWidth = size/22;

        float hordMarkerWidth = size/5;
        float semiMarkerWidth = size/14;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());


        // Date
        paint.setARGB(255, 128, 128, 128);
        paint.setStrokeWidth(hourHandWidth);
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyDateColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paint.setTextSize(secondHandWidth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        String week = simpleDateFormat.format(calendar.getTime()).toUpperCase();
        // A day abbreviation longer than three characters keeps only its first three, so the date
        // line stays short.
        if (week.length()>3) {
            week = week.substring(0,3);
        }
        paint.setStyle(Paint.Style.FILL);
        // This size, not the one set just above, is the one the date is drawn with.
        paint.setTextSize(semiMarkerWidth);
        simpleDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        String month = simpleDateFormat.format(calendar.getTime()).toUpperCase();
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd", Locale.getDefault());

        // In an English locale, a Tuesday on 5 March gives TUE, 05 MAR before TextFormatter.format
        // is applied.
        String myFullDate = week+ ", "+sdfDate.format(calendar.getTime()) + " "+ month;

        myFullDate = TextFormatter.format(AppRoundClocks.getInstance(),myFullDate) ;

        canvas.drawText(myFullDate, mc, mc + dr / 3, paint);

        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(AppRoundClocks.getInstance());
        // hh yields 01 to 12 with no marker; the marker is drawn separately below when not in
        // 24-hour mode.
        String myTime = is24HourFormat ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime()) : new SimpleDateFormat("hh:mm", Locale.getDefault()).format(calendar.getTime());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(hordMarkerWidth);
        // The unformatted time is kept so the meridiem position is measured from it.
        String digitalClock = myTime;
        myTime = TextFormatter.format(AppRoundClocks.getInstance(),myTime) ;

        // Offset left and down by dr/12 from the centre, about 16.7 pixels when dr is 200.
        canvas.drawText(myTime, mc - dr/12, mc + dr/12, paint);

        if (!is24HourFormat) {
            SimpleDateFormat am = new SimpleDateFormat("a", Locale.getDefault());
            String meridiems = am.format(calendar.getTime());
            // Fall back to AM/PM when the locale's marker is longer than two characters
            if (meridiems.length()>2) {
                // HOUR_OF_DAY runs 0 to 23, so 0 to 11 map to AM and 12 to 23 to PM.
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                if (hourOfDay<12) {
                    meridiems = "AM";
                } else {
                    meridiems = "PM";
                }
            }

            // This must run while the text size is still the time size; measuring after the size
            // change below would use the smaller meridiem size and pull the marker into the
            // digits.
            float tw = paint.measureText(digitalClock);
            float meridiemsSize = dr/9;
            paint.setTextSize(meridiemsSize);
            paint.setTextAlign(Paint.Align.LEFT);
            // Just over half the time's width from centre, so the left-aligned marker starts near
            // the right end of the centred time. The y value sits above centre: 200 - 100 * 0.355
            // = 164.5 when mc and dr are both 200.
            float offsetXA = tw/2.3f;
            float offsetYA = mc-dr/2*0.355f;

            canvas.drawText(meridiems, mc + offsetXA, offsetYA, paint);
        }

    }

    /**
     * Draws onto the canvas around its own centre: a stroked arc sweeping the seconds elapsed in
     * the current minute, then the numerals 1 to 12 around the dial.
     */
    public static void drawSecondArcAndNumbers(Canvas canvas, int size)
    {
        int mc = canvas.getWidth()/2;
        int my = canvas .getHeight()/2;
        // Get sec
        Calendar calendar = Calendar.getInstance();
        int sec = calendar.get(Calendar.SECOND);

        float dr = size / 2;
        float sr = 0.75f*dr;

        // Sweep in degrees: 15 seconds gives 90, 45 gives 270.
        float rot2 = sec / 60f * 360f;

        Paint paint = new Paint();
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeySecondColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecond)));
        RectF rect = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        // The 0.25dr stroke is centred on radius 0.875dr, so it covers exactly 0.75dr to dr, the
        // same band as the dial's primary ring.
        paint.setStrokeWidth(dr-sr);
        // Arc sweeping the elapsed seconds, starting at twelve o'clock
        float arcRadius = sr + 0.125f * dr;
        rect.set(mc - arcRadius, my - arcRadius, mc + arcRadius, arcRadius + my);
        // Canvas angles run clockwise from three o'clock, so 270 starts the arc at twelve.
        canvas.drawArc(rect, 270f, rot2, false, paint);

        Paint paintA = new Paint();
        final float pRadiusA = 0.87f * dr;
        paintA.setTextSize(dr / 8.8f);
        paintA.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyNumberColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorWhite)));
        paintA.setTextAlign(Paint.Align.CENTER);
        paintA.setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeyFontStyle),0)));
        // 0.017453292 converts the 6-degree step to radians, and only every fifth step gets a
        // numeral, placed at 0.87dr inside the ring.
        for (int i = 0; i < 60; i++) {
            float rotA = i * 6 * 0.017453292f;
            if (i % 5 == 0) {
                Integer val = i / 5;
                // Step 0 would read 0, so it is shown as 12.
                if (val.equals(0)) {
                    val = 12;
                }
                float cxA = ClockAlarmScheduler.pointX(rotA, pRadiusA, mc);
                float cyA = ClockAlarmScheduler.pointY(rotA, pRadiusA,my);

                String label = val.toString();
                label = TextFormatter.format(AppRoundClocks.getInstance(),label);
                // ascent is negative, so subtracting this offset moves the baseline down, roughly
                // centring the digits vertically on the computed point.
                canvas.drawText(label, cxA, cyA - ((paintA.ascent() + paintA.descent() / 2) / 2), paintA);
            }
        }

    }

    /**
     * Fills a black circle of radius r1, then repaints it with a linear gradient across the square
     * of half-side r2. Both calls pass the same colour twice, so the result is a solid disc, and
     * the black shows only through any transparency in that colour.
     */
    private static void drawGradientCircle(Canvas canvas, int mx, int my, float r1, float r2, int color1, int color2) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        canvas.drawCircle(mx, my, r1, paint);

        paint.setShader(new LinearGradient(mx - r2,
                my - r2,
                mx + r2,
                my + r2,
                color1,
                color2,
                android.graphics.Shader.TileMode.CLAMP));

        canvas.drawCircle(mx, my, r1, paint);
    }

}
