/*
 * Plays a video file from local storage, taking its path from the intent's "path" extra. Playback
 * starts as soon as VideoView has prepared the file.
 */
package vide.me.videoemail.UtilGUI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import vide.me.videoemail.R;

/*
 * Plays a local flick (intent extra "path").
 */
public class PopupPlayVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_fliks_play_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
