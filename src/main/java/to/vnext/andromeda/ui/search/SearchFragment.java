/*
 * Shows the search screen inside the MainFragment shell. It applies a shared layout, and on a
 * fresh creation it sets a slide-in enter transition, postpones it, and binds an
 * AmazonSearchFragment into the main_fragment container with itself as callback. onViewCreated
 * releases the postponed transition and tells the loaded listener, if one is set, that the child
 * is ready. It then hands control to the parent.
 */
package to.vnext.andromeda.ui.search;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.main.MainFragment;
import to.vnext.andromeda.ui.movie.MovieListInterface;

public class SearchFragment extends MainFragment implements MovieListInterface {
    private View view;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        setViewLayout(R.layout.fragment_main_1);
        // The view the parent builds is kept in the field and returned at the end of this method.
        view = super.onCreateView(inflater, container,savedInstanceState);

        // On a restore, savedInstanceState is non-null and setupUI is skipped, so the child
        // fragment is not bound a second time.
        if (savedInstanceState == null) {
            setupUI();
        }

        return view;
    }

    @Override
    public void setupUI() {
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in_right));
        // The enter transition is held back until onViewCreated calls
        // startPostponedEnterTransition.
        postponeEnterTransition();
        AmazonSearchFragment fragment = AmazonSearchFragment.newInstance();
        // This fragment implements MovieListInterface, so it is passed as the child's callback.
        fragment.setCallbackInterface(this);
        bindFragment(R.id.main_fragment, fragment);
        super.setupUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startPostponedEnterTransition();

        if (getOnFragmentLoadedListener() != null) {
            getOnFragmentLoadedListener().onChildFragmentLoaded();
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
