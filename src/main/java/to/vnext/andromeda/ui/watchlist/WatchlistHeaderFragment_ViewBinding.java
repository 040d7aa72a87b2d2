/*
 * ButterKnife binding: the constructor looks up the title and filter button in the source view and
 * assigns them to the fragment's fields, and unbind sets them back to null.
 */
package to.vnext.andromeda.ui.watchlist;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class WatchlistHeaderFragment_ViewBinding implements Unbinder {
  private WatchlistHeaderFragment target;

  public WatchlistHeaderFragment_ViewBinding(WatchlistHeaderFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing from the source view or names a view of
    // another type.
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'vTitle'", TextView.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'filterButton'", Button.class);
  }

  @Override
  public void unbind() {
    WatchlistHeaderFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTitle = null;
    target.filterButton = null;
  }
}
