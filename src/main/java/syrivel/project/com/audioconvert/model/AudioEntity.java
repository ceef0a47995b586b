/*
 * Holds one audio file's MediaStore fields as text and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in one fixed order:
 * path, title, artist, album, duration, albumArt. CREATOR rebuilds an entity through that
 * constructor, and the duration is the only field that can change after construction.
 */
package syrivel.project.com.audioconvert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio of the device, as MediaUtils.getAudios reads it from MediaStore. The duration is in
 * milliseconds, kept as text.
 */
public class AudioEntity implements Parcelable {

    private String path;
    private String title;
    private String artist;
    private String album;
    private String duration;
    // content://media/external/audio/albumart/<albumId>
    private String albumArt;

    public AudioEntity(String path, String title, String artist, String album, String duration, String albumArt) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.albumArt = albumArt;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field goes in at the same place
     * in both.
     */
    protected AudioEntity(Parcel in) {
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        duration = in.readString();
        albumArt = in.readString();
    }

    /**
     * Used by the framework to rebuild entities from a Parcel and to size arrays of them.
     */
    public static final Creator<AudioEntity> CREATOR = new Creator<AudioEntity>() {
        @Override
        public AudioEntity createFromParcel(Parcel in) {
            return new AudioEntity(in);
        }

        @Override
        public AudioEntity[] newArray(int size) {
            return new AudioEntity[size];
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

    public String getAlbumArt() {
        return albumArt;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(duration);
        dest.writeString(albumArt);
    }
}
