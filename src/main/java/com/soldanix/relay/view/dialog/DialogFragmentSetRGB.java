/*
 * Lets the user adjust a Light's red, green and blue values with three sliders and sends each
 * change through CmdTask as it happens. show(fm, tag, light) stores the Light before the view
 * exists; onCreateView then converts its channel values to slider positions with getP and shows
 * the raw numbers in the labels. Each slider callback converts the position back with getV,
 * updates its label and, when a Light is present, the Light, and calls CmdTask.setStaticColor_1_5
 * with it. When the dialog is dismissed, onDismiss calls ApplicationUtil.saveLight() before the
 * framework's own handling.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.wifirelay.R;

public class DialogFragmentSetRGB extends DialogFragment {
    private final String TAG = "DialogFragmentSetRGB";

    private MySeekBarView seekR;
    private MySeekBarView seekG;
    private MySeekBarView seekB;

    private TextView tvR;
    private TextView tvG;
    private TextView tvB;

    /**
     * Null unless show(fm, tag, light) was used; onCreateView and the slider handlers check it
     * before touching the light.
     */
    private Light mLight;
    private DialogFragment mThis;

    public interface DialogFragmentLeftRightListener {
        void onClickLeft(DialogFragment dialog);
        void onClickRight(DialogFragment dialog);
    }
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_rgb, container);
        mThis = this;

        init(v);

        if (mLight!=null){
            // Slider positions come from getP, so a stored red of 127 starts the slider at
            // 12700/255 = 49, while the label shows the exact 127.
            seekR.setProgress(getP(mLight.getRed(),0));
            seekG.setProgress(getP(mLight.getGreen(),0));
            seekB.setProgress(getP(mLight.getBlue(),0));

            tvR.setText(""+mLight.getRed());
            tvG.setText(""+mLight.getGreen());
            tvB.setText(""+mLight.getBlue());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width;
        int height = 0;

        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        // In either orientation a 1080x1920 display gives an 864-pixel-wide window, with the
        // height following the content.
        getDialog().getWindow().setLayout(width / 10 * 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View v) {
        seekR = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_r);
        seekG = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_g);
        seekB = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_b);

        tvR = (TextView) v.findViewById(R.id.dialog_rgb_text_r);
        tvG = (TextView) v.findViewById(R.id.dialog_rgb_text_g);
        tvB = (TextView) v.findViewById(R.id.dialog_rgb_text_b);

        seekR.setOnMySeekBarViewListener(rReekBarListener);
        seekG.setOnMySeekBarViewListener(gReekBarListener);
        seekB.setOnMySeekBarViewListener(bReekBarListener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called once per dismissal rather than on each slider move, and before super.onDismiss.
        ApplicationUtil.saveLight();
        super.onDismiss(dialog);
    }

    /**
     * isStop is ignored, so every progress report, not only the last one of a drag, updates the
     * light and sends a command.
     */
    private MySeekBarView.OnMySeekBarViewListener rReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {
        @Override
        public void onProgress(int p, boolean isStop) {
            setR(p);
        }
    };

    private MySeekBarView.OnMySeekBarViewListener gReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {
        @Override
        public void onProgress(int p, boolean isStop) {
            setG(p);
        }
    };

    private MySeekBarView.OnMySeekBarViewListener bReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {
        @Override
        public void onProgress(int p, boolean isStop) {
            setB(p);
        }
    };

    private void setR(int p) {
        // Progress 0..100 maps to 0..255; for example, progress 50 gives 127.
        int value = getV(p, 0);
        tvR.setText("" + value);
        // Only show(fm, tag, light) sets mLight; opened through the listener overload there is no
        // light to set, so only the label follows the slider.
        if (mLight == null) {
            return;
        }
        mLight.setRed(value);
        // The whole Light, with all three channels, is sent together with its controller on every
        // single-channel change.
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    private void setG(int p) {
        int value = getV(p, 0);
        tvG.setText("" + value);
        if (mLight == null) {
            return;
        }
        mLight.setGreen(value);
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    private void setB(int p) {
        int value = getV(p, 0);
        tvB.setText("" + value);
        if (mLight == null) {
            return;
        }
        mLight.setBlue(value);
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    /**
     * Linear scale from 0..100 to min..255 with integer truncation: with min 0, 100 gives 255, 50
     * gives 50*255/100 = 127, and 1 gives 2.
     */
    private int getV(int progress, int min) {
        return (progress) * (255 - min) / 100 + min;
    }

    /**
     * Inverse of getV, also truncating, so a round trip need not return the start value: 127 gives
     * 49, and getV(49) is 124.
     */
    private int getP(int value, int min) {
        return (value - min) * 100 / (255 - min);
    }

    /**
     * mLight must be set before show(fm, tag), because onCreateView reads it after this call.
     */
    public void show(FragmentManager fm, String tag, Light light) {
        this.mLight = light;

        show(fm, tag);
    }

    public void show(FragmentManager fm, String tag, DialogFragmentLeftRightListener listener, String str) {
        this.mDialogFragmentLeftRightListener = listener;

        show(fm, tag);
    }

    /**
     * True only for ORIENTATION_LANDSCAPE; all other orientation values give false.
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

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        this.mDialogFragmentLeftRightListener = listener;
    }
}
