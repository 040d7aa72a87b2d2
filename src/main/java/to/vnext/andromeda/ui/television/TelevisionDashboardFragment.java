/*
 * Dashboard screen for TV. It inflates its own layout through the base class and, on first
 * creation only, queues an AndroidSearchFragment into iptv_list_fragment. A slide-in enter
 * transition is postponed in setupUI and started in onViewCreated, which also notifies the loaded
 * listener.
 */
package to.vnext.andromeda.ui.television;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.movie.MovieListInterface;
import to.vnext.andromeda.ui.search.AndroidSearchFragment;

public class TelevisionDashboardFragment extends TelevisionFragment implements TelevisionInterface, MovieListInterface {

    public static TelevisionDashboardFragment newInstance() {
        Bundle args = new Bundle();

        TelevisionDashboardFragment fragment = new TelevisionDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before super.onCreateView, which inflates viewLayout or falls back to
        // fragment_main_1.
        setViewLayout(R.layout.fragment_television_dashboard);
        this.view = super.onCreateView(inflater, container, savedInstanceState);

        // On recreation the child fragment manager restores the search fragment itself, and
        // binding again would add a second copy.
        if (savedInstanceState == null) {
            setupUI();
        }

        return view;
    }

    @Override
    public void setupUI() {
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in_right));
        postponeEnterTransition();
        AndroidSearchFragment fragment = AndroidSearchFragment.newInstance();
        fragment.setCallbackInterface(this);

        // Only queued; the base setupUI below commits the transaction, so binding must come first.
        bindFragment(R.id.iptv_list_fragment, fragment);

        super.setupUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startPostponedEnterTransition();
        if (getOnFragmentLoadedListener() != null) {
            // Tells the parent, if one registered, that this child's view exists.
            getOnFragmentLoadedListener().onChildFragmentLoaded();
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
