/*
 * Action bar item that inflates its own button layout and, on tap, starts MoreActivity. The
 * constructor's context is kept because the click handler runs later and needs it to start the
 * activity.
 */
package vide.me.videoemail.UtilActions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

import vide.me.videoemail.MoreActivity;
import vide.me.videoemail.R;

/*
 * Action bar "More": opens the screen with the other options.
 */
public class MoreActionProvider extends ActionProvider {

    private final Context mContext;

    public MoreActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied. The action bar sizes the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.btn_more_action_provider, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MoreActivity.class));
            }
        });
        return view;
    }
}
