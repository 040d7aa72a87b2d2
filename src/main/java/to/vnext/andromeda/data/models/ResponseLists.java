package to.vnext.andromeda.data.models;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * One page of the lists of a screen (dashboard, movies or shows).
 */
public class ResponseLists {

    private int page;

    @Json( name = "total_pages" )
    private int totalPages;

    /**
     * results is null, not an empty list, when the key is missing.
     */
    private List<ResponseList> results;

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<ResponseList> getLists() {
        return results;
    }
}
