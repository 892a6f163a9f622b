package com.me.recyclerviewlibrary.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small replacement for an outside library that no registry serves, written from the app's calls.
 * An adapter with an optional footer (last row). The app sets no header, so mHeaderView, which its
 * row counts read, stays null. Normal rows have view type 2; for them {@link #onCreateViewHolder}
 * returns null and the subclass makes the holder.
 */
public abstract class BaseAutoRecyclerViewAdapter extends RecyclerView.Adapter<BaseAutoRecyclerViewAdapter.BaseAutoViewHolder> {

    static final int TYPE_FOOTER = 1;
    static final int TYPE_ITEM = 2;

    protected View mHeaderView;
    protected View mFooterView;
    private RecyclerView mRecycler;

    public static class BaseAutoViewHolder extends RecyclerView.ViewHolder {
        public BaseAutoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /** Holder for the footer; null for a normal row. */
    @Override
    public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_FOOTER ? mFooterView : null;
        if (view == null) {
            return null;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new BaseAutoViewHolder(view);
    }

    /** A normal row that is bound again starts shut. */
    @Override
    public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM && mRecycler instanceof BaseAutoRecyclerView) {
            ((BaseAutoRecyclerView) mRecycler).resetRow(holder.itemView);
        }
    }

    /** Shuts the swipe menu of the row at this position, if that row is on screen. */
    public void onSwiped(int position) {
        if (mRecycler instanceof BaseAutoRecyclerView) {
            RecyclerView.ViewHolder holder = mRecycler.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                ((BaseAutoRecyclerView) mRecycler).resetRow(holder.itemView);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecycler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecycler = null;
    }
}
