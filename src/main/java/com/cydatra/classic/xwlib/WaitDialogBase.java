/*
 * Subclasses supply show and hide, and the counter makes nested loading calls share one dialog.
 */
package com.cydatra.classic.xwlib;

import android.app.Activity;
import android.content.Context;

/**
 * 로딩 대화상자: showLoading 과 dismissDialog 의 짝을 세어 첫 요청에 show, 마지막 해제에 hide.
 */
public abstract class WaitDialogBase {
    public interface CancelListener {
        void onCancel();
    }

    protected CancelListener cancelListener;
    int count = 0;

    protected abstract void show(Context context);

    protected abstract void hide();

    public void showLoading(Activity activity) {
        // Example: two showLoading calls, then one dismissDialog, leave count at 1 and the dialog
        // up. The second dismissDialog hides it.
        if (count++ == 0) show(activity);
    }

    public void dismissDialog() {
        // Extra dismissals are ignored, so count never goes below zero.
        if (count == 0) return;
        if (--count == 0) hide();
    }

    public void cancelDialog() {
        // Resets the count no matter how many calls are pending, and calls hide even when nothing
        // is shown.
        count = 0;
        hide();
    }
}
