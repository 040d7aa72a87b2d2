package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import to.vnext.andromeda.dagger.modules.VnextClientModule;

/**
 * An actor of a movie, with the character played.
 */
public class Person implements Parcelable {

	private Integer id;
	private String name;
	private String character;
	@Json(name = "picture")
	private String posterPath;

	public Person() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	protected Person(Parcel in) {
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		name = in.readString();
		character = in.readString();
		posterPath = in.readString();
	}

	public static final Creator<Person> CREATOR = new Creator<Person>() {
		@Override
		public Person createFromParcel(Parcel in) {
			return new Person(in);
		}

		@Override
		public Person[] newArray(int size) {
			return new Person[size];
		}
	};

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCharacter() {
		return character;
	}

	public String getPoster() {
		return getPoster("w370_and_h556_bestv2");
	}

	/**
	 * An absolute URL (or none) is returned unchanged. Otherwise the relative picture path is
	 * appended to the image base URL and the size segment.
	 */
	public String getPoster(String imageSize) {
		if (posterPath == null || posterPath.startsWith("http")) {
			return posterPath;
		}
		return VnextClientModule.IMAGE_URL + imageSize + posterPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(character);
		dest.writeString(posterPath);
	}
}
