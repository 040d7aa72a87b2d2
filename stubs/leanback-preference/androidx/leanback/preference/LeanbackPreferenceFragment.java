/*
 * Stand-in for androidx.leanback.preference.LeanbackPreferenceFragment from the
 * androidx.leanback:leanback-preference library, which no reachable registry serves. It is the
 * platform androidx.preference.PreferenceFragment, which already inflates and lists the
 * preferences and shows their dialogs, with its callbacks going to the parent
 * LeanbackSettingsFragment.
 */
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    /**
     * The LeanbackSettingsFragment hosting this screen gets the requests to open nested screens.
     */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
