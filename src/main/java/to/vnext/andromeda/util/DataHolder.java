package to.vnext.andromeda.util;

import to.vnext.andromeda.data.models.ResponseMovie;

/**
 * Hands a movie to the next screen without putting it into an Intent.
 */
public class DataHolder {

    private static final DataHolder instance = new DataHolder();

    private ResponseMovie movieResponse;

    public static DataHolder getInstance() {
        return instance;
    }

    public ResponseMovie getMovieResponse() {
        return movieResponse;
    }

    public void setMovieResponse(ResponseMovie movieResponse) {
        this.movieResponse = movieResponse;
    }
}
