/*
 * Wraps a leanback rows fragment that holds one horizontal row of cards. The constructor places
 * one ListRow, backed by a card adapter, in a rows adapter with a centered row presenter. Callers
 * then only change the header or add and clear cards.
 */
package to.vnext.andromeda.ui.profile;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.presenters.CardPresenterSelector;
import to.vnext.andromeda.util.CenteredRowPresenter;

public class ProfileRows extends RowsSupportFragment {
    private Integer maxRowItems = 5;
    private HeaderItem header = new HeaderItem("Profile");
    private ListRowPresenter listRowPresenter;
    private ArrayObjectAdapter mRowsAdapter;
    private ArrayObjectAdapter mListAdapter;
    private ListRow listRow;

    public ProfileRows () {
        CenteredRowPresenter presenter = new CenteredRowPresenter();


        mRowsAdapter = new ArrayObjectAdapter(presenter);

        mListAdapter = new ArrayObjectAdapter(new CardPresenterSelector());
        listRow = new ListRow(header, mListAdapter);

        // The row goes into the rows adapter before setAdapter, so the fragment has its one row
        // from the start; addCard and clear only touch mListAdapter, which the row keeps.
        mRowsAdapter.add(listRow); // Add row first!!
        setAdapter(mRowsAdapter);
    }

    public void setHeader(HeaderItem headerItem) {
        header = headerItem;
        // The row holds its own reference to a header, so replacing the field alone would not
        // change what is shown.
        listRow.setHeaderItem(header);
    }

    public void addCard(Card card) {
        mListAdapter.add(card);
    }

    public void clear() {
        mListAdapter.clear();
    }
}
