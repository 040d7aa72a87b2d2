/*
 * Holds a person and the movies they appear in, mapped from JSON with Moshi and passed between
 * Android components as a Parcelable. getPoster turns the stored picture path into a full image
 * URL. The Parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import to.vnext.andromeda.dagger.modules.VnextClientModule;

public class ResponsePerson implements Parcelable {

	@Json(name = "id")
	private Integer id;
	@Json(name = "name")
	private String name;
	@Json(name = "picture")
	private String posterPath;

	@Json(name = "movies")
	private List<ResponseMovie> movies;

	/**
	 * Boxed values go through readValue, so a null id, name or picture survives the round trip.
	 */
	protected ResponsePerson(Parcel in) {
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		name = (String) in.readValue(String.class.getClassLoader());
		posterPath = (String) in.readValue(String.class.getClassLoader());
		// readList adds to a list that must already exist. A null list written by writeList has no
		// entries to read, so it comes back as an empty list.
		movies = new ArrayList<>();
		in.readList(movies, ResponseMovie.class.getClassLoader());
	}

	public static final Creator<ResponsePerson> CREATOR = new Creator<ResponsePerson>() {
		@Override
		public ResponsePerson createFromParcel(Parcel in) {
			return new ResponsePerson(in);
		}

		@Override
		public ResponsePerson[] newArray(int size) {
			return new ResponsePerson[size];
		}
	};

	public ResponsePerson() {

	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosterPath() {
		return posterPath;
	}

	/**
	 * Always uses the fixed 370x556 size segment; no UHD variant is chosen here.
	 */
	public String getPoster(){
		return getPoster("w370_and_h556_bestv2");
	}

	/**
	 * An absolute URL (or none) is returned unchanged. Otherwise the relative picture path is appended to
	 * the image base URL and the size segment.
	 */
	public String getPoster(String imageSize){
        if(posterPath == null || posterPath.startsWith("http")){
            return posterPath;
        }
		return VnextClientModule.IMAGE_URL + imageSize + posterPath;
	}

	public void setPosterPath(String posterPath) {
		this.posterPath = posterPath;
	}

	public List<ResponseMovie> getMovies() {
		return movies;
	}

	public void setMovies(List<ResponseMovie> movies) {
		this.movies = movies;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: id, name, picture, then the movie list.
		dest.writeValue(id);
		dest.writeValue(name);
		dest.writeValue(posterPath);
		dest.writeList(movies);
	}
}
