/*
 * Shows a one-column list of weekdays, each with a number, a weekday name and a check mark, backed
 * by a boolean array where true means that day repeats. setData stores the caller's array and
 * refreshes the list. RepeatAdapter reads the array by position to bind rows. ViewHolder.onClick
 * flips the tapped entry in that same array, so the caller sees the selection through the array it
 * passed, with no callback. Index 0 is Sunday and indices 1 to 6 run Monday to Saturday.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

/**
 * 重复日显示
 */
public class RepeatRecyclerView extends BaseAutoRecyclerView {

    private RepeatAdapter mAdapter;
    /**
     * Held by reference, not copied, so toggles in onClick write straight into the array given to
     * setData. While it is null the list is empty.
     */
    private boolean[] mDays;

    public RepeatRecyclerView(Context context) {
        this(context, null);
    }

    public RepeatRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int spanCount = 1;// 1列
        setLayoutManager(new GridLayoutManager(mContext, spanCount));

        mAdapter = new RepeatAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Rows appear only after this is called with an array, since getItemCount returns 0 while
     * mDays is null.
     */
    public void setData(boolean[] days) {
        mDays = days;
        mAdapter.notifyDataSetChanged();
    }

    class RepeatAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_repeat, parent, false);
            // Refreshes the inherited mContext from the parent each time a row is created.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            boolean repeat = mDays[position];

            // Only positions 0 to 6 get a weekday name, so the array is expected to hold seven
            // entries with Sunday first.
            switch (position) {
                case 0:
                    holder.week.setText(getResources().getString(R.string.sunday));
                    break;
                case 1:
                    holder.week.setText(getResources().getString(R.string.monday));
                    break;
                case 2:
                    holder.week.setText(getResources().getString(R.string.tuesday));
                    break;
                case 3:
                    holder.week.setText(getResources().getString(R.string.wednesday));
                    break;
                case 4:
                    holder.week.setText(getResources().getString(R.string.thursday));
                    break;
                case 5:
                    holder.week.setText(getResources().getString(R.string.friday));
                    break;
                case 6:
                    holder.week.setText(getResources().getString(R.string.saturday));
                    break;
            }

            // Sunday sits at index 0 but is numbered 7. Every other day shows its index, e.g.
            // position 3 (Wednesday) shows 3.
            if (position == 0) {
                holder.number.setText("7");
            } else {
                holder.number.setText(String.valueOf(position));
            }

            if (repeat) {
                holder.img.setBackground(getResources().getDrawable(R.mipmap.select_icon));
            } else {
                holder.img.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return mDays != null ? mDays.length : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView number;
        private TextView week;

        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);

            number = (TextView) itemView.findViewById(R.id.recycler_repeat_number);
            week = (TextView) itemView.findViewById(R.id.recycler_repeat_week);
            img =  itemView.findViewById(R.id.recycler_repeat_img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes mDays directly, because this adapter has no header or
            // footer rows.
            int position = getLayoutPosition();

            if (v.getId() == itemView.getId()) {
                mDays[position] = !mDays[position];

                // A full refresh redraws the check mark for the flipped day.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
