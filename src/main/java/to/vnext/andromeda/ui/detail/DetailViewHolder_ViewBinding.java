/*
 * Links DetailViewHolder's annotated view fields to views found by id in a source view, and clears
 * them again on unbind. The constructor fails with ButterKnife's required-view error if an id is
 * missing or the view has another type. unbind works once: it nulls its own target first, so a
 * second call throws IllegalStateException.
 */
package to.vnext.andromeda.ui.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class DetailViewHolder_ViewBinding implements Unbinder {
  private DetailViewHolder target;

  public DetailViewHolder_ViewBinding(DetailViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.movie_title, "field 'mTitle'", TextView.class);
    target.mQuality = Utils.findRequiredViewAsType(source, R.id.movie_quality, "field 'mQuality'", TextView.class);
    target.mDetailsLayout = Utils.findRequiredViewAsType(source, R.id.details, "field 'mDetailsLayout'", LinearLayout.class);
    target.mOverviewWrapper = Utils.findRequiredViewAsType(source, R.id.overview_wrapper, "field 'mOverviewWrapper'", ScrollView.class);
    target.mOverview = Utils.findRequiredViewAsType(source, R.id.overview, "field 'mOverview'", TextView.class);
    target.mTagline = Utils.findRequiredViewAsType(source, R.id.tagline, "field 'mTagline'", TextView.class);
    target.mOverviewLabel = Utils.findRequiredViewAsType(source, R.id.overview_label, "field 'mOverviewLabel'", TextView.class);
    target.mGenresLayout = Utils.findRequiredViewAsType(source, R.id.genres, "field 'mGenresLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local lets the target field be cleared, marking the binding as released, before
    // the view fields are nulled.
    DetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mQuality = null;
    target.mDetailsLayout = null;
    target.mOverviewWrapper = null;
    target.mOverview = null;
    target.mTagline = null;
    target.mOverviewLabel = null;
    target.mGenresLayout = null;
  }
}
