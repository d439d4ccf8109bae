/*
 * Streams a video from the server and, on Back, reopens MainActivity on the tab it came from. The
 * file to play is not passed in the intent: it is read from the shared VideMe state, so the caller
 * must set it there first.
 */
package vide.me.videoemail.UtilGUI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import vide.me.videoemail.MainActivity;
import vide.me.videoemail.R;
import vide.me.videoemail.common.VideMe;

/*
 * Plays a received or sent video from the server; Back returns to the tab it was started from (extra "fragment").
 */
public class PopupPlaySendVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_fliks_play_video);
        VideMe videMe = (VideMe) getApplication();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Joins the base URL, the stored name and ".mp4". For example, base "B/" and name "abc"
        // give "B/abc.mp4". A name that already ends in ".mp4" would give "abc.mp4.mp4".
        videoView.setVideoURI(Uri.parse(videMe.getRestUrl() + videMe.getVideoFileName() + ".mp4"));
        // VideoView holds the start request and begins playback once the stream is prepared.
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes the incoming "fragment" extra on to MainActivity, using 0 when none was given.
        intent.putExtra("fragment", getIntent().getIntExtra("fragment", 0));
        startActivity(intent);
        finish();
    }
}
