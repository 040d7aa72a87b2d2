/*
 * Points MovieCardView's seven view fields at the views in its layout and clears them again when
 * unbound.
 */
package to.vnext.andromeda.ui.card.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class MovieCardView_ViewBinding implements Unbinder {
  private MovieCardView target;

  public MovieCardView_ViewBinding(MovieCardView target) {
    this(target, target);
  }

  /**
   * Each field is found by id in source and cast to its type. A missing view, or one of another
   * type, throws IllegalStateException with a message that names the quoted field. The
   * one-argument constructor uses the card view as its own source, so every id must be inside it.
   */
  public MovieCardView_ViewBinding(MovieCardView target, View source) {
    this.target = target;

    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.card, "field 'cardLayout'", LinearLayout.class);
    target.posterWrapper = Utils.findRequiredViewAsType(source, R.id.poster_wrapper, "field 'posterWrapper'", LinearLayout.class);
    target.poster = Utils.findRequiredViewAsType(source, R.id.poster_image, "field 'poster'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details_text, "field 'details'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.star_rating, "field 'rating'", RatingBar.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", LinearLayout.class);
  }

  /**
   * The target is cleared before the fields, so a second call throws instead of clearing twice.
   * Afterwards all seven view fields are null.
   */
  @Override
  public void unbind() {
    MovieCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardLayout = null;
    target.posterWrapper = null;
    target.poster = null;
    target.title = null;
    target.details = null;
    target.rating = null;
    target.info = null;
  }
}
