/*
 * Sleep-timer dialog: the user picks one of seven durations, which stores an end time in
 * FlagStore, or stops a running timer by saving 0. On open it reads the stored end time. If that
 * time is still in the future, the dialog shows the remaining time and the stop button and
 * refreshes the text once per second through CountdownHandler. The handler and endTimeMillis are
 * shared state; dismissWithCode and onStop remove pending ticks when the dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.settings.AppUtils;
import app.settings.FlagStore;

import com.cydatra.classic.R;

public class StopTimerDialog extends BaseDialog {

    TextView[] timeViews;
    Button stopTimerButton;
    TextView remainTimeView;

    /**
     * Minutes for each of the seven time views, matched by index.
     */
    int[] minuteOptions;
    int selectedMinutes = 0;

    /**
     * Stored end time in ms, or 0 when none is set or it has already passed.
     */
    long endTimeMillis = 0;
    CountdownHandler countdownHandler = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    dismissWithCode(2);
                    break;

                case R.id.btnStopTimer:
                    stopTimer();
                    break;

                case R.id.tvTime1:
                    selectTimeIndex(0);
                    break;

                case R.id.tvTime2:
                    selectTimeIndex(1);
                    break;

                case R.id.tvTime3:
                    selectTimeIndex(2);
                    break;

                case R.id.tvTime4:
                    selectTimeIndex(3);
                    break;

                case R.id.tvTime5:
                    selectTimeIndex(4);
                    break;

                case R.id.tvTime6:
                    selectTimeIndex(5);
                    break;

                case R.id.tvTime7:
                    selectTimeIndex(6);
                    break;
            }
        }
    };


    public StopTimerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_stop_time);

        int i;
        String minuteText = context.getResources().getString(R.string.timer_minute);

        minuteOptions = new int[7];
        minuteOptions[0] = 10;
        minuteOptions[1] = 15;
        minuteOptions[2] = 30;
        minuteOptions[3] = 45;
        minuteOptions[4] = 60;
        minuteOptions[5] = 90;
        minuteOptions[6] = 120;

        timeViews = new TextView[7];

        timeViews[0] = findViewById(R.id.tvTime1);
        timeViews[1] = findViewById(R.id.tvTime2);
        timeViews[2] = findViewById(R.id.tvTime3);
        timeViews[3] = findViewById(R.id.tvTime4);
        timeViews[4] = findViewById(R.id.tvTime5);
        timeViews[5] = findViewById(R.id.tvTime6);
        timeViews[6] = findViewById(R.id.tvTime7);

        for (i = 0; i < 7; ++i) {
            String timeText = minuteOptions[i] + " " + minuteText;
            timeViews[i].setText(timeText);
            timeViews[i].setOnClickListener(clickListener);
        }

        stopTimerButton = findViewById(R.id.btnStopTimer);
        remainTimeView = findViewById(R.id.tvRemainTime);

        findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        endTimeMillis = FlagStore.readReservedStopTime(context);
        if (endTimeMillis < AppUtils.currentTime()) {
            endTimeMillis = 0;
        }

        if (endTimeMillis > 0) {
            stopTimerButton.setVisibility(View.VISIBLE);
            remainTimeView.setVisibility(View.VISIBLE);
            stopTimerButton.setOnClickListener(clickListener);
            countdownHandler = new CountdownHandler();
            updateRemainingText();
            // The first tick comes one second later; each tick reschedules itself until the end
            // time passes.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            stopTimerButton.setVisibility(View.GONE);
            remainTimeView.setVisibility(View.GONE);
        }

        // With no timer, endTimeMillis is 0, so this call returns without touching the text.
        updateRemainingText();
    }

    /**
     * The handler is created on the constructing thread's looper. Each message checks the clock,
     * then either resets at expiry or refreshes the text and posts the next tick.
     */
    class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            long ctime = AppUtils.currentTime();
            if (endTimeMillis <= ctime)
                resetTimer();
            else {
                updateRemainingText();
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Reports the code first, then removes pending ticks and drops the handler so later checks
     * skip it.
     */
    void dismissWithCode(int code) {
        dismissWithResult(code, 0);
        if (countdownHandler != null) {
            countdownHandler.removeMessages(0);
            countdownHandler = null;
        }
    }


    /**
     * Back and an outside tap close the dialog without dismissWithCode, so pending ticks go here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countdownHandler != null)
            countdownHandler.removeMessages(0);
    }

    void selectTimeIndex(int i) {
        // Index 0 to 6 comes from the click listener; for example, tvTime3 gives 30 minutes.
        selectedMinutes = minuteOptions[i];
        setSleepTimer(selectedMinutes);
        dismissWithCode(1);
    }


    void setSleepTimer(int minutes) {
        long endTime;
        if (minutes > 0) {
            // Int arithmetic is enough here: 120 minutes is 7,200,000 ms. Zero or negative minutes
            // store nothing.
            endTime = AppUtils.currentTime() + minutes * 60 * 1000;

            FlagStore.saveReservedStopTime(getContext(), endTime);
        }
    }

    void updateRemainingText() {
        long ctime = AppUtils.currentTime();
        // Once the end time has passed, the current text is left as it is.
        if (ctime > endTimeMillis)
            return;

        // Whole seconds left: for example, 125,400 ms gives 125, shown as 2:05. Minutes are not
        // wrapped into hours, so 90 minutes shows as 90:00.
        int diff = (int) (endTimeMillis - ctime) / 1000;
        String remainText = String.format("%d:%02d", (diff / 60), (diff % 60));
        remainTimeView.setText(remainText);
    }

    void stopTimer() {
        // Saving 0 clears the stored timer, and code 2 is reported, the same as for cancel.
        FlagStore.saveReservedStopTime(getContext(), 0L);
        dismissWithCode(2);
    }

    void resetTimer() {
        // Stops the ticking and shows 0:00 but leaves the dialog open.
        endTimeMillis = 0;
        countdownHandler.removeMessages(0);
        remainTimeView.setText("0:00");
    }
}
