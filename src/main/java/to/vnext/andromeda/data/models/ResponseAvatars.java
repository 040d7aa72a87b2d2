/*
 * Carries a parsed avatar reply: error code, message, and the results list, exposed through
 * getAvatars.
 */
package to.vnext.andromeda.data.models;

import java.util.List;

public class ResponseAvatars {

    private int error;
    private String message;
    private List<Avatar> results;

    public int getError() {
        return error;
    }

    public String getMessage() { return message; }
    public List<Avatar> getAvatars() {
        return results;
    }


}
