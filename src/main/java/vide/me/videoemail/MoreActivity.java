/*
 * Screen with two actions: wiping the local "vide-me-db" database through DaoMaster.clearDB, and
 * opening the AppRate rating dialog. onCreate points both buttons at this activity, and onClick
 * picks the action by the tapped view's id.
 */
package vide.me.videoemail;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import hotchemi.android.rate.AppRate;

import vide.me.videoemail.UtilsDB.DaoMaster;

public class MoreActivity extends SherlockActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        findViewById(R.id.btnDeleteVideoCache).setOnClickListener(this);
        findViewById(R.id.btnSendRate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDeleteVideoCache:
                // Uses the same database name, "vide-me-db", that IntentNotifService opens. A
                // different name would clear a different file.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "vide-me-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                daoMaster.clearDB(db, true, true);
                // No result of clearDB is read, so the confirmation appears after any clear that
                // returns without throwing.
                db.close();
                Crouton.makeText(this, "Video cache is deleted", Style.CONFIRM).show();
                break;
            case R.id.btnSendRate:
                // Shows the rating dialog straight away on the tap, without waiting for AppRate's
                // launch conditions.
                AppRate.with(this).showRateDialog(this);
                break;
            default:
                break;
        }
    }
}
