/*
 * Carries the genre list parsed from a genres reply.
 */
package to.vnext.andromeda.data.models;

import java.util.List;

public class ResponseGenres {

    private List<Genre> genres;

    public List<Genre> getGenres() {
        return this.genres;
    }

}
