/*
 * Shows a divided vertical list of music entries, each with a name and a selected or unselected
 * icon. setData swaps in the list and redraws it. Tapping a row flips that Music's choose flag and
 * redraws only that row, so several entries can be chosen at once. getPositionForSection maps an
 * index letter to the first row whose letters start with it.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.relay.model.Music;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;

import java.util.List;

/**
 * 音乐列表
 */
public class MusicListRecyclerView extends BaseAutoRecyclerView {


    private DividerItemDecoration mDividerItemDecoration;
    /**
     * Held by reference, so taps change the caller's Music objects directly.
     */
    private List<Music> mList;

    public MusicListRecyclerView(Context context) {
        this(context, null);
    }

    public MusicListRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDividerItemDecoration = new DividerItemDecoration(this.mContext,
                RecyclerView.VERTICAL, R.drawable.recycler_decoration_line);
        this.addItemDecoration(mDividerItemDecoration);
        mAdapter = new MusicAdapter();
        this.setAdapter(mAdapter);
    }

    private MusicAdapter mAdapter;

    class MusicAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recyclerview_music_list, parent, false);
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Music music = mList.get(position);
            // With a null name the text is cleared, so a recycled view never keeps the name it
            // showed before.
            if (music.getName() != null) {
                holder.textView.setText(music.getName());
            } else {
                holder.textView.setText("");
            }
            // The icon is set in both branches on every bind, so a recycled row never keeps a
            // stale selection.
            if (music.isChoose()) {

                holder.selected.setBackground(getResources().getDrawable(R.mipmap.icon_selected, null));
            } else {

                holder.selected.setBackground(getResources().getDrawable(R.mipmap.icon_unselected, null));
            }
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }
    }

    public int getPositionForSection(int section) {

        // Scans from the top and returns the first match by comparing the char code of the
        // upper-cased first letter with section. For example, 66 ('B') matches letters "bass". A
        // null list gives a count of 0 and so returns -1, while an entry with empty letters would
        // throw StringIndexOutOfBoundsException.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mList.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the list reference and redraws all rows; null shows an empty list.
     */
    public void setData(List<Music> list) {
        mList = list;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.recycler_music_list_name);
            selected = (ImageView) itemView.findViewById(R.id.recycler_music_list_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            Music music = mList.get(position);
            // Only this entry's flag flips and only its row is redrawn, so other chosen entries
            // stay chosen.
            music.setChoose(!music.isChoose());
            mAdapter.notifyItemChanged(position);
        }
    }
}
