/*
 * Base for card presenters. The final Presenter overrides turn leanback's generic view holder
 * calls into typed ones: they create the card view through onCreateView and cast each bound item
 * to Card and the view to T. Subclasses supply the view and the binding, and unbinding does
 * nothing unless overridden.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import to.vnext.andromeda.ui.card.models.Card;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    public AbstractCardPresenter( Context context ) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder( ViewGroup parent ) {
        T cardView = this.onCreateView();

        return new ViewHolder( cardView );
    }

    @Override
    public final void onBindViewHolder( ViewHolder viewHolder, Object item ) {
        // Any item other than a Card fails this cast with ClassCastException.
        this.onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        this.onUnbindViewHolder((T) viewHolder.view);
    }

    protected abstract T onCreateView();

    public abstract void onBindViewHolder(Card card, T cardView);

    @SuppressWarnings( "UnusedDeclaration" )
    public void onUnbindViewHolder( T cardView ) {

    }
}
