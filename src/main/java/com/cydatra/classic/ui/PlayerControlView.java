/*
 * A RelativeLayout whose children come from view_control_box only when inflateControlBox is
 * called; no constructor inflates anything, so callers must call it once, and a second call adds a
 * second copy.
 */
package com.cydatra.classic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cydatra.classic.R;

public class PlayerControlView extends RelativeLayout {

    public PlayerControlView(Context context) {
        super(context);
    }

    public void inflateControlBox(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views are added straight to this layout.
        inflater.inflate(R.layout.view_control_box, this, true);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
