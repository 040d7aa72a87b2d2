/*
 * Hosts the leanback search screen and feeds it VnextAPI results, acting as its own
 * SearchResultProvider. Query changes and submits from the SearchBar cancel the previous
 * subscription and call performSearch. That call fetches on an io thread and hands the
 * ResponseList to bindSearchResults on the main thread. bindSearchResults splits the items into a
 * movie row and a person row inside mAdapter, the adapter the base class displays.
 * setCallbackInterface must be called before onCreateView, which wires the loading indicator
 * through the callback.
 */
package to.vnext.andromeda.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.movie.MovieListInterface;
import to.vnext.andromeda.util.CustomRowPresenter;

/**
 * Mostly operates the same as {@link androidx.leanback.app.SearchSupportFragment}, but includes
 * a small progress bar to provide feedback on searching.  Additionally performs a query any time
 * the text is changed in the search bar
 */
public class AndroidSearchFragment extends SearchSupportFragment
                                    implements SearchSupportFragment.SearchResultProvider {

    /**
     * Injected in onCreate, before any search can be issued from the view.
     */
    @Inject
    VnextAPI vnextAPI;

    /**
     * Request code that onActivityResult matches to pick out speech recognition results.
     */
    private static final int REQUEST_SPEECH = 16;

    /**
     * Holds the top-level rows returned by getResultsAdapter. After each bind it contains the
     * movie row, the person row, both, or a single placeholder row.
     */
    private ArrayObjectAdapter mAdapter;
    private String LastSearchQuery;
    private SearchBar mSearchBar;
    private Handler searchHandler;
    private Subscription ActiveQuery;
    private MovieListInterface callbackInterface;
    private RelativeLayout progressBar;
    /**
     * The item adapters are created once in the constructor and reused for every search. Only
     * their contents change, so the rows that wrap them stay the same objects.
     */
    private ArrayObjectAdapter arrayMovieAdapter;
    private ArrayObjectAdapter arrayPersonAdapter;
    private ListRow movieRow;
    private ListRow personRow;

    public AndroidSearchFragment() {
      arrayMovieAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
      arrayPersonAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
    }

    // newInstance constructor for creating fragment with arguments
    public static AndroidSearchFragment newInstance() {
        Bundle args = new Bundle();
        AndroidSearchFragment fragment = new AndroidSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.instance().appComponent().inject(this);
        // Every ListRow in the results list is rendered by CustomRowPresenter.
        mAdapter = new ArrayObjectAdapter(new CustomRowPresenter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // The base class inflates the leanback search layout; the bar and the progress view are
        // looked up inside it.
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        View searchFrame = v.findViewById(R.id.lb_search_frame);
        // grab handle to SearchBar from the top-level view of the Fragment
        this.mSearchBar = searchFrame.findViewById(R.id.lb_search_bar);
        progressBar = v.findViewById(R.id.searchProgress);
        callbackInterface.setListLoadingIndicator(progressBar);

        // customize the hint
        if(this.mSearchBar != null) {
            SearchEditText searchEditView = (SearchEditText) this.mSearchBar.findViewById(R.id.lb_search_text_editor);
            searchEditView.setHint(R.string.search_hint);
        }

        // specify the adapter and handle results
        setSearchResultProvider(this);

        // setup additional features of search fragment
        setupSearchRow();

        // hide the loading animation
        callbackInterface.showLoadingAnimation(false);

        return v;
    }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
    mSearchBar = view.findViewById(R.id.lb_search_bar);
    // Uses the main looper, because onViewCreated runs on the main thread; it delays work after
    // the keyboard is dismissed.
    searchHandler = new Handler();
    if(mSearchBar != null) {
      // SearchBar keeps a single listener, so this one replaces the base class listener and sends
      // changes and submits straight to this fragment's handlers.
      mSearchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
      @Override
      public void onSearchQueryChange(String query) {
        Timber.tag(getClass().getSimpleName()).d("Searching for: " + query);
        onQueryTextChange(query);
      }
      @Override
      public void onSearchQuerySubmit(String query) {
        Timber.tag(getClass().getSimpleName()).d("Searching for: " + query);
        onQueryTextSubmit(query);
      }
      @Override
      public void onKeyboardDismiss(String query) {
        AndroidSearchFragment.this.searchHandler.postDelayed(() -> {

          focusOnResults();
        }, 200);
      }
    });
  }

    // Add OnItemSelectedListener for selected items under MovieCard Row
    setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
      // Remembers the card whose marquee is running, so only one movie title scrolls at a time.
      MovieCardView lastSelected = null;
      @Override
      public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                 RowPresenter.ViewHolder rowViewHolder, Row row) {

        if (item instanceof Card) {
          Card card = (Card)item;
          if (card.getType() == Card.Type.MOVIE) {
            MovieCardView cardView = (MovieCardView) itemViewHolder.view;
            if (lastSelected != null) {
              lastSelected.stopMarquee();
            }
            lastSelected = cardView;
            cardView.startMarquee();
          }
        }
      }
    });
    // End OnItemSelectedListener
  }

    public void setCallbackInterface(MovieListInterface movieListInterface) {
        callbackInterface = movieListInterface;
    }

    public void focusOnResults(){
        int len = mAdapter != null ? mAdapter.size() : 0;
    }

    public void setLoading(Boolean loading){
        // Uses the callback when one is set; otherwise it shows or hides the local progress view.
        if (callbackInterface != null) {
            callbackInterface.showLoadingAnimation(loading);
        } else {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        // The base class reads rows from this adapter. bindSearchResults changes it in place and
        // never replaces it.
        return mAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Cancels the request in flight first, even for blank text, so a pending response for
        // older text is dropped.
        if (ActiveQuery != null && !ActiveQuery.isUnsubscribed()) {
            ActiveQuery.unsubscribe();
        }
        // Blank text, including whitespace-only text such as "  ", starts no search and leaves the
        // current rows in place.
        if (newQuery != LastSearchQuery && !newQuery.isBlank()) {
          performSearch(newQuery);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (ActiveQuery != null && !ActiveQuery.isUnsubscribed()) {
            ActiveQuery.unsubscribe();
        }
        if (query != LastSearchQuery && !query.isBlank()) {
            performSearch(query);
        }
        return true;
    }

    private void performSearch(String query) {
        // The indicator is shown before the request starts and is hidden by the WaitForRequests
        // callback, not by bindSearchResults. Errors are logged and reported, and they close the
        // activity.
        setLoading(true);
        ActiveQuery = App.instance().addRequest(vnextAPI.getSearchMovies(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindSearchResults, error -> {
                    Timber.tag(getClass().getSimpleName()).e("Error fetching search results: %s", error.getMessage());
                    App.instance().Error("AndroidSearchFragment", error.getMessage());
                    getActivity().finish();
                }));
        App.instance().WaitForRequests(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                focusOnResults();
            }
        });
    }

    private void bindSearchResults(ResponseList results){
        try {
          // Empties all three adapters first, so no stale cards survive a new search. The row
          // objects themselves are kept and are added back below when they have items.
          mAdapter.clear();
          arrayMovieAdapter.clear();
          arrayPersonAdapter.clear();
          if (results != null && results.getResults() != null) {
            // Sorts items by runtime type and drops anything that is neither a ResponseMovie nor a
            // Person. For example, [movie, person, movie] gives two movie cards and one person
            // card, and mAdapter ends with the movie row followed by the person row.
            for (Object item : results.getResults()) {
              if (item instanceof ResponseMovie) {
                arrayMovieAdapter.add(Card.newInstance(item));
              } else if (item instanceof Person) {
                arrayPersonAdapter.add(Card.newInstance(item));
              }
            }
          }
          // The movie row is checked first, so it always sits above the person row.
          if (arrayMovieAdapter.size() != 0){
            mAdapter.add(movieRow);
          } else {
            mAdapter.remove(movieRow);
          }
          if (arrayPersonAdapter.size() != 0){
            mAdapter.add(personRow);
          } else {
            mAdapter.remove(personRow);
          }
          // With no cards at all, a single row with an empty item adapter shows the no-results
          // text as its header. Exceptions during binding are only printed, and any rows already
          // added stay in place.
          if (mAdapter.size() == 0){
            mAdapter.add(new ListRow(new HeaderItem("Es wurde kein Ergebnis gefunden"), new ArrayObjectAdapter()));
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSearchRow() {
        // Builds the two rows once around the shared item adapters; bindSearchResults adds or
        // removes these same objects.
        movieRow = new ListRow(new HeaderItem("Filme und Serien"), arrayMovieAdapter);
        personRow = new ListRow(new HeaderItem("Personen"), arrayPersonAdapter);
      setOnItemViewClickedListener(new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
          // Only MovieCardView clicks open anything, after pending requests are cancelled. Clicks
          // on other card views are just logged with their view class.
          if (itemViewHolder.view instanceof MovieCardView) {
            App.instance().CancelRequests();
            CardPresenterSelector.OnClickListener(getActivity(), itemViewHolder, item, rowViewHolder, row);
          } else {
            Timber.tag(getClass().getSimpleName()).e("MovieCardView: Class of the clicked ViewHolder: %s", itemViewHolder.view.getClass().toString());
          }
        }
      });
      // End Search Result Listener
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Takes the first entry of the recognizer's result list as the query and submits it through
    // setSearchQuery with submit set to true. Any other result code, or a missing intent, is only
    // logged.
    if (requestCode == REQUEST_SPEECH) {
      Timber.tag(getClass().getSimpleName()).e("Test Antwort: " + resultCode);
      if (resultCode == Activity.RESULT_OK && data != null) {
        ArrayList<String> results = data.getStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
          String searchQuery = results.get(0);
          Timber.tag(getClass().getSimpleName()).e("searchQuery: " + searchQuery);
          setSearchQuery(searchQuery, true);
        }
      } else {
        Timber.tag(getClass().getSimpleName()).e("onActivityResult: resultCode: %s, RESULT_CLIENT_ERROR: %s", resultCode, String.valueOf(requestCode));
      }
    }
  }
}
