/*
 * Maps each Card to a leanback presenter by its type, and handles clicks on cards. getPresenter
 * builds one presenter per Card.Type on first request and keeps it in the map, so all cards of a
 * type share it. The static OnClickListener looks at the card's source object. Movies and persons
 * open a detail screen, with a shared image transition when the card's image is loaded. An episode
 * is handed back to the calling activity, which then closes.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.HashMap;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.Episode;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.data.models.ResponsePerson;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.detail.DetailActivity;
import to.vnext.andromeda.ui.detail.DetailFragment;
import to.vnext.andromeda.ui.person.PersonActivity;

public class CardPresenterSelector extends PresenterSelector {
    /**
     * Filled lazily by getPresenter and keyed by type, so MOVIE and MOVIE_SMALL get separate
     * MovieCardViewPresenter instances.
     */
    private final HashMap<Card.Type, Presenter> presenters = new HashMap<>();

    public static void OnClickListener(Activity activity, Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Intent intent = null;

        if (item instanceof Card) {
            Card card = (Card) item;

            if (card.getObject() instanceof ResponseMovie) {
                ResponseMovie mediaItem = ResponseMovie.class.cast(card.getObject());

                intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("ResponseMovie", mediaItem);
            } else if (card.getObject() instanceof Person || card.getObject() instanceof ResponsePerson) {
                Person person = Person.class.cast(card.getObject());

                intent = new Intent(activity, PersonActivity.class);
                intent.putExtra("Person", person);
            } else if (card.getObject() instanceof Episode) {
                Episode episode = Episode.class.cast(card.getObject());

                // The chosen episode goes back to the calling activity as its result
                intent = new Intent();
                intent.putExtra("Episode", episode);
                // Result code 1 and finish end the activity here, so nothing below runs for
                // episodes.
                activity.setResult(1, intent);
                activity.finish();
                return;
            }
        }

        // The intent stays null for non-Card items and for source objects of other classes, so the
        // click does nothing.
        if (intent != null) {
            Bundle options = null;

            ImageView imageView = null;
            if (itemViewHolder.view instanceof ImageCardView)
                imageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
            else if (itemViewHolder.view instanceof MovieCardView)
                imageView = ((MovieCardView) itemViewHolder.view).getMainImageView();

            // The transition needs a loaded drawable to animate from; without one the activity
            // starts plainly.
            if (imageView != null) {
                if (imageView.getDrawable() != null)
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity, imageView, DetailFragment.TRANSITION_NAME).toBundle();
            }

            if (options != null) {
                activity.startActivity(intent, options);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Only Card items are supported; anything else throws before the map lookup.
        if (!(item instanceof Card)) {
            throw (new RuntimeException(
                String.format("The PresenterSelector only supports data items of type '%s'", Card.class.getName())
            ));
        }

        Card card = (Card) item;

        Presenter presenter = presenters.get(card.getType());

        if (presenter == null) {
            // A card with a null type passes the map lookup but throws NullPointerException at
            // this switch.
            switch (card.getType()) {
                case MOVIE_SMALL:
                case MOVIE:
                {
                    // Presenters are built on the application context from App.instance(), not on
                    // an activity.
                    presenter = new MovieCardViewPresenter(App.instance());

                    break;
                }

                case EPISODE:
                {
                    presenter = new EpisodeCardViewPresenter(App.instance());

                    break;
                }

                case PERSON:
                {
                    presenter = new ImageCardViewPresenter(App.instance(), R.style.DefaultCardTheme);

                    break;
                }

                case PROFILE:
                {
                    presenter = new ProfileCardViewPresenter(App.instance(), R.style.ProfileCardTheme);

                    break;
                }

                // Among the current types only MORE reaches this branch; it uses the image
                // presenter with the default card theme.
                default:
                {
                    presenter = new ImageCardViewPresenter(App.instance());

                    break;
                }
            }
        }

        // Stored on every call, even when the presenter was found in the map, which rewrites the
        // same entry.
        presenters.put(card.getType(), presenter);

        return presenter;
    }
}
