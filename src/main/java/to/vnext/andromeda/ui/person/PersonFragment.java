/*
 * Shows a grid of movie and series cards for one person. onCreate injects the API and binds the
 * Person from the arguments, which sets personId and the title. setupGridAdapter then builds the
 * six-column grid, its listeners and the adapter, prepares the entrance transition and calls
 * fetchPerson. The fetched ResponsePerson goes back through bindPerson, which passes its movies to
 * bindMovies. bindMovies appends cards whose ids are new, then starts the transition and clears
 * the host's loading indicator. The subscription is kept in request and cancelled in onDestroy.
 */
package to.vnext.andromeda.ui.person;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.data.models.ResponsePerson;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.movie.CustomVerticalGridPresenter;

public class PersonFragment extends VerticalGridSupportFragment {

    @Inject
    VnextAPI vnextAPI;

    private int personId;
    private ArrayObjectAdapter mAdapter;
    /**
     * Typed Object because it holds either the Person from the arguments or the ResponsePerson
     * from the API, and bindPerson branches on which one it is.
     */
    private Object person;
    /**
     * Ids already added to the adapter, which bindMovies uses to drop duplicates; lookup is a
     * linear contains over the list.
     */
    private List<String> allMovieIds = new ArrayList<>();
    private int numCols = 6;
    private Subscription request;

    public PersonFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the Person in the fragment arguments under "Person", and onCreate reads it back from
     * there.
     */
    public static PersonFragment newInstance(Person person) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putParcelable("Person", person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before setupGridAdapter, because fetchPerson calls vnextAPI.
        App.instance().appComponent().inject(this);

        person = getArguments().getParcelable("Person");
        // Runs before setupGridAdapter so that personId is set when fetchPerson builds the
        // request; the argument is a Person, so bindMovies is not reached while mAdapter is still
        // null.
        this.bindPerson(person);

        setupGridAdapter();
    }

    /**
     * For any other type, personId keeps its previous value and the title is set to an empty
     * string.
     */
    private void bindPerson(Object person) {
        this.person = person;

        String title = "";
        if (person instanceof Person) {
            Person p = (Person) person;
            this.personId = p.getId();

            title = "Filme und Serien von "+p.getName();
        } else if (person instanceof ResponsePerson) {
            ResponsePerson p = (ResponsePerson) person;
            this.personId = p.getId();

            title = "Filme und Serien von "+p.getName();
            // Only the API response carries the movie list, so cards are added only on this path.
            this.bindMovies(p.getMovies());
        }

        setTitle(title);
    }

    /**
     * Casts the host to BaseTVActivity, so the fragment only works inside such an activity.
     */
    public void setLoading(Boolean loading) {
        ((BaseTVActivity) getActivity()).setLoading(loading);
    }

    private void setupGridAdapter() {
        CustomVerticalGridPresenter newGridPres =  new CustomVerticalGridPresenter(App.ZoomFactor(), false);
        newGridPres.setNumberOfColumns(this.numCols);

        // set the click listeners
        setGridPresenter(newGridPres);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewholder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Clicks on card views are handed to CardPresenterSelector; clicks on any other
                // view are only logged with the view's class.
                if (itemViewholder.view instanceof ImageCardView || itemViewholder.view instanceof MovieCardView) {
                    CardPresenterSelector.OnClickListener(getActivity(), itemViewholder, o, rowViewHolder, row);
                } else {
                    Timber.tag(getClass().getSimpleName()).d("Class of the clicked ViewHolder: %s", itemViewholder.view.getClass().toString());
                }
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            // Remembers the card whose marquee is running, so only one title scrolls at a time:
            // selecting card A and then card B stops A and starts B.
            MovieCardView lastSelected = null;
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (o instanceof Card) {
                    if (((Card) o).getType() == Card.Type.MOVIE) {
                        // Assumes that MOVIE cards are always rendered by a MovieCardView.
                        MovieCardView thisSelected = (MovieCardView) itemViewHolder.view;
                        if (lastSelected != null) lastSelected.stopMarquee();
                        lastSelected = thisSelected;
                        lastSelected.startMarquee();
                    }
                }
            }
        });

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector();
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);

        // Pairs with startEntranceTransition in bindMovies, which runs once the API response
        // arrives.
        prepareEntranceTransition();

        this.fetchPerson();
    }

    /**
     * Requests on the io scheduler and delivers on the main thread, because bindPerson changes the
     * title and the adapter. On error only a log entry is written. Leaving the screen cancels it.
     */
    private void fetchPerson() {
        request = this.vnextAPI.getActor(String.valueOf(this.personId))
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(
                        this::bindPerson,
                        error -> Timber.e(error, "Error fetching data: %s", error.getMessage())
                );
    }

    private void bindMovies(List<ResponseMovie> movies) {
        // Appends at the end in response order and skips known ids, e.g. ids a, b, a add two
        // cards. An id already added by an earlier call is skipped as well.
        for (ResponseMovie m : movies) {
            if (!this.allMovieIds.contains(m.getId())) {
                this.allMovieIds.add(m.getId());
                this.mAdapter.add(mAdapter.size(), Card.newInstance(m));
            }
        }
        // Also runs for an empty list, so the transition and the loading indicator finish either
        // way.
        startEntranceTransition();
        setLoading(false);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending request so that bindPerson is not delivered to a destroyed fragment.
        if (request != null) request.unsubscribe();
        super.onDestroy();
    }
}
