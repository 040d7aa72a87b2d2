/*
 * Parcelable season model. writeToParcel stores number, title, episodes and movie, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A season of a series with its episodes. In a playback response it also carries the series.
 */
public class Season implements Parcelable {

	private Integer number;
	private String title;
	private List<Episode> episodes;
	private ResponseMovie movie;

	public Season() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	@SuppressWarnings("unchecked")
	protected Season(Parcel in) {
		number = (Integer) in.readValue(Integer.class.getClassLoader());
		title = in.readString();
		// readValue rebuilds the list with Episode's class loader, so its elements come back
		// through Episode's own CREATOR. The cast is unchecked, which is why the warning is
		// suppressed.
		episodes = (List<Episode>) in.readValue(Episode.class.getClassLoader());
		// writeValue and readValue also carry null, so a season without a movie or episodes comes
		// back with those fields null.
		movie = (ResponseMovie) in.readValue(ResponseMovie.class.getClassLoader());
	}

	public static final Creator<Season> CREATOR = new Creator<Season>() {
		@Override
		public Season createFromParcel(Parcel in) {
			return new Season(in);
		}

		@Override
		public Season[] newArray(int size) {
			return new Season[size];
		}
	};

	public Integer getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public List<Episode> getEpisodes() {
		return episodes;
	}

	public ResponseMovie getMovie() {
		return movie;
	}

	@Override
	public int describeContents() {
		// Nothing here writes file descriptors, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(number);
		dest.writeString(title);
		dest.writeValue(episodes);
		dest.writeValue(movie);
	}
}
