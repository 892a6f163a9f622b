/*
 * Shows a full-width dialog pinned to the bottom of the screen with a caller-supplied list of
 * options and a cancel button, and reports the user's choice to a DialogClickListener as an int
 * code. Code 0 means cancelled, whether by the cancel button, the back key or a touch on the
 * window's decor view. The option at list index n is reported as n + 1. setButtonText fills the
 * list, and setPos and getPos only store a caller value alongside the dialog.
 */
package com.soldanix.relay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.soldanix.wifirelay.R;

import java.util.List;

public class DialogBottom extends Dialog implements View.OnClickListener {
    private DialogBottomRecyclerView mView;
    private Button mBtnCancel;
    private DialogClickListener mDialogClickListener;
    private int mPos;

    public interface DialogClickListener {
        void onClick(int id);
    }

    public DialogBottom(Context context, DialogClickListener listener) {
        this(context, R.style.quick_option_dialog);
        mDialogClickListener = listener;
    }

    private DialogBottom(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom, null);
        initView(view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch reaching the decor view reports 0 and closes the dialog; returning true consumes
        // the event.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onClick(0);
                }
                dismiss();
                return true;
            }
        });
        super.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is set to the full display width in pixels, while the height is left as the window
        // already has it.
        lp.width = display.getWidth(); // 设置宽度
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button maps to a code; any other view leaves -1, so the listener is
        // skipped but the dialog still closes.
        int i = -1;
        if (id == R.id.dialog_bottom_cancel) {
            i = 0;
        }
        if (i >= 0 && mDialogClickListener != null) {
            mDialogClickListener.onClick(i);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog first, then the listener hears 0, just as for the cancel button.
        super.onBackPressed();
        if (mDialogClickListener != null) {
            mDialogClickListener.onClick(0);
        }
    }

    public void setButtonText(List<String> list) {
        mView.setOnItemClickListener(onItemClickListener);
        // 设置数据
        mView.setData(list);
    }

    private DialogBottomRecyclerView.OnItemClickListener onItemClickListener = new DialogBottomRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(int id) {
            if (mDialogClickListener != null) {
                // Shifts the 0-based row index by one so item codes never collide with the cancel
                // code 0; for example, the third row reports 3. An item click does not dismiss the
                // dialog.
                mDialogClickListener.onClick(id + 1);
            }
        }
    };

    public void setPos(int pos) {
        mPos = pos;
    }

    public int getPos() {
        return mPos;
    }

    private void initView(View view) {
        mView = (DialogBottomRecyclerView) view.findViewById(R.id.dialog_bottom_recycler);
        mBtnCancel = (Button) view.findViewById(R.id.dialog_bottom_cancel);
        mBtnCancel.setOnClickListener(this);
    }
}
