/*
 * Holds one file-system entry: its path, label, modification time, size, directory flag and type,
 * plus date and size text that callers set through setters. Equality depends on the path alone, so
 * two items with different labels or selection state but the same path compare equal. copy builds
 * a separate item by passing the six constructor fields and then setting the text fields and the
 * selection flag.
 */
package syrivel.project.com.audioconvert.utils.filecopy;

public class ConvertItem {


    private String path=null;
    private String label=null;
    private String date=null;
    private String sizeText=null;
    private String permission=null;
    private long modifiedTime=0;
    private long sizeBytes=0;
    private boolean directory=false;
    /**
     * Starts at -1 when only the path constructor is used; callers assign the meaning of its other
     * values.
     */
    private int type=-1;
    /**
     * Public so list code can toggle selection directly; copy carries it over to the new item.
     */
    public boolean selected=false;

    /**
     * Every other field keeps its declared default: null text, zero time and size, false for
     * directory and selected, and -1 for type.
     */
    public ConvertItem(String path){
        this.path=path;
    }
    public ConvertItem(String path, String label, long modifiedTime, long sizeBytes, boolean directory, int type){
        this.path=path;
        this.label=label;
        this.modifiedTime=modifiedTime;
        this.sizeBytes=sizeBytes;
        this.directory=directory;
        this.type=type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    @Override
    public String toString(){
        return ConvertItem.class.getSimpleName()+
                ":\n\tlabel="+label+
                "\n\tpath="+path+
                "\n\tdate="+date+
                "\n\tsize="+sizeText+
                "\n\tisDir="+directory+
                "\n\ttype="+type+
                "\n\tpermission="+permission;
    }
    @Override
    public boolean equals(Object o){
        if(!(o instanceof ConvertItem))return false;
        // Only paths are compared; label, size, type and the selected flag play no part.
        return this.getPath().equals(((ConvertItem)o).getPath());
    }
    /**
     * The String fields are shared references, which is harmless because String is immutable.
     */
    public ConvertItem copy(){
        ConvertItem cpy= new ConvertItem(path,
                label,
                modifiedTime,
                sizeBytes,
                directory,
                type);
        cpy.setPermission(permission);
        cpy.setDate(date);
        cpy.setSizeText(sizeText);
        cpy.selected=selected;
        return cpy;
    }
}
