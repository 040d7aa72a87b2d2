/*
 * Holds one paged row of cards loaded from a list endpoint of the injected API. Server responses
 * enter through bindList, which copies the list metadata, turns the results into cards stored per
 * page in pages, and merges all pages through addAllCards into the row adapter with a diff keyed
 * by card id. getNextPage fetches the page after the current one using the filter, reload
 * refetches the pages up to the current position, and getTTL tells callers when the data is stale.
 * Completion and loading state reach the host through the MovieListInterface listener.
 */
package to.vnext.andromeda.ui.movie;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.RequestListFilter;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;

public class MovieList {
    @Inject
    VnextAPI vnextAPI;

    private MovieListInterface callbackInterface;
    private ListRow listRow;
    private ArrayObjectAdapter adapter;
    /**
     * One entry per loaded page, each a List<Card>, at index page - 1; the row adapter is rebuilt
     * from these.
     */
    private ArrayObjectAdapter pages;

    private String name;
    private String title;
    private String listName;
    private String listType;
    private int totalPages;
    /**
     * -1 means no id yet; bindList then takes the server's id, which also serves as row and header
     * id.
     */
    private int id = -1;
    /**
     * Time of the last bindList; getTTL counts down from it.
     */
    private Date updatedAt;
    private int ttl;
    private int pageLimit = 25;
    /**
     * Index of the selected card in the row, set by the fragment's selection handling and read by
     * reload.
     */
    private int currentPosition = 0;
    private Card.Type cardType = Card.Type.MOVIE;
    private int page;
    /**
     * Subscriptions started by reload and getNextPage; replaced by a fresh list after every merge
     * of the pages.
     */
    private List<Subscription> runningRequests = new CopyOnWriteArrayList<>();
    private RequestListFilter requestListFilter;
    /**
     * Set by getNextPage and cleared once its page is bound; callers check it before asking for
     * another page.
     */
    private boolean loading = false;

    public void setOnDataLoadedListener(MovieListInterface callback) {
        this.callbackInterface = callback;
    }

    public static MovieList newInstance() {
        return newInstance(Card.Type.MOVIE);
    }

    public static MovieList newInstance(Card.Type CardType) {
        MovieList r = new MovieList();

        r.setCardType(CardType);

        return r;
    }

    /**
     * Injection fills vnextAPI, so requests can be made right after construction; pages starts
     * empty.
     */
    public MovieList() {
        App.instance().appComponent().inject(this);
        pages = new ArrayObjectAdapter();
    }

    public Card.Type getCardType() {
        // A null passed to setCardType falls back to MOVIE here.
        if(this.cardType == null) this.cardType = Card.Type.MOVIE;
        return this.cardType;
    }

    public MovieList setCardType(Card.Type CardType) {
        this.cardType = CardType;
        return this;
    }

    public String getListName() {
        return this.listName;
    }

    public MovieList setListName(String listName) {
        this.listName = listName;
        return this;
    }

    public String getListType() {
        return this.listType;
    }

    public MovieList setListType(String listType) {
        this.listType = listType;
        return this;
    }

    public String getName() {
        return name;
    }

    public MovieList setName(String name) {
        this.name = name;
        return this;
    }

    public int getPage() {
        return page;
    }

    public MovieList setPage(int page) {
        this.page = page;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public MovieList setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    public int getId() {
        return this.id;
    }

    public MovieList setId(int id) {
        this.id = id;
        return this;
    }

    public int getTTL() {
        if(this.updatedAt == null)
            return this.ttl;
        // Remaining seconds since the last bind, floored at 0. For example, ttl 300 with the last
        // bind 120 s ago gives 180. The difference is divided into seconds before the cast to int.
        int ttl = this.ttl - (int) ((new Date().getTime() - this.updatedAt.getTime()) / 1000);
        return ttl < 0 ? 0 : ttl;
    }

    public MovieList setTTL(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public MovieList setFilter(RequestListFilter filter) {
        this.requestListFilter = filter;
        return this;
    }

    public Integer getPageLimit() {
        return this.pageLimit;
    }

    public MovieList setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
        return this;
    }

    public ArrayObjectAdapter getAdapter() {
        // Created lazily with the card presenter selector, so getSize and getListRow never see a
        // null adapter.
        if(this.adapter == null)
            this.setAdapter(new ArrayObjectAdapter(new CardPresenterSelector()));
        return adapter;
    }

    public MovieList setAdapter(ArrayObjectAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public ListRow getListRow() {
        if(this.listRow == null) {
            // Built once, with the list id as both header and row id; it shares this list's
            // adapter, so later card updates show in the row without rebuilding it.
            this.listRow = new ListRow(new HeaderItem(this.getId(), this.getTitle()), this.getAdapter());
            this.listRow.setId(this.getId());
        }
        return this.listRow;
    }

    public MovieList setListRow(ListRow listRow) {
        this.listRow = listRow;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public MovieList setTitle(String title) {
        // A null title becomes an empty string, and a row that already exists gets a new header so
        // it shows the new title.
        if(title != null) {
            this.title = title;
        } else {
            this.title = "";
        }
        if (this.listRow != null) this.listRow.setHeaderItem(new HeaderItem(this.getId(), this.getTitle()));
        return this;
    }

    public MovieList setCurrentPositon(int selected) {
        this.currentPosition = selected;
        return this;
    }

    public Integer getCurrentPositon() {
        return this.currentPosition;
    }

    public Integer getSize() {
        return this.getAdapter().size();
    }

    public MovieList reload() {
        Timber.tag("MovieList").d("reload %s on page %s", getListName(), getPage());

        int c = 0;
        // Refetches every held page up to and including the one containing the current position.
        // With pageLimit 25, three pages held and position 30: c=0 passes (30 >= 0) and fetches
        // page 1, c=1 passes (30 >= 25) and fetches page 2, and c=2 stops (30 < 50).
        while(c < this.pages.size() && this.getCurrentPositon() >= (this.getPageLimit() * c)) {
            c ++;

            Subscription request = App.instance().addRequest(vnextAPI.getMovieList(this.getListName(), c)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            movieList -> {
                                bindList(movieList);
                            },
                            e -> {
                                Timber.tag("MovieList").e("Error receiving list: " + e.getLocalizedMessage() + " : " + e.getMessage());
                            }
                    )
            );
            // Tracked so bindList can hand them to WaitForRequests before the pages are merged.
            runningRequests.add(request);
        }
        return this;
    }

    public void clear() {
        Timber.tag("MovieList").e("Clear List");
        // Drops all stored pages and empties the row adapter.
        this.pages = new ArrayObjectAdapter();
        this.adapter.clear();
    }

    public void setMovieInWatchlist(String movieId,Boolean inWatchlist) {
        for (int i = 0; i < this.pages.size(); i++) {
            // Flags every ResponseMovie card with that id on any page, then re-runs the merge so
            // the row is diffed again.
            for (Card card : (List<Card>)this.pages.get(i)) {
                if (Objects.equals(card.getId(), movieId) && card.getObject() instanceof ResponseMovie) {
                    ((ResponseMovie) card.getObject()).setInWatchlist(inWatchlist);
                }
            }
        }
        this.addAllCards.run();
    }

    public MovieList bindList(ResponseList list) {

        // The server id is taken only while none is set, so an id assigned before binding is kept.
        if (this.id == -1) {
            this.setId(list.getId());
        }

        this.setListName(list.getListName());
        this.setListType(list.getListType());
        this.setTitle(list.getTitle());
        this.setTotalPages(list.getTotalPages());
        this.setPageLimit(list.getLimit());
        this.setTTL(list.getTTL());

        // Restarts the TTL countdown.
        this.updatedAt = new Date();


        List<Card> cards = new ArrayList();
        // A first page, or a page beyond those held, is appended and becomes the current page; a
        // page already held is replaced, as happens on reload. Adding at index page - 1 needs
        // pages to arrive in order: with two pages held, page 3 goes to index 2.
        if (this.pages.size() == 0 || list.getPage() > this.pages.size()) {
            this.pages.add(list.getPage() - 1, cards);
            this.setPage(this.pages.size());
        } else {
            this.pages.replace(list.getPage() - 1, cards);
        }

        // The cards list is already stored in pages, so filling it here fills that page.
        for (ResponseMovie movie : list.getResults()) {
            Card result = Card.newInstance(movie);
            result.setType(this.getCardType());
            // In a mixed list, non-movie entries get the TV ribbon; otherwise entries whose isLine
            // is true get the cineline ribbon.
            if (Objects.equals(list.getListType(), "mixed") && movie.isMovie().equals(false)) {
                result.setRibbon(App.instance().getDrawable(R.drawable.ribbon_tv));
            } else if (movie.isLine()) {
                result.setRibbon(App.instance().getDrawable(R.drawable.ribbon_cineline));
            }
            cards.add(result);
        }

        // With several pages, the merge is passed to WaitForRequests along with the pending
        // requests; a single page is merged right away.
        if (this.pages.size() > 1) {
            App.instance().WaitForRequests(this.runningRequests, this.addAllCards, 0);
        } else {
            this.addAllCards.run();
        }
        return this;
    }

    public Boolean isLoading() { return loading; }
    public void setLoading(Boolean loading) {
        this.loading = loading;
        if(this.callbackInterface != null) {
            callbackInterface.showLoadingAnimation(loading);
        }
    }
    public void getNextPage() {
        setLoading(true);
        if(this.requestListFilter == null)
            this.requestListFilter = new RequestListFilter();
        // Requests the page after getPage through the filter, creating an empty filter if none was
        // set; the response goes through bindList like any other page.
        this.requestListFilter.setPage(this.getPage() + 1);


        Subscription request = vnextAPI.getMovieList(this.getListName(),requestListFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        movieList -> {
                            bindList(movieList);
                            // Loading is cleared only after the page is bound, so the selection
                            // handler does not request the same page twice.
                            setLoading(false);
                        },
                        e -> {
                            Timber.tag("MovieList").e("Error receiving getNextPage: " + e.getLocalizedMessage() + " : " + e.getMessage());
                        }
                );
        runningRequests.add(request);
    }

    private Runnable addAllCards = new Runnable() {
        @Override
        public void run() {
            // Flattens the pages in order and keeps only the first card with each id: page 1 with
            // a, b and page 2 with b, c gives a, b, c.
            List<Card> allCards = new ArrayList<>();
            List<String> cardIDs = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                for (Card c : (List<Card>)pages.get(i)) {
                    if (!cardIDs.contains(c.getId())) {
                        cardIDs.add(c.getId());
                        allCards.add(c);
                    }
                }
            }
            updateCards(getAdapter(), allCards);
            if(callbackInterface != null)
                callbackInterface.onDataLoaded();
            // Starts a fresh list for the requests of the next load.
            runningRequests = new CopyOnWriteArrayList<>();
        }
    };

    public void updateCards(ArrayObjectAdapter adapter, List<Card> newCards){
        // update cards without flickering
        Timber.tag("MovieList").e("Smooth upgrade cards");
        // The diff matches cards by id and treats equal cards as unchanged, so only new, removed
        // or changed cards are updated in the row.
        adapter.setItems(newCards, new DiffCallback<Card>() {
            @Override
            public boolean areItemsTheSame(Card oldItem, Card newItem) {
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(Card oldItem, Card newItem) {
                return oldItem.equals(newItem);
            }
        });
    }
}
