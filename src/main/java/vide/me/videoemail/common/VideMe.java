/*
 * Application object whose fields hold state shared across the process. Components reach it
 * through getApplication() or getApplicationContext() and read or write it with plain getters and
 * setters. Every field starts at the Java default (false, 0 or null). None is saved, so all of
 * them reset when the process is restarted. Only getRestUrl does more than return a field: it
 * reads settings on each call.
 */
package vide.me.videoemail.common;

import android.app.Application;
import android.preference.PreferenceManager;

import vide.me.videoemail.R;

/*
 * Application: state shared by the activities, fragments, receivers and services.
 */
public class VideMe extends Application {

    /**
     * Written by NetworkReceiver on each connectivity broadcast. It stays false until the first
     * one arrives.
     */
    private boolean stateConn;
    private boolean showErrConn;
    private boolean stateGetRecive;
    private int showCroutonSendingOK;
    private int showCroutonSendingContin;
    private int state;
    /**
     * Starts at 0 until set.
     */
    private long idFlick;
    private String videoFile;
    /**
     * PopupPlaySendVideo puts this after the base URL and appends ".mp4". The stored name must
     * therefore leave out the extension, and it must be set before that activity starts.
     */
    private String videoFileName;
    private String dateTime;
    private String leng;
    private String emailResend;

    /*
     * Base URL of the vide.me server (ends with "/"): the preference "rest_url" where set, else the resource.
     */
    public String getRestUrl() {
        // Reads the preference on every call, so a changed "rest_url" takes effect on the next
        // request without a restart. The string resource is used only when the preference is
        // absent.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("rest_url", getString(R.string.rest_url));
    }

    public boolean getStateConn() {
        return stateConn;
    }

    public void setStateConn(boolean stateConn) {
        this.stateConn = stateConn;
    }

    public boolean getShowErrConn() {
        return showErrConn;
    }

    public void setShowErrConn(boolean showErrConn) {
        this.showErrConn = showErrConn;
    }

    public boolean getStateGetRecive() {
        return stateGetRecive;
    }

    public void setStateGetRecive(boolean stateGetRecive) {
        this.stateGetRecive = stateGetRecive;
    }

    public int getShowCroutonSendingOK() {
        return showCroutonSendingOK;
    }

    public void setShowCroutonSendingOK(int showCroutonSendingOK) {
        this.showCroutonSendingOK = showCroutonSendingOK;
    }

    public int getShowCroutonSendingContin() {
        return showCroutonSendingContin;
    }

    public void setShowCroutonSendingContin(int showCroutonSendingContin) {
        this.showCroutonSendingContin = showCroutonSendingContin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getIdFlick() {
        return idFlick;
    }

    public void setIdFlick(long idFlick) {
        this.idFlick = idFlick;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLeng() {
        return leng;
    }

    public void setLeng(String leng) {
        this.leng = leng;
    }

    public String getEmailResend() {
        return emailResend;
    }

    public void setEmailResend(String emailResend) {
        this.emailResend = emailResend;
    }
}
