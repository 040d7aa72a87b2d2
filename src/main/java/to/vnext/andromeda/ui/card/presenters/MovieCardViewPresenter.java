/*
 * Presents movie cards, both MOVIE and MOVIE_SMALL, by creating a MovieCardView on the presenter's
 * context and passing each bound card to the view's own bind method.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.content.Context;

import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.views.MovieCardView;

public class MovieCardViewPresenter extends AbstractCardPresenter<MovieCardView> {
    public MovieCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected MovieCardView onCreateView() {
        return new MovieCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, MovieCardView cardView) {
        cardView.bind(card);
    }
}
