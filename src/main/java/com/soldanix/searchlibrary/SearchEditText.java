/*
 * Single-line EditText that shows a search action on the soft keyboard and reports each search,
 * with the current text, to one listener. The constructor installs its own OnEditorActionListener,
 * so a later setOnEditorActionListener call would replace this handling.
 */
package com.soldanix.searchlibrary;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.TextView;

/**
 * 搜索输入框：按键盘的搜索键或回车时回调 OnSearchClickListener，带当前文字
 */
public class SearchEditText extends AppCompatEditText {
    private OnSearchClickListener mListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key arrives with a KeyEvent; only its ACTION_DOWN counts, so one press
                // fires once instead of twice.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && mListener != null) {
                    mListener.onSearchClick(v, getText().toString());
                    // Returning true consumes the action, so the keyboard's default handling does
                    // not run.
                    return true;
                }
                // With no listener, false lets the system handle the action as usual.
                return false;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.mListener = listener;
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view, String searchText);
    }
}
