/*
 * Points EpisodeCardView's five view fields at the views in its layout and clears them again on
 * unbind.
 */
package to.vnext.andromeda.ui.card.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class EpisodeCardView_ViewBinding implements Unbinder {
  private EpisodeCardView target;

  public EpisodeCardView_ViewBinding(EpisodeCardView target) {
    this(target, target);
  }

  /**
   * Each lookup finds a view by id in source and casts it to the field's type. A missing view
   * raises IllegalStateException naming the quoted field. The one-argument constructor uses the
   * card as its own source.
   */
  public EpisodeCardView_ViewBinding(EpisodeCardView target, View source) {
    this.target = target;

    target.poster = Utils.findRequiredViewAsType(source, R.id.poster_image, "field 'poster'", ImageView.class);
    target.seen = Utils.findRequiredViewAsType(source, R.id.seen, "field 'seen'", ImageView.class);
    target.prefix = Utils.findRequiredViewAsType(source, R.id.prefix_text, "field 'prefix'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details_text, "field 'details'", TextView.class);
  }

  @Override
  public void unbind() {
    EpisodeCardView target = this.target;
    // Nulling target first makes a second unbind fail here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.poster = null;
    target.seen = null;
    target.prefix = null;
    target.title = null;
    target.details = null;
  }
}
