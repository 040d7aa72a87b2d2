/*
 * Carries a parsed login reply: user id, user name, session string and a remember flag that reads
 * false unless the reply sets it.
 */
package to.vnext.andromeda.data.models;

public class MRQLoginResponse {

    private Integer userid;
    private String username;
    private String session;
    private Boolean remember = false;

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getSession() {
        return session;
    }

    public Boolean getRemember() {
        return remember;
    }

}
