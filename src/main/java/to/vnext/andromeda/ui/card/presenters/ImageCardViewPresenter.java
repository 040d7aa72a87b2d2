/*
 * Shows a card in a leanback ImageCardView styled by a theme wrapped around the given context.
 * Binding sets the card as tag and fills title and description, then loads the image URL with
 * Glide. The thumbnail URL serves as a quick first image when present, the poster drawable shows
 * on error, and the card fade-and-scale animation plays.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.card.models.Card;

public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView>
{
    private Card card;

    public ImageCardViewPresenter( Context context, int cardThemeResId )
    {
        // The theme only applies to views created from this wrapped context, which onCreateView
        // uses.
        super( new ContextThemeWrapper(context, cardThemeResId));
    }

    public ImageCardViewPresenter( Context context )
    {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        return new ImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView)
    {
        cardView.setTag( card );
        cardView.setTitleText( card.getTitle() );
        cardView.setContentText( card.getDescription() );


        // With no image URL the main image view is not touched, and a thumbnail URL alone is
        // ignored.
        if (card.getImageUrl() != null)
        {
            if (card.getThumbnailUrl() != null)
            {
                DrawableRequestBuilder<String> bigCover = Glide.with( getContext() ).load( card.getImageUrl() ).centerCrop();
                DrawableRequestBuilder<String> thumbnail = Glide.with( getContext() ).load( card.getThumbnailUrl() ).centerCrop();

                // Glide shows the small thumbnail until the big cover arrives; both are cached on
                // disk in original and resized forms.
                bigCover
                        .thumbnail( thumbnail )
                        .error( R.drawable.poster )
                        .diskCacheStrategy( DiskCacheStrategy.ALL )
                        .animate( Card.getAnimation() )
                        .into( cardView.getMainImageView() );
            } else {
                Glide.with( getContext() ).load( card.getImageUrl() ).centerCrop()
                        .error( R.drawable.poster )
                        .diskCacheStrategy( DiskCacheStrategy.ALL )
                        .animate( Card.getAnimation() )
                        .into( cardView.getMainImageView() );
            }
        }
    }
}
