/*
 * Shows one episode as a card. bind copies a Card's title, prefix text, optional description, seen
 * flag and poster image into views that ButterKnife wires up in the constructor through
 * EpisodeCardView_ViewBinding. The Card is kept as the view tag, so whoever holds the view can get
 * its model back. startMarquee and stopMarquee switch the title between a delayed, endless marquee
 * and a plain end ellipsis, using one Handler and Runnable pair held in fields.
 */
package to.vnext.andromeda.ui.card.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BindableCardView;
import to.vnext.andromeda.ui.card.models.Card;

public class EpisodeCardView extends BindableCardView<Card> {

    /* Views */
    @BindView(R.id.poster_image) ImageView poster;
    @BindView(R.id.seen) ImageView seen;
    @BindView(R.id.prefix_text) TextView prefix;
    @BindView(R.id.title_text) TextView title;
    @BindView(R.id.details_text) TextView details;

    /**
     * Only startMarquee sets these. Until it runs both are null and stopMarquee skips the cancel
     * step.
     */
    Handler marqueeHandler;
    Runnable marqueeRunnable;

    public EpisodeCardView(Context context) {
        super(context);
        ButterKnife.bind(this);
    }

    @Override
    public void bind(Card card) {
        setTag(card);

        title.setText(card.getTitle());
        prefix.setText(card.getExtraText());
        // With no description the details line is hidden rather than left empty. Both branches set
        // visibility, so a reused card shows the line again.
        if (card.getDescription() != null) {
            details.setText(card.getDescription());
            details.setVisibility(VISIBLE);
        } else {
            details.setVisibility(GONE);
        }

        // Both branches set visibility, so a reused card never keeps a stale seen marker.
        if (card.getSeen()) {
            seen.setVisibility(VISIBLE);
        } else {
            seen.setVisibility(GONE);
        }

        // With a null image URL no request is made and the poster view is left as it is. A
        // thumbnail URL, when present, is shown until the full image arrives. A failed load shows
        // R.drawable.poster, and ALL keeps both the original and the cropped result on disk.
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
                     .centerCrop()
                     .error(R.drawable.poster)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .animate(Card.getAnimation())
                     .into(poster);
            }
        }
    }

    /**
     * Cancels a marquee switch still waiting in the handler, then forces single-line end ellipsis,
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
     * new Handler() binds to the calling thread's Looper, so call this on the UI thread. After
     * 2000 ms the title becomes one line that scrolls with no repeat limit (-1).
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
        return R.layout.card_episode;
    }

}
