/*
 * Runs short background network commands as a started service. Callers go through startCommand or
 * sendCommandWithParams, which pack a command id and two string parameters into an intent;
 * onStartCommand reads them back and starts one CommandThread for each command. The heartbeat
 * command records the check time, result and success time in FlagStore, which the throttles in
 * AppReceiver and HbJobService read. The request command sends a hit URL built from two integers.
 * When a thread ends it posts to StopHandler, which stops the service.
 */
package com.cydatra.classic.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.settings.ApiResponse;
import app.settings.AppUtils;
import app.settings.FlagStore;

import com.common.app.api.ApiConfig;

public class AppService extends Service {
    StopHandler stopHandler;

    /**
     * Command ids travel in the CMD extra; 0 stands for no command, so intents without that extra
     * start nothing.
     */
    public static final int CMD_HEARTBEAT = 1;
    public static final int CMD_REQUEST = 2;

    public static void startCommand(Context context, int cmd) {
        sendCommand(context, cmd, "", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Created in onCreate, which runs on the main thread, so the Handler binds to the main
        // looper and stopSelf is called from there.
        stopHandler = new StopHandler();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                int cmd = intent.getIntExtra("CMD", 0);
                String param1 = intent.getStringExtra("PARAM1");
                String param2 = intent.getStringExtra("PARAM2");

                if (cmd != 0) {
                    (new CommandThread(cmd, param1, param2)).start();
                }
            }
        } catch (Exception e) {
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver the command.
        return START_NOT_STICKY;
    }

    private static void sendCommand(Context context, int cmd, String param1, String param2) {
        Intent intent = new Intent(context, AppService.class);
        intent.putExtra("CMD", cmd);
        intent.putExtra("PARAM1", param1);
        intent.putExtra("PARAM2", param2);
        context.startService(intent);
    }

    /**
     * Both ints are sent as decimal strings, e.g. 12 and 3 become "12" and "3", and runRequest
     * parses them back.
     */
    public static void sendCommandWithParams(Context context, int param1, int param2) {
        sendCommand(context, CMD_REQUEST, Integer.toString(param1), Integer.toString(param2));
    }

    // Stops the service once a command thread has finished
    class StopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                AppService.this.stopSelf();
            } catch (Exception e) {
            }
        }
    }

    class CommandThread extends Thread {
        int cmd = 0;
        String param1 = "";
        String param2 = "";

        public CommandThread(int cmd, String param1, String param2) {
            this.cmd = cmd;
            this.param1 = param1;
            this.param2 = param2;
        }

        /**
         * The check time is saved whatever the response, so the one-hour window follows any
         * attempt; only code 0 also sets the success time that opens the 12-hour window. An
         * exception from send skips all three saves.
         */
        void runHeartbeat() {
            try {
                ApiResponse aResp = ApiResponse.send(ApiConfig.buildHeartbeatUrl(AppService.this));
                long currentTime = AppUtils.currentTime();
                FlagStore.saveLastHeartbeatCheckTime(AppService.this, currentTime);

                if (aResp != null && aResp.code == 0) {
                    FlagStore.saveLastHeartbeatCheckResult(AppService.this, true);
                    FlagStore.saveLastHeartbeatSuccessTime(AppService.this, currentTime);
                } else {
                    FlagStore.saveLastHeartbeatCheckResult(AppService.this, false);
                }
            } catch (Exception e) {
            }
        }

        void runRequest() {
            int iProgId = Integer.parseInt(param1);
            int iSubId = Integer.parseInt(param2);
            try {
                ApiResponse.send(ApiConfig.buildHitUrl(AppService.this, iProgId, iSubId));
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            switch (cmd) {
                case CMD_HEARTBEAT:
                    runHeartbeat();
                    break;
                case CMD_REQUEST:
                    runRequest();
                    break;
            }
            // Sent after either branch, and for an unknown cmd too, so every thread ends by
            // stopping the service.
            AppService.this.stopHandler.sendEmptyMessage(0);
        }
    }

}
