/*
 * Builds a custom text search screen backed by VnextAPI. Editor actions, focus loss and text edits
 * in the field call performSearch, which cancels any pending request and fetches matching titles
 * on an io thread. Results return on the main thread to bindSearchResults, which records the
 * query, refills the SearchRows child fragment with Card objects and hides the loading indicator.
 * Loading state goes through the MovieListInterface callback, so setCallbackInterface must be
 * called before onViewCreated runs. D-pad down and editor actions move focus from the field to the
 * result rows.
 */
package to.vnext.andromeda.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.material.textfield.TextInputEditText;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.movie.MovieListInterface;

public class AmazonSearchFragment extends Fragment implements View.OnKeyListener {
    private MovieListInterface callbackInterface;
    private HeaderItem searchHeaderItem;
    /**
     * Holds the subscription of the request in flight; performSearch unsubscribes it before
     * starting another, so an older response cannot overwrite newer results.
     */
    private Subscription ActiveQuery;
    private RelativeLayout progressBar;
    private FrameLayout searchHeader;
    private Handler searchHandler;
    private SearchRows searchResults;
    /**
     * Holds the query whose results are bound. It stays null until the first response arrives, so
     * the text and focus listeners start no search before an editor action does.
     */
    private String LastSearchQuery;
    TextInputEditText mSearchBar;
    private View view;

    @Inject
    VnextAPI vnextAPI;


    // newInstance constructor for creating fragment with arguments
    public static AmazonSearchFragment newInstance() {
        Bundle args = new Bundle();
        AmazonSearchFragment fragment = new AmazonSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Forces the dark Material 3 style onto the context theme before inflating, because the
        // layout holds a Material TextInputEditText.
        getContext().getTheme().applyStyle(R.style.Base_Theme_Material3_Dark, true);
        return inflater.inflate(R.layout.fragment_custom_search, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection happens here rather than in onCreate, so vnextAPI is usable only once the view
        // has been created.
        App.instance().appComponent().inject(this);
        this.view = view;
      this.searchHeader = view.findViewById(R.id.search_header);

      mSearchBar = view.findViewById(R.id.search_bar);
      progressBar = view.findViewById(R.id.searchProgress);
      // This dereferences the callback without a check, which is why setCallbackInterface must
      // come first.
      callbackInterface.setListLoadingIndicator(progressBar);
      mSearchBar.setOnKeyListener(this);

      if(mSearchBar != null) {
          // Any editor action searches the current text and moves focus to the results. Returning
          // false leaves the event to the default editor handling as well.
          mSearchBar.setOnEditorActionListener((v, actionId, event) -> {
            Timber.tag(getClass().getSimpleName()).e("setOnEditorActionListener: %s", actionId);
            performSearch(mSearchBar.getText().toString());
            focusResults();
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                focusResults();
            }
            return false;
          });
          mSearchBar.setOnFocusChangeListener((v, hasFocus) -> {
            // Searches on focus loss only if the text differs from the last bound query. For
            // example, after results for "abc" are bound, editing to "abd" and pressing down
            // searches "abd".
            if (!hasFocus && LastSearchQuery != null && !LastSearchQuery.equals(mSearchBar.getText().toString())){
              performSearch(mSearchBar.getText().toString());
            }
          });
          mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
              // After the first bound search, every edit starts a new query. Each call cancels the
              // previous subscription, so typing "ab" then "abc" leaves only the "abc" request
              // running.
              if (LastSearchQuery != null && !LastSearchQuery.equals(mSearchBar.getText().toString())){
                performSearch(mSearchBar.getText().toString());
              }
            }
          });
      }

      searchResults = new SearchRows();
      searchResults.setHeader(new HeaderItem(""));
      searchResults.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
        // Remembers the card whose marquee is running, so only one title scrolls at a time.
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
      searchResults.setOnItemViewClickedListener(new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

          // Only movie card views open anything. Pending app requests are cancelled before the
          // click is handed to CardPresenterSelector.
          if (itemViewHolder.view instanceof MovieCardView) {
            App.instance().CancelRequests();
            CardPresenterSelector.OnClickListener(getActivity(), itemViewHolder, item, rowViewHolder, row);
          }
        }
      });

      // Adds the SearchRows fragment as a child into the searchResults container, so it follows
      // this fragment's lifecycle.
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(R.id.searchResults, searchResults);
      transaction.commit();

      // Hides both this fragment's indicator and the activity overlay, then puts focus in the
      // search field.
      setLoading(false);
      ((BaseTVActivity)getActivity()).setLoading(false);
      mSearchBar.requestFocus();
    }

    /**
     * Uses the callback when one is set; otherwise it toggles the local progress view. GONE,
     * unlike INVISIBLE, also frees the view's layout space.
     */
    public void setLoading(Boolean loading){
      if(callbackInterface != null){
        callbackInterface.showLoadingAnimation(loading);
      } else {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
      }
    }

    public void setCallbackInterface(MovieListInterface movieListInterface) {
        callbackInterface = movieListInterface;
    }

  public void focusResults() {
      this.view.findViewById(R.id.searchResults).requestFocus();
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only D-pad down is consumed, and it moves focus to the result rows. Other keys keep their
      // normal behaviour in the field.
      if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          focusResults();
          return true;
      }
      return false;
  }

  private void performSearch(String query) {
    // Empty text is ignored, so clearing the field keeps the old results. Whitespace-only text
    // such as "  " is not empty and still searches.
    if (query.isEmpty()){
      return;
    }
    setLoading(true);
    if (ActiveQuery != null && !ActiveQuery.isUnsubscribed()){
      ActiveQuery.unsubscribe();
    }
    // The network call runs on the io scheduler and both callbacks run on the main thread, where
    // views may be touched. On error the message is logged and reported, and the hosting activity
    // is finished.
    ActiveQuery = App.instance().addRequest(vnextAPI.getSearchMovies(query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(results -> bindSearchResults(query, results), error -> {
              Timber.tag(getClass().getSimpleName()).e("Error fetching search results: %s", error.getMessage());
              App.instance().Error("AmazonSearchFragment", error.getMessage());
              getActivity().finish();
            }));
  }

  private void bindSearchResults(String query, ResponseList results){
    // The query is recorded before the rows are cleared, so later text is compared against the
    // query whose results are on screen.
    LastSearchQuery = query;
    searchResults.clear();

    if (results.getResults() != null) {
      for (ResponseMovie movie: results.getResults()) {
        Card card = Card.newInstance(movie);
        // Non-movies get the TV ribbon. Movies flagged by isLine get the cineline ribbon, and
        // other movies get none. Because isMovie is checked first, a non-movie never gets the
        // cineline ribbon.
        if (!movie.isMovie()){
          card.setRibbon(App.instance().getDrawable(R.drawable.ribbon_tv));
        } else if (movie.isLine()) {
          card.setRibbon(App.instance().getDrawable(R.drawable.ribbon_cineline));
        }
        searchResults.addCard(card);
      }
    }
    // When no cards are bound, a toast appears and focus returns to the field so the user can type
    // again.
    if(searchResults.size() == 0){
      App.Toast("Es wurde kein Ergebnis gefunden", Toast.LENGTH_LONG, Gravity.BOTTOM);
      mSearchBar.requestFocus();
    }
    setLoading(false);
  }
}
