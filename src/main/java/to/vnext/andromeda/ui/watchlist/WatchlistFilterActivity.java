/*
 * Hosts the watchlist filter settings: after the base activity's setup it installs a new
 * WatchlistFilterFragment, logging onCreate at error level.
 */
package to.vnext.andromeda.ui.watchlist;

import android.os.Bundle;

import timber.log.Timber;

import to.vnext.andromeda.ui.base.BaseTVActivity;

public class WatchlistFilterActivity extends BaseTVActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.tag("WatchlistFilterActivity").e("onCreate");
        super.onCreate(savedInstanceState);
        setFragment(WatchlistFilterFragment.newInstance());
    }
}
