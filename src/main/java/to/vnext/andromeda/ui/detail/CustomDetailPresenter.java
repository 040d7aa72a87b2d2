/*
 * Extends the leanback full-width details row presenter so that the logo slides to a top margin
 * set by the row state, and the overview row takes its colours from a palette. The constructor
 * keeps the description presenter, cast to DetailDescriptionPresenter. Binding then passes the
 * palette to the view holder that presenter created last. Callers set paletteColors before a row
 * is bound; while it is null, binding keeps the default colours. onLayoutLogo animates the logo
 * margin instead of setting it at once.
 */
package to.vnext.andromeda.ui.detail;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.PaletteColors;

public class CustomDetailPresenter extends FullWidthDetailsOverviewRowPresenter {

    public PaletteColors paletteColors;

    private int previousState = STATE_FULL;

    private DetailDescriptionPresenter detailsPresenter;

    private DetailsOverviewLogoPresenter logoPresenter;

    FullWidthDetailsOverviewRowPresenter.ViewHolder currentViewHolder;

    public CustomDetailPresenter(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
        // The cast throws ClassCastException unless a DetailDescriptionPresenter is passed;
        // onBindRowViewHolder relies on it to reach the description view holder.
        this.detailsPresenter = (DetailDescriptionPresenter) detailsPresenter;
        this.logoPresenter = logoPresenter;
        setInitialState(STATE_FULL);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.lb_fullwidth_details_overview;
    }

    @Override
    protected void onLayoutLogo(final FullWidthDetailsOverviewRowPresenter.ViewHolder vh, int oldState, boolean logoChanged) {
        currentViewHolder = vh;

        final View mainView = vh.view;
        vh.getOverviewView();
        final View logoView = vh.getLogoViewHolder().view;

        final ViewGroup.MarginLayoutParams marginLogoView = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        // Outside start alignment the margin is the fixed logo margin dimension. In start
        // alignment it is the left-edge dimension minus the logo's layout width, so the logo's end
        // lines up with that edge.
        if (getAlignmentMode() != ALIGN_MODE_START) marginLogoView.setMarginStart(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_logo_margin_start));
        else marginLogoView.setMarginStart(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_left) - marginLogoView.width);

        Integer topMargin = marginLogoView.topMargin;

        // Target top margin by state. Half places the logo below the blank area, the actions and
        // the description margin. Small pins it to the top. Full (default) subtracts half the logo
        // height, so a blank height of 200 and a logo height of 100 give 150, centring the logo on
        // the blank area's bottom edge.
        switch (vh.getState()) {
            case STATE_HALF:
                topMargin = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                        + (logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_description_margin_top));
                break;
            case STATE_SMALL:
                topMargin = 0;
                break;
            default:
                topMargin = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) - (marginLogoView.height / 2);
                break;
        }


        // Animates only when the target differs from the current margin. Each interpolated value
        // is written back through setLayoutParams over 200 ms so the logo moves step by step;
        // topMargin is an Integer and is unboxed for the comparison.
        if (topMargin != marginLogoView.topMargin) {
            ValueAnimator va = ValueAnimator.ofInt(marginLogoView.topMargin, topMargin);
            va.setDuration(200);
            va.addUpdateListener(animation -> {
                marginLogoView.topMargin = (int) animation.getAnimatedValue();
                logoView.setLayoutParams(marginLogoView);
            });
            va.start();
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // The superclass binds first so the overview view and the actions background exist before
        // colours are applied to them.
        super.onBindRowViewHolder(holder, item);

        FullWidthDetailsOverviewRowPresenter.ViewHolder detailsVh = (FullWidthDetailsOverviewRowPresenter.ViewHolder) holder;
        ViewGroup row = detailsVh.getOverviewView();

        if (paletteColors != null) {
            // Alpha 150 of 255 for the actions strip and 225 for the row background. Both are
            // stored on the presenter and read back through the getters below.
            setActionsBackgroundColor(ColorUtils.setAlphaComponent(paletteColors.getStatusBarColor(), 150));
            setBackgroundColor(ColorUtils.setAlphaComponent(paletteColors.getToolbarBackgroundColor(), 225));
            row.setBackgroundColor(getBackgroundColor());
            row.findViewById(R.id.details_overview_actions_background).setBackgroundColor(getActionsBackgroundColor());
            // Needs the description presenter to have created a view holder already, since
            // getViewHolder returns the one it made last.
            detailsPresenter.getViewHolder().setPaletteColors(paletteColors);
        }

    }
}
