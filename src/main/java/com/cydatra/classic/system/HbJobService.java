/*
 * Runs the heartbeat as a periodic JobScheduler job. onStartJob reads the stored times from
 * FlagStore and returns false while a throttle window is open; otherwise it hands the
 * JobParameters to a HeartbeatTask. The task sends the heartbeat off the main thread, saves the
 * result in the same FlagStore fields AppService writes, and calls jobFinished when it is done.
 */
package com.cydatra.classic.system;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.settings.ApiResponse;
import app.settings.AppUtils;
import app.settings.FlagStore;

import com.common.app.api.ApiConfig;

/**
 * Same throttle as AppReceiver.checkHeartbeat: 12 hours after a success, 1 hour after any
 * attempt; a stored time of 0 disables that window.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HbJobService  extends JobService {
    /**
     * Runs the job every hour from API 21 (AppReceiver serves older versions); the windows in
     * onStartJob decide whether it reaches the server.
     */
    public static void schedule(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job id 1 names this job; scheduling again with the same id replaces the existing job
            // instead of adding a second one.
            scheduler.schedule(new JobInfo.Builder(1, new ComponentName(context, HbJobService.class))
                    .setPeriodic(60 * 60 * 1000).build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Context context = getApplicationContext();
        long currentTime = AppUtils.currentTime();
        long lastCheck = FlagStore.readLastHeartbeatCheckTime(context);
        long lastSuccess = FlagStore.readLastHeartbeatSuccessTime(context);
        FlagStore.readLastHeartbeatCheckResult(context);

        // Once per 12 hours after a successful communication
        if (lastSuccess > 0 && (currentTime - lastSuccess) < (60 * 60 * 1000 * 12)) {
            // False tells the system no work is pending, so the job ends now and runs again next
            // period. Example: a success 5 hours ago gives 5 h < 12 h, so it skips.
            return false;
        }

        // Once per hour after a failed communication
        if (lastCheck > 0 && (currentTime - lastCheck) < (60 * 60 * 1000)) {
            return false;
        }

        (new HeartbeatTask(jobParameters)).execute();

        // True keeps the job alive until HeartbeatTask calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to retry a job it stopped early; the periodic schedule still
        // fires later.
        return false;
    }

    class HeartbeatTask extends AsyncTask<Void, Void, Void> {
        JobParameters params;

        public HeartbeatTask(JobParameters param) {
            this.params = param;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ApiResponse aResp = ApiResponse.send(ApiConfig.buildHeartbeatUrl(getApplicationContext()));
                long currertTime = AppUtils.currentTime();
                // Saved whatever the response, so a failed attempt still starts the one-hour
                // window.
                FlagStore.saveLastHeartbeatCheckTime(getApplicationContext(), currertTime);

                if (aResp != null && aResp.code == 0) {
                    FlagStore.saveLastHeartbeatCheckResult(getApplicationContext(), true);
                    FlagStore.saveLastHeartbeatSuccessTime(getApplicationContext(), currertTime);
                } else {
                    FlagStore.saveLastHeartbeatCheckResult(getApplicationContext(), false);
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground; false requests no retry, even after a
            // failure.
            jobFinished(params, false);
        }
    }

}
