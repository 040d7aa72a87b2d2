/*
 * Records the HD, UHD and 3D variants of a movie, parsed from JSON keys of those names, plus a
 * list of alternative ResponseMovie versions, and can be sent as a Parcel. Each has-method is true
 * exactly when its string is non-null. Alternatives are kept unique by id through
 * addAlternativeVersion.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class MovieVersions implements Parcelable {

    @Json( name = "HD" )
    private String hd;

    public MovieVersions() { }

    public String getHD() { return hd; }

    public Boolean hasHD() { return hd != null; }

    @Json( name = "UHD" )
    private String uhd;

    public String getUHD() { return uhd; }

    public Boolean hasUHD() { return uhd != null; }

    @Json( name = "3D" )
    private String _3d;

    public String get3D() { return _3d; }

    public Boolean has3D() { return _3d != null; }

    protected MovieVersions( Parcel in ) {
        hd                   = (String) in.readValue( String.class.getClassLoader() );
        uhd                  = (String) in.readValue( String.class.getClassLoader() );
        _3d                  = (String) in.readValue( String.class.getClassLoader() );
        // Fields are read in the order writeToParcel writes them; the list uses ResponseMovie's
        // class loader so its elements can be recreated.
        alternativeVersions  = (ArrayList<ResponseMovie>) in.readValue( ResponseMovie.class.getClassLoader() );
    }

    public static final Creator<MovieVersions> CREATOR = new Creator<MovieVersions>() {
        @Override
        public MovieVersions createFromParcel(Parcel in) {
            return new MovieVersions(in);
        }

        @Override
        public MovieVersions[] newArray( int size ) {
            return new MovieVersions[size];
        }
    };

    private List<ResponseMovie> alternativeVersions = new ArrayList<>();
    public List<ResponseMovie> getAlternativeVersions() { return this.alternativeVersions; }

    /**
     * Builds a fresh list with every existing entry whose id differs from the new movie's, then
     * appends the movie, so a repeated id moves to the end with the newer object. For ids [5, 7],
     * adding 5 gives [7, 5]. Because the field is swapped rather than edited, a list obtained
     * earlier from getAlternativeVersions keeps its old contents.
     */
    public void addAlternativeVersion( ResponseMovie movie ) {
        List<ResponseMovie>  updated   = new ArrayList<>();
        for( ResponseMovie version : this.alternativeVersions ) {
            if ( ! Objects.equals( version.getId(), movie.getId() ) ) updated.add( version );
        }
        updated.add( movie );
        Timber.tag( this.getClass().getSimpleName() ).d( "Add alternative: " + movie.getId() + " Watchlist: " + ( movie.inWatchlist() ? "Ja" : "Nein" ) );
        this.alternativeVersions = updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeValue( hd );
        dest.writeValue( uhd );
        dest.writeValue( _3d );
        dest.writeValue( alternativeVersions );
    }
}
