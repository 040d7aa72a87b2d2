package to.vnext.andromeda.util;

import androidx.leanback.widget.ListRowPresenter;

/**
 * The app's row presenter: leanback's list row without card shadows.
 */
public class CustomRowPresenter extends ListRowPresenter {

    public CustomRowPresenter() {
        super();
        setShadowEnabled(false);
    }
}
