/*
 * Action bar item whose inflated button starts the RecordVideo activity when tapped. The context
 * passed to the constructor is kept for both the inflation and the later start.
 */
package vide.me.videoemail.UtilActions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

import vide.me.videoemail.R;
import vide.me.videoemail.VideoUtil.RecordVideo;

/*
 * Action bar "Record": opens the camera to record a new flick.
 */
public class RecordActionProvider extends ActionProvider {

    private final Context mContext;

    public RecordActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.btn_record_action_provider, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras. RecordVideo starts the same way on every tap.
                mContext.startActivity(new Intent(mContext, RecordVideo.class));
            }
        });
        return view;
    }
}
