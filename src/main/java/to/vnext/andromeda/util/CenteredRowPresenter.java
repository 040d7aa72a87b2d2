/*
 * Leanback list row presenter, with shadows off, that centres its cards. Each row's grid gets a
 * layout listener that measures the span of its laid-out children. It then sets equal side margins
 * of half the width those children leave free in the grid's parent.
 */
package to.vnext.andromeda.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * A row whose few cards (the profiles) sit in the middle of the screen: after each layout the
 * row gets equal left and right margins for the room its cards leave free.
 */
public class CenteredRowPresenter extends ListRowPresenter {

    public CenteredRowPresenter() {
        super();
        setShadowEnabled(false);
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        final HorizontalGridView grid = ((ListRowPresenter.ViewHolder) holder).getGridView();
        grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // An empty row has no span to measure and keeps its current margins.
                if (grid.getChildCount() == 0) return;
                int start = Integer.MAX_VALUE;
                int end = Integer.MIN_VALUE;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // The extremes are taken over all children, so their order in the grid does
                    // not matter.
                    start = Math.min(start, grid.getChildAt(i).getLeft());
                    end = Math.max(end, grid.getChildAt(i).getRight());
                }
                // For example, a 1920 px parent with cards spanning 600 px and 60 px padding per
                // side leaves 1920 - 600 - 120 = 1200 free, which gives margins of 600.
                int free = ((View) grid.getParent()).getWidth() - (end - start) - grid.getPaddingLeft() - grid.getPaddingRight();
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
                // When the cards are wider than the room, free is negative and the margins clamp
                // to 0.
                final int margin = Math.max(0, free / 2);
                // Setting the params causes another layout, which runs this listener again. This
                // check ends that loop once the margin is stable.
                if (margin != params.leftMargin) {
                    // Posted so the change happens after the current layout pass, not inside it.
                    grid.post(new Runnable() {
                        @Override
                        public void run() {
                            params.leftMargin = margin;
                            params.rightMargin = margin;
                            grid.setLayoutParams(params);
                        }
                    });
                }
            }
        });
    }
}
