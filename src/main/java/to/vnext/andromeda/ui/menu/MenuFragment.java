/*
 * Hosts the navigation bar and a child container. It builds a MainMenu over the layout's buttons
 * and registers itself as the MenuCallback. On each selection it either launches a separate
 * activity (ids 0 and 10) or replaces the child fragment and marks the id active. Child fragments
 * report back through onChildFragmentLoaded, which ends the loading state and, on the first call,
 * starts the enter transition postponed in onCreateView. onResume restarts MainActivity in a fresh
 * task when the session's ForceReload flag is set, refreshes the profile entry and collapses the
 * menu.
 */
package to.vnext.andromeda.ui.menu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.reflect.Method;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.Avatar;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.base.GlideBackgroundManager;
import to.vnext.andromeda.ui.dashboard.DashboardFragment;
import to.vnext.andromeda.ui.discover.DiscoverFragment;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.profile.ProfileActivity;
import to.vnext.andromeda.ui.search.SearchFragment;
import to.vnext.andromeda.ui.settings.SettingsActivity;
import to.vnext.andromeda.ui.television.TelevisionDashboardFragment;
import to.vnext.andromeda.ui.watchlist.WatchlistFragment;

public class MenuFragment extends Fragment implements MenuCallback {

    /**
     * The root inflated in onCreateView; setupUI and UpdateProfile look up buttons inside it.
     */
    private View view;
    public MainMenu mainMenu;
    /**
     * The last child passed to addChildFragment, and the target of keys forwarded by onKeyDown.
     */
    private Fragment currentFragment;
    /**
     * Stays true until the first setLoading(false). While it is true, loading changes are not
     * passed to the activity.
     */
    private boolean postponedEnterTransition = true;

    public GlideBackgroundManager glideBackgroundManager;

    /**
     * Returns a new instance
     *
     * @return MenuFragment
     */
    public static MenuFragment newInstance() {
        Bundle args = new Bundle();

        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.tag(this.getClass().getSimpleName()).d("Creating this Fragment");
        super.onCreate(savedInstanceState);

        // Clearing the flag here means only a value set after creation triggers the restart in
        // onResume.
        App.instance().session().setBoolean("ForceReload", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.tag(this.getClass().getSimpleName()).d("Creating view of fragement");

        view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Set our custom fade in transition
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade_in_slow));
        // Init the postponed enter transition
        postponeEnterTransition();

        // Also on restore, so mainMenu is set; selecting the default replaces restored children.
        setupUI();
        return view;
    }

    @Override
    public void onResume() {
        Timber.tag(this.getClass().getSimpleName()).d("onResume");
        try {
            // Check if we need to force a reload
            if (App.instance().session().getBoolean("ForceReload", false)) {
                // Restart the main activity in a fresh task
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // These flags clear the existing task so MainActivity starts alone. The rest of
                // onResume still runs on this instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // --------------- Reset background ----------------
            try {
                // Failures are ignored, including a null glideBackgroundManager when its creation
                // failed in setupUI.
                glideBackgroundManager.setBackground(new ColorDrawable(App.instance().getResources().getColor(R.color.primary_background)));
            } catch (Exception ignore) {
            }

            // -------------- On resume --------------
            super.onResume();

            // reload profile
            UpdateProfile();

            if (mainMenu != null) {
                // When the profile element is active, select the default
                if (mainMenu.getActiveId() == 0) {
                    mainMenu.setActive(mainMenu.getDefaultId());
                }
                // The menu is collapsed on every return to this fragment.
                mainMenu.closeMenu();
            }
        } catch (Exception ex) {
            // Any error during resume is logged and the hosting activity is finished.
            App.instance().Error("MainFragment onResume", ex.getMessage());
            // Close the activity at this point
            getActivity().finish();
        }
    }

    @Override
    public void onMenuPressed(int id) {
        // Loading starts before the switch. For ids 0 and 10 it is ended at once, because no child
        // fragment will report that it has loaded.
        setLoading(true);
        Intent intent;
        // Ids without a case reach setActive with the current child unchanged.
        switch (id) {
            case 0: // Profile
                // Pending requests are cancelled before another activity takes over.
                App.instance().CancelRequests();
                setLoading(false);
                intent = new Intent(getActivity(), ProfileActivity.class);
                getActivity().startActivity(intent);
                return;
            case 1: // Search
                SearchFragment searchFragment = SearchFragment.newInstance();
                searchFragment.setOnFragmentLoadedListener(this);
                addChildFragment(searchFragment);
                break;
            case 2: // Home
                DashboardFragment dashboardFragment = DashboardFragment.newInstance("dashboard");
                dashboardFragment.setOnFragmentLoadedListener(this);
                addChildFragment(dashboardFragment);
                break;
            case 3: // Movies
                DashboardFragment moviesFragment = DashboardFragment.newInstance("movies");
                moviesFragment.setOnFragmentLoadedListener(this);
                addChildFragment(moviesFragment);
                break;
            case 4: // TV
                DashboardFragment showsFragment = DashboardFragment.newInstance("shows");
                showsFragment.setOnFragmentLoadedListener(this);
                addChildFragment(showsFragment);
                break;
            case 5: // Discover
                DiscoverFragment discoverFragment = DiscoverFragment.newInstance();
                discoverFragment.setOnFragmentLoadedListener(this);
                addChildFragment(discoverFragment);
                break;
            case 6: // Watchlist
                WatchlistFragment watchlistFragment = WatchlistFragment.newInstance();
                watchlistFragment.setOnFragmentLoadedListener(this);
                addChildFragment(watchlistFragment);
                break;
            case 7: // Television
                TelevisionDashboardFragment televisionFragment = TelevisionDashboardFragment.newInstance();
                televisionFragment.setOnFragmentLoadedListener(this);
                addChildFragment(televisionFragment);
                break;
            case 10: // Settings
                App.instance().CancelRequests();
                setLoading(false);
                intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                // No child replacement happens for settings, so the menu is closed here instead of
                // in addChildFragment.
                mainMenu.closeMenu();
                return;
        }
        // Reached only for ids that load a child, so the activity-launching entries never become
        // the active id here.
        mainMenu.setActive(id);
    }

    /**
     * On the first false, this starts the postponed transition and clears the flag, then the call
     * is forwarded. Calls with true before that point are dropped. Example: setupUI's selectId(2)
     * calls setLoading(true), which is ignored; when the dashboard reports loaded,
     * setLoading(false) starts the transition and then tells the activity loading is off.
     */
    public void setLoading(Boolean loading) {
        if(!loading && postponedEnterTransition) {
            // Start on first loaded
            startPostponedEnterTransition();
            postponedEnterTransition = false;
        }
        if (!postponedEnterTransition) {
            ((BaseTVActivity) requireActivity()).setLoading(loading);
        }
    }

    private void setupUI() {
        // Set the background to default
        try {
            // A failure leaves glideBackgroundManager null, which onResume tolerates.
            glideBackgroundManager = new GlideBackgroundManager(requireActivity());
        } catch (Exception ignore) {
        }
        // Create menu
        try {
            mainMenu = new MainMenu();
            // The navbar is set before any entry is registered, because openMenu and closeMenu
            // read its layout params.
            mainMenu.setNavbar(view.findViewById(R.id.blfNavBar));

            // include profile
            UpdateProfile();

            // These ids must match the cases in onMenuPressed. Id 2 is registered as the default
            // and starts activated.
            mainMenu.navigationElements(1, view.findViewById(R.id.btn_search));
            mainMenu.navigationElements(2, view.findViewById(R.id.btn_home), true);
            mainMenu.navigationElements(3, view.findViewById(R.id.btn_movies));
            mainMenu.navigationElements(4, view.findViewById(R.id.btn_tv));
            mainMenu.navigationElements(5, view.findViewById(R.id.btn_discover));
            mainMenu.navigationElements(6, view.findViewById(R.id.btn_watchlist));
            mainMenu.navigationElements(7, view.findViewById(R.id.btn_television));
            mainMenu.navigationElements(10, view.findViewById(R.id.btn_settings));

            // Set the callback where to listen to
            mainMenu.setCallbackInterface(this);

            // Runs onMenuPressed for the default id straight away, so the dashboard child is
            // loaded during view creation.
            mainMenu.selectId(mainMenu.getDefaultId());
        } catch (Exception ex) {
            // Setup errors are logged and the hosting activity is finished.
            App.instance().Error("MainFragment setupUI", ex.getMessage());
            getActivity().finish();
        }
    }

    private void UpdateProfile() {
        Profile currentProfile = App.instance().session().getProfile();
        // The profile entry is shown only for a premium session with a profile whose id is not 0.
        // The avatar URL is loaded with a fallback drawable on error.
        if (App.instance().session().getPremium() && currentProfile != null && currentProfile.getId() != 0) {
            Avatar avatar = currentProfile.getAvatar();
            ((LinearLayout) view.findViewById(R.id.btn_profile)).setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(avatar.getUrl()).error(R.drawable.userprofile).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((ImageView) view.findViewById(R.id.btn_profile_picture)));
            // This runs from setupUI and from every onResume, so id 0 can be registered more than
            // once. Hiding the entry in the else branch does not unregister an earlier
            // registration.
            mainMenu.navigationElements(0, view.findViewById(R.id.btn_profile));
        } else {
            ((LinearLayout) view.findViewById(R.id.btn_profile)).setVisibility(View.GONE);
        }
    }

    private void addChildFragment(Fragment newFragment) {
        try {
            // replace swaps out whatever child is in the container. commit schedules the
            // transaction rather than running it immediately.
            currentFragment = newFragment;
            FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
            fTrans.replace(R.id.container, newFragment);
            fTrans.commit();

            // The menu is collapsed once the new child has been scheduled.
            mainMenu.closeMenu();
        } catch (Exception ex) {
            // Failures, such as committing after state has been saved, are only printed.
            ex.printStackTrace();
        }
    }

    public Fragment getChildFragment() {
        return currentFragment;
    }

    @Override
    public void onChildFragmentLoaded() {
        setLoading(false);
    }

    // Transfer the keydown event to the last child Fragment
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the menu is open and focus is not on a LinearLayout, the key just closes the menu.
        // The check compares exact class names, so subclasses of LinearLayout do not match. When
        // the menu is open and focus is on a LinearLayout, the method falls through and returns
        // false.
        if (mainMenu.isOpen() && !getActivity().getCurrentFocus().getClass().toString().equals(LinearLayout.class.toString())) {
            mainMenu.closeMenu();
        } else if (!mainMenu.isOpen()) {
            try {
                // Reflection finds a public onKeyDown(int, KeyEvent) on the child. A missing
                // method or a null child ends in the ignored catch, and the method returns false.
                Method m = currentFragment.getClass().getMethod("onKeyDown", int.class, KeyEvent.class);

                Object result = m.invoke(currentFragment, keyCode, event);
                if (result instanceof Boolean) {
                    // A result that is not a Boolean falls through to false.
                    return (Boolean) result;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }
}
