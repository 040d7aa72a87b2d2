/*
 * Binds the header fragment's title text view and filter button from the inflated source view on
 * construction. It clears both references again on unbind.
 */
package to.vnext.andromeda.ui.discover;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class DiscoverHeaderFragment_ViewBinding implements Unbinder {
  private DiscoverHeaderFragment target;

  public DiscoverHeaderFragment_ViewBinding(DiscoverHeaderFragment target, View source) {
    this.target = target;

    target.vTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'vTitle'", TextView.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'filterButton'", Button.class);
  }

  @Override
  public void unbind() {
    DiscoverHeaderFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTitle = null;
    target.filterButton = null;
  }
}
