/*
 * Extends the Leanback vertical grid presenter so the grid keeps its padding through view-holder
 * initialization. Any padding side still null is read from the grid when a holder is initialized,
 * and all four values are then written back to every grid this presenter sets up.
 */
package to.vnext.andromeda.ui.movie;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {
    VerticalGridView gridView;

    /**
     * Null means not yet known; a value assigned before initialization overrides the grid's own
     * padding on that side.
     */
    public Integer paddingLeft;
    public Integer paddingTop;
    public Integer paddingRight;
    public Integer paddingBottom;
    public CustomVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        this.gridView = vh.getGridView();
        // Keep previous paddings, as the initializing surcharges them
        if(this.paddingTop == null)
            this.paddingTop = this.gridView.getPaddingTop();
        if(this.paddingBottom == null)
            this.paddingBottom = this.gridView.getPaddingBottom();
        if(this.paddingRight == null)
            this.paddingRight = this.gridView.getPaddingRight();
        if(this.paddingLeft == null)
            this.paddingLeft = this.gridView.getPaddingLeft();
        this.gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
