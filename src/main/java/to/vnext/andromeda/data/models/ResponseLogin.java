/*
 * Carries a parsed login reply: success flag, message, debug text, user details, an optional
 * Profile and the has_profiles flag; getStatus exposes the success field.
 */
package to.vnext.andromeda.data.models;

import com.squareup.moshi.Json;

public class ResponseLogin {

    Boolean success;
    String message;
    String debug;
    Integer userid;
    String username;
    String password;
    Object premium;
    Profile profile;

    @Json( name = "has_profiles" )
    Boolean hasProfiles;

    public Boolean getStatus() {
        return success;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDebug() {
        return debug;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Profile getProfile() {
        return profile;
    }

    public Boolean hasProfiles() {
        return hasProfiles;
    }

    // The server may send premium either as a boolean or as an integer
    public Boolean getPremium() {

        // premium is kept as Object because its JSON type varies; a Boolean is returned as is, and
        // a value that is neither Boolean nor Integer yields false.
        if( this.premium instanceof Boolean ) {
            return (Boolean) premium;
        }

        return premium instanceof Integer && (Integer) premium != 1;

    }

}
