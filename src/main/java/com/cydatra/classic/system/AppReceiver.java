package com.cydatra.classic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.settings.AppUtils;
import app.settings.FlagStore;

import com.cydatra.classic.xwlib.LogUtil;

public class AppReceiver extends BroadcastReceiver {
    private static final String TAG = AppReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // On API 21 and up only the package-replaced broadcast is handled here; HbJobService
        // applies the same heartbeat throttle for those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            return;
        }

        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            checkHeartbeat(context);
        } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // App version has been updated
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUtils.handleAppUpdated(context);
            }
        }
    }

    /**
     * Starts a heartbeat only when neither throttle window is open; a stored time of 0 means
     * nothing has been recorded yet, so that window is skipped.
     */
    void checkHeartbeat(Context context) {
        LogUtil.log(TAG, "checkHeartbeat()");
        long currentTime = AppUtils.currentTime();
        long lastCheck = FlagStore.readLastHeartbeatCheckTime(context);
        long lastSuccess = FlagStore.readLastHeartbeatSuccessTime(context);
        FlagStore.readLastHeartbeatCheckResult(context);

        // Once per 12 hours after a successful communication
        if (lastSuccess > 0 && (currentTime - lastSuccess) < (60 * 60 * 1000 * 12)) {
            return;
        }

        // Once per hour after a failed communication
        if (lastCheck > 0 && (currentTime - lastCheck) < (60 * 60 * 1000)) {
            return;
        }
        LogUtil.log(TAG, "checkHeartbeat() : start service");

        AppService.startCommand(context, AppService.CMD_HEARTBEAT);
    }
}
