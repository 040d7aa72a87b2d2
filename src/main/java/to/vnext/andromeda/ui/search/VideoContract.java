/*
 * Holds the constants that name the provider's content: the authority, the base URI, the "video"
 * path, and the VideoEntry column set. Most VideoEntry columns map onto SearchManager suggestion
 * column names, so rows built with them line up with the suggestion format. SearchProvider uses
 * the authority and path to build its URI matcher, and uses the content type in getType.
 */
package to.vnext.andromeda.ui.search;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class VideoContract {
    public static final String CONTENT_AUTHORITY = "to.vnext.andromeda";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_MOVIE = "video";

    /* Inner class that defines the table contents */
    public static final class VideoEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                VideoContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_MOVIE).build();

        /**
         * Built from ContentResolver's directory base type, giving
         * vnd.android.cursor.dir/to.vnext.andromeda.video.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "." + PATH_MOVIE;
        // Table name
        public static final String TABLE_NAME = PATH_MOVIE;

        public static final String COLUMN_NAME = SearchManager.SUGGEST_COLUMN_TEXT_1;
        /**
         * This column and the category, video_url and studio columns are plain names outside the
         * SearchManager set.
         */
        public static final String COLUMN_BG_IMAGE_URL = "bg_image_url";
        public static final String COLUMN_DESC = SearchManager.SUGGEST_COLUMN_TEXT_2;
        public static final String COLUMN_CARD_IMG = SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE;
        public static final String COLUMN_IS_LIVE = SearchManager.SUGGEST_COLUMN_IS_LIVE;
        public static final String COLUMN_VIDEO_WIDTH = SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH;
        public static final String COLUMN_VIDEO_HEIGHT = SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT;
        public static final String COLUMN_CONTENT_TYPE = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE;
        public static final String COLUMN_PURCHASE_PRICE = SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE;

        public static final String COLUMN_RENTAL_PRICE = SearchManager.SUGGEST_COLUMN_RENTAL_PRICE;

        public static final String COLUMN_AUDIO_CHANNEL_CONFIG = SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG;
        public static final String COLUMN_RATING_STYLE = SearchManager.SUGGEST_COLUMN_RATING_STYLE;
        public static final String COLUMN_RATING_SCORE = SearchManager.SUGGEST_COLUMN_RATING_SCORE;
        public static final String COLUMN_PRODUCTION_YEAR = SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR;
        public static final String COLUMN_DURATION = SearchManager.SUGGEST_COLUMN_DURATION;
        public static final String COLUMN_ACTION = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_VIDEO_URL = "video_url";
        public static final String COLUMN_STUDIO = "studio";

        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
