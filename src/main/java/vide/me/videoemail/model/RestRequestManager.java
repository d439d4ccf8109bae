/*
 * Process-wide DataDroid request manager bound to RestService. from() creates the single instance
 * on first use and returns that same instance on every later call.
 */
package vide.me.videoemail.model;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

import vide.me.videoemail.model.service.RestService;

/*
 * The app's request manager: runs the requests in RestService.
 */
public final class RestRequestManager extends RequestManager {

    /**
     * Created lazily by from(). After that it lives for the whole process.
     */
    private static RestRequestManager instance;

    private RestRequestManager(Context context) {
        super(context, RestService.class);
    }

    public static RestRequestManager from(Context context) {
        if (instance == null) {
            // Built with the application context, so the long-lived instance never holds on to the
            // Activity or Service that first called from().
            instance = new RestRequestManager(context.getApplicationContext());
        }
        return instance;
    }
}
