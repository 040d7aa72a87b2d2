/*
 * Shows the detail screen for one movie or series in a leanback details fragment: an overview row
 * with poster, description and action buttons, followed by optional cast and recommendation rows.
 * onCreate takes either a full ResponseMovie or only an id, and bindMovie binds whatever it has; a
 * movie that is not yet detailed is fetched through the API and bound again, which fills the rows
 * and starts the entrance transition. Button clicks go through startButtonAction into the episode
 * list, the trailer player, the watchlist toggle or getPlayback. getPlayback either asks for a
 * version through DialogActivity (the answer returns to getPlayback with a quality) or requests a
 * playback URL and launches PlaybackActivity. playbackResult saves progress, rebuilds the buttons
 * and can offer the next episode, which calls getPlayback again; the fields movie,
 * detailsOverviewRow and mAdapter are shared by all of these steps.
 */
package to.vnext.andromeda.ui.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Episode;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.data.models.PaletteColors;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.data.models.ResponsePlayback;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.base.PaletteUtils;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.episode.EpisodesActivity;
import to.vnext.andromeda.ui.error.ErrorDialog;
import to.vnext.andromeda.ui.player.PlaybackActivity;
import to.vnext.andromeda.ui.player.YTPlayerActivity;
import to.vnext.andromeda.util.CustomRowPresenter;
import to.vnext.andromeda.util.DataHolder;

/**
 * Implements PaletteAsyncListener so that the palette computed from the loaded poster bitmap is
 * delivered back to onGenerated.
 */
public class DetailFragment extends DetailsSupportFragment implements Palette.PaletteAsyncListener {

    /**
     * Name of the shared element transition that the poster enters with; setUpAdapter passes it to
     * the overview helper.
     */
    public static String TRANSITION_NAME = "poster_transition";

    /**
     * Top row of the screen, always inserted at index 0 of mAdapter; its item is replaced on every
     * bind and on every palette update.
     */
    DetailsOverviewRow detailsOverviewRow;
    /**
     * Current movie. It starts as the argument or an id-only placeholder and is replaced by every
     * response that bindMovie accepts.
     */
    ResponseMovie movie;
    /**
     * Created once in setUpAdapter and then removed from and re-added to mAdapter, depending on
     * whether mCastAdapter has cards.
     */
    ListRow CastRow;
    /**
     * Created once in setUpAdapter and appended to mAdapter only while mRecommendationsAdapter has
     * cards.
     */
    ListRow RecommendedRow;

    /**
     * Reused across binds: fetchCastMembers clears it before refilling it with person cards.
     */
    ArrayObjectAdapter mCastAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
    /**
     * Reused across binds: fetchRecommendations clears it before refilling it with movie cards.
     */
    ArrayObjectAdapter mRecommendationsAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
    /**
     * Action buttons of the overview row, attached in setUpDetailsOverviewRow and replaced as a
     * whole in fetchButtons.
     */
    ArrayObjectAdapter mActionButtons = new ArrayObjectAdapter();
    /**
     * Rows in screen order: the overview row at 0, the cast row at 1 when present, and
     * recommendations last.
     */
    ArrayObjectAdapter mAdapter;
    ListRowPresenter listRowPresenter;
    CustomDetailPresenter customDetailPresenter;

    /**
     * Set to true just before the next-episode dialog is shown; onResume consumes it to decide
     * whether an open dialog may stay.
     */
    private Boolean DisplayPlayNextDialog = false;
    private AlertDialog PlayNextDialog;
    /**
     * Kept in a field so that the positive button clicked by the countdown in playNextDialog runs
     * the same handler as a manual click.
     */
    private DialogInterface.OnClickListener PlayNextDialogActions;

    /**
     * Result codes of the playback activity, compared in playbackResult; an error code suppresses
     * the next-episode offer.
     */
    private static final int PLAYBACK_ERROR = -1;
    private static final int PLAYBACK_INCOMPLETE = 0;
    private static final int PLAYBACK_COMPLETE = 1;

    /**
     * Filled by the injection in onCreate; every API call in this fragment depends on it.
     */
    @Inject
    VnextAPI vnextAPI;

    /**
     * Glide target that only puts the poster into the overview row; the palette work happens in
     * the request listener set up in loadImage.
     */
    private SimpleTarget<GlideDrawable> mGlideDrawableSimpleTarget = new SimpleTarget<GlideDrawable>() {
        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            detailsOverviewRow.setImageDrawable(resource);
        }
    };

    /**
     * Passes a full movie, so onCreate can bind it at once and fetches only when it is not yet
     * detailed.
     */
    public static DetailFragment newInstance(ResponseMovie movie) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ResponseMovie", movie);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes only an id; onCreate wraps it in an id-only ResponseMovie, and bindMovie then fetches
     * the full version.
     */
    public static DetailFragment newInstance(Integer MovieId) {
        Bundle bundle = new Bundle();
        bundle.putInt("MovieId", MovieId);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before setUpDetailsOverviewRow, because bindMovie can call
        // fetchMovie, which uses vnextAPI.
        App.instance().appComponent().inject(this);

        // Missing arguments throw here, and the catch shows an error dialog that also finishes the
        // activity.
        try {
            if (getArguments().containsKey("ResponseMovie")) {
                movie = getArguments().getParcelable("ResponseMovie");
            } else if (getArguments().containsKey("MovieId")) {
                movie = new ResponseMovie(String.valueOf(getArguments().getInt("MovieId")));
            } else {
                // With neither key present, the activity is finished, but onCreate continues with
                // movie still null, and the steps below catch their own exceptions.
                App.instance().Error("DetailFragment_Init", "Es wurde kein Film an diese Ansicht übermittelt.\nBitte drücke zurück und versuche es erneut.");
                getActivity().finish();
            }
        } catch (Exception e) {
            errorDialog("Die Detailansicht konnte nicht erstellt werden. " + e.getMessage());
        }

        // The three launchers are assigned here before any click or result can use them; each
        // routes its result to the matching callback method.
        episodeSelectionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::episodeSelectionResult);

        playbackResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::playbackResult);

        versionSelectionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::versionSelectionResult);

        // Order matters: setUpAdapter creates mAdapter, and setUpDetailsOverviewRow inserts the
        // overview row into it and binds the movie.
        setUpAdapter();
        setUpDetailsOverviewRow();

        // The session flag InstantPlayback starts playback automatically, as if the play button
        // (action 4) had been pressed.
        if(App.instance().session().getBoolean("InstantPlayback", false)) {
            instantPlayback();
        }
    }

    @Override
    public void onResume() {
        Timber.tag("DetailFragment").d("onResume");
        super.onResume();

        try {
            // An open dialog is dismissed only while the flag is false. A resume that finds the
            // flag true keeps the dialog and resets the flag, so any later resume dismisses a
            // dialog that is still open.
            if (!DisplayPlayNextDialog && PlayNextDialog != null && PlayNextDialog.isShowing()) {
                PlayNextDialog.dismiss();
            } else {
                if(PlayNextDialog != null)
                    Timber.tag(this.getClass().getSimpleName()).d("PlayNextDialog.isShowing(): %s", PlayNextDialog.isShowing() ? "true" : "false");
                DisplayPlayNextDialog = false;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * While InstantPlayback is set, the indicator is forced on so the screen keeps loading until
     * playback starts. Errors such as a missing activity or a host that is not a BaseTVActivity
     * are swallowed.
     */
    public void setLoading(Boolean loading) {
        try {
            if (App.instance().session().getBoolean("InstantPlayback", false)) {
                loading = true;
            }

            ((BaseTVActivity) getActivity()).setLoading(loading);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the loading indicator before the transition that was paused by
     * prepareEntranceTransition runs; bindMovie calls this once a detailed movie is bound.
     */
    @Override
    public void startEntranceTransition() {
        setLoading(false);
        super.startEntranceTransition();
    }

    /**
     * Builds the presenters, the row adapter and the selection, click and action listeners; it
     * runs once from onCreate.
     */
    private void setUpAdapter() {
        try {

            customDetailPresenter =
                    new CustomDetailPresenter(new DetailDescriptionPresenter(), new DetailsOverviewLogoPresenter());
            listRowPresenter = new CustomRowPresenter();

            // Lets the overview row take part in the shared element transition named
            // TRANSITION_NAME from the previous screen.
            FullWidthDetailsOverviewSharedElementHelper mHelper = new FullWidthDetailsOverviewSharedElementHelper();
            mHelper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
            customDetailPresenter.setListener(mHelper);
            customDetailPresenter.setParticipatingEntranceTransition(false);

            // Holds the entrance transition back until bindMovie calls startEntranceTransition
            // with a detailed movie.
            prepareEntranceTransition();
            setLoading(false);

            // Chooses the presenter by row class: the overview row gets the custom detail
            // presenter, and cast and recommendation rows get the list row presenter.
            ClassPresenterSelector mPresenterSelector = new ClassPresenterSelector();
            mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, customDetailPresenter);
            mPresenterSelector.addClassPresenter(ListRow.class, listRowPresenter);

            // The headers read "actors" and "also recommended".
            CastRow = new ListRow(new HeaderItem("Schauspieler"), mCastAdapter);
            RecommendedRow = new ListRow(new HeaderItem("Ebenfalls Empfohlen"), mRecommendationsAdapter);

            mAdapter = new ArrayObjectAdapter(mPresenterSelector);
            setAdapter(mAdapter);

            setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                // Remembers the last focused movie card so that only one card runs its title
                // marquee at a time.
                MovieCardView lastSelected = null;

                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof Card && ((Card) item).getType() == Card.Type.MOVIE) {
                        MovieCardView view = (MovieCardView) itemViewHolder.view;

                        // Restart the marquee.
                        if (lastSelected != null) {
                            lastSelected.stopMarquee();
                        }

                        lastSelected = view;

                        view.startMarquee();
                    }

                    // Focus on any row after the overview row (cast or recommendations) colours
                    // the background; the overview row, or a row not found (index -1), clears it.
                    if (mAdapter.indexOf(row) > 0) {
                        int colour = getResources().getColor(R.color.detail_view_related_background);
                        requireView().setBackgroundColor(colour);
                    } else {
                        requireView().setBackground(null);
                    }
                }
            });

            // Clicks on card views go to the shared card click handler; any other view class is
            // only logged.
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (itemViewHolder.view instanceof ImageCardView || itemViewHolder.view instanceof MovieCardView) {
                        CardPresenterSelector.OnClickListener(getActivity(), itemViewHolder, item, rowViewHolder, row);
                    } else {
                        Timber.tag(this.getClass().getSimpleName()).e("Class of the clicked ViewHolder: %s", itemViewHolder.view.getClass().toString());
                    }
                }
            });

            // The action id chosen in fetchButtons is narrowed to int and dispatched to
            // startButtonAction.
            customDetailPresenter.setOnActionClickedListener((action) -> {
                int id = (int) action.getId();
                Timber.tag(this.getClass().getSimpleName()).d("ID %s", id);
                startButtonAction(id);
            });

        } catch (Exception e) {
            errorDialog("Die Detailansicht konnte nicht erstellt werden (2). " + e.getMessage());
        }
    }

    /**
     * Ids match the actions built in fetchButtons; id 4 is also used by instantPlayback. Unknown
     * ids do nothing.
     */
    private void startButtonAction(Integer id) {
        switch (id) {
            case 1:
                // Wiedergabe in HD
                Timber.tag(this.getClass().getSimpleName()).d("Wiedergabe in HD");
                // The third argument of getPlayback is the quality sent to the API: 1 for HD, 2
                // for UHD and 4 for 3D, so action 3 requests quality 4.
                getPlayback("movie", movie.getId(), 1);
                break;
            case 2:
                // Wiedergabe in UHD
                Timber.tag(this.getClass().getSimpleName()).d("Wiedergabe in UHD");
                getPlayback("movie", movie.getId(), 2);
                break;
            case 3:
                // Wiedergabe in 3D
                Timber.tag(this.getClass().getSimpleName()).d("Wiedergabe in 3D");
                getPlayback("movie", movie.getId(), 4);
                break;
            case 4:
                // Wiedergabe starten
                if (movie.isMovie()) {
                    // Film
                    setLoading(true);
                    App.instance().WaitForRequests(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);

                            Intent intent = new Intent(getActivity(), EpisodesActivity.class);
                            DataHolder.getInstance().setMovieResponse(movie);
                            episodeSelectionResultLauncher.launch(intent);
                        }
                    });
                } else {
                    // Serie
                    if (App.displayAllVersions() && movie.getQuality() > 1) {
                        getPlayback("movie", movie.getId(), null);
                    } else {
                        Timber.tag(this.getClass().getSimpleName()).d("Serie wird abgespielt");
                        int Quality = App.preferUHD() && movie.hasUHD() ? 2 : 1;
                        getPlayback("movie", movie.getId(), Quality);
                    }
                }
                break;

            case 5:
                // Trailer abspielen
                setLoading(true);
                App.instance().WaitForRequests(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        // Without a YouTube id the runnable only hides the loading indicator.
                        if (movie.getYoutubeId() != null) {
                            Intent intent = new Intent(getActivity(), YTPlayerActivity.class);
                            intent.putExtra("videoId", movie.getYoutubeId());
                            getActivity().startActivity(intent);
                        }
                    }
                });
                break;

            case 6:
                // Folge merken
                Timber.tag(this.getClass().getSimpleName()).d("setWatchlist: %s", movie.getId());
                // The request is registered with the app so that WaitForRequests can wait for it.
                // On success it toasts the server message and refetches the movie, whose bind
                // rebuilds the buttons so the label flips between "MERKEN" and "NICHT MERKEN".
                App.instance().addRequest(
                        vnextAPI.setWatchlist(movie.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(watchlist -> {
                                    App.Toast(watchlist.getMessage());

                                    Timber.tag(this.getClass().getSimpleName()).d("FetchMovie after setWatchlist: %s", movie.getId());
                                    fetchMovie(movie.getId());
                                }, (error) -> {
                                    Timber.e(error, "Error Watchlist: %s", error.getMessage());
                                })
                );
                // The session flag is set right away, before the request completes and whether or
                // not it succeeds.
                App.instance().session().setBoolean("WatchlistHasChanged", true);
                break;

            case 7:
                // Staffel / Folgenübersicht
                setLoading(true);
                App.instance().WaitForRequests(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        Intent intent = new Intent(getActivity(), EpisodesActivity.class);
                        DataHolder.getInstance().setMovieResponse(movie);
                        episodeSelectionResultLauncher.launch(intent);
                    }
                });
                break;

            case 8:
                // Zufällige Folge
                setLoading(true);
                // With no random episode the movie id is played with quality null, which opens
                // version selection when all versions are displayed and otherwise sends quality 0.
                Episode episode = movie.getRandomEpisode();
                if (episode != null) {
                    getPlayback("episode", episode.getId().toString(), null);
                } else {
                    getPlayback("movie", movie.getId(), null);
                }
                break;

            default:
                break;

        }

    }

    /**
     * The row starts with an empty ResponseMovie as item, which bindMovie replaces. It needs
     * mAdapter, so it must run after setUpAdapter.
     */
    private void setUpDetailsOverviewRow() {
        try {
            detailsOverviewRow = new DetailsOverviewRow(new ResponseMovie());
            detailsOverviewRow.setActionsAdapter(mActionButtons);
            mAdapter.add(0, detailsOverviewRow);
            bindMovie(movie);

        } catch (Exception e) {
            e.printStackTrace();
            errorDialog("Die Detailansicht konnte nicht erstellt werden (3). " + e.getMessage());
        }
    }

    private void instantPlayback() {
        // Playback starts only after pending requests, such as the fetch of a detailed movie, have
        // finished.
        App.instance().WaitForRequests(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure while starting only hides the loading indicator that setLoading
                    // had been forcing on.
                    startButtonAction(4);
                } catch (Exception e) {
                    setLoading(false);
                }
            }
        });
        // The flag is cleared synchronously, before the runnable runs, so it triggers at most one
        // automatic start and stops forcing the loading indicator on.
        App.instance().session().setBoolean("InstantPlayback", false);
    }

    /**
     * The response goes to bindMovie on the main thread; an API error opens the error dialog,
     * which also finishes the activity.
     */
    private void fetchMovie(String id) {
        App.instance().addRequest(
                vnextAPI.getMovie(id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::bindMovie, (e) -> {
                            e.printStackTrace();
                            errorDialog("Die API hat einen Fehler zurückgeliefert: " + e.getMessage());
                        })
        );
    }

    /**
     * Rebuilds the cast row from movie.getActors(). The row is removed first so that repeated
     * binds never add it twice.
     */
    private void fetchCastMembers() {
        try {
            mAdapter.remove(CastRow);
            List<Person> Actors = movie.getActors();
            // A null actor list leaves the earlier cards in mCastAdapter, so a previous cast row
            // would come back.
            if (Actors != null) {
                mCastAdapter.clear();
                for (Person person : Actors) {
                    mCastAdapter.add(Card.newInstance(person));
                }
            }
            if (mCastAdapter.size() != 0) {
                // Inserted at index 1, directly below the overview row.
                mAdapter.add(1, CastRow);
            } else {
                mAdapter.remove(CastRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the recommendations row from movie.getSimilars() in the same way as the cast row,
     * but appends it at the end of mAdapter.
     */
    private void fetchRecommendations() {
        try {
            mAdapter.remove(RecommendedRow);
            List<ResponseMovie> Recommendations = movie.getSimilars();
            if (Recommendations != null) {
                mRecommendationsAdapter.clear();
                for (ResponseMovie rec : Recommendations) {
                    mRecommendationsAdapter.add(Card.newInstance(rec));
                }
            }
            if (mRecommendationsAdapter.size() != 0) {
                mAdapter.add(RecommendedRow);
            } else {
                mAdapter.remove(RecommendedRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the first movie from onCreate and with every fetched movie. Each bind replaces
     * the row item and this.movie, and only a detailed movie fills the rows and starts the
     * transition.
     */
    private void bindMovie(@NonNull ResponseMovie RemoteMovie) {

        // A failed response stops binding only when it carries a non-empty message; that message
        // is shown in the error dialog, which finishes the activity.
        if (!RemoteMovie.getSuccess() && !"".equals(RemoteMovie.getMessage())) {
            errorDialog(RemoteMovie.getMessage());
            return;
        }

        detailsOverviewRow.setItem(RemoteMovie);

        // Poster and backdrop are loaded only when the bound movie reports getLoaded() (an id-only
        // placeholder does not) and the row has no poster drawable yet, so a second bind does not
        // start them again.
        if (RemoteMovie.getLoaded() && detailsOverviewRow.getImageDrawable() == null) {
            loadImage(RemoteMovie.getPoster());
            loadBackdrop(RemoteMovie.getBackdrop("original"));
        }

        // Replace the local item with the full version
        this.movie = RemoteMovie;

        // The id-only placeholder has no trailer and no watchlist state; its buttons come with the
        // fetched movie.
        if (this.movie.getLoaded()) fetchButtons();

        // Trace: an id-only placeholder is not detailed, so it is fetched; the detailed response
        // comes back through bindMovie, loads poster and backdrop, builds the buttons and the two
        // rows, and starts the entrance transition.
        if (!this.movie.isDetailed()) {
            // The full version has not been loaded, fetch the movie
            fetchMovie(this.movie.getId());
        } else {
            // The full version has been loaded, fetch cast members and recommendations
            fetchCastMembers();
            fetchRecommendations();

            if (App.debug())
                Timber.tag(this.getClass().getSimpleName()).v("Fetched: " + RemoteMovie.getId() + " Watchlist: " + (RemoteMovie.inWatchlist() ? "Ja" : "Nein"));

            startEntranceTransition();
        }
    }

    /**
     * Builds the overview row buttons from the current movie: quality buttons for a title without
     * seasons or episodes, and play, shuffle and episode list buttons otherwise. Trailer and
     * watchlist buttons are added for both.
     */
    private void fetchButtons() {

        if (App.debug())
            Timber.tag(this.getClass().getSimpleName()).v("FetchButtons for Quality %s", movie.getQuality());

        List<Action> ActionList = new ArrayList<Action>();

        if (!movie.hasSeasons() && !movie.hasEpisodes()) {
            // Movie Play Options
            if (App.displayAllVersions()) {
                // Für jede verfügbare Version einen eigenen Button anzeigen
                if (movie.hasUHD()) {
                    ActionList.add(new Action(2, "UHD", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
                }

                if (movie.hasHD()) {
                    ActionList.add(new Action(1, "HD", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
                }

                if (movie.has3D()) {
                    ActionList.add(new Action(3, "3D", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
                }
            } else if(App.preferUHD() && movie.hasUHD()) {
                ActionList.add(new Action(2, "Film starten", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
            } else if(!App.preferUHD() && movie.hasHD()) {
                ActionList.add(new Action(1, "Film starten", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
            } else if(movie.hasUHD()) {
                ActionList.add(new Action(2, "Film starten", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
            } else {
                ActionList.add(new Action(1, "Film starten", null, App.instance().getDrawable(R.drawable.lb_ic_play)));
            }
        } else {
            // Falls back to the label "Abspielen" when the movie provides no play button title.
            String playButtonTitle = movie.getPlayButtonTitle();
            if(playButtonTitle == null)
                playButtonTitle = "Abspielen";

            ActionList.add(new Action(4, playButtonTitle, null, App.instance().getDrawable(R.drawable.lb_ic_play)));

            // The shuffle button (action 8) appears only when isMovie() is false and the shuffle
            // preference is on.
            if(!movie.isMovie() && App.instance().session().getBoolean("prefs_others_shuffle_option", false)) {
                ActionList.add(new Action(8, "Zufällige Folge", null, App.instance().getDrawable(R.drawable.lb_ic_shuffle)));
            }

            ActionList.add(new Action(7, "Staffeln & Folgen", null, App.instance().getDrawable(R.drawable.ic_listview)));

        }

        if (movie.getYoutubeId() != null) {
            ActionList.add(new Action(5, "TRAILER", null, App.instance().getDrawable(R.drawable.ic_tv)));
        }

        // The watchlist label reflects the current inWatchlist state; after a toggle, the refetch
        // rebuilds it.
        ActionList.add(new Action(6, movie.inWatchlist() ? "NICHT MERKEN" : "MERKEN", null, App.instance().getDrawable(R.drawable.ic_remember)));

        // Old and new actions are matched by id, so the adapter can send change notifications for
        // buttons whose id stays instead of removing and inserting them.
        mActionButtons.setItems(ActionList, new DiffCallback<Action>() {
            @Override
            public boolean areItemsTheSame(@NonNull Action oldItem, @NonNull Action newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull Action oldItem, @NonNull Action newItem) {
                return oldItem.equals(newItem);
            }
        });

    }

    /**
     * mode is "movie" or "episode". A null quality with all versions displayed opens version
     * selection; otherwise null is sent to the API as 0.
     */
    private void getPlayback(String mode, String id, Integer quality) {
        Timber.tag(this.getClass().getSimpleName()).d("Get Payback for %s: %s", mode, id);
        setLoading(true);

        if (quality == null && App.displayAllVersions()) {

            // Versionsauswahl starten
            Timber.tag(this.getClass().getSimpleName()).d("Versionsauswahl wurde gestartet");
            Intent intent = new Intent(getActivity(), DialogActivity.class);
            GuidedStep VersionGuidedStep = new GuidedStep();
            VersionGuidedStep.setTitle("Versionsauswahl");
            VersionGuidedStep.setText("Welche Version soll wiedergegeben werden?");

            // Buttons carry the same quality values as startButtonAction (1 HD, 2 UHD, 4 3D);
            // DialogActivity returns the chosen button id as the result code.
            if (movie.hasHD()) {
                VersionGuidedStep.addButton(1, "HD");
            }

            if (movie.hasUHD()) {
                VersionGuidedStep.addButton(2, "UHD");
            }

            if (movie.has3D()) {
                VersionGuidedStep.addButton(4, "3D");
            }

            // The cancel button returns -1, which versionSelectionResult ignores.
            VersionGuidedStep.addButton(-1, "Abbrechen");

            // element and id come back in the result extras, so versionSelectionResult can repeat
            // this call with the chosen quality.
            intent.putExtra("element", mode);
            intent.putExtra("id", id);
            intent.putExtra("GuidedStep", VersionGuidedStep);

            versionSelectionResultLauncher.launch(intent);

        } else {

            // Wiedergabe prüfen
            App.instance().addRequest(
                    vnextAPI.getPlayback(mode, id, quality != null ? quality : 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(finalResponse -> {

                                // A URL means playback can start, but only after other pending
                                // requests finish.
                                if (finalResponse.getUrl() != null) {
                                    Timber.tag(this.getClass().getSimpleName()).d("getPayback response erhalten: warte aber noch auf andere Requests...");
                                    App.instance().WaitForRequests(new Runnable() {
                                        @Override
                                        public void run() {
                                            Timber.tag(this.getClass().getSimpleName()).d("getPayback response wird jetzt verabeitet");
                                            try {
                                                // On a quality mismatch the user confirms first.
                                                // "Ja" launches the player; "Nein" resets the saved
                                                // progress of this response to 0 percent.
                                                if (finalResponse != null && finalResponse.qualityMismatch()) {
                                                    DialogInterface.OnClickListener ButtonListener = (dialog, which) -> {
                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                            Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                                                            intent.putExtra("ResponsePlayback", finalResponse);
                                                            playbackResultLauncher.launch(intent);
                                                        } else {
                                                            try {
                                                                finalResponse.setPercentage(0);
                                                                finalResponse.save();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    };

                                                    new AlertDialog.Builder(getActivity())
                                                            .setMessage("Diese Folge liegt nur in " + finalResponse.getQuality() + " vor. Soll die Folge in dieser Qualität abgespielt werden?")
                                                            .setPositiveButton("Ja", ButtonListener)
                                                            .setNegativeButton("Nein", ButtonListener)
                                                            .setCancelable(true)
                                                            .create().show();
                                                } else {
                                                    Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                                                    intent.putExtra("ResponsePlayback", finalResponse);
                                                    playbackResultLauncher.launch(intent);
                                                }
                                            setLoading(false);
                                            } catch (Exception e) {
                                                setLoading(false);
                                                Timber.tag(this.getClass().getSimpleName()).e("getPayback hat einen Fehler zurückgeliefert: ");
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    // Without a URL an error dialog is shown; when the response
                                    // has a message, the error code line shows a hint to buy more
                                    // credits in the settings.
                                    Timber.tag(this.getClass().getSimpleName()).e("getPayback hat einen Fehler zurückgeliefert");
                                    new ErrorDialog()
                                            .setHeadline("Die Wiedergabe konnte nicht gestartet werden")
                                            .setDetails(finalResponse.getMessage() != null ? finalResponse.getMessage() : "Die Wiedergabe-URL konnte nicht generiert werden (Error 28)")
                                            .setErrorCode(finalResponse.getMessage() != null ? "In den Einstellungen kannst du weitere Credits kaufen" : null)
                                            .setButton("back")
                                            .setContext(getContext())
                                            .show();
                                    setLoading(false);
                                }

                            }, (e) -> {
                                // A failed request is only logged and hides the loading indicator;
                                // no dialog is shown.
                                Timber.tag("DetailFragment").e("Error fetching PlaybackResponse: %s", e.getMessage());
                                setLoading(false);
                            }));
        }
    }

    private ActivityResultLauncher<Intent> playbackResultLauncher;

    /**
     * The result code is the chosen quality. For example, picking UHD returns 2, and
     * getPlayback(element, id, 2) then takes the API branch because the quality is no longer null.
     */
    private void versionSelectionResult(ActivityResult result) {
        setLoading(false);

        Timber.tag(this.getClass().getSimpleName()).d("versionSelectionResult: %s", result.getResultCode());

        // -1: Abbrechen
        if (result.getResultCode() != -1) {
            Timber.tag(this.getClass().getSimpleName()).d("Serie wird abgespielt (quality: " + result.getResultCode() + ")");

            if (result.getData() != null) {
                Bundle extras = result.getData().getExtras();
                getPlayback(extras.getString("element"), extras.getString("id"), result.getResultCode());
            }
        }

    }

    private ActivityResultLauncher<Intent> versionSelectionResultLauncher;

    /**
     * Result code 1 carries the chosen Episode. It is played with quality null, so version
     * selection runs again when all versions are displayed.
     */
    private void episodeSelectionResult(ActivityResult result) {
        final Intent data = result.getData();
        // 1: Folge wurde ausgewählt
        if (result.getResultCode() == 1 && data != null) {
            getPlayback("episode", ((Episode) data.getExtras().getParcelable("Episode")).getId().toString(), null);
        }
        setLoading(false);
    }

    private ActivityResultLauncher<Intent> episodeSelectionResultLauncher;

    /**
     * Saves the returned playback state, updates the watched flags and buttons, and may offer the
     * next episode.
     */
    private void playbackResult(ActivityResult result) {
        Timber.tag("DetailFragment").d("playbackResult");
        setLoading(false);

        if (result == null) {
            App.Toast("Fehler in der Rückgabe des Wiedergabestatus (1)", Toast.LENGTH_LONG, Gravity.TOP);
            return;
        }

        final Intent data = result.getData();
        ResponsePlayback endResponse = data.getExtras().getParcelable("ResponsePlayback");
        if (endResponse != null) {
            endResponse.save();

            // Only a complete run marks this season and episode number as watched.
            if (result.getResultCode() == PLAYBACK_COMPLETE) {
                movie.setWatched(endResponse.getSeason().getNumber(), endResponse.getNumber());
            }

            // A non-negative status with no next episode means the whole playlist was played, so
            // the movie counts as watched.
            if (endResponse.getStatus() >= 0 && endResponse.getNextEpisode() == 0) {
                // Die gesamte Playlist wurde abgespielt
                movie.setWatched(true);
            } else {
                movie.setWatched(false);
            }

            // Rebuilds the buttons so they reflect the updated movie state.
            fetchButtons();

            // Next-episode offer. 100 percent with autoplay counts down 1 s; a complete result
            // counts down 5 s with autoplay and not at all without it; any other non-error result
            // has no countdown. An error result without 100 percent shows no dialog.
            if (endResponse.getNextEpisode() != 0) {
                Boolean AutoPlay = App.instance().session().getBoolean("prefs_playback_autoplay", true);
                Boolean QualityMismatch = endResponse.qualityMismatch();
                final int DialogTimeout;
                if (endResponse.getPercentage() == 100 && AutoPlay) {
                    // Die Folge wurden vollständig abgespielt
                    DialogTimeout = 1000;
                    // Quality is null on a mismatch, which leads to version selection or quality
                    // 0; otherwise UHD (2) if preferred and available, else HD (1).
                    playNextDialog(endResponse.getNextEpisode(), !QualityMismatch ? (App.preferUHD() && movie.hasUHD() ? 2 : 1) : null, DialogTimeout);
                } else if (result.getResultCode() == PLAYBACK_COMPLETE) {
                    // Die Folge wurden vollständig abgespielt
                    DialogTimeout = AutoPlay ? 5000 : 0;
                    playNextDialog(endResponse.getNextEpisode(), !QualityMismatch ? (App.preferUHD() && movie.hasUHD() ? 2 : 1) : null, DialogTimeout);
                } else if (result.getResultCode() != PLAYBACK_ERROR) {
                    // Die Wiedergabe wurde nicht vollständig abgeschlossen
                    DialogTimeout = 0;
                    playNextDialog(endResponse.getNextEpisode(), !QualityMismatch ? (App.preferUHD() && movie.hasUHD() ? 2 : 1) : null, DialogTimeout);
                }
            }

        } else {
            App.Toast("Fehler in der Rückgabe des Wiedergabestatus (2)", Toast.LENGTH_LONG, Gravity.TOP);
        }
    }

    @SuppressLint("SetTextI18n")
    private void playNextDialog(Integer nextEpisode, Integer quality, Integer DialogTimeout) {
        // Only the positive button starts the next episode; "Nein" just closes the dialog.
        PlayNextDialogActions = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getPlayback("episode", nextEpisode.toString(), quality);
            }
        };

        PlayNextDialog = new AlertDialog.Builder(getActivity())
                .setMessage("Weiter mit der nächsten Folge?")
                .setPositiveButton("Ja", PlayNextDialogActions)
                .setNegativeButton("Nein", PlayNextDialogActions)
                .setCancelable(true)
                .create();

        // Set before show so that the next onResume keeps this dialog open instead of dismissing
        // it.
        DisplayPlayNextDialog = true;
        PlayNextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A null or zero timeout shows the dialog without a countdown, and it waits for
                // the user.
                if (DialogTimeout != null && DialogTimeout > 0) {
                    new CountDownTimer(DialogTimeout, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Ticks every 1000 ms. TimeUnit truncates, so, for example, 4300 ms
                            // remaining shows "Ja (4)".
                            PlayNextDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(String.format(Locale.getDefault(), "%s (%d)",
                                    "Ja",
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                        }

                        public void onFinish() {
                            // Auto-accepts only if the dialog is still open, so a dialog closed
                            // earlier by a button, cancel or onResume does not start playback.
                            if (PlayNextDialog.isShowing()) {
                                PlayNextDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            }
                        }
                    }.start();
                }
            }
        });

        PlayNextDialog.show();
    }

    /**
     * Delegates the backdrop to the host activity, which must be a DetailActivity for this cast to
     * work.
     */
    private void loadBackdrop(String url) {
        DetailActivity detailActivity = (DetailActivity) getActivity();
        detailActivity.setBackground(url);
    }

    /**
     * Loads the poster through Glide with full disk caching. A failure puts the default poster
     * drawable into the row, and a success starts palette generation. Both listener methods return
     * false, so Glide still handles the result and delivers a loaded poster to
     * mGlideDrawableSimpleTarget.
     */
    private void loadImage(String url) {
        Glide.with(getActivity())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        detailsOverviewRow.setImageDrawable(App.instance().getDrawable(R.drawable.poster));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The cast assumes the loaded drawable is bitmap-backed, because Palette
                        // needs a Bitmap.
                        changePalette(((GlideBitmapDrawable) resource).getBitmap());
                        return false;
                    }
                })
                .animate(Card.getAnimation())
                .into(mGlideDrawableSimpleTarget);
    }

    private void changePalette(Bitmap bitmap) {
        // Palette.generate works asynchronously and reports back to onGenerated.
        Palette.from(bitmap).generate(this);
    }

    @Override
    public void onGenerated(@Nullable Palette palette) {
        // The colours are stored both in the presenter and in the movie, so later binds of the
        // same movie keep them.
        PaletteColors paletteColors = PaletteUtils.getPaletteColors(palette);
        customDetailPresenter.paletteColors = paletteColors;
        movie.setPaletteColors(paletteColors);

        notifyDetailsChanged();
    }

    /**
     * Puts the current movie back into the overview row and notifies its single adapter position,
     * so the presenter rebinds it with the new colours.
     */
    private void notifyDetailsChanged() {
        detailsOverviewRow.setItem(movie);
        mAdapter.notifyArrayItemRangeChanged(mAdapter.indexOf(detailsOverviewRow), 1);
    }

    /**
     * Default error path: shows the dialog and closes the hosting activity.
     */
    private void errorDialog(String details) {
        errorDialog(details, true);
    }

    /**
     * Starts DialogActivity with one "Zurück" button showing the given details; with closeIntent
     * set, the current activity finishes right after the dialog is launched.
     */
    private void errorDialog(String details, boolean closeIntent) {
        Intent intent = new Intent(getActivity(), DialogActivity.class);
        intent.putExtra("GuidedStep",
                new GuidedStep()
                        .setTitle("Es ist ein Fehler aufgetreten")
                        .setText(details)
                        .addButton(0, "Zurück"));
        startActivity(intent);

        if (closeIntent) {
            getActivity().finish();
        }
    }
}
