/*
 * Plain data holder for one sent message: an id, the recipient, the subject, the send and record
 * dates, the duration, a file name and a message id. No method checks or converts a value; each
 * getter returns exactly what was set.
 */
package vide.me.videoemail.UtilsDB;

public class Send {

    /**
     * Boxed Long so it can be null. The first two constructors differ only in whether they set it.
     */
    private Long id;
    private String email_to;
    private String subject;
    private java.util.Date date_send;
    private java.util.Date date_record;
    private String duration;
    private String filename;
    /**
     * The message id is stored as text as received and is never checked for format or uniqueness
     * here.
     */
    private String messageId;

    public Send() {
    }

    public Send(Long id) {
        this.id = id;
    }

    /**
     * The argument order matters: date_send comes before date_record, and duration before
     * filename. Each of these pairs has the same type, so swapping either pair compiles silently
     * and stores wrong values.
     */
    public Send(Long id, String email_to, String subject, java.util.Date date_send, java.util.Date date_record, String duration, String filename, String messageId) {
        this.id = id;
        this.email_to = email_to;
        this.subject = subject;
        this.date_send = date_send;
        this.date_record = date_record;
        this.duration = duration;
        this.filename = filename;
        this.messageId = messageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail_to() {
        return email_to;
    }

    public void setEmail_to(String email_to) {
        this.email_to = email_to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the stored Date object itself, so callers that change it change this record.
     */
    public java.util.Date getDate_send() {
        return date_send;
    }

    public void setDate_send(java.util.Date date_send) {
        this.date_send = date_send;
    }

    /**
     * Also returns the stored Date object itself; it is separate from the send date.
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

}
