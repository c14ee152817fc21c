/*
 * Lets the user pick player type 1 or 2, with the stored value from FlagStore preselected. A
 * choice only updates fields. OK saves it if any player button was tapped and reports code 1,
 * while cancel or close reports code 2 and discards it.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import app.settings.FlagStore;

import com.cydatra.classic.R;

public class PlayerTypeDialog extends BaseDialog {
    int playerType;
    /**
     * Set by any player button tap, even one matching the stored type, so OK then rewrites the
     * same value.
     */
    boolean typeChanged = false;
    RadioButton player1Button, player2Button;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    if (typeChanged) {
                        FlagStore.savePrType(getContext(), playerType);
                    }

                    dismissWithResult(1, 0);
                    break;

                case R.id.btnPlayer1:
                    playerType = 1;
                    typeChanged = true;
                    break;

                case R.id.btnPlayer2:
                    playerType = 2;
                    typeChanged = true;
                    break;

                case R.id.btnCancel:
                case R.id.btnClose:
                    dismissWithResult(2, 0);
                    break;

                case R.id.btnReview:
                    dismissWithResult(11, 0);
                    break;
            }
        }
    };

    public PlayerTypeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_set_ptype);

        findViewById(R.id.btnOK).setOnClickListener(clickListener);
        findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        findViewById(R.id.btnClose).setOnClickListener(clickListener);

        playerType = FlagStore.readPrType(context);

        player1Button = findViewById(R.id.btnPlayer1);
        player1Button.setOnClickListener(clickListener);

        player2Button = findViewById(R.id.btnPlayer2);
        player2Button.setOnClickListener(clickListener);

        // A stored value other than 1 or 2 leaves both buttons unchecked.
        player1Button.setChecked(playerType == 1);
        player2Button.setChecked(playerType == 2);

        setCancelable(false);
    }
}
