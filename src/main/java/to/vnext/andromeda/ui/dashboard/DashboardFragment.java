/*
 * Runs a TV dashboard: a leanback list of movie rows under a header that shows the selected
 * movie's title, details, description and backdrop. setupUI builds the header and the
 * MovieListRows child and makes this fragment its selection and data-loaded listener. Named lists
 * load once in onViewCreated and reload on every resume. Selections go through onItemSelected,
 * which rebinds the header before forwarding them. A long select press or a menu key stores the
 * selected list name and card, then opens a context menu whose choice sends a watched or watchlist
 * request, sets session change flags and reloads the rows.
 */
package to.vnext.andromeda.ui.dashboard;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.main.MainFragment;
import to.vnext.andromeda.ui.movie.MovieList;
import to.vnext.andromeda.ui.movie.MovieListInterface;
import to.vnext.andromeda.ui.movie.MovieListRows;
import to.vnext.andromeda.util.FadingImageView;

public class DashboardFragment extends MainFragment implements OnItemViewSelectedListener, MovieListInterface {

    /**
     * Set by the app component in setupUI through the generated members injector; only the
     * context-menu actions use it.
     */
    @Inject
    public VnextAPI vnextAPI;

    private DashboardHeader dashboardHeader;
    private MovieListRows movieListRows;
    /**
     * Stays true for the life of this instance, so the autofocus and parent notification in
     * onDataLoaded happen after the first load only, not after the reloads on resume.
     */
    private Boolean initialized = false;
    /**
     * Root view returned by the superclass; the loading indicator is looked up in it, and the
     * context menu is registered on it and opened for it.
     */
    private View view;
    /**
     * Null when the system uses the no-argument constructor; onViewCreated then takes the name
     * from the "listsName" argument instead.
     */
    private final String listsName;
    /**
     * Written by onKeyDown just before it opens the menu, together with contextMenuList;
     * onCreateContextMenu and onContextItemSelected read both, so they rely on that order.
     */
    private Object contextMenuObject;
    /**
     * Lower-cased name of the list the card came from; the menu contents and the session flag that
     * is set are chosen by substring matches on it.
     */
    private String contextMenuList;

    /** For the system, which recreates the fragment with its arguments. */
    public DashboardFragment() {
        // Passes a null name, so a recreated fragment gets its list names only from the arguments
        // bundle.
        this(null);
    }

    public DashboardFragment(String listsName) {
        this.listsName = listsName;
    }

    /**
     * Puts the name both in the field and in the arguments, so it survives recreation through the
     * no-argument constructor.
     */
    public static DashboardFragment newInstance(String listsName) {
        Bundle args = new Bundle();
        args.putString("listsName", listsName);

        DashboardFragment fragment = new DashboardFragment(listsName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setViewLayout(R.layout.fragment_main_dashboard);
        view = super.onCreateView(inflater, container, savedInstanceState);
        // setupUI runs for every new view; on restore bindFragment replaces the restored list.
        setupUI();
        return view;
    }

    @Override
    public void setupUI() {
        // Injection has to happen here because the context-menu actions call vnextAPI.
        App.instance().appComponent().inject(this);
        dashboardHeader = new DashboardHeader();

        // A new MovieListRows is created for every view; its listeners are set before it is bound,
        // so its first data load and selections reach this fragment.
        movieListRows = new MovieListRows();
        movieListRows.setOnDataLoadedListener(this);
        movieListRows.setOnItemViewSelectedListener(this);

        bindFragment(R.id.list_fragment, movieListRows);
        setListLoadingIndicator(view.findViewById(R.id.list_loading));
        // The context menu is registered on the root view because onKeyDown opens the menu for
        // that view rather than for a card.
        registerForContextMenu(view);

        // The superclass setup runs only after the child list and the loading indicator are in
        // place.
        super.setupUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lists load only the first time the view is created and only when a name was given (in
        // the arguments after a restore), before the superclass handles the view.
        String listsName = getArguments() == null ? this.listsName : getArguments().getString("listsName", this.listsName);
        if (listsName != null && !viewCreated) {
            load(listsName);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, the first one included, before the superclass resume.
        movieListRows.reload();
        super.onResume();
    }

    /***
     * @param listsName names of the lists to load
     */
    public void load(String listsName) {
        // The name is passed to MovieListRows.getLists unchanged; that class decides how it is
        // split into lists.
        movieListRows.getLists(listsName);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // show description in dashboard view
        if (row instanceof ListRow) {
            if (item instanceof Card) {
                Card card = ((Card) item);
                // Cards without a ResponseMovie leave the header on the previous movie but are
                // still forwarded below.
                if (card.getObject() instanceof ResponseMovie) {
                    ResponseMovie movie = (ResponseMovie) card.getObject();
                    dashboardHeader.bind(movie);
                }
            }
            movieListRows.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        }
    }
    @Override
    public void onDataLoaded() {
        if (!initialized) {
            initialized = true;
            // Focus is set before the parent is told the child has loaded.
            autoFocus();
            if (getOnFragmentLoadedListener() != null) getOnFragmentLoadedListener().onChildFragmentLoaded();
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        // The entries from R.menu.movie_card come first; the entries added below follow them.
        getActivity().getMenuInflater().inflate(R.menu.movie_card, contextMenu);
        // item ids: 1 = mark watched, 2 = remove / not interested, 3 = add to watchlist, 4 = remove from watchlist
        if (contextMenuObject != null && contextMenuObject instanceof Card && ((Card) contextMenuObject).getObject() instanceof ResponseMovie) {
            ResponseMovie movie = (ResponseMovie) ((Card) contextMenuObject).getObject();
            // "continue" is checked before "recommended", so a name containing both gets only id
            // 2. A name matching neither gets only the watchlist entry.
            if (contextMenuList.contains("continue"))  {
                contextMenu.add(0, 2, 0, "Aus der Liste entfernen");
            } else if (contextMenuList.contains("recommended")) {
                contextMenu.add(0, 1, 0, "Als gesehen markieren");
                contextMenu.add(0, 2, 0, movie.isMovie() ? "Dieser Film interessiert mich nicht" : "Diese Serie interessiert mich nicht");
            }
            // Only one of ids 3 and 4 is offered, depending on the movie's current watchlist
            // state.
            if (movie.inWatchlist()) {
                contextMenu.add(0, 4, 0, "Aus Merkzettel entfernen");
            } else {
                contextMenu.add(0, 3, 0, "Zu Merkzettel hinzufügen");
            }
        }
        // Id -1 matches no case in onContextItemSelected, so choosing it reaches the superclass
        // handler.
        contextMenu.add(0, -1, 0 , "Abbrechen");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Any captured object that is not a Card makes the method return false without acting.
        if (contextMenuObject != null && contextMenuObject instanceof Card) {
            Card card = (Card) contextMenuObject;
            switch (item.getItemId()) {
                case 1:
                case 2:
                    showLoadingAnimation(true);
                    // Ids 1 and 2 share one endpoint, and the boolean is true only for id 2. The
                    // request runs on the io scheduler and its callbacks run on the main thread,
                    // where views are touched, and it is registered with App.addRequest.
                    App.instance().addRequest(vnextAPI.completeWatched(card.getId(), item.getItemId() == 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    response -> {
                                        // One session flag is set, picked by the first matching
                                        // substring of the list name; a name that matches none
                                        // sets no flag.
                                        if (contextMenuList.contains("continue")) {
                                            App.instance().session().setBoolean("ContinueHasChanged", true);
                                        } else if (contextMenuList.contains("watchlist")) {
                                            App.instance().session().setBoolean("WatchlistHasChanged", true);
                                        } else if (contextMenuList.contains("recommended")) {
                                            App.instance().session().setBoolean("RecommendedHasChanged", true);
                                        }
                                        // The rows reload before the loading indicator is hidden;
                                        // the server message is shown only when present.
                                        movieListRows.reload();
                                        showLoadingAnimation(false);
                                        if (response.getMessage() != null) App.Toast(response.getMessage());
                                  },
                                    error -> {
                                        // On failure the indicator is hidden and a toast is shown,
                                        // but the rows are not reloaded and no flag is set.
                                        Timber.e(error, "Error set/watched/complete: %s", error.getMessage());
                                        App.Toast("Bei der Serveranfrage ist ein Fehler aufgetreten");
                                        showLoadingAnimation(false);
                                    }
                    ));
                    return true;

                case 3:
                case 4:
                    showLoadingAnimation(true);
                    // Id 3 sends "add" and id 4 sends "remove".
                    App.instance().addRequest(vnextAPI.setWatchlist(card.getId(), item.getItemId() == 3 ? "add" : "remove")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    response -> {
                                        showLoadingAnimation(false);
                                        // The watchlist flag is set whichever list the card came
                                        // from.
                                        App.instance().session().setBoolean("WatchlistHasChanged", true);
                                        // The card's local watchlist state is updated before the
                                        // reload, so the next menu for it offers the opposite
                                        // entry.
                                        movieListRows.setMovieInWatchlist(card.getId(), item.getItemId() == 3);
                                        movieListRows.reload();
                                        if (response.getMessage() != null) App.Toast(response.getMessage());
                                    },
                                    error -> {
                                        Timber.e(error, "Error set/watched/complete: %s", error.getMessage());
                                        App.Toast("Bei der Serveranfrage ist ein Fehler aufgetreten");
                                        showLoadingAnimation(false);
                                    }
                            ));
                    return true;
            }
            // Ids not handled above, such as -1 or entries from the inflated menu resource, go to
            // the superclass.
            return super.onContextItemSelected(item);
        }

        return false;
    }

    /**
     * Returns true only when it opens the context menu. Select, enter and numpad enter count only
     * as long presses, while the three menu keys always count; other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (event.isLongPress()) {
                    handle = true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_TV_CONTENTS_MENU:
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                handle = true;
                break;
        }
        if (handle) {
            // The name and the card are stored before the menu opens because onCreateContextMenu
            // reads them. Example: a selected row with list name "Recommended" at current position
            // 2 gives contextMenuList "recommended" and the adapter item at index 2.
            MovieList row = movieListRows.getSelectedRow();

            ArrayObjectAdapter adapter = movieListRows.getSelectedRow().getAdapter();
            contextMenuList = movieListRows.getSelectedRow().getListName().toLowerCase();
            contextMenuObject = adapter.get(row.getCurrentPositon());
            getActivity().openContextMenu(view);
            return true;
        }
        return false;
    }
    /**
     * Picks the first selection after the first load. If the first row's title contains
     * "weiterschauen" or its list name contains "continue", position 1 is selected, otherwise
     * position 0. An empty adapter selects nothing, and any exception is printed and ignored.
     */
    private void autoFocus() {
        try {
            if (movieListRows.getAdapter().size() > 0) {
                ListRow row = (ListRow) movieListRows.getAdapter().get(0);
                Boolean lookAtContinueRow = false;
                if (row != null) {
                    // The row id is narrowed to int to look up the MovieList that built this row.
                    MovieList movieList = movieListRows.getMovieRowById((int) row.getId());
                    if (movieList != null) {
                        if (movieList.getTitle().toLowerCase().contains("weiterschauen") || movieList.getListName().toLowerCase().contains("continue")) {
                            lookAtContinueRow = true;
                        }
                    }
                }
                if (lookAtContinueRow) { // set focus to first movie card in continue row
                    movieListRows.setSelectedPosition(1, false);
                } else { // set focus to first available list
                    movieListRows.setSelectedPosition(0, false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads the fragment's view and resources. bind fills the views in a fixed
     * order each time a movie is selected.
     */
    protected class DashboardHeader {
        private TextView txtTitle;
        private TextView txtDescription;

        private LinearLayout detailsWrapper;
        private List<String> details = new ArrayList<>();

        private FrameLayout bannerWrapper;
        private FadingImageView imgBanner;

        /**
         * Looks up all header views once; the banner fades over an edge length of 100 on its
         * bottom and left sides only, and any failure in that setup is ignored.
         */
        public DashboardHeader() {
            txtTitle = getView().findViewById(R.id.title);
            txtDescription = getView().findViewById(R.id.description);
            imgBanner = getView().findViewById(R.id.img_banner);
            bannerWrapper = getView().findViewById(R.id.banner_wrapper);
            detailsWrapper = getView().findViewById(R.id.details_wrapper);
            try {
                imgBanner.setEdgeLength(100);
                imgBanner.setFadeTop(false);
                imgBanner.setFadeRight(false);
                imgBanner.setFadeBottom(true);
                imgBanner.setFadeLeft(true);
            } catch (Exception e) {
            }
        }
        private void setTitle(String title) {
            txtTitle.setText(title);
        }
        private void clearDetails() {
            detailsWrapper.removeAllViews();
            // A new list is used so that buildDetails starts from empty and details from the
            // previous movie do not pile up.
            details = new ArrayList<>();
        }
        /**
         * Collects the detail strings in display order. Example: rating 7.25, release
         * "2019-05-01", runtime 120, age 12, quality 3, preferUHD on, all versions off gives "TMDb
         * 7.3 ★", "2019", "120 Min", "FSK 12", "UHD". The rating's decimal separator follows the
         * default locale.
         */
        private void buildDetails(ResponseMovie movie) {
            // A rating of exactly 0 is left out.
            if (movie.getRating() != 0) {
                details.add(String.format("TMDb %.1f ★", movie.getRating()));
            }
            if (movie.getReleaseDate() != null) {
                // Only the first four characters of the release date are shown, as the year.
                details.add(String.format(Locale.getDefault(), "%s", movie.getReleaseDate().substring(0, 4)));
            }
            if (movie.getRuntime() != null) {
                details.add(String.format("%s Min", movie.getRuntime()));
            }
            // quality flags: 1 = HD, 2 = UHD, 4 = 3D, 8 = Cineline
            if (App.displayAllVersions()) {
                List<String> flags = new ArrayList<>();
                if ((movie.getQuality() & 1) != 0) {
                    flags.add("HD");
                }
                if ((movie.getQuality() & 2) != 0) {
                    flags.add("UHD");
                }
                if ((movie.getQuality() & 4) != 0) {
                    flags.add("3D");
                }
                if ((movie.getQuality() & 8) != 0) {
                    flags.add("Cineline");
                }
                // In all-versions mode every set flag is joined into a single entry, for example
                // quality 5 gives "HD, 3D"; the age rating is not shown in this mode.
                details.add(String.join(", ", flags));
            } else {
                if (movie.getAge() != null) {
                    details.add(String.format("FSK %s", movie.getAge()));
                }
                // Only one quality label is shown. With preferUHD, UHD outranks HD; otherwise the
                // order is HD, UHD, Cineline, 3D, so quality 3 without preferUHD gives "HD".
                if (App.preferUHD() && (movie.getQuality() & 2) != 0) {
                    details.add("UHD");
                } else if ((movie.getQuality() & 1) != 0) {
                    details.add("HD");
                } else if ((movie.getQuality() & 2) != 0) {
                    details.add("UHD");
                } else if ((movie.getQuality() & 8) != 0) {
                    details.add("Cineline");
                } else if ((movie.getQuality() & 4) != 0) {
                    details.add("3D");
                }
            }
        }
        private void renderDetails() {
            TextView txtDetailItem;
            TextView txtDetailSeparator;
            LinearLayout.LayoutParams params;

            // A separator goes before every item except the first, so n items give n-1 separators;
            // each view gets a right margin of half_padding.
            for (int i=0; i<details.size(); i++) {
                if (i != 0) {
                    txtDetailSeparator = new TextView(App.instance());
                    txtDetailSeparator.setText(" ○ ");
                    txtDetailSeparator.setTextColor(getResources().getColor(R.color.text_color));
                    params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    params.setMargins(0, 0, (int) App.instance().getResources().getDimension(R.dimen.half_padding), 0);
                    txtDetailSeparator.setLayoutParams(params);
                    detailsWrapper.addView(txtDetailSeparator);
                }
                txtDetailItem = new TextView(App.instance());
                txtDetailItem.setText(details.get(i));
                params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                params.setMargins(0, 0, (int) App.instance().getResources().getDimension(R.dimen.half_padding), 0);
                txtDetailItem.setLayoutParams(params);
                txtDetailItem.setTextColor(getResources().getColor(R.color.text_dark_color));
                detailsWrapper.addView(txtDetailItem);
            }
        }
        private void setDescription(String description) {
            txtDescription.setText(description);
            // A one-line title allows six lines of description, a longer title four, so the header
            // keeps its height roughly constant.
            if (txtTitle.getLineCount() == 1) {
                txtDescription.setMaxLines(6);
            } else {
                txtDescription.setMaxLines(4);
            }
        }
        /**
         * Uses the backdrop if there is one, otherwise the original-size poster with the default
         * poster as thumbnail. With neither, the banner is hidden. Glide shows the smaller image
         * first as a thumbnail and caches both on disk. Any exception is ignored, which leaves the
         * previous banner in place.
         */
        private void setBackdrop(ResponseMovie movie) {
            try {
                String backdrop = movie.getBackdrop();
                String backdropSmall = movie.getBackdrop("w1280"); // preload small image
                if (backdrop == null) { // no backdrop image
                    backdrop = movie.getPoster("original");
                    backdropSmall = movie.getPoster();
                }
                if (backdrop != null) {
                    bannerWrapper.setVisibility(View.VISIBLE);

                    Glide.with(DashboardFragment.this.getActivity())
                            .load(backdrop)
                            .centerCrop()
                            .dontAnimate()
                            .thumbnail(
                                    Glide.with(DashboardFragment.this.getActivity())
                                            .load(backdropSmall)
                                            .centerCrop()
                            )
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imgBanner);
                } else {
                    bannerWrapper.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
        public void bind(ResponseMovie movie) {
            setTitle(movie.getTitle());
            // The details are cleared before they are rebuilt and rendered, so only the new
            // movie's entries are shown.
            clearDetails();
            buildDetails(movie);
            renderDetails();
            // The description comes after the title because its line limit depends on the title's
            // line count.
            setDescription(movie.getOverview());
            setBackdrop(movie);
        }

    }
}
