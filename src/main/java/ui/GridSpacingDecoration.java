/*
 * Item decoration that splits each gap between columns so that every cell in a grid of spanCount
 * columns ends up the same width.
 */
package ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of 8 dp around and between the cells of a grid with spanCount columns.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int spacing = (int) (8 * parent.getResources().getDisplayMetrics().density);
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;
        // With spanCount 3 at density 3, spacing is 24 px; columns 0, 1 and 2 get left/right
        // offsets of 24/8, 16/16 and 8/24, so each inner gap adds up to 24 and every cell loses 32
        // px.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
