package to.vnext.andromeda.data.models;

/**
 * A genre and the content types it occurs in. Also cached in the session through Gson, so the
 * fields stay plain.
 */
public class Genre {

    private String name;
    /**
     * Comma-separated types, e.g. "movies,shows".
     */
    private String types;

    public String getName() {
        return name;
    }

    public String getTypes() {
        return types;
    }
}
