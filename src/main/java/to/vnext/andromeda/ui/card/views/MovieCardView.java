/*
 * Shows one movie as a card. bind copies a Card's title, description, star rating, ribbon overlay
 * and poster image into views that ButterKnife binds through MovieCardView_ViewBinding, and keeps
 * the Card as the view tag. startMarquee and stopMarquee switch the title between a delayed,
 * endless marquee and an end ellipsis, sharing a Handler and Runnable held in fields.
 */
package to.vnext.andromeda.ui.card.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BindableCardView;
import to.vnext.andromeda.ui.card.models.Card;

public class MovieCardView extends BindableCardView<Card> {

    /* Views */
    @BindView(R.id.card) LinearLayout cardLayout;
    @BindView(R.id.poster_wrapper) LinearLayout posterWrapper;
    @BindView(R.id.poster_image) ImageView poster;
    @BindView(R.id.title_text) TextView title;
    @BindView(R.id.details_text) TextView details;
    @BindView(R.id.star_rating) RatingBar rating;
    @BindView(R.id.info) LinearLayout info;

    Handler marqueeHandler;
    Runnable marqueeRunnable;

    public MovieCardView(Context context) {
        super(context);
        ButterKnife.bind(this);
    }

    @Override
    public void bind(Card card) {
        setTag(card);

        title.setText(card.getTitle());
        details.setText(card.getDescription());
        rating.setRating(card.getRating());
        // The ribbon drawable is drawn as the foreground over the poster wrapper.
        posterWrapper.setForeground(card.getRibbon());

        // Loading works as on the episode card, except that without a thumbnail no center crop is
        // requested. When the image URL is null, no request is made.
        if (card.getImageUrl() != null) {
            if (card.getThumbnailUrl() != null) {
                //noinspection ResourceType
                Glide.with(getContext())
                     .load(card.getImageUrl())
                     .centerCrop()
                     .thumbnail(Glide.with(getContext())
                                     .load(card.getThumbnailUrl())
                                     .centerCrop())
                     .error(R.drawable.poster)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .animate(Card.getAnimation())
                     .into(poster);
            } else {
                //noinspection ResourceType
                Glide.with(getContext())
                     .load(card.getImageUrl())
                     .error(R.drawable.poster)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .animate(Card.getAnimation())
                     .into(poster);
            }
        }

        // Only small movie cards touch the info block, and here they hide it.
        if (card.getType() == Card.Type.MOVIE_SMALL) {
            info.setVisibility(GONE);
        }
    }

    /**
     * Cancels a pending marquee switch, if there is one, and restores single-line end ellipsis,
     * which also stops a marquee already running.
     */
    public void stopMarquee() {
        if (marqueeHandler != null && marqueeRunnable != null) {
            marqueeHandler.removeCallbacks(marqueeRunnable);
        }

        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Each call replaces both fields. After 2000 ms on the calling thread's Looper, the title
     * turns into a single line that scrolls with no repeat limit (-1).
     */
    public void startMarquee() {
        marqueeHandler = new Handler();
        marqueeRunnable = new Runnable() {
            @Override
            public void run() {
                title.setSingleLine(true);
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                title.setMarqueeRepeatLimit(-1);
            }
        };
        marqueeHandler.postDelayed(marqueeRunnable, 2000);
    }

    public ImageView getMainImageView() {
        return poster;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_movie;
    }

}
