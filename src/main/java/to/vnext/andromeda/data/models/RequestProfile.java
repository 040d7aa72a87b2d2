package to.vnext.andromeda.data.models;

/**
 * The json request body of set/profile: a new profile when Id is null, else the changed one.
 */
public class RequestProfile {

    Integer Id;
    String Name;
    Integer UserId;
    Integer AvatarId;

    public void setId( Integer id ) {
        Id = id;
    }

    public void setName( String name ) {
        Name = name;
    }

    public void setUserid( Integer userId ) {
        UserId = userId;
    }

    /**
     * @param avatar id of the chosen avatar
     */
    public void setAvatar( Integer avatar ) {
        AvatarId = avatar;
    }
}
