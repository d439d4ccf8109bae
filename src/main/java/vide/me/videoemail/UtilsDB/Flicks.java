/*
 * Plain data holder for one recorded flick: an id, two String fields for the file, the recording
 * date and a duration. It has only getters, setters and constructors.
 */
package vide.me.videoemail.UtilsDB;

public class Flicks {

    /**
     * Boxed Long, so the id can be null. Both the no-argument constructor and the constructor
     * without an id leave it null.
     */
    private Long id;
    private String file;
    private String filename;
    private java.util.Date date_record;
    /**
     * The duration is held as text, so sorting or adding durations needs parsing first.
     */
    private String duration;

    public Flicks() {
    }

    public Flicks(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow field order. file and filename are both Strings side by side, so
     * passing them the other way round compiles without error.
     */
    public Flicks(Long id, String file, String filename, java.util.Date date_record, String duration) {
        this.id = id;
        this.file = file;
        this.filename = filename;
        this.date_record = date_record;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Hands out the mutable Date that is stored, not a copy. Changing it changes the record.
     */
    public java.util.Date getDate_record() {
        return date_record;
    }

    public void setDate_record(java.util.Date date_record) {
        this.date_record = date_record;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
