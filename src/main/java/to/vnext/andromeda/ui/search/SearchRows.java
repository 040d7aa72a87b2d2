/*
 * Shows a single horizontal row of cards in a Leanback rows fragment. The constructor puts one
 * ListRow, backed by the card list adapter, into the rows adapter and sets it. addCard, size and
 * clear all act on that one row's items, while setHeader only changes its label.
 */
package to.vnext.andromeda.ui.search;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.util.CustomRowPresenter;

public class SearchRows extends RowsSupportFragment {
    private Integer maxRowItems = 5;
    /**
     * The row shows the label "Profile" until setHeader replaces it.
     */
    private HeaderItem header = new HeaderItem("Profile");
    private ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new CustomRowPresenter());
    private ArrayObjectAdapter mListAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
    private ListRow listRow = new ListRow(header, mListAdapter);
    private ListRowPresenter listRowPresenter;

    public SearchRows() {
        mRowsAdapter.add(listRow);
        setAdapter(mRowsAdapter);
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
        // The row holds its own header reference, so changing only the field would leave the
        // displayed label unchanged.
        listRow.setHeaderItem(header);
    }


    public void addCard(Card item) {
        mListAdapter.add(item);
    }

    public Integer size() {
        return mListAdapter.size();
    }

    public void clear() {
        mListAdapter.clear();
    }
}
