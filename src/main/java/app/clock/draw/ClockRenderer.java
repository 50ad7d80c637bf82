/*
 * Paints the Two clock in two layers: drawDial fills a bitmap with both discs, the label, the
 * optional date and digital time and the hour and minute hands, all coloured from PreferenceStore,
 * and drawSeconds adds the second hand and centre dot on a canvas. Callers redraw the dial when
 * the minute changes, copy it onto their canvas through drawCenteredBitmap, then call drawSeconds
 * over it. Hand ends come from ClockAlarmScheduler.pointX and pointY, with angles measured
 * clockwise from twelve.
 */
package app.clock.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.prilavex.dradevan.AppRoundClocks;
import com.prilavex.dradevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.ClockAlarmScheduler;
import util.PreferenceStore;
import util.TextFormatter;

/**
 * The Two clock's analog face: drawDial paints the dial with its hour and minute hands once a
 * minute, and drawSeconds puts the second hand over it.
 */
public abstract class ClockRenderer {

    public static void drawCenteredBitmap(Canvas canvas, Bitmap bitmap) {
        WatchFaceRenderer.drawCenteredBitmap(canvas, bitmap);
    }

    /**
     * Repaints the dial discs, the label, the date and digital time where they are shown, and the
     * hour and minute hands for the current time.
     */
    public static void drawDial(Bitmap dial, int size) {
        AppRoundClocks app = AppRoundClocks.getInstance();
        PreferenceStore store = PreferenceStore.getInstance();
        // The centre comes from the bitmap but the radius comes from size; for size 401 the radius
        // is 200, because size / 2 is integer division.
        int centre = dial.getHeight() / 2;
        float radius = size / 2;

        // Clearing first removes the previous minute's hands, since each later step only paints
        // over the bitmap.
        dial.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dial);
        drawDisc(canvas, centre, radius, store.get(app.getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(app, R.color.colorPrimaryDial)));
        drawDisc(canvas, centre, radius * 0.75f, store.get(app.getString(R.string.prefKeySecondaryDialColor), ContextCompat.getColor(app, R.color.colorSecondaryDial)));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(app.getTypefaceForIndex(store.get(app.getString(R.string.prefKeyFontStyle), 0)));
        paint.setColor(store.get(app.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(app, R.color.colorWhite)));
        // Text sizes are integer fractions of size: for 401 the label is 25, the date 28 and the
        // digital time 40 pixels.
        paint.setTextSize(size / 16);
        canvas.drawText(store.get(app.getString(R.string.prefKeyLabel), app.getString(R.string.prilavex)), centre, centre - radius / 3, paint);

        // One Calendar reading serves the date, the time and both hands, so they agree across a
        // minute boundary.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if (store.get(app.getString(R.string.prefKeyShowDate), true)) {
            paint.setColor(store.get(app.getString(R.string.prefKeyDateColor), ContextCompat.getColor(app, R.color.colorWhite)));
            paint.setTextSize(size / 14);
            String date = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase();
            canvas.drawText(TextFormatter.format(app, date), centre, centre + radius / 3, paint);
        }
        if (store.get(app.getString(R.string.prefKeyShowDigitalClock), true)) {
            paint.setColor(store.get(app.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(app, R.color.colorWhite)));
            paint.setTextSize(size / 10);
            String pattern = android.text.format.DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm a";
            String time = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
            canvas.drawText(TextFormatter.format(app, time), centre, centre + radius * 0.58f, paint);
        }

        paint.setColor(store.get(app.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(app, R.color.colorPrimary)));
        paint.setStrokeCap(Paint.Cap.ROUND);
        float minutes = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR runs 0 to 11, and each hour is 30 degrees plus half a degree per minute,
        // so 9:30 gives (9 + 0.5) * 30 = 285.
        drawHand(canvas, paint, (calendar.get(Calendar.HOUR) + minutes / 60) * 30, radius * 0.45f, size / 40f, centre, centre);
        // Six degrees per whole minute, so the minute hand moves only when the dial is redrawn.
        drawHand(canvas, paint, minutes * 6, radius * 0.65f, size / 60f, centre, centre);
    }

    /**
     * The second hand, from the centre of the canvas.
     */
    public static void drawSeconds(Canvas canvas, int size) {
        // Unlike drawDial, the centre comes from the canvas, so the hand stays centred on a canvas
        // larger than size.
        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(PreferenceStore.getInstance().get(AppRoundClocks.getInstance().getString(R.string.prefKeySecondColor), ContextCompat.getColor(AppRoundClocks.getInstance(), R.color.colorSecond)));
        // Six degrees per second: 30 seconds gives 180, straight down. The hand is 0.35 of size,
        // which is 140.35 pixels for 401.
        drawHand(canvas, paint, Calendar.getInstance().get(Calendar.SECOND) * 6, size * 0.35f, size / 160f, cx, cy);
        canvas.drawCircle(cx, cy, size / 50f, paint);
    }

    private static void drawHand(Canvas canvas, Paint paint, float degrees, float length, float width, float cx, float cy) {
        // pointX and pointY take radians. The width is set on the caller's paint, so each call
        // restyles it.
        float angle = (float) Math.toRadians(degrees);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, ClockAlarmScheduler.pointX(angle, length, cx), ClockAlarmScheduler.pointY(angle, length, cy), paint);
    }

    /**
     * A black disc first, so a translucent colour blends with black as on the other faces.
     */
    private static void drawDisc(Canvas canvas, int centre, float radius, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(centre, centre, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(centre, centre, radius, paint);
    }
}
