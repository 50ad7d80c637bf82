/*
 * Runs as a JobScheduler job that asks the home-screen widgets of five provider classes to
 * refresh, then calls ClockAlarmScheduler.schedule. For each provider it gets the ids placed on
 * screen from AppWidgetManager. Only if at least one is placed does it send an explicit broadcast
 * to that provider class, with the action "update_all_widgets" and those ids. All of this happens
 * synchronously inside onStartJob.
 */
package com.prilavex.dradevan.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.prilavex.dradevan.widgets.DradeVanFiveWidget;
import com.prilavex.dradevan.widgets.DradeVanForWidget;
import com.prilavex.dradevan.widgets.DradeVanOneWidget;
import com.prilavex.dradevan.widgets.DradeVanThreeWidget;
import com.prilavex.dradevan.widgets.DradeVanTwoWidget;

import util.ClockAlarmScheduler;


public class JobScheduleService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        // Ids of every instance of this provider now on the home screen; an empty array means none
        // is placed, and then no broadcast goes out.
        int[] appWidgetIdsOne = AppWidgetManager.getInstance(getApplicationContext()).
                getAppWidgetIds(new ComponentName(getApplicationContext(), DradeVanOneWidget.class));
        if (appWidgetIdsOne.length > 0) {
            // An explicit intent aimed at the provider class, so only that receiver gets the
            // update action together with the ids it should redraw.
            Intent intent = new Intent(this,DradeVanOneWidget.class);
            intent.setAction("update_all_widgets");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsOne);
            sendBroadcast(intent);
        }

        int[] appWidgetIdsTwo = AppWidgetManager.getInstance(getApplicationContext()).
                getAppWidgetIds(new ComponentName(getApplicationContext(), DradeVanTwoWidget.class));
        if (appWidgetIdsTwo.length > 0) {
            Intent intent = new Intent(this,DradeVanTwoWidget.class);
            intent.setAction("update_all_widgets");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsTwo);
            sendBroadcast(intent);
        }

        int[] appWidgetIdsThree = AppWidgetManager.getInstance(getApplicationContext()).
                getAppWidgetIds(new ComponentName(getApplicationContext(), DradeVanThreeWidget.class));
        if (appWidgetIdsThree.length > 0) {
            Intent intent = new Intent(this,DradeVanThreeWidget.class);
            intent.setAction("update_all_widgets");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsThree);
            sendBroadcast(intent);
        }

        int[] appWidgetIdsFour = AppWidgetManager.getInstance(getApplicationContext()).
                getAppWidgetIds(new ComponentName(getApplicationContext(), DradeVanForWidget.class));
        if (appWidgetIdsFour.length > 0) {
            Intent intent = new Intent(this,DradeVanForWidget.class);
            intent.setAction("update_all_widgets");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsFour);
            sendBroadcast(intent);
        }

        int[] appWidgetIdsFive = AppWidgetManager.getInstance(getApplicationContext()).
                getAppWidgetIds(new ComponentName(getApplicationContext(), DradeVanFiveWidget.class));
        if (appWidgetIdsFive.length > 0) {
            Intent intent = new Intent(this,DradeVanFiveWidget.class);
            intent.setAction("update_all_widgets");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsFive);
            sendBroadcast(intent);
        }

        // Runs once per job after the broadcasts, whether or not any widget is placed.
        ClockAlarmScheduler.schedule(getApplicationContext());
        // All the work is done here, so returning false tells JobScheduler the job has finished.
        return false;
    }

    /**
     * Since onStartJob returns false, the job is over when it returns. Returning true here asks
     * JobScheduler to run the job again if the system stops it early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
