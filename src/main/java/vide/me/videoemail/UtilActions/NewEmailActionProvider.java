/*
 * Action bar item that, on tap, shows the ShowDialogTakeFlick dialog fragment. That dialog asks
 * where the flick for a new email comes from. The stored context must be a
 * SherlockFragmentActivity, because its fragment manager hosts the dialog.
 */
package vide.me.videoemail.UtilActions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;

import vide.me.videoemail.R;
import vide.me.videoemail.UtilGUI.ShowDialogTakeFlick;

/*
 * Action bar "New": asks where to take the flick for a new video email from.
 */
public class NewEmailActionProvider extends ActionProvider {

    private final Context mContext;

    public NewEmailActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.btn_new_email_action_provider, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast is checked only at tap time. Building this provider with any other kind
                // of context compiles and inflates, but throws ClassCastException on the first
                // click.
                new ShowDialogTakeFlick().show(((SherlockFragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        });
        return view;
    }
}
