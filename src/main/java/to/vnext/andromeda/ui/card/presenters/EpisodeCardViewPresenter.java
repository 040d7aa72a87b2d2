/*
 * Presents episode cards by creating an EpisodeCardView on the presenter's context and passing
 * each bound card to the view's bind method, which does all the filling.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.content.Context;

import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.views.EpisodeCardView;

public class EpisodeCardViewPresenter extends AbstractCardPresenter<EpisodeCardView> {
    public EpisodeCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected EpisodeCardView onCreateView() {
        return new EpisodeCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, EpisodeCardView cardView) {
        cardView.bind(card);
    }
}
