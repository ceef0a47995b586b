package syrivel.project.com.audioconvert.model;

/**
 * One row of ConvertDatabase: a converted file. The stored title is the file name, the size is
 * text as it was saved, the duration is in milliseconds and the date in epoch milliseconds.
 */
public class AudioSave {

    private int id;
    private String title;
    private String path;
    private long duration;
    private String size;
    private long dateTime;
    // the document tree uri the file was saved under, "" when saved by path
    private String documentTree;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDate() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getDocumentTree() {
        return documentTree;
    }

    public void setDocumentTree(String documentTree) {
        this.documentTree = documentTree;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
