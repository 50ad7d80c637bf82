package util;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.prilavex.dradevan.R;
import com.prilavex.dradevan.job.JobScheduleService;

public class ClockAlarmScheduler {
    private static final int JOB_ID = 1;

    /**
     * The point on a circle for an angle in radians, clockwise from twelve o'clock.
     */
    public static float pointX(float angle, float radius, float centre) {
        return centre + radius * (float) Math.sin(angle);
    }

    public static float pointY(float angle, float radius, float centre) {
        return centre - radius * (float) Math.cos(angle);
    }

    /**
     * Arms JobScheduleService to run about a second from now, the widgets' refresh cadence.
     */
    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobScheduleService.class))
                .setMinimumLatency(1000)
                .setOverrideDeadline(1000)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    /**
     * Lists the app's languages with the stored one checked; a choice is stored and the screen is
     * created again in it.
     */
    public static void selectLanguage(final Activity activity) {
        final String key = activity.getString(R.string.prefKeyAppLanguage);
        int selected = PreferenceStore.getInstance().get(key, 0);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_language)
                .setSingleChoiceItems(R.array.language_names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceStore.getInstance().put(key, which);
                        activity.recreate();
                    }
                })
                .show();
    }
}
