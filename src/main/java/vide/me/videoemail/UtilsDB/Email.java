/*
 * Plain data holder for one contact row: an id, an address, two name fields and a date. It has no
 * logic beyond its getters and setters.
 */
package vide.me.videoemail.UtilsDB;

public class Email {

    /**
     * Boxed Long so the id can be null. The no-argument constructor leaves it null.
     */
    private Long id;
    private String email;
    private String name1;
    private String name2;
    private java.util.Date date_email;

    public Email() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Email(Long id) {
        this.id = id;
    }

    /**
     * Takes the arguments in field order, with the three Strings next to each other. Swapping
     * email and a name still compiles.
     */
    public Email(Long id, String email, String name1, String name2, java.util.Date date_email) {
        this.id = id;
        this.email = email;
        this.name1 = name1;
        this.name2 = name2;
        this.date_email = date_email;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this record.
     */
    public java.util.Date getDate_email() {
        return date_email;
    }

    public void setDate_email(java.util.Date date_email) {
        this.date_email = date_email;
    }

}
