/*
 * Bundles one conversion job, that is the FFmpeg argument array, output path, type, length and
 * tags, into a Parcelable so it can travel between components. writeToParcel and the Parcel
 * constructor handle the seven fields in the same order, and createStringArray restores the array
 * that writeStringArray wrote. All fields are set once, in a constructor, and only read
 * afterwards.
 */
package syrivel.project.com.audioconvert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One conversion, as ConvertFragment hands it to ConvertService: the FFmpeg arguments, the output
 * and its tags. The duration is in seconds.
 */
public class Data implements Parcelable {

    private String[] command;
    private String title;
    private String outputPath;
    private int convertType;
    private int duration;
    private String artist;
    private String album;

    public Data(String[] command, String title, String outputPath, int convertType, int duration, String artist, String album) {
        this.command = command;
        this.title = title;
        this.outputPath = outputPath;
        this.convertType = convertType;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
    }

    /**
     * The reads must follow writeToParcel's order exactly; a mismatch shifts every later field.
     */
    protected Data(Parcel in) {
        command = in.createStringArray();
        title = in.readString();
        outputPath = in.readString();
        convertType = in.readInt();
        duration = in.readInt();
        artist = in.readString();
        album = in.readString();
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    /**
     * Returns the held array itself, so a caller changing an element changes this job's command.
     */
    public String[] getCommand() {
        return command;
    }

    public String getTitle() {
        return title;
    }

    public String getOutputPath() {
        return outputPath;
    }

    // 1 audio, 2 video
    public int getConvertType() {
        return convertType;
    }

    /**
     * Whole seconds, unlike the millisecond text of AudioEntity and VideoEntity: a 65 000 ms file
     * has 65 here.
     */
    public int getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(command);
        dest.writeString(title);
        dest.writeString(outputPath);
        dest.writeInt(convertType);
        dest.writeInt(duration);
        dest.writeString(artist);
        dest.writeString(album);
    }
}
