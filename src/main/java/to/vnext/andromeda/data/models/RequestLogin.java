package to.vnext.andromeda.data.models;

/**
 *
 * This class represents the json request body parameter for + hold by Login Request.
 * It includes a list of parameters that can be selected and can get serialized.
 */
public class RequestLogin {

    String UserName;
    String Password;
    /**
     * OTP defaults to 0 and Reauthentication to false, so both always carry a value. ProfileId
     * stays null unless set.
     */
    Integer OTP = 0;
    Boolean Reauthentication = false;
    Integer ProfileId;

    /**
     * Set Username for login.
     * @param username Username
     */
    public void setUserName( String username ) {
        UserName = username;
    }

    /**
     * Get Username for login.
     * @return Username
     */
    public String getUserName() {
        return UserName;
    }

    /**
     * Set Password for login.
     * @param password Password.
     */
    public void setPassword( String password ) {
        Password = password;
    }

    /**
     * Get Password for login.
     * @return Password.
     */
    public String getPassword() {
        return Password;
    }

    /**
     * Set One Time Password for MR Q login.
     * @param OTP One Time Password
     */
    public void setOTP( Integer OTP ) {
        this.OTP = OTP;
    }

    /**
     * Get One Time Password for MR Q login.
     * @return One Time Password
     */
    public Integer getOTP() { return OTP; }

    public Integer getProfileId() {
        return ProfileId;
    }

    public void setProfileId(Integer profileId) {
        this.ProfileId = profileId;
    }

    public Boolean getReauthentication() {
        return Reauthentication;
    }

    public void setReauthentication(Boolean reauthentication) {
        this.Reauthentication = reauthentication;
    }
}
