/*
 * Stand-in for androidx.leanback.preference.LeanbackSettingsFragment from the
 * androidx.leanback:leanback-preference library, which no reachable registry serves. It hosts the
 * preference screens as child fragments in one container: the first one is added, each nested one
 * replaces the shown one on the back stack, and Back closes nested screens before it leaves the
 * activity.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    /**
     * The child container's id; lookups for child fragments search only this fragment's view.
     */
    private static final int CONTAINER_ID = android.R.id.widget_frame;

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            getChildFragmentManager().popBackStack();
        }
    };

    /**
     * Called when this fragment is first created, to show the first screen with
     * startPreferenceFragment.
     */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(() ->
                backCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0));
        ((ComponentActivity) getActivity()).getOnBackPressedDispatcher().addCallback(backCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(CONTAINER_ID);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    @Override
    public void onDestroy() {
        backCallback.remove();
        super.onDestroy();
    }

    /**
     * Shows a preference screen: the first one is added, later ones replace it on the back stack.
     */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            transaction.add(CONTAINER_ID, fragment);
        } else {
            transaction.replace(CONTAINER_ID, fragment).addToBackStack(null);
        }
        transaction.commit();
    }
}
