package to.vnext.andromeda.data.models;

import com.squareup.moshi.Json;

import java.util.List;

/**
 *
 * This class represents the response body by json response.
 * It includes list of movies as ResponseMovie in an Array List.
 * The response include that the requested movies
 * Hold also a status integer and String with an message due to user interaction
 */
public class ResponseList {

    /**
     * error and message describe a failed request.
     */
    private int error;
    private String message;

    private int id;
    private String title;

    @Json( name = "list_name" )
    private String listName;

    @Json( name = "list_type" )
    private String listType;

    /**
     * -1 marks a ttl absent from the response. A server value of -1 therefore also reads as 60
     * through getTTL.
     */
    private int ttl = -1;

    @Json( name = "cache_time" )
    private String cacheTime;

    /**
     * The paging fields are primitive ints, so they read as 0 when their keys are missing.
     */
    private int page;

    @Json( name = "total_pages" )
    private int totalPages;

    private int limit;

    @Json( name = "total_results" )
    private int totalResults;

    /**
     * results is null, not an empty list, when the key is missing.
     */
    private List<ResponseMovie> results;

    /**
     * Get Response Error when json request failures
     * @return Response Error when json request failures
     */
    public int getError() {
        return error;
    }

    /**
     * Get Response Message when json request failures
     * @return Response Message when json request failures
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get ID of requested list
     * @return ID of requested list
     */
    public int getId() {
        return id;
    }

    /**
     * Get Title of requested list
     * @return Title of requested json request
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get Name of requested list
     * @return Name of requested list
     */
    public String getListName() {
        return listName;
    }

    public String getListType() {
        return listType;
    }

    // Falls back to 60 when the response carries no ttl
    public Integer getTTL() { return this.ttl == -1 ? 60 : this.ttl; }

    public String getCacheTime() { return this.cacheTime; }

    /**
     * Get Limit of requested list
     * @return Limit as int
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Get Total pages of requested ongoing list
     * @return total pages
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Get ongoing page of requested ongoing list
     * @return ongoing page
     */
    public int getPage() {
        return page;
    }

    /**
     * Get Total count of all movies in response
     * @return total count of all movies
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Get List ResponseMovie of requested ongoing movies
     * @return ArrayList ResponseMovie of requested ongoing movies
     */
    public List<ResponseMovie> getResults() {
        return results;
    }
}
