/*
 * Base for the app's full-screen dialogs: it keeps the hosting Activity when the context is one,
 * and turns close requests into a result callback. Subclasses map their buttons to a code and call
 * dismissWithResult, whose flag lets only the first code reach the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.cydatra.classic.R;

public class BaseDialog extends Dialog {

    public interface ResultListener {
        void onResult(BaseDialog dialog, int code, int data);
    }

    protected Activity activity;
    protected ResultListener listener = null;
    protected boolean dismissing = false;

    public BaseDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        bindActivity(context);
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(2, 0);
    }

    /**
     * Only the first call reaches the listener; later calls return at once. It does not call
     * dismiss() itself.
     */
    public void dismissWithResult(int code, int data) {
        if (dismissing)
            return;
        dismissing = true;
        ResultListener cb = listener;
        if (cb != null)
            cb.onResult(this, code, data);
    }

    public void setResultListener(ResultListener _listener) {
        listener = _listener;
    }


    void bindActivity(Context context) {
        if (context instanceof Activity)
            activity = (Activity) context;
        else
            activity = null;
    }
}
