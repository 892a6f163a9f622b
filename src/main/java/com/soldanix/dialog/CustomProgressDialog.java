/*
 * Builds a centred, lightly dimmed progress dialog that shows a message beside an animated
 * spinner; the static show factory inflates the layout and fills in the text, and the spinner
 * animation is started from the focus callback once the window exists.
 */
package com.soldanix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.sidebarlibrary.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Start the spinner animation once the window has been laid out
    	ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        // The spinner image's background must be an AnimationDrawable supplied by the layout, or
        // this cast throws; hasFocus is not checked, so start runs on every focus change.
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public static CustomProgressDialog show(Context context, boolean cancelable, String message) {
    	// The factory only builds and configures the dialog; the caller still has to call show()
    	// on the returned instance to display it.
    	CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.commondialogtheme);
        dialog.setTitle("");
        dialog.setContentView(R.layout.custom_progress_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.message);
        view.setText(message);
        dialog.setCancelable(cancelable);
        // Gravity is written into the window's own attributes object, and the same object is then
        // passed back through setAttributes, so both the centre gravity and the 0.1 dim amount are
        // applied.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

}
