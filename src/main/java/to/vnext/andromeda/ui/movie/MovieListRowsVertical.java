/*
 * Shows one movie list as a vertical grid of cards and loads further pages as the user scrolls
 * toward the end. The constructor builds the grid presenter and a MovieList of movie cards and
 * uses that list's adapter for the grid. getList fetches a list from VnextAPI on an IO thread,
 * binds the result on the main thread and reports through onDataLoaded. Item selection records the
 * position in MovieList, runs the title marquee on the focused card and asks MovieList for the
 * next page near the end. Loading callbacks are forwarded to the listener set with
 * setOnDataLoadedListener.
 */
package to.vnext.andromeda.ui.movie;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.RequestListFilter;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;

public class MovieListRowsVertical extends VerticalGridSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener, MovieListInterface {
    private ArrayObjectAdapter mAdapter;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private MovieListInterface callbackInterface;

    private View parentView;

    public void setView(View view) {
        parentView = view;
    }

    @Inject
    VnextAPI vnextAPI;

    /**
     * True from the moment getList starts a request until onDataLoaded or
     * showLoadingAnimation(false) clears it.
     */
    private boolean isLoading = false;
    private boolean loadingError = false;

    /**
     * Sets the grid's column count and the distances used for paging in onItemSelected, but it is
     * only read in the constructor and onItemSelected, so changing it after construction does not
     * change the grid.
     */
    public int numCols = 6;
    private MovieList movieList;

    private CustomVerticalGridPresenter gridPresenter;

    /**
     * Builds everything at construction instead of in onCreate, so the grid and adapter exist
     * before the fragment is attached; injection runs first because getList relies on vnextAPI.
     */
    public MovieListRowsVertical() {
        App.instance().appComponent().inject(this);

        gridPresenter = new CustomVerticalGridPresenter(App.ZoomFactor(), false);

        gridPresenter.paddingTop = 50;
        gridPresenter.paddingLeft = gridPresenter.paddingRight = 32;

        gridPresenter.setNumberOfColumns(numCols);

        setGridPresenter(gridPresenter);

        movieList = MovieList.newInstance(Card.Type.MOVIE);
        movieList.setOnDataLoadedListener(this);

        // Page limit is enough rows to show at least 25 cards: with 6 columns, ceil(25.0 / 6) =
        // ceil(4.17) = 5.
        movieList.setPageLimit((int) Math.ceil(25.0 / numCols));

        setAdapter(movieList.getAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only installs this fragment as the listener when no other listener was set before
        // onCreate, so a listener set by a caller is kept.
        if (getOnItemViewSelectedListener() == null) {
            setOnItemViewSelectedListener(this);
        }
        if (getOnItemViewClickedListener() == null) {
            setOnItemViewClickedListener(this);
        }

        // Holds back the entrance transition until showLoadingAnimation(false) calls
        // startEntranceTransition once data has arrived.
        prepareEntranceTransition();
    }

    /**
     * Keeps a copy of the listener so getOnItemViewSelectedListener can report it; onCreate uses
     * that to check whether one is already set.
     */
    @Override
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
        super.setOnItemViewSelectedListener(listener);
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return mOnItemViewSelectedListener;
    }

    public void reload() {
        reload(false);
    }

    /**
     * Without forceReload, the list is only reloaded when MovieList reports a TTL of 0.
     */
    public void reload(boolean forceReload) {
        if (movieList.getTTL() == 0 || forceReload) {
            movieList.reload();
        }
    }

    public void setOnDataLoadedListener(MovieListInterface callback) {
        callbackInterface = callback;
    }

    public void getList(String listId) {
        getList(listId, 1);
    }

    public void getList(String listId, int page) {
        RequestListFilter filter = new RequestListFilter();
        filter.setPage(page);
        getList(listId, filter);
    }

    /**
     * The filter is stored on MovieList before the request so that MovieList can page further with
     * the same filter; the subscription is registered with App rather than kept here.
     */
    public void getList(String listId, RequestListFilter filter) {
        isLoading = true;
        movieList.setFilter(filter);
        App.instance().addRequest(

                vnextAPI.getMovieList(listId, filter)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                // OnNext
                                result -> {
                                    movieList.bindList(result);
                                    onDataLoaded();
                                },

                                // OnError
                                error -> {
                                    // The error path also calls onDataLoaded, so the loading flag
                                    // and animation are cleared even when the request fails.
                                    Timber.tag("MainRows").e("Error receiving MainRows: %s", error.getMessage());
                                    if (App.debug()) error.printStackTrace();
                                    onDataLoaded();
                                }
                        )
        );
    }

    /**
     * Returns this so that a call such as clearList().getList(id) can be chained.
     */
    public MovieListRowsVertical clearList() {
        movieList.clear();
        return this;
    }

    public MovieList getMovieList() {
        return movieList;
    }

    @Override
    public void onDataLoaded() {
        if (callbackInterface != null) callbackInterface.onDataLoaded();
        isLoading = false;
        showLoadingAnimation(false);
    }

    @Override
    public void setListLoadingIndicator(View v) {
        if (callbackInterface != null) callbackInterface.setListLoadingIndicator(v);
    }

    @Override
    public void showLoadingAnimation(Boolean show) {
        if (!show) {
            isLoading = false;
            startEntranceTransition();
        }
        if (callbackInterface != null) callbackInterface.showLoadingAnimation(show);
    }

    @Override
    public void onItemClicked(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row
    ) {
        // Other views are only logged; a click on a MovieCardView cancels the requests App is
        // tracking before the click is handed on.
        if (itemViewHolder.view instanceof MovieCardView) {
            App.instance().CancelRequests();
            CardPresenterSelector.OnClickListener(getActivity(), itemViewHolder, item, rowViewHolder, row);
        } else {
            Timber.tag(getClass().getSimpleName()).e("MovieCardView: Class of the clicked ViewHolder: %s", itemViewHolder.view.getClass().toString());
        }
    }

    /**
     * The card whose marquee is running, so that only one card scrolls its title at a time.
     */
    MovieCardView lastSelected = null;

    @Override
    public void onItemSelected(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row
    ) {
        // Finds the selected item by identity; if it is not in the adapter, the stored position
        // stays as it was.
        int i;
        ObjectAdapter adapter = movieList.getAdapter();
        for (i = 0; i < adapter.size(); i++) {
            if (adapter.get(i) == item) {
                movieList.setCurrentPositon(i);
                break;
            }
        }

        if (item instanceof Card) {
            if (((Card) item).getType() == Card.Type.MOVIE) {
                // Assumes every MOVIE card is shown by a MovieCardView.
                MovieCardView c = (MovieCardView) itemViewHolder.view;

                if (lastSelected != null) lastSelected.stopMarquee();
                lastSelected = c;
                c.startMarquee();
            }
        }

        // Paging starts once focus is within three rows of the end: with 6 columns and 60 items,
        // from position 42. The loading animation only shows in the last row (position 54 and up)
        // while a request is still running.
        if (movieList.getCurrentPositon() >= adapter.size() - (numCols * 3)) {
            if (movieList.getTotalPages() > movieList.getPage() && !movieList.isLoading()) {
                movieList.getNextPage();
            }
            if (movieList.getCurrentPositon() >= adapter.size() - numCols && (isLoading || movieList.isLoading())) {
                showLoadingAnimation(true);
            }
        }

        // An expired list (TTL 0) is reloaded on any selection, in addition to paging.
        if (movieList.getTTL() == 0) {
            movieList.reload();
        }

        if (App.debug()) {
            Timber.tag(getClass().getSimpleName()).d("selectedIndex: %s/%s TTL: %s", movieList.getCurrentPositon(), (movieList.getSize() - 1), movieList.getTTL());
        }
    }
}
