/*
 * Shows profile cards in a leanback ImageCardView with the picture clipped to a circle. Binding
 * sets the card as tag and fills title and description. When an image URL exists, it loads the URL
 * as a bitmap through Glide into a target that wraps the result in a circular drawable. A failed
 * load shows a circular fallback built from the card's error resource or the default user profile
 * drawable.
 */
package to.vnext.andromeda.ui.card.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.card.models.Card;

public class ProfileCardViewPresenter extends AbstractCardPresenter<ImageCardView>
{
    private Card card;
    /**
     * Unwrapped context, used for resources; the superclass keeps the themed wrapper for creating
     * views.
     */
    private Context context;

    public ProfileCardViewPresenter( Context context, int cardThemeResId )
    {
        super( new ContextThemeWrapper(context, cardThemeResId));
        this.context = context;
    }

    public ProfileCardViewPresenter( Context context )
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


        if (card.getImageUrl() != null)
        {
            // The fallback is decoded on every bind that has an image URL, before the load starts;
            // getOnError is unboxed only when it is not null.
            Bitmap defaultProfile = BitmapFactory.decodeResource(context.getResources(), card.getOnError() != null ? card.getOnError() : R.drawable.userprofile);
            RoundedBitmapDrawable defaultDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), defaultProfile);
            defaultDrawable.setCircular(true);

            Glide
            .with( getContext() )
            .load( card.getImageUrl() )
            .asBitmap()
            .centerCrop()
            .error(defaultDrawable)
            .diskCacheStrategy( DiskCacheStrategy.ALL )
            .animate( Card.getAnimation() )
            .into
            (
                new BitmapImageViewTarget(cardView.getMainImageView())
                {
                    // Replaces the plain bitmap the target would set, so loaded images also show
                    // as circles.
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(ProfileCardViewPresenter.this.context.getResources(), resource);
                        circularDrawable.setCircular(true);
                        cardView.getMainImageView().setImageDrawable(circularDrawable);
                    }
                }
            );
        }
    }
}
