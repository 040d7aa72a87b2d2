/*
 * Holds the display data for one browse-row card: id, texts, image URLs, rating, seen flag, type
 * and an optional error image resource, plus the source object it was built from.
 * newInstance(object) calls bindObject, which copies fields from a movie, person or episode model,
 * or only sets a bare type. Every setter returns the card, so calls chain. Presenters read the
 * fields back when binding views, and the selector picks a presenter by the type.
 */
package to.vnext.andromeda.ui.card.models;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.models.Episode;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.data.models.ResponseMovie;

public class Card
{
    /**
     * Source model the card was bound from; click handling checks its class to decide what to
     * open.
     */
    private Object object = null;

    private String mId;
    private String mTitle = "";
    private String mDescription = "";
    private String mThumbnailUrl;
    private String mImageUrl;
    private String mExtraText = "";

    private Drawable mRibbon;

    private Float mRating;

    private Boolean seen = false;

    private Card.Type mType;

    /**
     * Drawable resource shown when a profile image fails to load; null makes the profile presenter
     * fall back to its default drawable.
     */
    private Integer onErrorRessource;


    public static Card newInstance()
    {
        return new Card();
    }

    public static Card newInstance(Object object)
    {
        Card card = Card.newInstance();

        card.bindObject(object);

        return card;
    }

    public Object getObject() { return this.object; }

    public Card setObject(Object object) { this.object = object; return this; }

    /**
     * Builds a fresh Glide animator on each call. The view starts invisible at half size. The
     * fade-in runs 500 ms and both scales run 100 ms, all started together, so the card reaches
     * full size after 100 ms and keeps fading in for the remaining 400 ms.
     */
    public static ViewPropertyAnimation.Animator getAnimation()
    {
        return new ViewPropertyAnimation.Animator()
        {
            @Override
            public void animate( View view )
            {
                view.setAlpha( 0f );
                view.setScaleX( 0.5F );
                view.setScaleY( 0.5F );

                ObjectAnimator fadeIn = ObjectAnimator.ofFloat( view, "alpha", 0f, 1f ).setDuration( 500 );
                ObjectAnimator scaleX = ObjectAnimator.ofFloat( view, "scaleX", 0.5F, 1F ).setDuration( 100 );
                ObjectAnimator scaleY = ObjectAnimator.ofFloat( view, "scaleY", 0.5F, 1F ).setDuration( 100 );

                AnimatorSet animationSet = new AnimatorSet();

                animationSet.play( fadeIn ).with( scaleX ).with( scaleY );
                animationSet.start();
            }
        };
    }

    public Card bindObject(Object object)
    {
        // Stored first, so the source object is kept even when its class matches no branch below
        // and no other field changes.
        this.setObject(object);

        if (object instanceof ResponseMovie)
        {
            ResponseMovie mediaItem = (ResponseMovie) object;

            // Only fills the type when none was set, so a card given MOVIE_SMALL before binding
            // keeps it.
            if (this.mType == null)
                this.setType(Card.Type.MOVIE);

            // The description takes the first four characters of the release date, so 2019-05-01
            // gives 2019, and a shorter date makes substring throw. The rating is halved, so 8.4
            // becomes 4.2.
            this
                    .setId(mediaItem.getId())
                    .setTitle( mediaItem.getTitle() )
                    .setDescription( mediaItem.getReleaseDate().substring(0, 4) )
                    .setRating( mediaItem.getRating() / 2.0F )
                    .setImageUrl( mediaItem.getPoster() )
                    .setThumbnailUrl( mediaItem.getPoster( "w185_and_h278_bestv2" ) )
                    .setSeen( mediaItem.isWatched() )
            ;
        } else if (object instanceof Person)
        {
            Person person = (Person) object;

            // Unlike movies, persons and episodes always overwrite the type.
            this
                    .setType(Card.Type.PERSON)
                    .setId(String.valueOf( person.getId() ))
                    .setTitle( person.getName() )
                    .setExtraText( person.getCharacter() )
                    .setImageUrl( person.getPoster() )
                    .setThumbnailUrl( person.getPoster( "w185_and_h278_bestv2" ) )
            ;
        } else if (object instanceof Episode)
        {
            Episode episode = (Episode) object;
            // The full image size string depends on App.isUHD(); the thumbnail size is fixed.
            this
                    .setType(Card.Type.EPISODE)
                    .setId(String.valueOf(episode.getId()))
                    .setExtraText(episode.getTitlePrefix() )
                    .setTitle(episode.getTitle())
                    .setImageUrl(episode.getPoster( App.isUHD() ? "w780" : "w400" ))
                    .setThumbnailUrl(episode.getPoster( "w185" ))
                    .setSeen(episode.isWatched())
            ;
        } else if (object instanceof Card.Type)
        {
            // Passing a Card.Type binds no model; only MORE also gets a fixed image URL and the
            // title More.
            this.setType( (Card.Type) object );

            if (this.getType().equals( Card.Type.MORE ))
                this.setImageUrl("https://clipground.com/images/more-png-1.png").setTitle("More");
        }

        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public Card setTitle( String title ) {
        this.mTitle = title;
        return this;
    }

    public Float getRating()
    {
        return mRating;
    }

    public Card setRating(Float rating)
    {
        this.mRating = rating; return this;
    }

    public Boolean getSeen()
    {
        return seen;
    }

    public Card setSeen(Boolean seen)
    {
        this.seen = seen; return this;
    }

    public Card setType(Type type)
    {
        this.mType = type;
        return this;
    }

    public Card setRibbon( Drawable ribbon ) {
        this.mRibbon = ribbon;
        return this;
    }

    public Drawable getRibbon() {
        return this.mRibbon;
    }

    public Card setId( String id ) {
        this.mId = id;
        return this;
    }

    public String getId()
    {
        return mId;
    }

    public Type getType()
    {
        return mType;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public Card setDescription(String description)
    {
        this.mDescription = description; return this;
    }

    public String getExtraText()
    {
        return mExtraText;
    }

    public Card setExtraText(String extraText)
    {
        this.mExtraText = extraText; return this;
    }

    public Card setImageUrl( String imageUrl ) {
        this.mImageUrl = imageUrl; return this;
    }

    public String getImageUrl() { return mImageUrl; }

    public Card setThumbnailUrl( String thumbnailUrl ) {
        this.mThumbnailUrl = thumbnailUrl; return this;
    }

    public String getThumbnailUrl() { return mThumbnailUrl; }

    /**
     * Decides which presenter the selector uses; MOVIE and MOVIE_SMALL share a presenter class.
     */
    public enum Type
    {
        MORE,
        MOVIE_SMALL,
        MOVIE,
        EPISODE,
        PERSON,
        PROFILE
    }

    public Card setOnError(int onErrorRessource) {
        this.onErrorRessource = onErrorRessource;
        return this;
    }

    public Integer getOnError()
    {
        return onErrorRessource;
    }
}
