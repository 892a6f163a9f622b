/*
 * Shows a titleless help dialog whose single text view holds several string resources joined into
 * one HTML-formatted block.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * 帮助对话
 */
public class DialogFragmentHelp extends android.app.DialogFragment {

    private final String TAG = "DialogFragmentLeftRight";


    private TextView mTvContent;

    /**
     * Stored by setPosition and returned unchanged by getPosition.
     */
    private int mPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_help, container);
        mTvContent = (TextView) view.findViewById(R.id.dialog_help_text);
        // Html.fromHtml turns each <br> into a line break and wraps the match string in a colored
        // font span, so all five resources are shown as one styled block.
        mTvContent.setText(Html.fromHtml(getResources().getString(R.string.help_c4) + "<br>"
                + getResources().getString(R.string.help_c4_1) + "<br>"
                + getResources().getString(R.string.help_c4_2) + "<font color='#128fe4'> " + getResources().getString(R.string.help_c4_match) + " </font>"
                + getResources().getString(R.string.help_c4_3) + "<br>"
                + getResources().getString(R.string.help_c4_4)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }




    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }


}
