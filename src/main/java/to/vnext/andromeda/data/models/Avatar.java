/*
 * Holds a profile picture's numeric id and image address, and travels between Android components
 * as a Parcel; the id starts at 1 and a missing address reads back as a default image.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Avatar implements Parcelable {

    private Integer id = 1;

    private String url;

    public Avatar() { }

    public Integer getId() { return id; }

    public Avatar setId( Integer id ) {
        this.id = id;
        return this;
    }

    /**
     * Returns the stored address, or the built-in default picture address when none was set, so
     * callers never get null here.
     */
    public String getUrl() {
        return url != null ? url : "http://media.example/assets/img/others/userprofile.jpg";
    }
    public Avatar setUrl( String url ) {
        this.url = url;
        return this;
    }
    /**
     * Reads id, then url, the same order writeToParcel writes them.
     */
    protected Avatar( Parcel in ) {
        id = in.readInt();
        url = in.readString();
    }

    public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
        @Override
        public Avatar createFromParcel( Parcel in ) {
            return new Avatar( in );
        }

        @Override
        public Avatar[] newArray( int size ) {
            return new Avatar[ size ];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt( this.id );
        dest.writeString( this.url );
    }


}
