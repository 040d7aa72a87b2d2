/*
 * Holds an update check response: an error code and message, the profile, whether an update exists
 * with its version and links, a premium value and onboarding news. Premium is kept as Object and
 * getPremium handles Boolean and Integer values, returning false for a missing or other typed
 * value; getNews returns an empty list when news is absent.
 */
package to.vnext.andromeda.data.models;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class ResponseUpdate {

    Integer error;
    String message;
    Profile profile;
    Boolean update;
    String version;
    Object premium;
    List<Onboarding> news;

    @Json(name = "andromeda_url")
    String andromedaUrl;

    @Json(name = "update_url")
    String updateUrl;

    @Json(name = "image_url")
    String imageUrl;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Profile getProfile() {
        return profile;
    }

    public Boolean getUpdate() {
        return update;
    }

    public String getVersion() {
        return version;
    }

    public Boolean getPremium() {
        if(premium instanceof Boolean)
            return (Boolean)premium;
        else if(premium instanceof Integer)
            return ((Integer) premium != 1);

        return false;
    }

    public List<Onboarding> getNews()
    {
        if(news == null)
            return new ArrayList<>();

        return news;
    }

    public String getAndromedaUrl() {
        return andromedaUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
