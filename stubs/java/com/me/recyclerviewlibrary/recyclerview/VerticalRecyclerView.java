package com.me.recyclerviewlibrary.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Small replacement for an outside library that no registry serves, written from the app's calls.
 * A vertical list; {@link BaseAutoRecyclerView} already sets the vertical layout manager.
 */
public class VerticalRecyclerView extends BaseAutoRecyclerView {

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
