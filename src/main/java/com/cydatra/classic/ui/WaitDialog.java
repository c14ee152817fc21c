/*
 * Shows a non-cancelable dialog with a spinning image for WaitDialogBase and hides it again. show
 * does nothing while a dialog exists, so repeated calls keep one dialog; hide stops the spin,
 * dismisses the dialog and clears both fields so the next show builds a fresh one.
 */
package com.cydatra.classic.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cydatra.classic.R;
import com.cydatra.classic.xwlib.WaitDialogBase;

public class WaitDialog extends WaitDialogBase {

	ImageView loadingView;
	Dialog dialog;
	Animation spin;

	@Override
	protected void show(Context context) {
		if (dialog==null) {
			try {
				dialog = new Dialog(context, R.style.WaitDialogTheme){
					@Override
					public void onBackPressed() {
						// With a cancelListener, back goes to it; without one, the default
						// handling runs, which closes nothing because the dialog is made
						// non-cancelable below.
						if (cancelListener!=null) {
							cancelListener.onCancel();
						}else{
							super.onBackPressed();
						}
					}
				};		
		        dialog.setContentView(R.layout.dialog_wait);
		        dialog.setCancelable(false);
	
		        loadingView = (ImageView)dialog.findViewById(R.id.ivLoading);
		        dialog.show();
	
		        spin = AnimationUtils.loadAnimation(context, R.anim.wait_play); 
				// Set to repeat forever, so the spin stops only when hide cancels it.
				spin.setRepeatCount(Animation.INFINITE);
				loadingView.startAnimation(spin);
				
			}catch(Exception ex) {
				
			}
		}
	}

	@Override
	protected void hide() {
		if (dialog!=null) {
			try {
				spin.cancel();
				dialog.dismiss();
				
			}catch(Exception ex) {
			}
			
			// Cleared even if dismiss threw, so a later show always builds a new dialog.
			spin = null;
			dialog = null;
		}
	}
}
