package to.vnext.andromeda.ui.search;

import android.app.SearchManager;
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
         * Resolves to "vnd.android.cursor.dir/to.vnext.andromeda.video".
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "." + PATH_MOVIE;
        // Table name
        public static final String TABLE_NAME = PATH_MOVIE;

        /**
         * The suggest_* values are SearchManager's suggestion column names, so rows using them can
         * be read directly as suggestions; the other columns are not.
         */
        public static final String COLUMN_NAME = "suggest_text_1";
        public static final String COLUMN_BG_IMAGE_URL = "bg_image_url";
        public static final String COLUMN_DESC = "suggest_text_2";
        public static final String COLUMN_CARD_IMG = "suggest_result_card_image";
        public static final String COLUMN_IS_LIVE = "suggest_is_live";
        public static final String COLUMN_VIDEO_WIDTH = "suggest_video_width";
        public static final String COLUMN_VIDEO_HEIGHT = "suggest_video_height";
        public static final String COLUMN_CONTENT_TYPE = "suggest_content_type";
        public static final String COLUMN_PURCHASE_PRICE = "suggest_purchase_price";

        public static final String COLUMN_RENTAL_PRICE = "suggest_rental_price";

        public static final String COLUMN_AUDIO_CHANNEL_CONFIG = "suggest_audio_channel_config";
        public static final String COLUMN_RATING_STYLE = "suggest_rating_style";
        public static final String COLUMN_RATING_SCORE = "suggest_rating_score";
        public static final String COLUMN_PRODUCTION_YEAR = "suggest_production_year";
        public static final String COLUMN_DURATION = "suggest_duration";
        public static final String COLUMN_ACTION = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_VIDEO_URL = "video_url";
        public static final String COLUMN_STUDIO = "studio";

        /**
         * For id 42 gives ".../video/42", which the matcher reads as VIDEO_WITH_CATEGORY.
         */
        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
