/*
 * Hosts the settings screen: once the base TV activity has set itself up, it shows a new
 * SettingsFragment as its content.
 */
package to.vnext.andromeda.ui.settings;

import android.os.Bundle;

import to.vnext.andromeda.ui.base.BaseTVActivity;

public class SettingsActivity extends BaseTVActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(SettingsFragment.newInstance());
    }
}
