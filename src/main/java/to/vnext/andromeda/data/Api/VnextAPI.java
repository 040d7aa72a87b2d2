/*
 * Declares the backend endpoints as a Retrofit interface. Its paths are relative, with no leading
 * slash, so Retrofit appends them to App.BaseURL(). Most methods return RxJava Observables that
 * run when subscribed. callSearchMovies and reauthenticate return Call, so a caller can run them
 * synchronously with execute(); the authenticator does this while OkHttp waits. Paired overloads
 * hit the same path and differ only in which optional query parameters they send.
 */
package to.vnext.andromeda.data.Api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import to.vnext.andromeda.data.models.RequestListFilter;
import to.vnext.andromeda.data.models.RequestLogin;
import to.vnext.andromeda.data.models.RequestProfile;
import to.vnext.andromeda.data.models.ResponseAvatars;
import to.vnext.andromeda.data.models.ResponseGenres;
import to.vnext.andromeda.data.models.ResponseList;
import to.vnext.andromeda.data.models.ResponseLists;
import to.vnext.andromeda.data.models.ResponseLogin;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.data.models.ResponseOnboarding;
import to.vnext.andromeda.data.models.ResponsePerson;
import to.vnext.andromeda.data.models.ResponsePlayback;
import to.vnext.andromeda.data.models.ResponseProfiles;
import to.vnext.andromeda.data.models.ResponseUndefined;
import to.vnext.andromeda.data.models.ResponseUpdate;
import to.vnext.andromeda.data.models.ResponseUserinfo;
import to.vnext.andromeda.data.models.ResponseWatchlist;

public interface VnextAPI {

    @POST("set/request/{type}")
    Observable<ResponseUndefined> setRequest(@Path("type") String type);

    @POST("set/request/{type}/{id}")
    Observable<ResponseUndefined> setRequest(@Path("type") String type, @Path("id") String requestId);

    /**
     * Uses get/searchtest, not the get/search path of the methods below.
     */
    @GET("get/searchtest")
    Observable<ResponseList> getSearch(@Query("query") String query);

    @GET("get/search")
    Call<ResponseList> callSearchMovies(@Query("query") String query);

    /**
     * Omits the page parameter, so the server chooses the page. The overload below always sends
     * page because an int cannot be null.
     */
    @GET("get/search")
    Observable<ResponseList> getSearchMovies(@Query("query") String term);

    @GET("get/search")
    Observable<ResponseList> getSearchMovies(@Query("query") String term, @Query("page") int page);

    @GET("get/genres")
    Observable<ResponseGenres> getGenres();

    @GET("get/userinfo")
    Observable<ResponseUserinfo> getUserInfo();

    @GET("get/request/{id}")
    Observable<ResponseUndefined> getRequest(@Path("id") String requestId);

    /**
     * Without page the server decides which page to return; the next overload always sends it.
     */
    @GET("get/lists/{id}")
    Observable<ResponseLists> getMovieLists(@Path("id") String listsId);

    @GET("get/lists/{id}")
    Observable<ResponseLists> getMovieLists(@Path("id") String listsId, @Query("page") int page);

    @GET("get/list/{id}")
    Observable<ResponseList> getMovieList(@Path("id") String listId, @Query("page") int page);

    /**
     * Also sends limit, so the caller sets the page size, e.g. page=2&limit=20.
     */
    @GET("get/list/{id}")
    Observable<ResponseList> getMovieList(@Path("id") String listId, @Query("page") int page, @Query("limit") int limit);

    /**
     * Same path as the GET overloads, but sent as a POST whose filter object Moshi serializes as
     * the JSON body.
     */
    @POST("get/list/{id}")
    Observable<ResponseList> getMovieList(@Path("id") String listId, @Body RequestListFilter filter);

    @GET("set/watchlist/{id}")
    Observable<ResponseWatchlist> setWatchlist(@Path("id") String listId);

    /**
     * Same GET as above plus an action query parameter; the one-argument version sends no action.
     */
    @GET("set/watchlist/{id}")
    Observable<ResponseWatchlist> setWatchlist(@Path("id") String listId, @Query("action")String action);

    @GET("get/movie/{id}")
    Observable<ResponseMovie> getMovie(@Path("id") String movieId);

    @GET("get/playback/{element}/{id}")
    Observable<ResponsePlayback> getPlayback(@Path("element") String element, @Path("id") String requestId);

    @GET("get/playback/{element}/{id}/{quality}")
    Observable<ResponsePlayback> getPlayback(@Path("element") String element, @Path("id") String requestId, @Path("quality") Integer quality);

    @GET("login/logout")
    Observable<ResponseUndefined> deauthenticate();

    @POST("login")
    Observable<ResponseLogin> authenticate(@Body RequestLogin login);

    /**
     * Same login endpoint as authenticate, but returned as a Call so the authenticator can execute
     * it synchronously.
     */
    @POST("login")
    Call<ResponseLogin> reauthenticate(@Body RequestLogin login);

    @GET("get/avatars")
    Observable<ResponseAvatars> getAvatars();

    @GET("get/profiles")
    Observable<ResponseProfiles> getProfiles();

    @POST("set/profile")
    Observable<ResponseUndefined> setProfile(@Body RequestProfile profile);

    @POST("set/profile/delete/{id}")
    Observable<ResponseUndefined> deleteProfile(@Path("id") String profileId);

    @POST("set/profile/select/{id}")
    Observable<ResponseUndefined> changeProfile(@Path("id") String profileId);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null hide sends no hide at
     * all.
     */
    @GET("set/watched/complete/{id}")
    Observable<ResponseUndefined> completeWatched(@Path("id") String movieId, @Query("hide") Boolean hide);

    @GET("set/watched/reset")
    Observable<ResponseUndefined> resetWatched();

    /**
     * The trailing slash stays part of the URL. A playback response object is sent back as the
     * request body.
     */
    @POST("set/watched/")
    Observable<ResponseUndefined> setWatched(@Body ResponsePlayback response);

    /**
     * The parental value is an Integer path segment, so it must not be null.
     */
    @POST("set/profile/parental/{id}")
    Observable<ResponseUndefined> setParental(@Path("id") Integer parental);

    @GET("get/actor/{id}")
    Observable<ResponsePerson> getActor(@Path("id") String actorId);

    @GET("get/update/{version}")
    Observable<ResponseUpdate> getUpdate(@Path("version") String version);

    @GET("get/onboarding/{id}")
    Observable<ResponseOnboarding> getOnboarding(@Path("id") String mediatype);
}
