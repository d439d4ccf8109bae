// Stand-in for the app-store update checker (com.rampo.updatechecker): the store can't be
// reached here, so start() finds no update and shows nothing.
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public void setSuccessfulChecksRequired(int checksRequired) {
    }

    public void setNoticeIcon(int iconResId) {
    }

    public void start() {
    }
}
