/*
 * Hosts the profile screens. It opens on the profile switcher and remembers the last fragment it
 * showed. Back then takes the switcher from state 2 to 1, leaves from state 1, and brings back a
 * fresh switcher from any other fragment.
 */
package to.vnext.andromeda.ui.profile;

import android.os.Bundle;

import to.vnext.andromeda.ui.base.BaseTVActivity;

public class ProfileActivity extends BaseTVActivity {
    private Object fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(ProfileSwitcherFragment.newInstance());
    }

    @Override
    public void setFragment(Object fragment) {
       this.fragment = fragment;
       super.setFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof ProfileSwitcherFragment) {
            // State 2 is the switcher's edit mode; Back only returns it to state 1 and stays on
            // this screen.
            if (((ProfileSwitcherFragment) fragment).state == 2) {
                ((ProfileSwitcherFragment) fragment).changeState(1);
            } else {
                super.onBackPressed();
            }

        } else {
            setFragment(ProfileSwitcherFragment.newInstance());
        }
    }
}
