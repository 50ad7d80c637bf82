/*
 * Produces an analog clock bitmap and pushes it to every home-screen widget of this provider.
 * onReceive handles the updateAction tick by calling updateWidget for each widget id.
 * WatchFaceTickRenderer redraws the cached face only when the minute changes, and each tick
 * recomposes it with an optional seconds-and-tick layer. onEnabled starts the ticks and onDisabled
 * cancels the pre-API-22 alarm. All widget ids of this class share the static bitmaps.
 */
package com.prilavex.dradevan.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.prilavex.dradevan.R;
import com.prilavex.dradevan.setting.SettingActivity;

import java.util.Calendar;

import app.clock.draw.WatchFaceTickRenderer;

import util.ClockAlarmScheduler;
import util.PreferenceStore;

public class DradeVanThreeWidget extends AppWidgetProvider {

    /**
     * This action is set on the tick broadcast and matched, ignoring case, in onReceive.
     */
    final String updateAction = "update_all_widgets";
    /**
     * Created as a group on the first updateWidget call and then reused by every widget id of this
     * class. faceBitmap stores the face and frameBitmap stores each composed frame.
     */
    static Bitmap faceBitmap,frameBitmap;
    static Canvas frameCanvas;
    static int bitmapSize;
    /**
     * -1 never equals a real minute, so the face is always drawn on an instance's first update.
     */
    int lastMinute = -1;

    /**
     * Since the component, action and request code 0 never vary, onDisabled's cancel finds the
     * alarm that onEnabled scheduled.
     */
    private PendingIntent createUpdatePendingIntent(Context context) {
        Intent intent = new Intent(context, DradeVanThreeWidget.class);
        intent.setAction(updateAction);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Takes the size preference percent, 100 by default, of bitmapSize minus 2, then lowers an
     * even result by one. For 1080 px at 100 percent, 1078 becomes 1077; at 50 percent, 539 is
     * already odd.
     */
    public int computeClockDiameter(Context context, int bitmapSize) {
        int clockSizePercent = PreferenceStore.getInstance().get(context.getString(R.string.prefKeyClockSize), 100);
        int diameter = clockSizePercent * (bitmapSize-2) / 100;
        // Keep the diameter odd
        if ((diameter & 1) == 0) {
            diameter--;
        }

        return diameter;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (faceBitmap == null) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final int size = Math.min(metrics.widthPixels, metrics.heightPixels);
            bitmapSize = size;
            faceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            frameBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
        }

        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // The dial is only redrawn when the minute changes
        if (minute != lastMinute) {
            lastMinute = minute;
            WatchFaceTickRenderer.drawWatchFace(faceBitmap, computeClockDiameter(context, bitmapSize));
        }
        // The frame bitmap persists between ticks, so it is erased before drawing to avoid
        // leftover seconds marks.
        frameBitmap.eraseColor(Color.TRANSPARENT);
        WatchFaceTickRenderer.drawCenteredBitmap(frameCanvas, faceBitmap);
        boolean showSecond = PreferenceStore.getInstance().get(context.getString(R.string.prefKeyShowSecond), true);
        if (showSecond) {
            WatchFaceTickRenderer.drawSecondsAndTick(frameCanvas, computeClockDiameter(context, bitmapSize));
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewBitmap(R.id.clock, frameBitmap);
        views.setOnClickPendingIntent(R.id.clock, PendingIntent.getActivity(context, 0,new Intent(context, SettingActivity.class), 0));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(createUpdatePendingIntent(context));
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ClockAlarmScheduler.schedule(context);
        } else {
            // Pre-API-22 devices get an RTC alarm that starts now and fires the updateAction
            // broadcast at this class every 1000 ms.
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = createUpdatePendingIntent(context);
            manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive hands framework broadcasts to onEnabled, onDisabled and onUpdate first.
        // The tick redraws all widget ids of this class, and skips drawing when there are none.
        if (intent.getAction().equalsIgnoreCase(updateAction)) {
            ComponentName provider = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
