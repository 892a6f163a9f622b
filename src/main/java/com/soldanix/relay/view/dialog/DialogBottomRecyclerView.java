/*
 * Lists strings as one text row each, separated by dividers, and reports taps by 0-based row
 * position to an OnItemClickListener. setData stores the list by reference and refreshes the
 * adapter. Each row is drawn blue, or red when its text equals the SSID in the device info of the
 * controller at ApplicationUtil.controllersIndex, which marks the entry matching that controller.
 */
package com.soldanix.relay.view.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;
import com.me.recyclerviewlibrary.recyclerview.VerticalRecyclerView;

import java.util.List;

public class DialogBottomRecyclerView extends VerticalRecyclerView {
    private static final String TAG = "DialogBottomRecyclerView";
    private TextAdapter mAdapter;
    private List<String> mList;
    private OnItemClickListener mOnItemClickListener;

    public DialogBottomRecyclerView(Context context) {
        this(context, null);
    }

    public DialogBottomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogBottomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 分割线
        addItemDecoration(new DividerItemDecoration(mContext, RecyclerView.VERTICAL, R.drawable.recycler_decoration_line));
        mAdapter = new TextAdapter();
        setAdapter(mAdapter);
    }

    public void setData(List<String> list) {
        mList = list;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class TextAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_dialog_bottom, viewGroup, false);
            // The inherited mContext is replaced with the parent's context, which onBindViewHolder
            // then uses to resolve colours.
            mContext = viewGroup.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            String s = mList.get(i);
            // Null entries are shown as empty text, which also keeps the equals call below from
            // failing on null.
            if (s == null) {
                s = "";
            }
            // Blue is set first on every bind because rows are recycled; otherwise a reused row
            // could stay red after its text changes.
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.blue_select));
            try {
                // Any exception while looking up the current controller, such as an index outside
                // controllersList or missing device info, is caught and printed, and the row stays
                // blue.
                if(s.equals(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ssid)){
                    viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.textView.setText(s);
        }


        @Override
        public int getItemCount() {
            return (mList != null) ? mList.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.recycler_dialog_bottom_text);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the 0-based layout position; DialogBottom adds one to it before passing it
            // on.
            int i = getLayoutPosition();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(i);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
