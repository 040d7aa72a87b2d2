/*
 * Holds a watchlist change response; getStatus returns the success flag, alongside a message and
 * debug text.
 */
package to.vnext.andromeda.data.models;

public class ResponseWatchlist {

    String message;
    Boolean success;
    String debug;

    public Boolean getStatus() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getDebug() {
        return debug;
    }

}
