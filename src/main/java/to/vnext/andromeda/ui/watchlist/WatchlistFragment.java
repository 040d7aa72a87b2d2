/*
 * Shows the watchlist as a header above a vertical movie grid and loads the grid from filter
 * settings kept in the app session. Each new view rebinds the header and list fragments, lays them
 * out with a ConstraintSet and empties the stored filters. loadList turns the session values into
 * a RequestListFilter and fetches the watchlist. onResume reloads on the FilterHasChanged or
 * ForceReload flags, or refreshes on WatchlistHasChanged. Key handling moves focus to the header's
 * filter button or opens WatchlistFilterActivity.
 */
package to.vnext.andromeda.ui.watchlist;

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

public class WatchlistFragment extends MainFragment implements OnItemViewSelectedListener, MovieListInterface, WatchlistFilterInterface {
    public static final int STATE_HALF = 0;
    public static final int STATE_FULL = 1;
    private int HEADER_STATE;
    private View view;
    /**
     * Both child fragments are created with this fragment and rebound to each new view in setupUI.
     */
    private MovieListRowsVertical listFragment = new MovieListRowsVertical();
    private WatchlistHeaderFragment headerFragment = new WatchlistHeaderFragment();
    /**
     * Guards the one-time work in onDataLoaded.
     */
    private Boolean initialized = false;

    public WatchlistFragment() {
    }

    public static WatchlistFragment newInstance() {
        Bundle args = new Bundle();

        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setViewLayout(R.layout.fragment_main_2);
        view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs for every new view, so a restored fragment binds its new header and list.
        setupUI();

        return view;
    }

    @Override
    public void setupUI() {
        // The enter transition waits until the first onDataLoaded calls
        // startPostponedEnterTransition.
        postponeEnterTransition();
        bindFragment(R.id.top_fragment, headerFragment);
        bindFragment(R.id.main_fragment, listFragment);

        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraintlayout);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        // The header gets 15% of the layout height, and the list is placed below it.
        set.constrainPercentHeight(R.id.top_fragment, 0.15f);
        // A negative margin of full_padding pulls the list's start edge that far left of the left
        // guideline.
        set.connect(
                R.id.main_fragment,
                ConstraintSet.START,
                R.id.guideline_left,
                ConstraintSet.START,
                (int) (-1 * getResources().getDimension(R.dimen.full_padding)));
        set.connect(R.id.main_fragment, ConstraintSet.TOP, R.id.top_fragment, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.main_fragment, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

        set.applyTo(constraintLayout);

        headerFragment.setTitle("Mein Merkzettel");
        // This fragment receives the list's data-loaded and item-selection callbacks.
        listFragment.setOnDataLoadedListener(this);
        listFragment.setOnItemViewSelectedListener(this);
        setListLoadingIndicator(view.findViewById(R.id.list_loading));

        /* clear filters */

        App.instance().session().setStringSet("watchlist_filter_types", Collections.emptySet());
        // Runs for every new view, so choices made on an earlier visit are dropped and loadList
        // sends the default type, genre and order values.
        App.instance().session().setStringSet("watchlist_filter_genres", Collections.emptySet());
        App.instance().session().setString("watchlist_filter_order", "null");

        super.setupUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is requested only while the inherited viewCreated flag is false.
        if (!viewCreated) {
            loadList();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        Timber.tag("WatchlistFragment").d("onResume");
        // A filter change or forced reload takes priority over a watchlist edit; loadList clears
        // only FilterHasChanged, so ForceReload stays as it was.
        if (App.instance().session().getBoolean("FilterHasChanged", false) || App.instance().session().getBoolean("ForceReload", false)) {
            loadList();
        } else if (App.instance().session().getBoolean("WatchlistHasChanged", false)) {
            // A watchlist edit on its own reloads the list fragment without building a new filter,
            // then clears its flag.
            listFragment.reload(true);
            Timber.tag("WatchlistFragment").d("WatchlistHasChanged");
            App.instance().session().setBoolean("WatchlistHasChanged", false);
        }
        super.onResume();
    }

    public void loadList() {
        showLoadingAnimation(true);
        RequestListFilter filter = new RequestListFilter();
        // The limit is five rows: with numCols 4 it requests 20 items.
        filter.setLimit(listFragment.numCols * 5);

        List<String> filterType = new ArrayList<>(App.instance().session().getStringSet("watchlist_filter_types", Collections.emptySet()));
        if (filterType.size() > 0) {
            // Stored type names are mapped to numeric ids, e.g. {movies, shows} joins to
            // movies,shows in set iteration order and becomes 1,2; an empty set sends null
            // instead.
            filter.setTypes(String.join(",", filterType).replace("movies", "1").replace("shows", "2"));
        } else {
            filter.setTypes(null);
        }
        // Genres are sent as the comma-joined lower-case names that the filter screen stores.
        filter.setGenres(String.join(",", new ArrayList(App.instance().session().getStringSet("watchlist_filter_genres", Collections.emptySet()))));
        filter.setOrderby(App.instance().session().getString("watchlist_filter_order", "null"));
        // Existing items are cleared before the watchlist is fetched; the flag is reset as soon as
        // the request is issued, not when data arrives.
        listFragment.clearList().getList("watchlist", filter);
        App.instance().session().setBoolean("FilterHasChanged", false);
    }

    @Override
    public void onDataLoaded() {
        // The header title is replaced on every load; the transition, the parent notification and
        // the initial focus happen only on the first.
        headerFragment.setTitle(listFragment.getMovieList().getTitle());
        if (!initialized) {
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
        return this.HEADER_STATE;
    }

    /**
     * Selects the first item and focuses the list; any exception, such as one from a list view
     * that does not exist yet, is printed and ignored.
     */
    private void autoFocus() {
        try {
            listFragment.setSelectedPosition(0);
            listFragment.getView().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called whenever an item in a row is selected.
     *
     * @param itemViewHolder The ViewHolder for the selected item. May be null if no item is selected.
     * @param item           The item which was selected. May be null if no item is selected.
     * @param rowViewHolder  The ViewHolder for the row that the item is in.
     * @param row            The row that the item is in.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        listFragment.onItemSelected(itemViewHolder, item, rowViewHolder, row);
    }

    /**
     * Returns true only when the key is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Positions 0 to numCols-1 form the first row: with 5 columns, positions 0 to 4
                // send focus to the filter button. The break still returns false, so the key is
                // not consumed.
                if (listFragment.getMovieList().getCurrentPositon() <= listFragment.numCols - 1) {
                    headerFragment.focusFilterButton();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                // Menu keys open the filter screen and consume the event.
                Intent intent = new Intent(getActivity(), WatchlistFilterActivity.class);
                getActivity().startActivity(intent);
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Class names are compared, so only a focused view of exactly MovieCardView
                // qualifies, not a subclass; otherwise execution falls through to default and
                // returns false.
                if (!event.isLongPress() && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getClass().toString().equals(MovieCardView.class.toString())) {
                    Timber.tag("WatchlistFragment").d("Event LongPress: %s", event.isLongPress());
                    headerFragment.focusFilterButton();
                    return true;
                }
            default:
                return false;
        }
        return false;
    }

    @Override
    public void onFilterChanged(String filter, Object value) {
        return;
    }

    @Override
    public Set<String> getFilterType() {
        // A new set holding only movies is built on each call.
        Set<String> s = new HashSet<String>();
        s.add("movies");
        return s;
    }

    public void focusHeader() {

    }

}
