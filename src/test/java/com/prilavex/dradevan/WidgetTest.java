/*
 * Checks the two home-screen widget providers and the refresh job through Robolectric's widget
 * manager shadow. Widgets are placed in the host and the enable broadcast is sent to one provider.
 * JobScheduleService.onStartJob is called directly, taking the scheduler's place, and each
 * widget's clock ImageView is read back from the views the host holds.
 */
package com.prilavex.dradevan;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prilavex.dradevan.job.JobScheduleService;
import com.prilavex.dradevan.setting.SettingActivity;
import com.prilavex.dradevan.widgets.DradeVanOneWidget;
import com.prilavex.dradevan.widgets.DradeVanTwoWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget host places the widgets and sends the providers their broadcasts; JobScheduler runs
 * the refresh job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /**
     * createWidget returns a new widget id, and getViewFor returns the view the host shows for
     * that id.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    private ImageView clockOf(int widgetId) {
        return host.getViewFor(widgetId).findViewById(R.id.clock);
    }

    @Test
    public void enablingArmsTheJobWhichRedrawsEachPlacedWidgetAndArmsItselfAgain() {
        int one = host.createWidget(DradeVanOneWidget.class, R.layout.widget);
        int two = host.createWidget(DradeVanTwoWidget.class, R.layout.widget);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, DradeVanOneWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling only schedules a job for JobScheduleService; no clock is drawn yet, so the
        // drawable is still null.
        assertEquals(new ComponentName(app, JobScheduleService.class), jobs.getAllPendingJobs().get(0).getService());
        assertNull(clockOf(one).getDrawable());

        // Clearing the pending jobs first means the single pending job found after the run was
        // scheduled by the job itself. onStartJob must also return false.
        jobs.cancelAll();
        assertFalse(Robolectric.buildService(JobScheduleService.class).create().get().onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, jobs.getAllPendingJobs().size());
        int dial = ContextCompat.getColor(app, R.color.colorSecondaryDial);
        for (int widget : new int[]{one, two}) {
            Bitmap clock = ((BitmapDrawable) clockOf(widget).getDrawable()).getBitmap();
            int dialPixels = 0;
            // Samples every fourth pixel along the middle row; more than 10 dial-coloured points
            // must show for both widgets, even though only one provider received the enable
            // broadcast.
            for (int x = 0; x < clock.getWidth(); x += 4) {
                dialPixels += clock.getPixel(x, clock.getHeight() / 2) == dial ? 1 : 0;
            }
            assertTrue(dialPixels > 10);
        }
    }

    @Test
    public void aTapOnAWidgetOpensTheSettings() {
        int one = host.createWidget(DradeVanOneWidget.class, R.layout.widget);
        // The job is run before the tap, and the tap on the clock is expected to start
        // SettingActivity.
        Robolectric.buildService(JobScheduleService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        View clock = clockOf(one);
        clock.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().equals(SettingActivity.class.getName()));
    }
}
