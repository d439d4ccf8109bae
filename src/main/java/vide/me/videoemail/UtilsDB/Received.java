/*
 * Holds one received message as a plain row object with a getter and setter for each column. Every
 * field is a boxed type, so any of them, including the id, can be null. Besides sender, subject
 * and message id, a row keeps two timestamps, a duration and a file name. A row can be built
 * empty, from an id alone, or with all nine values.
 */
package vide.me.videoemail.UtilsDB;

public class Received {

    private Long id;
    private String email_from;
    private String subject;
    /**
     * date_send and date_record are separate Date values. Nothing here ties one to the other or
     * checks their order.
     */
    private java.util.Date date_send;
    private java.util.Date date_record;
    /**
     * The duration is kept as free text rather than a number, so no unit or format is enforced in
     * this class.
     */
    private String duration;
    private String filename;
    private String messageId;
    /**
     * An Integer rather than int, so an unset value stays null instead of turning into 0.
     */
    private Integer readTo;

    public Received() {
    }

    public Received(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the field declaration order, id first and readTo last. Callers passing
     * values by position have to keep that order, since several neighbouring parameters share a
     * type.
     */
    public Received(Long id, String email_from, String subject, java.util.Date date_send, java.util.Date date_record, String duration, String filename, String messageId, Integer readTo) {
        this.id = id;
        this.email_from = email_from;
        this.subject = subject;
        this.date_send = date_send;
        this.date_record = date_record;
        this.duration = duration;
        this.filename = filename;
        this.messageId = messageId;
        this.readTo = readTo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail_from() {
        return email_from;
    }

    public void setEmail_from(String email_from) {
        this.email_from = email_from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public java.util.Date getDate_send() {
        return date_send;
    }

    public void setDate_send(java.util.Date date_send) {
        this.date_send = date_send;
    }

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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Integer getReadTo() {
        return readTo;
    }

    public void setReadTo(Integer readTo) {
        this.readTo = readTo;
    }

}
