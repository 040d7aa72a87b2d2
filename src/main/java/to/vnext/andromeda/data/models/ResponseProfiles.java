/*
 * Holds a profile list response: an error code, a message and the profiles, read from the results
 * field.
 */
package to.vnext.andromeda.data.models;

import java.util.List;

public class ResponseProfiles {
    private int error;
    private String message;
    private List<Profile> results;

    public int getError() { return error; }

    public String getMessage() { return message; }

    public List<Profile> getProfiles() { return results; }
}
