/*
 * Shows a series' seasons as browse rows of episode cards and hands the chosen episode back to the
 * calling activity as its result. The movie arrives as a parcelable argument from newInstance, and
 * onCreate reads it, sets up the browse UI and listeners, then builds one row per season. A second
 * later the entrance transition runs and autoFocus moves the selection to the movie's next
 * episode. It finds that episode by matching each row's header id against the episode's season
 * number.
 */
package to.vnext.andromeda.ui.episode;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.List;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.Episode;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.data.models.Season;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.base.GlideBackgroundManager;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.EpisodeCardView;

public class EpisodesFragment extends BrowseFragment {
    GlideBackgroundManager glideBackgroundManager;
    private ListRowPresenter listRowPresenter;
    private ArrayObjectAdapter menuAdapter;
    ResponseMovie movie;

    /**
     * Stores the movie in the argument bundle under the key onCreate reads back, so the fragment
     * gets it again when the system recreates it.
     */
    public static EpisodesFragment newInstance(ResponseMovie movie){
        Bundle args = new Bundle();
        args.putParcelable("ResponseMovie", movie);

        EpisodesFragment fragment = new EpisodesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.instance().appComponent().inject(this);
        movie = getArguments().getParcelable("ResponseMovie");

        // setupUI must run before loadData: it calls prepareEntranceTransition, and the delayed
        // task posted in loadData later starts that transition.
        setupUI();
        loadData();
    }

    @Override
    public void onResume() {
        // Resets the background to the plain primary color every time the fragment resumes, before
        // the base class resumes.
        glideBackgroundManager.setBackground(new ColorDrawable(App.instance().getResources().getColor(R.color.primary_background)));
        super.onResume();
    }

    /**
     * Set page to loading or not loading
     * @param loading Loading status
     */
    public void setLoading(Boolean loading){
        ((BaseTVActivity) getActivity()).setLoading(loading);
    }

    /**
     * Setup listrows for browse fragment
     * This method builds the season rows from the movie passed in the arguments
     */
    private void loadData(){
        // The adapter is attached first and createMenuRows then fills it; autoFocus later walks
        // these same rows to find the next episode.
        listRowPresenter = new ListRowPresenter();
        menuAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(menuAdapter);
        createMenuRows();
        // The Handler binds to the looper of the thread creating it, here the UI thread in
        // onCreate, so the task runs there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Start entrance transition of fragment view
                startEntranceTransition();
                autoFocus();
            }
        }, 1000);
    }

    /**
     * Setup default UI
     */
    private void setupUI() {
        // Set the title view visibility
        setTitle("Staffeln und Episoden");
        // Set colors
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.primary_transparent));
        // Start with headers hidden
        setHeadersState(HEADERS_HIDDEN);
        // Keep headers on back transition
        setHeadersTransitionOnBackEnabled(true);
        // Make page fade in at start
        prepareEntranceTransition();
        //Init background manager
        glideBackgroundManager = new GlideBackgroundManager(getActivity());
        //Init item listeners
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            // Remembers the last focused episode card so its marquee can be stopped when another
            // episode card gets focus.
            EpisodeCardView lastSelected = null;

            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only episode cards are cast to EpisodeCardView; any other item leaves the
                // marquee state unchanged.
                if(item instanceof Card
                        && ((Card) item).getType() == Card.Type.EPISODE){
                    final EpisodeCardView view = (EpisodeCardView) itemViewHolder.view;
                    if(lastSelected != null) {
                        // Stop the marquee of the previously selected card
                        lastSelected.stopMarquee();
                    }

                    lastSelected = view;
                    view.startMarquee();
                }
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if(item instanceof Card) {
                    if (((Card) item).getType() == Card.Type.EPISODE) {
                        // The episode goes back to the caller in the result intent under the key
                        // Episode with result code 1, and the activity closes at once.
                        Episode episode = (Episode) ((Card) item).getObject();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Episode",episode);
                        getActivity().setResult(1,returnIntent);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Create basic rows for movie info
     */
    private void createMenuRows(){
        List<Season> seasons = movie.getSeasons();
        // Without seasons the user is told to reload the series and the activity is finished; no
        // rows are added, so autoFocus has nothing to select.
        if(seasons == null) {
            App.Toast("Keine Staffeln gefunden. Geh zurück ins Hauptmenü und wähl die Serie neu aus, um diese neu zu laden.");
            getActivity().finish();
        }
        else {
            for (Season season : seasons) {
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
                List<Episode> episodes = season.getEpisodes();

                // A season with a null episode list gets no row at all, while an empty list still
                // gets an empty row.
                if(episodes != null) {
                    // The header id is the season number, which autoFocus compares with the next
                    // episode's season; the row is added first and filled through the same
                    // rowAdapter just after.
                    menuAdapter.add(new ListRow(new HeaderItem(season.getNumber(), season.getTitle()), rowAdapter));

                    for (Episode episode : episodes) {
                        rowAdapter.add(Card.newInstance(episode));
                    }
                }
            }
        }
    }

    /**
     * Selects the next episode to watch automatically
     */
    private void autoFocus(){
        Episode nextEpisode = movie.getNextEpisode();
        if(nextEpisode == null) return;
        if(App.debug())Timber.tag(getClass().getSimpleName()).d("Autoselect next Episode: %s", nextEpisode.getFullTitle());
        for(int i = 0; i < menuAdapter.size(); i++ ){
            ListRow row = (ListRow) menuAdapter.get(i);
            // For example, a next episode of season 2, episode 5 picks the row whose header id is
            // 2, then the card whose episode number is 5.
            if(nextEpisode.getSeasonNumer() == row.getHeaderItem().getId()){
                ObjectAdapter currentRow = row.getAdapter();
                for(int f = 0; f < currentRow.size(); f++){
                    Episode episode = (Episode) ((Card)currentRow.get(f)).getObject();
                    if(nextEpisode.getNumber() == episode.getNumber()){
                        try {
                            // Selects row i without smooth scrolling and then item f inside it; an
                            // exception is only logged in debug builds, and the search ends either
                            // way.
                            setSelectedPosition(i, false, new ListRowPresenter.SelectItemViewHolderTask(f));
                        }catch (Exception e){
                            if(App.debug()) {
                                Timber.tag(getClass().getSimpleName()).e("Error:");
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                }
            }
        }
    }
}
