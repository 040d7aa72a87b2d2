/*
 * Leanback rows fragment that shows one row per MovieList loaded from a named collection of lists
 * on the server. getLists fetches a page of list descriptors, creates or binds a MovieList per
 * list id, and records id to index in movieRowIds; displayLists then diffs the non-empty lists
 * into the rows adapter. Item selection drives paging: near the last rows it requests the next
 * page of lists, near a row's end it asks that row for its next page, and an expired TTL reloads
 * the row. The fragment is also each MovieList's listener and forwards loading and data events to
 * its own listener.
 */
package to.vnext.andromeda.ui.movie;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.util.CustomRowPresenter;

/**
 * MovieListRows - Listenansicht der Movie-Cards
 */
public class MovieListRows extends RowsSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener, MovieListInterface {
    /**
     * Lists in server order; the index stored in movieRowIds points into this list.
     */
    private ArrayList<MovieList> movieLists;
    private final ArrayObjectAdapter mRowsAdapter;
    private Map<Integer , Integer> movieRowIds; // [movieRowId : movieListArrayIndex]
    /**
     * Becomes true on the first showLoadingAnimation(false), which is when the postponed enter
     * transition starts.
     */
    private boolean initialized = false;
    /**
     * True while a getLists request is pending; stops onItemSelected from requesting another page
     * of lists.
     */
    private boolean isLoading = false;
    /**
     * Set when a later page of lists fails; after that no more pages of lists are requested and no
     * loading animation is shown for them.
     */
    private boolean loadingError = false;
    private MovieListInterface callbackInterface;
    private ProgressBar listLoadingIndicator;
    /**
     * Card whose marquee is running; it is stopped when another movie card is selected.
     */
    MovieCardView lastSelected = null;
    private String listName;
    /**
     * Page and page count of the list collection, taken from the last getLists response.
     */
    private int currentPage;
    private int totalPages;
    private View parentView;

    @Inject
    VnextAPI vnextAPI;

    public MovieListRows() {
        App.instance().appComponent().inject(this);

        mRowsAdapter = new ArrayObjectAdapter(new CustomRowPresenter());
        movieRowIds = new HashMap<>();
        movieLists = new ArrayList<MovieList>();
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void setExpand(boolean expand) {
        // Ignores the argument, so the rows always stay expanded.
        super.setExpand(true);
    }

    public void setView(View view) {
        this.parentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setView must be called before onCreate for the loading indicator to be found.
        if(this.parentView != null)
            listLoadingIndicator = this.parentView.findViewById(R.id.list_loading);

        setExpand(true);

        setEnterTransition(
                TransitionInflater.from(requireContext()).inflateTransition(
                        R.transition.slide_in_right ));
        // The enter transition waits for the first data; showLoadingAnimation(false) starts it.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        postponeEnterTransition();
        return v;
    }


    public void reload() { reload(false); }

    public void reload(boolean onlyExpiring) {
        for (MovieList list : this.movieLists) {

            // A list is reloaded when its TTL has run out, or, with onlyExpiring, when fewer than
            // 50 seconds remain; other lists reload only when a session flag marks their kind as
            // changed, matched by a substring of the list name.
            if (list.getTTL() == 0 || (onlyExpiring && list.getTTL() < 50)) list.reload();
            else {
                String listname = list.getListName();

                if (listname.contains("watchlist") && App.instance().session().getBoolean("WatchlistHasChanged", false)) {
                    list.reload();
                }

                if (listname.contains("continue") && (
                        App.instance().session().getBoolean("ContinueHasChanged", false) ||
                        App.instance().session().getBoolean("RecommendedHasChanged", false)
                )) {
                    list.reload();
                }

                if (listname.contains("recommended") && App.instance().session().getBoolean("RecommendedHasChanged", false)) {
                    list.reload();
                }
            }
        }
        // Runs before the reloads return; rows already shown share their list's adapter, and each
        // finished load calls onDataLoaded, which runs displayLists again.
        displayLists();
    }

    public void setMovieInWatchlist(String movieId,Boolean inWatchlist) {
        for (MovieList list : this.getMovieRows()) {
            list.setMovieInWatchlist(movieId, inWatchlist);
        }
    }

    /**
     * Liefert die MovieList zu einer Row-ID, bei unbekannter ID die erste Liste
     * @param id int
     * @return MovieList
     */
    public MovieList getMovieRowById(Integer id) {
        MovieList m;
        try {
            // For an unknown id, get returns null and unboxing it throws, which leads to the
            // fallback below.
            int index = this.movieRowIds.get(id);
            m = this.movieLists.get(index);
        } catch (Exception e) {
            m = (this.movieLists.size() > 0 ? this.movieLists.get(0) : null);
        }
        return m;
    }

    public MovieList getMovieRow(Integer index) {
        return this.movieLists.get(index);
    }

    public List<MovieList> getMovieRows() {
        return this.movieLists;
    }

    public MovieList getSelectedRow() {
        // Any failure, such as no selection or a selected row that is not a ListRow, gives null.
        try { return getMovieRowById((int) ((ListRow) this.getAdapter().get(this.getSelectedPosition())).getId()); }
        catch (Exception e) { return null; }
    }


    public void setOnDataLoadedListener(MovieListInterface callback) {
        this.callbackInterface = callback;
    }

    public ArrayList<MovieList> getLists(String listName) {
        return this.getLists(listName, 1);
    }

    /**
     * Datenrückgabe vom Server holen und MovieLists erzeugen
     * @param listName String
     * @param page int
     */
    public ArrayList<MovieList> getLists(String listName, int page) {
        // The method returns at once with the current lists; they are filled when the response
        // arrives on the main thread.
        isLoading = true;
        this.listName = listName; // Storing the name for quick-access
        App.instance().addRequest(vnextAPI.getMovieLists(listName, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rows -> {
                            this.currentPage = rows.getPage();
                            this.totalPages = rows.getTotalPages();

                            // Parse every row in list
                            for (ResponseList list : rows.getLists()) {
                                // Skip rows that already exist
                                if (this.movieLists.size() != 0 && list.getId() < this.movieLists.size()) {
                                    continue;
                                }
                                // Save to list; prepare row
                                if(list.getId() >= this.movieLists.size()) {
                                    movieRowIds.put(list.getId(), this.movieLists.size());
                                    MovieList movieList = MovieList.newInstance(Card.Type.MOVIE_SMALL);
                                    movieList.setOnDataLoadedListener(this);
                                    this.movieLists.add(movieList);
                                }
                                // Binding goes through the recorded index, so the MovieList fills
                                // its cards and reports back through onDataLoaded.
                                if (this.movieLists.size() != 0 && movieRowIds.get(list.getId()) < this.movieLists.size()) {
                                    MovieList movieList = this.getMovieRowById(list.getId());
                                    movieList.bindList(list);
                                }
                            }
                            // Runs after every response, even one with no new lists, to refresh
                            // the rows and clear the loading state.
                            this.onDataLoaded();
                        },
                        e -> {
                            Timber.tag("MainRows").e("Error receiving MainRows: %s",e.getMessage());
                            if (App.debug()) e.printStackTrace();
                            // A failure before any list exists reports the error and closes the
                            // activity; a failure on a later page keeps the rows and sets
                            // loadingError.
                            if(this.movieLists.size() == 0) {
                                App.instance().Error("MainFragmentLists", e.getMessage());
                                getActivity().finish();
                            }else {
                                loadingError = true;
                            }
                            this.onDataLoaded();
                        }
                )
        );

        return this.movieLists;
    }

    private void displayLists() {
        List<ListRow> rows = new ArrayList<ListRow>();
        for (MovieList list : this.movieLists) {
            // Lists without cards are left out until they have data.
            if(list.getSize() != 0)
                rows.add(list.getListRow());
        }
        mRowsAdapter.setItems(rows, new DiffCallback<ListRow>() {
            @Override
            public boolean areItemsTheSame(ListRow oldItem, ListRow newItem) {
                // Rows are matched by list id, so a reloaded list keeps its place instead of being
                // added again.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(ListRow oldItem, ListRow newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @Override
    public void onDataLoaded() {
        // Called both for list-collection responses and by each MovieList after it merges its
        // cards, so every load refreshes the rows and stops the animation.
        this.displayLists();
        isLoading = false;
        this.showLoadingAnimation(false);
        if(callbackInterface != null) callbackInterface.onDataLoaded();
    }

    @Override
    public void setListLoadingIndicator(View indicator) {
        this.callbackInterface.setListLoadingIndicator(indicator);
    }

    @Override
    public void showLoadingAnimation(Boolean state) {
        if(this.callbackInterface != null)
            this.callbackInterface.showLoadingAnimation(state);
        // Only hiding changes state: it clears isLoading and, the first time, starts the enter
        // transition postponed in onCreate.
        if (!state) {
            this.isLoading = false;
            if (!this.initialized) {
                this.initialized = true;
                this.startPostponedEnterTransition();
            }
        }
    }
    /**
     * On item click, cancel running requests and hand the click to the card presenter
     */
    @Override
    public void onItemClicked(
            Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Clicks on other views are only logged, and no requests are cancelled for them.
        if (itemViewHolder.view instanceof MovieCardView) {
            App.instance().CancelRequests();
            MovieList list = this.getSelectedRow();
            boolean isContinueList = list.getListName().toLowerCase().contains("continue");
            CardPresenterSelector.OnClickListener(this.getActivity(), itemViewHolder, item, rowViewHolder, row);
        } else Timber.tag(getClass().getSimpleName()).e("MovieCardView: Class of the clicked ViewHolder: %s", itemViewHolder.view.getClass().toString());
    }

    /**
     * Wenn ein Poster im MainFragment ausgewählt wird - wird gleich danach neuer Inhalt nachgeladen
     * @param itemViewHolder Poster
     * @param item Key
     * @param rowViewHolder Rand/Spalte
     * @param row Reihe
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only MOVIE cards run a marquee, and the cast expects them to be shown in a
        // MovieCardView; stopping the previous card first keeps a single marquee running.
        if (item instanceof Card && ((Card) item).getType() == Card.Type.MOVIE) {
            MovieCardView selected = (MovieCardView) itemViewHolder.view;
            if (this.lastSelected != null) {
                this.lastSelected.stopMarquee();
            }

            this.lastSelected = selected;
            selected.startMarquee();
        }


        if (row instanceof ListRow) {
            ObjectAdapter rowAdapter = ((ListRow) row).getAdapter();

            int selectedRowId = (int) row.getId();
            MovieList selectedRow = this.getMovieRowById(selectedRowId);

            // Finds the item by reference and records its index, which reload and the paging check
            // below use.
            for(int i = 0; i < rowAdapter.size(); ++i ) {
                if (rowAdapter.get(i) == item) {
                    selectedRow.setCurrentPositon(i);
                    break;
                }
            }

            if(App.debug())
                Timber.tag(getClass().getSimpleName())
                        .d("selectedIndex: %s/%s : %s/%s TTL: %s",
                                this.movieRowIds.get(selectedRow.getId()), this.movieLists.size() - 1,
                                selectedRow.getCurrentPositon(), selectedRow.getSize() - 1,
                                selectedRow.getTTL()
                        );

            // The next page of lists is requested when the selected row is among the last three
            // lists (with 10 lists, indexes 7 to 9), unless a request is pending, a page has
            // failed or all pages are loaded.
            if (!this.isLoading && !this.loadingError && this.movieRowIds.get(selectedRow.getId()) >= this.movieLists.size() - 3 && this.currentPage < this.totalPages) {
                Timber.tag(getClass().getSimpleName()).d("Lade die nächsten Listen nach (Seite %s von %s)", this.currentPage + 1, this.totalPages);
                this.getLists(this.listName, this.currentPage + 1);
            }
            // While lists are still loading and the last shown row is selected, the loading
            // animation is shown.
            if (!this.loadingError && this.isLoading && this.movieRowIds.get(selectedRow.getId()) >= this.mRowsAdapter.size() - 1) {
                this.showLoadingAnimation(true);
            }

            // Checke ob neue Objekte nachgeladen werden müssen
            // oder die ListRow neu geladen werden soll - weil die TTL überschritten wurde
            if(
                selectedRow.getCurrentPositon() >= rowAdapter.size() - 6 &&
                selectedRow.getTotalPages() > selectedRow.getPage() &&
                !selectedRow.isLoading()
            ) selectedRow.getNextPage();

            // The paging check above fires within six cards of the end: with 25 cards, positions
            // 19 to 24. An expired TTL refetches the row's pages up to the current position and
            // redraws the rows.
            if(selectedRow.getTTL() == 0) {
                selectedRow.reload();
                this.displayLists();
            }

        } else {
            return;
        }
    }
}
