package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for an outside library that no registry serves, written from the app's calls.
 * Rows of a {@link WheelView}: each item's toString() centred in a TextView. A list that does not
 * loop gets a blank row before and after it, so its first and last items can reach the middle.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private static final int LOOP_ROUNDS = 1000; // a looping list repeats its data this often

    private final Context mContext;
    private List<T> mList = new ArrayList<>();
    private boolean mLoop;
    private WheelView.WheelViewStyle mStyle = new WheelView.WheelViewStyle();
    private int mRowHeight;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    /** The wheel hands over its data, loop flag, style and row height (px). */
    public void setWheel(List<T> list, boolean loop, WheelView.WheelViewStyle style, int rowHeight) {
        mList = list;
        mLoop = loop;
        mStyle = style;
        mRowHeight = rowHeight;
        notifyDataSetChanged();
    }

    /** Data index shown in a row, or -1 for a blank row. */
    public int toIndex(int position) {
        int n = mList.size();
        if (n == 0) {
            return -1;
        }
        if (mLoop) {
            return position % n;
        }
        return position >= 1 && position <= n ? position - 1 : -1;
    }

    /** A row that shows the data item at this index (in the middle of the rounds when looping). */
    public int toPosition(int index) {
        return mLoop ? mList.size() * (LOOP_ROUNDS / 2) + index : index + 1;
    }

    @Override
    public int getCount() {
        int n = mList.size();
        if (n == 0) {
            return 0;
        }
        return mLoop ? n * LOOP_ROUNDS : n + 2;
    }

    @Override
    public T getItem(int position) {
        int index = toIndex(position);
        return index < 0 ? null : mList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mStyle.textSize);
        text.setTextColor(mStyle.textColor);
        T item = getItem(position);
        text.setText(item == null ? "" : item.toString());
        return text;
    }
}
