/*
 * Holds one settings row: an id and three string columns, with a getter and setter for each. Every
 * field can be null, and no check is made on what the strings contain.
 */
package vide.me.videoemail.UtilsDB;

public class Settings {

    private Long id;
    private String sett_param;
    private String key_param;
    private String annot_param;

    public Settings() {
    }

    public Settings(Long id) {
        this.id = id;
    }

    /**
     * The three strings are positional, sett_param, key_param, then annot_param, so swapping them
     * compiles without error.
     */
    public Settings(Long id, String sett_param, String key_param, String annot_param) {
        this.id = id;
        this.sett_param = sett_param;
        this.key_param = key_param;
        this.annot_param = annot_param;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSett_param() {
        return sett_param;
    }

    public void setSett_param(String sett_param) {
        this.sett_param = sett_param;
    }

    public String getKey_param() {
        return key_param;
    }

    public void setKey_param(String key_param) {
        this.key_param = key_param;
    }

    public String getAnnot_param() {
        return annot_param;
    }

    public void setAnnot_param(String annot_param) {
        this.annot_param = annot_param;
    }

}
