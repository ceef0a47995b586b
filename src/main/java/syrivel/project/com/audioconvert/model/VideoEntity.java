/*
 * Holds one video file's MediaStore fields as text and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in one fixed order:
 * path, title, artist, album, duration, resolution. CREATOR rebuilds an entity through that
 * constructor, and the duration is the only field that can change after construction.
 */
package syrivel.project.com.audioconvert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the device, as MediaUtils.getVideos reads it from MediaStore. The duration is in
 * milliseconds, kept as text.
 */
public class VideoEntity implements Parcelable {

    private String path;
    private String title;
    private String artist;
    private String album;
    private String duration;
    private String resolution;

    public VideoEntity(String path, String title, String artist, String album, String duration, String resolution) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.resolution = resolution;
    }

    /**
     * Must read in the order writeToParcel writes; any new field goes at the same place in both.
     */
    protected VideoEntity(Parcel in) {
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        duration = in.readString();
        resolution = in.readString();
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The only setter; it replaces the duration text of an entity already built.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The MediaStore resolution text as read, or null when the column was missing.
     */
    public String getResolution() {
        return resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(duration);
        dest.writeString(resolution);
    }
}
