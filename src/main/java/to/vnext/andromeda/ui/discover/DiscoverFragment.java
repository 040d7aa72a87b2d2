/*
 * Shows the discover page: a header with a title and a filter button above a vertical movie list,
 * laid out in one ConstraintLayout. loadList fetches the list using the filter values kept in the
 * app session. It runs once when the view is first created and again on resume whenever the filter
 * screen has set FilterHasChanged. The first onDataLoaded releases the postponed enter transition,
 * tells the parent it has loaded and focuses the first item. Key handling moves focus between the
 * list and the header's filter button and opens the filter screen from the menu keys.
 */
package to.vnext.andromeda.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.RequestListFilter;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.main.MainFragment;
import to.vnext.andromeda.ui.movie.MovieListInterface;
import to.vnext.andromeda.ui.movie.MovieListRowsVertical;

public class DiscoverFragment extends MainFragment
        implements OnItemViewSelectedListener, MovieListInterface, DiscoverFilterInterface {

    public static final int STATE_HALF = 0;
    public static final int STATE_FULL = 1;

    private int HEADER_STATE;

    // Data
    private View view;
    /**
     * Both child fragments are created with this fragment and kept as fields, so each new view
     * binds the same instances.
     */
    private MovieListRowsVertical listFragment = new MovieListRowsVertical();
    private DiscoverHeaderFragment headerFragment = new DiscoverHeaderFragment();
    /**
     * Set by the first onDataLoaded, so the transition, the parent callback and autofocus run only
     * once per fragment instance.
     */
    private Boolean initialized = false;

    public static DiscoverFragment newInstance() {
        Bundle args = new Bundle();

        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen before super.onCreateView, which returns the view that setupUI
        // reads its containers from.
        setViewLayout(R.layout.fragment_main_2);

        view = super.onCreateView(inflater, container, savedInstanceState);

        // Setup runs for every new view, so a restored fragment binds its new header and list.
        setupUI();

        return view;
    }

    @Override
    public void setupUI() {
        // The enter transition waits until onDataLoaded first runs, so the screen appears with its
        // list filled.
        postponeEnterTransition();

        bindFragment(R.id.top_fragment, headerFragment);
        bindFragment(R.id.main_fragment, listFragment);


        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintlayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        // Define Top Fragment Constraint
        constraintSet.constrainPercentHeight(R.id.top_fragment, 0.15f);
        // The list starts one full_padding to the left of guideline_left (a negative margin), sits
        // below the header and stretches to the end of the parent; the header takes 15% of the
        // height.
        constraintSet.connect(R.id.main_fragment, ConstraintSet.START, R.id.guideline_left, ConstraintSet.START, -(int)(getResources().getDimension(R.dimen.full_padding) * 1));
        constraintSet.connect(R.id.main_fragment, ConstraintSet.TOP, R.id.top_fragment, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.main_fragment, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.applyTo(constraintLayout);

        // A fixed title that the list's own title replaces in onDataLoaded.
        headerFragment.setTitle("Entdecken");

        listFragment.setOnDataLoadedListener(this);
        listFragment.setOnItemViewSelectedListener(this);
        setListLoadingIndicator(view.findViewById(R.id.list_loading));

        // Each setup clears the genre selection and resets the order to trending, while the chosen
        // types stay as they are.
        App.instance().session().setStringSet("discovery_filter_genres", Collections.emptySet());
        App.instance().session().setString("discovery_filter_order", "trending");

        super.setupUI();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loads only while the inherited viewCreated flag is false; the flag is checked before the
        // superclass call.
        if (! viewCreated)
            loadList();
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Change the List if Filter has changed
        if (App.instance().session().getBoolean("FilterHasChanged", false))
            loadList();
    }


    /**
     * Builds a request from the session filter and starts the fetch. Clearing FilterHasChanged
     * afterwards stops onResume from loading the same filter again.
     */
    public void loadList() {
        showLoadingAnimation(true);

        RequestListFilter filter = new RequestListFilter();
        // Five rows of the list's column count; example: 6 columns ask for 30 items.
        filter.setLimit(5 * listFragment.numCols);


        // Apply Filter to request
        List<String> types = new ArrayList<>(App.instance().session().getStringSet("discovery_filter_types", Collections.emptySet()));

        // Type names become numeric ids by text replacement on the joined string. Example:
        // {movies, shows} becomes "1,2" or "2,1", since the set's order is not fixed. With no type
        // chosen, the types field is null.
        if (types.size() > 0) {
            // Replace the Strings to Intergers
            filter.setTypes(
                    String.join(",", types)
                            .replace("movies", "1")
                            .replace("shows", "2")
            );
        } else {
            filter.setTypes(null);
        }

        // Genres are joined the same way, and an empty selection gives an empty string, not null.
        filter.setGenres(String.join(",", new ArrayList<>(App.instance().session().getStringSet("discovery_filter_genres", Collections.emptySet()))));
        filter.setOrderby(App.instance().session().getString("discovery_filter_order", "trending"));


        // The list is cleared first so that results for the new filter replace the old rows.
        listFragment.clearList().getList("discover", filter);
        App.instance().session().setBoolean("FilterHasChanged", false);
    }


    @Override
    public void onDataLoaded() {
        headerFragment.setTitle(listFragment.getMovieList().getTitle());

        if (! initialized) {
            initialized = true;

            startPostponedEnterTransition();

            if (getOnFragmentLoadedListener() != null) {
                getOnFragmentLoadedListener().onChildFragmentLoaded();
            }

            autoFocus();
        }

        showLoadingAnimation(false);
    }

    public Integer getHeaderState() {
        return HEADER_STATE;
    }


    /**
     * Selects position 0 and focuses the list view. Any exception, such as the list having no view
     * yet, is printed and ignored, so onDataLoaded still hides the loading animation.
     */
    private void autoFocus() {

        try {
            listFragment.setSelectedPosition(0);
            listFragment.getView().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        listFragment.onItemSelected(itemViewHolder, item, rowViewHolder, row);
    }




    /**
     * Returns true when a key is consumed here and false to let it pass on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:

                // Positions 0 to numCols-1 are the first row; example with 5 columns: pressing up
                // at position 3 focuses the filter button. Returning false still lets the event
                // pass on.
                if (listFragment.getMovieList().getCurrentPositon() <= listFragment.numCols - 1) {
                    headerFragment.focusFilterButton();
                }

                return false;

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:

                // Menu keys open the filter screen, and its changes reach this list through
                // onResume.
                Intent intent = new Intent(getActivity(), DiscoverFilterActivity.class);
                getActivity().startActivity(intent);
                return true;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:

                // A short back press while a movie card has focus moves focus to the filter button
                // instead of leaving; in any other case back falls through and returns false.
                if (! event.isLongPress()) {

                    View currentFocus = getActivity().getCurrentFocus();
                    // The class name must match MovieCardView exactly, so subclasses do not count.
                    if (currentFocus != null && currentFocus.getClass().toString().equals(MovieCardView.class.toString())) {

                        Timber.tag("DiscoverFragment").d("Event LongPress: %s", event.isLongPress());

                        headerFragment.focusFilterButton();
                        return true;
                    }
                }

                break;
        }

        return false;
    }

    @Override
    public void onFilterChanged(String requester, Object data) {

    }

    @Override
    public Set<String> getFilterType() {
        // Always reports movies as the only type.
        Set<String> set = new HashSet<>();
        set.add("movies");

        return set;
    }


    public void focusHeader() {

    }
}
