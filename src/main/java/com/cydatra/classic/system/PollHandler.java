/*
 * Polls once a second for a reserved stop time stored in FlagStore and calls the callback when
 * that time arrives. start resets the state and queues the first check a second later; each
 * message runs pollProgress and queues the next one until done is set or stop clears the callback
 * and pending messages.
 */
package com.cydatra.classic.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.settings.AppUtils;
import app.settings.FlagStore;

public class PollHandler extends Handler {
    public interface PollCallback {
        void onReady();
    }

    boolean done = false;
    Context context = null;
    PollCallback callback = null;

    public void start(Context context, PollCallback callback) {
        this.context = context;
        this.callback = callback;
        this.done = false;
        this.sendEmptyMessageDelayed(0, 1000);
    }

    public void stop() {
        if (this.callback != null) {
            this.callback = null;
        }
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!done && callback != null) {
            pollProgress();
            if (!done) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    private void pollProgress() {
        if (done || callback == null) {
            return ;
        }

        // Example: reserved 100000 ms and now 105000 gives 5000 ms, under 10 s, so the callback
        // fires; at now 115000 the time is cleared without firing.
        long completeTime = FlagStore.readReservedStopTime(context);
        long currentTime = AppUtils.currentTime();

        // No reserved time set
        if (completeTime == 0) {
            return ;
        }

        if (currentTime < completeTime) {
            return ;
        }

        // Reserved time reached: clear it
        FlagStore.saveReservedStopTime(context, 0);

        // Fire only if the reserved time passed less than 10 seconds ago
        long timeDiff = Math.abs(currentTime - completeTime);
        if (timeDiff < (10 * 1000)) {
            if (callback != null) {
                callback.onReady();
                done = true;
            }
        }
    }

}
