/*
 * Displays a fixed help layout in an untitled dialog that has no buttons or callbacks of its own.
 * onCreateView inflates the layout, and onResume sizes the window to nine tenths of the
 * portrait-oriented width with content height and a transparent background. Closing is left to the
 * standard DialogFragment behaviour.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentSceneHelp extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_scene_help, container);

        TextView tvHelp = (TextView) v.findViewById(R.id.dialog_help_text);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width and height swap in landscape, so a 1080x1920 display yields a window 1080/10*9 =
        // 972 pixels wide in either orientation.
        int width;
        int height = 0;

        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        getDialog().getWindow().setLayout(width / 10 * 9, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only what the inflated layout draws itself
        // visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only ORIENTATION_LANDSCAPE returns true; every other orientation value returns false.
     */
    public boolean isScreenChange() {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        // 横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    public void setPosition(int index) {
        this.mPosition = index;
    }

    public int getPosition() {
        return mPosition;
    }
}
