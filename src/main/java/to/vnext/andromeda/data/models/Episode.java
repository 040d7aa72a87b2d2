package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import to.vnext.andromeda.dagger.modules.VnextClientModule;

/**
 * One episode of a season.
 */
public class Episode implements Parcelable {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Integer id;
	@Json(name = "season_number")
	private int seasonNumber;
	private Integer number;
	private String title;
	@Json(name = "posterurl")
	private String posterPath;
	/**
	 * false when unseen, else when it was seen as "yyyy-MM-dd HH:mm:ss". Kept as the JSON value,
	 * never as a Date.
	 */
	@Json(name = "in_watchedlist")
	private Object inWatchedList;

	public Episode() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	protected Episode(Parcel in) {
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		seasonNumber = in.readInt();
		number = (Integer) in.readValue(Integer.class.getClassLoader());
		title = in.readString();
		posterPath = in.readString();
		inWatchedList = in.readValue(Object.class.getClassLoader());
	}

	public static final Creator<Episode> CREATOR = new Creator<Episode>() {
		@Override
		public Episode createFromParcel(Parcel in) {
			return new Episode(in);
		}

		@Override
		public Episode[] newArray(int size) {
			return new Episode[size];
		}
	};

	public Integer getId() {
		return id;
	}

	public Integer getNumber() {
		return number;
	}

	public int getSeasonNumer() {
		return seasonNumber;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * For example "S1 E3".
	 */
	public String getTitlePrefix() {
		return "S" + seasonNumber + " E" + number;
	}

	public String getFullTitle() {
		return getTitlePrefix() + ": " + title;
	}

	/**
	 * An absolute URL (or none) is returned unchanged. Otherwise the relative path is appended to
	 * the image base URL and the size segment.
	 */
	public String getPoster(String imageSize) {
		if (posterPath == null || posterPath.startsWith("http")) {
			return posterPath;
		}
		return VnextClientModule.IMAGE_URL + imageSize + posterPath;
	}

	public Boolean isWatched() {
		return getWatched() != null;
	}

	/**
	 * When the episode was seen; null when unseen or the date cannot be read.
	 */
	public Date getWatched() {
		if (inWatchedList instanceof String) {
			try {
				return new SimpleDateFormat(DATE_FORMAT).parse((String) inWatchedList);
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * true marks the episode seen now, false unseen.
	 */
	public void setWatched(Boolean watched) {
		inWatchedList = watched ? new SimpleDateFormat(DATE_FORMAT).format(new Date()) : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeInt(seasonNumber);
		dest.writeValue(number);
		dest.writeString(title);
		dest.writeString(posterPath);
		dest.writeValue(inWatchedList);
	}
}
