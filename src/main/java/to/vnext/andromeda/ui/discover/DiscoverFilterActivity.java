/*
 * Hosts DiscoverFilterFragment, adding a new one each time onCreate runs.
 */
package to.vnext.andromeda.ui.discover;

import android.os.Bundle;

import to.vnext.andromeda.ui.base.BaseTVActivity;

public class DiscoverFilterActivity extends BaseTVActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragment(DiscoverFilterFragment.newInstance());
    }
}
