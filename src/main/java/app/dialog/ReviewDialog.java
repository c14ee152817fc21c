/*
 * Review prompt whose three buttons each report one result code: OK reports 1, close reports 2 and
 * review reports 11, leaving the listener to act on them.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.cydatra.classic.R;

/**
 * Dialog that asks the user to review the app.
 */

public class ReviewDialog extends BaseDialog {
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    dismissWithResult(1, 0);
                    break;

                case R.id.btnClose:
                    dismissWithResult(2, 0);
                    break;

                case R.id.btnReview:
                    dismissWithResult(11, 0);
                    break;
            }
        }
    };

    public ReviewDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_review);

        findViewById(R.id.btnOK).setOnClickListener(clickListener);
        findViewById(R.id.btnReview).setOnClickListener(clickListener);
        findViewById(R.id.btnClose).setOnClickListener(clickListener);

        // Outside taps do not close it; back uses the base handler and reports code 2.
        setCancelable(false);
    }
}
