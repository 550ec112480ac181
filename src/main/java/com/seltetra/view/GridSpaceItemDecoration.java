/*
 * Spaces a grid RecyclerView's cells evenly by setting per-item offsets.
 */
package com.seltetra.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels between the cells of a grid (none at the outer edges).
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public GridSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position (-1) gets no offsets.
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int column = position % spanCount;
        // Splits each gap between neighbouring cells: with space 12 and 3 columns, columns 0, 1, 2
        // get left 0, 4, 8 and right 8, 4, 0, so each gap is 12 and each cell gives up 8.
        outRect.left = column * mSpace / spanCount;
        outRect.right = mSpace - (column + 1) * mSpace / spanCount;
        // Each row after the first gets space above it.
        outRect.top = position >= spanCount ? mSpace : 0;
    }
}
