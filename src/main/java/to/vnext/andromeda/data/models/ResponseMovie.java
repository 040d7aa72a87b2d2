/*
 * Holds one movie or series as decoded from JSON, where Moshi @Json names map API keys onto
 * fields, and passes it between Android components as a Parcelable. Display values are derived on
 * demand from raw fields: image URLs from relative paths plus a size picked by App.isUHD(), a
 * YouTube id from the trailer URL, and format flags from the quality bit mask. For series, the
 * seasons are flattened into one episode list, from which the last seen, next and random episodes
 * are picked. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.dagger.modules.VnextClientModule;

public class ResponseMovie implements Parcelable {
	

	/**
	 * Android calls this to rebuild instances from a Parcel; it delegates to the protected Parcel
	 * constructor.
	 */
	public static final Creator<ResponseMovie> CREATOR = new Creator<ResponseMovie>() {
		@Override
		public ResponseMovie createFromParcel(Parcel source) {
			return new ResponseMovie(source);
		}

		@Override
		public ResponseMovie[] newArray(int size) {
			return new ResponseMovie[size];
		};
	};
	

	/**
	 * These defaults hold when the JSON lacks the keys and when either public constructor is used.
	 */
	private Boolean success = true;
	private String message = "";
	private Boolean detailed = false;

	private String id;
	@Json(name = "tmdb_id")
	private String tmdbId;
	@Json(name = "imdb_id")
	private String imdbId;
	private String title;
	@Json(name = "original_title")
	private String originalTitle;
	@Json(name = "posterurl")
	private String posterPath;
	@Json(name = "backdropurl")
	private String backdropPath;
	@Json(name = "description")
	private String overview;
	private float popularity;
	@Json(name = "release_date")
	private String releaseDate;
	private String runtime;
	private float rating;
	private String trailer;
	private String youtubeId;
	private Integer age;
	private Integer type;
	@Json(name = "type_name")
	private String typeName;
	@Json(name = "isline")
	private Integer cineline;
	@Json(name = "created_at")
	private String createdAt;
	@Json(name = "updated_at")
	private String updatedAt;
	private Integer year;

	@Json(name = "has_seasons")
	private Boolean hasSeasons;
	@Json(name="has_episodes")
	private Boolean hasEpisodes;
	@Json(name="is_movie")
	private Boolean isMovie;

	/**
	 * Bit mask of available versions: bit 0 or bit 3 means HD, bit 1 UHD and bit 2 3D;
	 * getVersionCount counts the set bits.
	 */
	private int quality;
	
	@Json(name="in_watchlist")
	private Boolean inWatchlist;

	/**
	 * Declared as Object because it holds a Boolean, a "yyyy-MM-dd HH:mm:ss" string that
	 * getWatched parses, or, after setWatched(true), a Date.
	 */
	@Json(name = "in_watchedlist")
	private Object inWatchedList;
	/**
	 * Cache filled by getLastSeenEpisode or setWatched(season, episode); it is not parceled, so a
	 * copy rebuilt from a Parcel computes it again.
	 */
	private Episode lastSeenEpisode;

	private String genres;

	private List<Person> actors;
	private List<ResponseMovie> similars;
	private List<Season> seasons;
	private PaletteColors paletteColors;
    private String tagline;

	public ResponseMovie() {
	}

	public ResponseMovie(String id) {
		this.setId(id);
	}

	/**
	 * True exactly when updatedAt is set.
	 */
	public Boolean getLoaded(){
		if(getUpdated()!= null){
			return true;
		}
		return false;
	}

	/**
	 * Reads fields in the order writeToParcel writes them. youtubeId, lastSeenEpisode,
	 * paletteColors and tagline are not read, so they start as null in the copy.
	 */
	protected ResponseMovie(Parcel in) {
		success = in.readByte() != 0x00;
		message = in.readString();
		id = in.readString();
		tmdbId = in.readString();
		imdbId = in.readString();
		title = in.readString();
		originalTitle = in.readString();
		posterPath = in.readString();
		backdropPath = in.readString();
		overview = in.readString();
		popularity = in.readFloat();
		releaseDate = in.readString();
		runtime = in.readString();
		rating = in.readFloat();
		trailer = in.readString();
		// Written as a plain int via getAge, so a null age comes back as 0.
		age = in.readInt();
		type = (Integer) in.readValue(Integer.class.getClassLoader());
		typeName = in.readString();
		cineline = in.readInt();
		createdAt = in.readString();
		updatedAt = in.readString();
		year = (Integer) in.readValue(Integer.class.getClassLoader());
		hasSeasons = in.readByte() != 0x00;
		hasEpisodes = in.readByte() != 0x00;
		isMovie = in.readByte() != 0x00;
		quality = in.readInt();
		inWatchlist = (Boolean) in.readValue(Boolean.class.getClassLoader());
		inWatchedList = in.readValue(Object.class.getClassLoader());
		genres = in.readString();
		actors = (List<Person>) in.readValue(Person.class.getClassLoader());
		similars = (List<ResponseMovie>) in.readValue(ResponseMovie.class.getClassLoader());
		seasons = (List<Season>) in.readValue(Season.class.getClassLoader());
		detailed = in.readByte() == 0x00 ? false : true;
	}

	public Boolean getSuccess() {
		return success;
	}

	public ResponseMovie setSuccess(Boolean success) {
		this.success = success;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ResponseMovie setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getId() {
		return id;
	}

	public ResponseMovie setId(String id) {
		this.id = id;
		return this;
	}

	public String getTMDbId() {
		return tmdbId;
	}

	public String getIMDbId() {
		return imdbId;
	}

	public String getTitle() {
		return title;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public String getPosterPath() {
		return posterPath;
	}

	public String getPoster() {
		// UHD devices get the larger poster size segment.
		if(App.isUHD()){
			return getPoster("w600_and_h900_bestv2");
		}else{
			return getPoster("w370_and_h556_bestv2");
		}
	}

	/**
	 * An absolute URL (or none) is returned unchanged. A relative path is appended to the image base URL and
	 * the size segment.
	 */
	public String getPoster(String imageSize){
        if(posterPath == null || posterPath.startsWith("http")){
            return posterPath;
        }
		return VnextClientModule.IMAGE_URL + imageSize + posterPath;
	}

	public String getBackdropPath() {
		return backdropPath;
	}

	public String getBackdrop(){
		if(App.isUHD()){
			return getBackdrop("original");
		}else{
			return getBackdrop("w1280");
		}
	}

	public String getBackdrop(String imageSize){
        // Same rule as getPoster(String): an absolute URL is returned as is, otherwise the base
        // URL and size segment are prefixed.
        if(backdropPath.startsWith("http")){
            return backdropPath;
        }
		return VnextClientModule.IMAGE_URL + imageSize + backdropPath;
	}

	public String getOverview() {
		return overview;
	}

	public float getPopularity() {
		return popularity;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getRuntime() {
		return runtime;
	}

	public float getRating() {
		return rating;
	}

	public String getTrailer() {
		return trailer;
	}

	public String getYoutubeId(){
		// Returns the cached id, or null when there is no trailer, without running the regex.
		if(youtubeId != null || getTrailer() == null) return youtubeId;
		String pattern="^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$";
		Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(getTrailer());
		// Without a match youtubeId stays null, so the next call runs the regex again.
		if(matcher.matches()){
			youtubeId = matcher.group(1);
		}
		return youtubeId;
	}

	public Integer getAge() {
		if(age != null){
			return age;
		}
		return 0;
	}

	/**
	 * A null age counts as 0, so it is not adult.
	 */
	public boolean isAdult() {
		return getAge() >= 18;
	}

	public Integer getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isLine() {
		return cineline != null && cineline>=1;
	}

	public String getCreated() {
		return createdAt;
	}

	public String getUpdated() {
		return updatedAt;
	}

	public Integer getYear() {
		return year;
	}

	public Boolean hasSeasons(){
		if(hasSeasons!= null){
			return hasSeasons;
		}
		return false;
	}

	public Boolean hasEpisodes(){
		if(hasEpisodes!=null) {
			return hasEpisodes;
		}
		return false;
	}

	/**
	 * A missing flag is treated as a movie, unlike hasSeasons and hasEpisodes, which default to
	 * false.
	 */
	public Boolean isMovie(){
		if(isMovie!=null) {
			return isMovie;
		}
		return true;
	}

	public int getQuality(){
		return quality;
	}

	public boolean hasHD(){
		// Example: quality 5 (bits 0 and 2) gives hasHD and has3D true and hasUHD false; quality 8
		// (bit 3) also counts as HD.
		return BigInteger.valueOf(this.quality).testBit(0) || BigInteger.valueOf(this.quality).testBit(3);
	}

	public boolean hasUHD(){
		return BigInteger.valueOf(this.quality).testBit(1);
	}

	public boolean has3D(){
		return BigInteger.valueOf(this.quality).testBit(2);
	}

	public Boolean inWatchlist() {
		return inWatchlist;
	}

	public void setInWatchlist(Boolean inWatchlist){ this.inWatchlist =inWatchlist; }

	/**
	 * Only a Boolean is read as its value; any other content, including null, a string timestamp
	 * or a Date, counts as watched.
	 */
	public Boolean isWatched() {
		if(inWatchedList instanceof Boolean){
			return (Boolean) inWatchedList;
		}else{
			return true;
		}
	}

	/**
	 * Only a string is parsed; a Boolean, a Date or unparseable text yields null.
	 */
	public Date getWatched() {
		if(inWatchedList instanceof String){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				return format.parse((String)inWatchedList);
			} catch (ParseException e) {
				return null;
			}
		}else{
			return null;
		}
	}

	public void setWatched(Boolean isWatched) {
		// True stores the current time as a Date and false stores Boolean false, which matches the
		// two cases isWatched distinguishes.
		this.inWatchedList = isWatched ? new Date() : false;
	}

	public List getGenres() {
		List<String> genres = new ArrayList<String>();
		// Splits on commas and trims the spaces around them: "Action , Drama" gives [Action,
		// Drama]. The list from Arrays.asList has a fixed size.
		if(this.genres != null) genres = Arrays.asList(this.genres.split("\\s*,\\s*"));
		return genres;
	}

	public List<Season> getSeasons() {
		return seasons;
	}

	/**
	 * Returns the first season whose number matches, or null when none does.
	 */
	public Season getSeasonnNumber(Integer seasonnumber) {
		for (Season season : getSeasons()) {
			if(season.getNumber() == seasonnumber){
				return season;
			}
		}
		return null;
	}

	public void setSeasons(List<Season> seasons){
		this.seasons = seasons;
	}

	public void addSeason(Season season){
		// Requires seasons to be set already, by JSON, a Parcel or setSeasons.
		this.seasons.add(season);
	}

	public List<Person> getActors() {
		return actors;
	}

	public List<ResponseMovie> getSimilars(){
		return similars;
	}


 	public String getTagline() {
		return tagline;
	}

	public Boolean isDetailed() {
		return detailed;
	}

	public String getPlayButtonTitle() {
		// Picks one of three labels: one when no episode has been seen, one when the title is
		// marked watched, and one for resuming. Calling getLastSeenEpisode here may compute and
		// cache it.
		if(getLastSeenEpisode() == null){
			return "Serie starten";
		}else{
			if(isWatched()) {
				return "Von Vorne beginnen";
			}else{
				return "Weiterschauen";
			}
		}
	}

	public Episode getRandomEpisode(){
		List<Episode> allEpisodes = getEpisodes();
		// Needs at least one episode, because nextInt(0) throws.
		return allEpisodes.get((new Random()).nextInt(allEpisodes.size()));
	}

	/**
	 * Walks the episodes in season order and returns the one after the last seen episode. Example:
	 * with S1E1, S1E2, S2E1 and S1E2 last seen, it returns S2E1. If the last seen episode is the
	 * final one, or is not in the list, it falls back to the first episode. An empty list gives
	 * null.
	 */
	public Episode getNextEpisode(){
		Episode last = getLastSeenEpisode();
		Boolean next = false;
		Episode firstEpisode = null;
		List<Episode> allEpisodes = getEpisodes();
		if(allEpisodes == null){
			return firstEpisode;
		}
		for (Episode episode : allEpisodes) {
			if(firstEpisode == null){
				firstEpisode = episode;
			}

			// With no episode seen, the first episode is returned in the first iteration.
			if(last == null) return firstEpisode;

			if(next){
				return episode;
			}

			// The match is found on season and episode number together; the following iteration
			// returns that episode.
			if(last.getSeasonNumer() == episode.getSeasonNumer() && last.getNumber() == episode.getNumber()){
				next = true;
			}

		}
		return firstEpisode;
	}

	public Episode getLastSeenEpisode(){
		// Once set, the cached value is returned without rescanning.
		if(lastSeenEpisode != null) return lastSeenEpisode;
		List<Episode> allEpisodes = getEpisodes();
		if(allEpisodes == null) return lastSeenEpisode;
		for (Episode episode: allEpisodes) {
			if(episode.getWatched() != null) {
				if (lastSeenEpisode == null) {
					lastSeenEpisode = episode;
					continue;
				}

				// Keeps the episode with the latest watched time; with equal times the earlier one
				// in list order wins because before is strict.
				if(lastSeenEpisode.getWatched().before(episode.getWatched())){
					lastSeenEpisode = episode;
				}
			}
		}
		// When no episode has a watched time, the result is null and nothing is cached, so the
		// next call scans again.
		return lastSeenEpisode;
	}

	/**
	 * Marks the given episode as watched and makes it the cached last seen episode. Returns true
	 * if any episode matched. Null arguments or missing seasons return false before any scan.
	 */
	public boolean setWatched(Integer season, Integer episode) {
		if(season == null || episode == null) return false;
		boolean marked = false;
		try{
			List<Season> allSeasons = getSeasons();
			if(allSeasons == null) return false;
			for (Season currentSeason : allSeasons) {
				// Integers are compared with equals, so the values are compared, not the object
				// references.
				if(currentSeason.getNumber().equals(season)){
					List<Episode> seasonEpisodes = currentSeason.getEpisodes();
					if(seasonEpisodes == null) continue;
					for (Episode currentEpisode: seasonEpisodes) {
						if(currentEpisode.getNumber().equals(episode)){
							Timber.tag(getClass().getSimpleName()).d("Episode S%sE%s wurde als gesehen markiert ",season,episode);
							// This replaces whatever getLastSeenEpisode had cached, even if
							// another episode has a later watched time.
							lastSeenEpisode = currentEpisode;
							currentEpisode.setWatched(true);
							marked = true;
							// Only the episode loop is left; later seasons with the same number
							// are still scanned.
							break;
						}
					}
				}
			}
		}catch (Exception e){}

		return marked;
	}

	/**
	 * Concatenates the episodes of every season in list order, skipping seasons with no episode
	 * list. Returns an empty list, never null, when there are no seasons.
	 */
	public List<Episode> getEpisodes(){
		List<Episode> episodes = new ArrayList<>();
		List<Season> allSeasons = getSeasons();
		if(allSeasons == null){
			return episodes;
		}
		for (Season season: allSeasons) {
			if(season.getEpisodes() == null){
				continue;
			}
			for (Episode episode: season.getEpisodes()) {
				episodes.add(episode);
			}
		}
		return episodes;
	}

	public PaletteColors getPaletteColors() {
		return paletteColors;
	}

	public ResponseMovie setPaletteColors(PaletteColors paletteColors) {
		this.paletteColors = paletteColors;
		return this;
	}

	public int getVersionCount(){
		// Counts the set bits of quality: 5 (binary 101) gives 2 versions.
		return Integer.bitCount(quality);
	}

	public HashMap<String, String> providerHashMap(){
		final HashMap<String, String> map = new HashMap<>();
		map.put("_id", String.valueOf(getId()));
		map.put("suggest_text_1", getTitle());
		map.put("suggest_text_2", getOverview());
		map.put("category", isMovie() ? "Film" : "Serie");
		map.put("video_url", "andromeda://movie?id="+getId());
		map.put("suggest_result_card_image", getPoster());
		map.put("bg_image_url", getBackdrop("original"));
		map.put("suggest_content_type", "Movie");
		map.put("suggest_is_live", "0");
		map.put("suggest_rating_style", "5");
		// The rating is halved for a five-point scale, so 7.6 becomes "3.8"; String.format uses
		// the default locale, which sets the decimal separator.
		map.put("suggest_rating_score", String.format("%.1f", getRating()/2));
		// A null year becomes the text "null".
		map.put("suggest_production_year", String.valueOf(getYear()));
		map.put("suggest_duration",(getRuntime() != null) ? getRuntime() : "0");
		map.put("suggest_intent_action", "GLOBALSEARCH");
		map.put("suggest_intent_data_id", String.valueOf(getId()));
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must mirror the Parcel constructor. Nullable values go through their getters, so
	 * after a round trip a null age becomes 0, null hasSeasons and hasEpisodes become false, and a
	 * null isMovie becomes true. A null type, year or inWatchlist stays null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (getSuccess() ? 0x01 : 0x00));
		dest.writeString(getMessage());
		dest.writeString(getId());
		dest.writeString(getTMDbId());
		dest.writeString(getIMDbId());
		dest.writeString(getTitle());
		dest.writeString(getOriginalTitle());
		dest.writeString(getPosterPath());
		dest.writeString(getBackdropPath());
		dest.writeString(getOverview());
		dest.writeFloat(getPopularity());
		dest.writeString(getReleaseDate());
		dest.writeString(getRuntime());
		dest.writeFloat(getRating());
		dest.writeString(getTrailer());
		dest.writeInt(getAge());
		dest.writeValue(getType());
		dest.writeString(getTypeName());
		dest.writeInt((isLine() ? 1 : 0));
		dest.writeString(getCreated());
		dest.writeString(getUpdated());
		dest.writeValue(getYear());
		dest.writeByte((byte) (hasSeasons() ? 0x01 : 0x00));
		dest.writeByte((byte) (hasEpisodes() ? 0x01 : 0x00));
		dest.writeByte((byte) (isMovie() ? 0x01 : 0x00));
		dest.writeInt(getQuality());
		dest.writeValue(inWatchlist);
		dest.writeValue(inWatchedList);
		dest.writeString(genres);
		dest.writeValue(actors);
		dest.writeValue(similars);
		dest.writeValue(seasons);
		dest.writeByte((byte) (detailed ? 0x01 : 0x00));
	}
}
