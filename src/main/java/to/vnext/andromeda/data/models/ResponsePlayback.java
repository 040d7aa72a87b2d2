/*
 * Holds one playback record of an episode or movie as read by Moshi from the API, plus local
 * tracking of start and end times, progress, duration and error. Every setter marks the record
 * changed through setChanged, and save() then sends it through the inner API class with
 * vnextAPI.setWatched, which clears the changed flag and uses the shared saving flag to keep one
 * request in flight. setPercentage(null) derives progress from the start and end times and the
 * runtime taken from the season's movie, and getStatus turns percentage, end time and error into a
 * status code. The record crosses Android components as a Parcelable, and its constructor reads
 * fields in the exact order writeToParcel writes them.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.Date;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;

public class ResponsePlayback implements Parcelable {

    @Json(name = "id")
    private Integer id;
    @Json(name = "season_id")
    private Integer seasonId;
    @Json(name = "title")
    private String title;
    @Json(name = "description")
    private String description;
    @Json(name = "number")
    private Integer number;
    @Json(name = "release_date")
    private String releaseDate;
    @Json(name = "posterurl")
    private String posterurl;
    @Json(name = "created_at")
    private String createdAt;
    @Json(name = "previous_episode")
    private Integer previousEpisode;
    @Json(name = "next_episode")
    private Integer nextEpisode;
    @Json(name = "url")
    private String url;
    @Json(name = "quality")
    private String quality;
    @Json(name = "quality_mismatch")
    private Boolean qualityMismatch = false;
    @Json(name = "season")
    private Season season;
    @Json(name = "watched")
    private Integer watched;
    @Json(name = "message")
    private String message;

    /**
     * Dirty flag read by save(); set through setChanged and cleared by API.save once a request is
     * issued.
     */
    private Boolean changed = false;
    /**
     * True while a setWatched request is in flight; shared with the inner API class, which sets
     * and clears it.
     */
    private Boolean saving = false;
    /**
     * Playback length in milliseconds when set from getRuntime by setPercentage(null).
     */
    private int duration = 0;
    /**
     * Starts at 100, so a record that never had progress set reports status 1 from getStatus.
     */
    private int percentage = 100;
    /**
     * Epoch milliseconds from Date.getTime, null until setStarted or setEnded; a parcel round trip
     * turns a null end into 0, which getStatus and setPercentage also treat as not ended.
     */
    private Long started;
    private Long ended;
    private boolean error = false;

    public ResponsePlayback() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. A null end comes back as 0 and a null start as the time it was written.
     */
    public ResponsePlayback(Parcel in) {
        id = in.readInt();
        seasonId = in.readInt();
        title = in.readString();
        description = in.readString();
        number = in.readInt();
        releaseDate = in.readString();
        posterurl = in.readString();
        createdAt = in.readString();
        previousEpisode = in.readInt();
        nextEpisode = in.readInt();
        url = in.readString();
        quality = in.readString();
        qualityMismatch = in.readByte() != 0x00;
        season = (Season) in.readValue(Season.class.getClassLoader());
        watched = in.readInt();
        message = in.readString();
        duration = in.readInt();
        percentage = in.readInt();
        started = in.readLong();
        ended = in.readLong();
        error = in.readByte() != 0x00;
    }

    /**
     * While saving is true the flag is not set directly; a Runnable that sets it is handed to
     * App.instance().WaitForRequests instead.
     */
    public void setChanged()
    {
        if(saving)
            App.instance().WaitForRequests(
                    new Runnable() {
                        @Override
                        public void run() {
                            changed = true;
                        }
                    }
            );
        else
            changed = true;
    }

    /**
     * Sends only when something changed; API.save further ignores the call while an earlier
     * request is still in flight.
     */
    public void save()
    {
        if (changed)
            new API().save(this);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        setChanged();
        this.id = id;
    }

    /**
     * Needs a season with a movie attached; the answer comes from that ResponseMovie.
     */
    public Boolean isMovie() {
        return this.getSeason().getMovie().isMovie();
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        setChanged();
        this.seasonId = seasonId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A movie gives just its series title; an episode gives e.g. "Show - S2-E5: Pilot" from the
     * series title, season number, episode number and its own title. With no movie on the season,
     * the record's own title is returned.
     */
    public String getFullTitle()
    {
        if(this.getSeason().getMovie() != null) {
            ResponseMovie series = this.getSeason().getMovie();

            if(series.isMovie())
                return series.getTitle();

            return series.getTitle() + " - S" + this.getSeason().getNumber() + "-E" + this.getNumber() + ": " + this.getTitle();
        }

        return this.title;
    }

    public void setTitle(String title) {
        setChanged();
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        setChanged();
        this.description = description;
    }

    /**
     * A null number, previous or next episode reads as 0, so writeToParcel can write these as
     * plain ints.
     */
    public Integer getNumber() {
        if(number != null)
            return number;

        return 0;
    }

    public void setNumber(Integer number) {
        setChanged();
        this.number = number;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        setChanged();
        this.releaseDate = releaseDate;
    }

    public String getPosterurl() {
        return posterurl;
    }

    public void setPosterurl(String posterurl) {
        setChanged();
        this.posterurl = posterurl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        setChanged();
        this.createdAt = createdAt;
    }

    public Integer getPreviousEpisode() {
        if(previousEpisode != null)
            return previousEpisode;

        return 0;
    }

    public void setPreviousEpisode(Integer previousEpisode) {
        setChanged();
        this.previousEpisode = previousEpisode;
    }

    public Integer getNextEpisode() {
        if(nextEpisode != null)
            return nextEpisode;

        return 0;
    }

    public void setNextEpisode(Integer nextEpisode) {
        setChanged();
        this.nextEpisode = nextEpisode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        setChanged();
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public Boolean qualityMismatch() {
        return qualityMismatch;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        setChanged();
        this.season = season;
    }

    public Integer getWatched() {
        return watched;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns milliseconds: a parseable series runtime counts as minutes, so "45" gives 45*60*1000
     * = 2,700,000; a missing or unparseable value falls back to 7,200,000 (two hours) for a movie
     * or 1,800,000 (30 minutes) otherwise.
     */
    public Integer getRuntime()
    {
        ResponseMovie series = this.getSeason().getMovie();

        if(series.getRuntime() != null) {
            try {
                int runtime = Integer.parseInt(series.getRuntime());

                return (runtime * 60 * 1000);
            }catch (Exception ex) {}
        }

        if(series.isMovie())
            return (2 * 60 * 60 * 1000);

        return (30 * 60 * 1000);
    }

    public void setDuration(Integer duration)
    {
        setChanged();
        this.duration = duration;
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * A null argument derives the percentage from elapsed time; any other value is stored as
     * given. The record is marked changed only when the percentage differs from before, though the
     * null branch always marks it through setDuration.
     */
    public void setPercentage(Integer percentage)
    {
        int startPercentage = this.getPercentage();

        if(percentage == null) {
            this.setDuration(this.getRuntime());

            // Measures up to the end time when playback has ended, otherwise up to now.
            long progressTime = (this.getEnded() != null && this.getEnded() != 0) ? this.getEnded() : new Date().getTime();

            int playTime = Math.round(progressTime - this.getStarted());
            // Example: a duration of 2,700,000 ms and 1,350,000 ms between start and end give
            // 1,350,000*100/2,700,000 = 50; integer division drops any fraction. The recursive
            // call takes the non-null branch to store it.
            this.setPercentage((playTime * 100 / this.getDuration()));

            Timber.tag("ResponsePlayback").d("Die wiedergabe wurde mit %s Prozent kalkuliert. Playtime: %s", this.getPercentage(), playTime);
        }
        else
            this.percentage = Math.round(percentage);

        if(!Integer.valueOf(startPercentage).equals(this.getPercentage()))
            this.setChanged();
    }

    public int getPercentage()
    {
        return percentage;
    }

    public void setStarted()
    {
        setChanged();
        this.started = new Date().getTime();
    }

    /**
     * An unset start reads as the current time, so elapsed time measured from it comes out near
     * zero.
     */
    public long getStarted()
    {
        if(started != null)
            return started;

        return new Date().getTime();
    }

    public void setEnded()
    {
        setChanged();
        this.ended = new Date().getTime();
    }

    public Long getEnded()
    {
        return ended;
    }

    public void setError(boolean error)
    {
        setChanged();
        this.error = error;
    }

    public boolean getError()
    {
        return error;
    }

    /**
     * Checks run in order: 90 percent or more gives 1 even for an unfinished or failed playback;
     * otherwise no end time gives -2, an error gives -1, and a clean end below 90 percent gives 0.
     */
    public int getStatus()
    {
        if(this.getPercentage() >= 90)
            return 1;

        if(this.getEnded() == null || this.getEnded() == 0)
            return -2;

        if(this.getError())
            return -1;

        return 0;
    }

    /**
     * Marks the playback ended and failed, clears the next episode so getNextEpisode reads 0, and
     * sends it at once through save().
     */
    public void setPlaybackError()
    {
        this.setEnded();
        this.setError(true);
        this.setNextEpisode(null);

        this.save();
    }

    public static final Parcelable.Creator<ResponsePlayback> CREATOR = new Parcelable.Creator<ResponsePlayback>() {
        @Override
        public ResponsePlayback createFromParcel(Parcel in) {
            return new ResponsePlayback(in);
        }

        @Override
        public ResponsePlayback[] newArray(int size) {
            return new ResponsePlayback[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    /**
     * Order must match the Parcel constructor. Null number and episode fields go out as 0 through
     * their getters, an unset start is written as the current time and an unset end as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeInt(getSeasonId());
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeInt(getNumber());
        dest.writeString(getReleaseDate());
        dest.writeString(getPosterurl());
        dest.writeString(getCreatedAt());
        dest.writeInt(getPreviousEpisode());
        dest.writeInt(getNextEpisode());
        dest.writeString(getUrl());
        dest.writeString(getQuality());
        dest.writeByte((byte) (qualityMismatch() ? 0x01 : 0x00));
        dest.writeValue(getSeason());
        dest.writeInt(getWatched());
        dest.writeString(getMessage());
        dest.writeInt(getDuration());
        dest.writeInt(getPercentage());
        dest.writeLong(getStarted());
        dest.writeLong(getEnded() != null ? getEnded() : 0);
        dest.writeByte((byte) (getError() ? 0x01 : 0x00));
    }

    /**
     * Inner, non-static class, so it reads and writes the enclosing record's saving and changed
     * flags.
     */
    public class API {
        @Inject
        VnextAPI vnextAPI;

        /**
         * Does nothing while saving is true, so at most one setWatched request per record is
         * outstanding. vnextAPI is injected through the app component on each call before it is
         * used.
         */
        public void save(ResponsePlayback playback)
        {
            if(!saving) {
                saving = true;

                App.instance().appComponent().inject(this);

                // The request runs on the io scheduler and its result is handled on the main
                // thread; the subscription is registered with App.addRequest.
                App.instance().addRequest(
                        vnextAPI.setWatched(playback)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            response -> {
                                Timber.tag(this.getClass().getSimpleName()).d("setWatched response erhalten!");

                                // Reset on both success and error so this playback can send again.
                                saving = false;
                            }, e -> {
                                Timber.tag(this.getClass().getSimpleName()).e(e, "Error setWatched: %s", e.getMessage());

                                saving = false;
                            }
                        ));

                // Cleared right after the request is started, not when it completes, so changes
                // made afterward mark the record dirty again for the next save.
                ResponsePlayback.this.changed = false;
            }
        }
    }
}
