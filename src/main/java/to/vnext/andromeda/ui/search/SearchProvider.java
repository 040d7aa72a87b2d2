/*
 * Serves Android search suggestions as a content provider. query matches the URI against the table
 * from buildUriMatcher, and only the search-suggest paths produce data. For those paths,
 * getSuggestions injects the API client, runs a blocking search with the lowercased first
 * selection argument, and turns each returned movie into a MatrixCursor row keyed by SearchManager
 * suggestion columns. getType maps each match code to a MIME type. insert, update and delete throw
 * UnsupportedOperationException.
 */
package to.vnext.andromeda.ui.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.data.models.ResponseMovie;

public class SearchProvider extends ContentProvider {
    /**
     * Built once when the class loads and shared by getType and query.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private App app = new App();
    /**
     * Filled in by the app component inside getSuggestions, so it stays null until the first
     * suggestion query.
     */
    @Inject
    VnextAPI vnextAPI;
    /**
     * Set in onCreate and used to register each suggestion cursor's notification URI.
     */
    private ContentResolver mContentResolver;

    public SearchProvider() {
    }

    @Override
    public boolean onCreate() {
        mContentResolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        // Both video codes return the directory type from VideoContract. Any code without a case,
        // including NO_MATCH, throws.
        switch (match) {
            case VIDEO_WITH_CATEGORY:
            case VIDEO:
                return VideoContract.VideoEntry.CONTENT_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ((App) getContext().getApplicationContext()).getResources();


        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        Cursor retCursor;
        // Only SEARCH_SUGGEST returns a cursor. VIDEO throws here, and VIDEO_WITH_CATEGORY falls
        // through to the default case and throws as well.
        switch (match) {
            // "video"
            case VIDEO: {
                throw new UnsupportedOperationException("Unknown urii: " + uri);
            }
            // "search"
            case SEARCH_SUGGEST: {
                // Falls back to an empty string when no selection arguments are given, because
                // getSuggestions calls toLowerCase on this value.
                String selectionArg = "";

                if (null != selectionArgs && selectionArgs.length > 0) {
                    selectionArg = selectionArgs[0];
                }
                // This can be null after the "dummy" query, an unsuccessful response or any
                // exception.
                retCursor = getSuggestions(selectionArg);
                // cursorToString walks every row and then resets the position, so logging here
                // does not move the cursor the caller receives.
                Log.e("SearchProvider", "Cursor: " + cursorToString(retCursor));
                if (retCursor != null) {
                    // Registers the cursor to watch this URI for changes. The null check is needed
                    // because getSuggestions can return null.
                    retCursor.setNotificationUri(mContentResolver, uri);
                }
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The query is lowercased before it is compared with "dummy", so "Dummy" also returns null
     * without a network call.
     */
    private Cursor getSuggestions(String query) {
        query = query.toLowerCase();
        if (query.equals("dummy"))
            return null;
        Timber.tag(this.getClass().getSimpleName()).e("Searching for '%s'", query);

        // Injection runs on every call and rebinds vnextAPI each time.
        App.instance().appComponent().inject(this);
        Call<ResponseList> call = vnextAPI.callSearchMovies(query);
        try {
            // Retrofit's execute blocks the calling thread until the response arrives or an
            // IOException is thrown.
            Response<ResponseList> response = call.execute();
            // A non-2xx response returns null without throwing.
            if (! response.isSuccessful()) {
                Timber.tag(this.getClass().getSimpleName()).e("Error fetching searchresults (1): is not successful");
                return null;
            }
            // If the body is null, getResults below throws, and the catch turns that into a null
            // return.
            ResponseList movies = response.body();
            // The column order here must match the order of the values in each addRow array.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    BaseColumns._ID,
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_TEXT_2,
                    SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                    SearchManager.SUGGEST_COLUMN_IS_LIVE,
                    SearchManager.SUGGEST_COLUMN_RATING_STYLE,
                    SearchManager.SUGGEST_COLUMN_RATING_SCORE,
                    SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
                    SearchManager.SUGGEST_COLUMN_DURATION,
                    SearchManager.SUGGEST_COLUMN_INTENT_ACTION
            });

            List<ResponseMovie> list = movies.getResults();

            if (list != null) {
                for (ResponseMovie movie : list) {
                    Timber.tag(this.getClass().getSimpleName()).e("Found: " + movie.getTitle());

                    // Runtime is read as minutes and converted to milliseconds. For example, "120"
                    // becomes 120*60*1000 = 7,200,000. A null runtime parses "1", giving 60,000,
                    // but the row then writes "0". A non-numeric runtime sets 1, and the row
                    // writes "1". The starting value of 2 is overwritten on every path.
                    Integer duration = 2;
                    try {
                        duration = Integer.parseInt((movie.getRuntime() != null) ? movie.getRuntime() : "1");
                        duration = duration * 60 * 1000;
                    } catch (NumberFormatException e) {
                        duration = 1;
                    }

                    Timber.tag(this.getClass().getSimpleName()).e("Duration: " + duration);

                    // For a year of 2010 and a rating of 7.4, text 2 is "2010 · ★ 7.4" and the
                    // score is 7.4/2 formatted as "3.7". String.format uses the default locale, so
                    // the decimal separator can be a comma.
                    cursor.addRow(new Object[]{
                            String.valueOf(movie.getId()),
                            movie.getTitle(),
                            String.format("%s · ★ %.1f", movie.getYear(), movie.getRating()),
                            movie.getPoster(),
                            "0",
                            "5",
                            String.format("%.1f", movie.getRating() / 2),
                            String.valueOf(movie.getYear()),
                            (movie.getRuntime() != null) ? String.valueOf(duration) : "0",
                            "movie?id=" + String.valueOf(movie.getId())
                    });
                }
            }
            Timber.tag(this.getClass().getSimpleName()).e("Cursor Count: " + cursor.getCount());
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag(this.getClass().getSimpleName()).e("Error fetching searchresults (2): %s", e.getMessage());
        }
        return null;
    }

    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = VideoContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, VideoContract.PATH_MOVIE, VIDEO);
        matcher.addURI(authority, VideoContract.PATH_MOVIE + "/*", VIDEO_WITH_CATEGORY);

        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }

    /**
     * Renders every row as a JSON array of column-to-string objects. Leaves the cursor open before
     * its first row, as the caller returns it; a null or empty cursor is left untouched.
     */
    public String cursorToString(Cursor cursor) {
        if (cursor == null) {
            return "Cursor is null.";
        } else if (cursor.getCount() == 0) {
            return "Cursor is empty.";
        }

        cursor.moveToFirst();
        JSONArray rows = new JSONArray();

        do {
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                // Every column is read as a string, so the JSON holds string values whatever the
                // stored types are.
                String columnValue = cursor.getString(i);
                try {
                    rowObject.put(columnName, columnValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            rows.put(rowObject);
        } while (cursor.moveToNext());

        cursor.moveToPosition(-1);
        return rows.toString();
    }

    /**
     * Match codes for the URI matcher. REFRESH_SHORTCUT appears only in getType, because
     * buildUriMatcher registers no path for it.
     */
    private static final int VIDEO = 1;
    private static final int VIDEO_WITH_CATEGORY = 2;
    private static final int SEARCH_SUGGEST = 3;
    private static final int REFRESH_SHORTCUT = 4;
}
