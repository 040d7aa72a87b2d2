/*
 * Describes one user profile, parsed from JSON with user_id and default keys, and passed between
 * Android components as a Parcel. The default flag is kept as an integer but read and written as a
 * Boolean, and an unset parental value reads as 99. getRandom builds a placeholder profile with no
 * server data.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Profile implements Parcelable {

    // ===========================================
    // Constructors

    public Profile() { }

    /**
     * Reads id, userId, name and avatar in exactly the order writeToParcel writes them; the avatar
     * is rebuilt through Avatar's class loader and its Creator.
     */
    protected Profile( Parcel in ) {
        id                   = ( Integer ) in.readValue( Integer.class.getClassLoader() );
        userId               = ( Integer ) in.readValue( Integer.class.getClassLoader() );
        name                 = in.readString();
        avatar               = ( Avatar ) in.readValue( Avatar.class.getClassLoader() );
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel( Parcel in ) {
            return new Profile( in );
        }

        @Override
        public Profile[] newArray( int size ) {
            return new Profile[size];
        }
    };


    // ===========================================
    //  List of Params

    private Integer id;
    @Json( name = "user_id" )
    private Integer userId;
    private String name;
    @Json( name = "default" )
    private Integer def;
    private Avatar avatar;
    private Integer parental;

    // ===========================================
    //  Getter & Setter


    public Integer getId() { return this.id; }
    public Profile setId( Integer id ) {
        this.id = id;
        return this;
    }

    public Integer getUserId() { return this.userId; }
    public Profile setUserId( Integer id ) {
        this.userId = id;
        return this;
    }

    public String getName() { return this.name; }

    public String getName( Boolean marked ) { return this.name + ( getDefault() ? "*" : "" ); }

    public Profile setName( String name ) {
        this.name = name;
        return this;
    }

    /**
     * The JSON "default" flag arrives as an integer, and any non-zero value counts as default; a missing one does not.
     */
    public Boolean getDefault() { return def != null && def != 0; }

    /**
     * Stores true as 1 and false as 0, which getDefault turns back into the same Boolean.
     */
    public Profile setDefault( Boolean def ) {
        this.def = def ? 1 : 0;
        return this;
    }

    /**
     * Treats both missing and zero as unset and reports 99 instead; for example 12 stays 12, while
     * 0 or null gives 99.
     */
    public Integer getParental() {
        if ( parental != null && parental != 0 ) return parental;
            else return 99;
    }

    public Profile setParental( Integer parental ) {
        this.parental = parental;
        return this;
    }

    public Avatar getAvatar() { return this.avatar; }
    public Profile setAvatar( Avatar avatar ) {
        this.avatar = avatar;
        return this;
    }

    // ===========================================
    // Methods

    public static Profile getRandom() {

        // Each name maps to a fresh Avatar, so the result has avatar id 1 and the default image
        // address.
        Map profiles = new HashMap();
        profiles.put( "Batman", new Avatar() );
        profiles.put( "Mad Max", new Avatar() );
        profiles.put( "Wolverine", new Avatar() );
        Object[] keys   = profiles.keySet().toArray();
        // Picks one of the three keys uniformly; which name an index yields depends on HashMap key
        // order.
        String random   = (String) keys[ new Random().nextInt( keys.length ) ];

        return new Profile()
                .setName( random )
                .setAvatar( ( Avatar ) profiles.get( random ) );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeValue( this.id );
        dest.writeValue( this.userId );
        dest.writeString( this.name );
        dest.writeValue( this.avatar );
    }
}
