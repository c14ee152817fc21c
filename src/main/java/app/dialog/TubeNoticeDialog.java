/*
 * Shows a notice with an OK button; the stored notice count decides what OK saves. While the count
 * is negative, the hide checkbox is hidden and OK raises the count by one, so -2 becomes -1. From
 * 0 upward, OK instead saves the hide flag if the box is checked. OK reports code 1 and back
 * reports code 2.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.settings.FlagStore;

import com.cydatra.classic.R;

public class TubeNoticeDialog extends BaseDialog {
    CheckBox hideCheckBox;

    Button okButton;

    int noticeCount;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    confirmNotice();
                    break;

                case R.id.btnCancel:
                    dismissWithResult(2, 0);
                    break;
            }
        }
    };

    public TubeNoticeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tube_notice);
        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        noticeCount = FlagStore.readTubeNoticeCount(context);

        hideCheckBox = findViewById(R.id.chkHide);
        if (noticeCount < 0)
            hideCheckBox.setVisibility(View.GONE);
        else
            hideCheckBox.setVisibility(View.VISIBLE);
    }

    void confirmNotice() {
        if (noticeCount < 0) {
            FlagStore.saveTubeNoticeCount(getContext(), noticeCount + 1);
        } else {
            if (hideCheckBox.isChecked()) {
                FlagStore.saveHideTubeNoticePopup(getContext(), true);
            }
        }
        dismissWithResult(1, 0);
    }

    /**
     * Gives the same result as the base handler: back reports code 2 and nothing is saved.
     */
    @Override
    public void onBackPressed() {
        dismissWithResult(2, 0);
    }
}
