package to.vnext.andromeda.data.models;

/**
 *
 * This class represents the json request body parameter for + hold by MovieList Request.
 * It includes a list of parameters that can be selected and can get serialized.
 */
public class RequestListFilter {

    /**
     * Defaults ask for the first page with 25 items. Setters pass values through unchecked.
     */
    Integer page = 1;
    Integer limit = 25;
    /**
     * These filters stay null until set. quality has no accessor here, so only same-package code
     * can set it.
     */
    String title;
    String genres;
    String types;
    String rating;
    String year;
    String orderby;
    String quality;

    public RequestListFilter() { }

    /**
     * Set Page for MovieListRequest;
     * @param page Integer value for which page to fetch
     */
    public void setPage( Integer page ) {
        this.page = page;
    }

    /**
     * Get Page for MovieListRequest;
     * @return Integer value for which page to fetch
     */
    public Integer getPage() { return this.page; }

    /**
     * Set Limit for MovieListRequest;
     * @param limit Integer value for count items in list
     */
    public void setLimit( Integer limit ) {
        this.limit = limit;
    }

    /**
     * Get Limit for MovieListRequest;
     * @return Integer value for count items in list
     */
    public Integer getLimit() { return this.limit; }

    /**
     * Set Title for MovieListRequest;
     * @param title String value for search with title string
     */
    public void setTitle( String title ) {
        this.title = title;
    }

    /**
     * Get Title for MovieListRequest;
     * @return String value for search with title string
     */
    public String getTitle() { return this.title; }

    /**
     * Set Genres for MovieListRequest;
     * @param genres String value for search only with an genre like 17
     */
    public void setGenres( String genres ) {
        this.genres = genres;
    }

    /**
     * Get Genres for MovieListRequest;
     * @return String value for search only with an genre like 17
     */
    public String getGenres() { return this.genres; }

    /**
     * Set Types for MovieListRequest;
     * @param types String value for search only for movie types like movie,show
     */
    public void setTypes( String types ) {
        this.types = types;
    }

    /**
     * Get Types for MovieListRequest;
     * @return String value for search only for movie types like movie,show
     */
    public String getTypes() { return this.types; }

    /**
     * Set Rating for MovieListRequest;
     * @param rating Rating for request
     */
    public void setRating( String rating ) {
        this.rating = rating;
    }

    /**
     * Get Rating for MovieListRequest;
     * @return Rating for request
     */
    public String getRating() { return this.rating; }

    /**
     * Set Year for MovieListRequest;
     * @param year Year for request
     */
    public void setYear( String year ) {
        this.year = year;
    }

    /**
     * Get Year for MovieListRequest;
     * @return Year for request
     */
    public String getYear() { return this.year; }

    /**
     * The literal text "null" becomes a real null, so no ordering is set rather than the word
     * itself being sent.
     */
    public void setOrderby( String orderby ) {
        if( "null".equals( orderby ) )
            this.orderby = null;
        else
            this.orderby = orderby;
    }

    public String getOrderby()
    {
        return this.orderby;
    }
}
