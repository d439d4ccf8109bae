/*
 * Plays a recorded video full screen, with its preview image as the background until playback
 * starts. A three-state toggle drives playing and pausing through playMedia, and it checks the
 * state kept on the VideMe application object before doing anything. While the video plays, a
 * CountDownTimer refreshes the elapsed-time label every 500 ms, and stopMedia rewinds the video
 * when the timer runs out. The delete button removes the current flick's row and files, then
 * reopens recording; the send button opens SendMessActivity; back returns to MainActivity.
 */
package vide.me.videoemail.VideoUtil;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

import vide.me.videoemail.MainActivity;
import vide.me.videoemail.R;
import vide.me.videoemail.SendMessActivity;
import vide.me.videoemail.UtilGUI.TriToggleButton;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.FlicksDao;
import vide.me.videoemail.common.VideMe;

public class PlayVideo extends SherlockFragmentActivity
        implements MediaPlayer.OnPreparedListener {

    private static final String DEBUGTAG = "Record video";

    //ProgressBar
    private ProgressBar progressBar;
    private TextView timeElapsed,
            timeEnd;
    private String TAG = this.getClass().getSimpleName();
    private VideoView videoView;
    private String path, pathPrv;
    private CountDownTimer timer;

    /** Intent extras with the video and preview paths. */
    private Bundle extra;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Show the Activity in full screen
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getSupportActionBar().setBackgroundDrawable(null);
        setContentView(R.layout.play_video);
        // The launching intent must carry extras, since getExtras() returns null without them and
        // the reads below would then fail.
        extra = getIntent().getExtras();
        path = extra.getString("path");
        pathPrv = extra.getString("pathPrv");

        System.out.println(extra.size() + path);

        timeElapsed = (TextView) findViewById(R.id.timeElapsed);

        videoView = (VideoView)findViewById(R.id.videoView);
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
        // deprecated setBackgroundDrawable. When the preview file cannot be decoded,
        // createFromPath returns null and the view is left without a background.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setBackgroundDrawable(Drawable.createFromPath(pathPrv));
        } else {
            videoView.setBackground(Drawable.createFromPath(pathPrv));
        }
        videoView.setVideoURI(Uri.parse(path));
        videoView.setKeepScreenOn(true);
        // Setting this listener makes onPrepared run once the media is ready, and that is where
        // looping and the seek handling are set up.
        videoView.setOnPreparedListener(this);

        final TriToggleButton multiButton = (TriToggleButton) findViewById(R.id.triToggleButton);
        // Starting the toggle at 2 matches the paused layout, where delete and send are usable.
        multiButton.setState(2);
        final ImageButton deleteButton = (ImageButton) findViewById(R.id.deleteButton);
        final ImageButton sendButton = (ImageButton) findViewById(R.id.sendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SendMessActivity.class);
                startActivity(i);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFlick(((VideMe)getApplication()).getVideoFileName());
                Intent i = new Intent(getApplicationContext(), RecordVideo.class);
                startActivity(i);
            }
        });

        final Animation animation = new AlphaAnimation(1, 0); // Change alpha from visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        final ImageView blinkedRecordImage = (ImageView) findViewById(R.id.imageRecordView);

        ((VideMe) getApplication()).setState(3);

        multiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state picks the action. 0 locks delete and send and resets the app
                // state to 3. 1 blinks the record image and starts playback only when the app
                // state is 3. 2 stops the blink, shows the play icon, unlocks the buttons and
                // pauses unless the app state is already 2. Any other value just locks the
                // buttons. Any exception thrown inside the switch is caught and discarded.
                int state = multiButton.getState();
                try {
                    switch (state) {
                        case 0:
                            deleteButton.setEnabled(false);
                            sendButton.setEnabled(false);
                            ((VideMe) getApplication()).setState(3);
                            break;
                        case 1:
                            blinkedRecordImage.startAnimation(animation);
                            deleteButton.setEnabled(false);
                            sendButton.setEnabled(false);
                            // The outer check is implied by the inner one, so playback starts only
                            // when the app state is exactly 3, the value this class itself sets.
                            if (((VideMe) getApplication()).getState() != 1) {
                                if (((VideMe) getApplication()).getState() == 3) {
                                    showShortToastInfo("Play a recording");
                                    playMedia(true);
                                }
                            }
                            break;
                        case 2:
                            blinkedRecordImage.clearAnimation();
                            blinkedRecordImage.setBackgroundResource(R.drawable.ic_play);
                            deleteButton.setEnabled(true);
                            sendButton.setEnabled(true);
                            if (((VideMe) getApplication()).getState() != 2) {
                                playMedia(false);
                            }
                            break;
                        default:
                            blinkedRecordImage.clearAnimation();
                            deleteButton.setEnabled(false);
                            sendButton.setEnabled(false);
                            break;
                    }
                }catch(Exception e){
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Looping lets the video restart on its own after the last frame.
        mp.setLooping(true);
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // A seek that lands while the video is paused goes through playMedia(false). After
                // any seek the label is refreshed, so it shows the new position even with no timer
                // running.
                if(!mp.isPlaying()){
                    playMedia(false);
                }
                timeElapsed.setText(countTime(videoView.getCurrentPosition()));
            }
        });
        mp.setOnCompletionListener(null);

        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
    }

    /**
     * Turns milliseconds into minutes and zero-padded seconds, dropping the leftover milliseconds.
     * For example, 75500 gives min 1 and sec 15, so "1:15"; 65000 gives "1:05".
     */
    public String countTime(int miliseconds){
        int min = miliseconds / (60 * 1000);
        int sec = (miliseconds % (60 * 1000)) / 1000;

        String timeLabel = min + ":";
        if (sec < 10) timeLabel += "0";
        timeLabel += sec;
        return timeLabel;
    }

    public void playMedia(boolean isplay){
        if (isplay){
            // Clearing the background to transparent uncovers the video surface that the preview
            // image was hiding.
            videoView.setBackgroundColor(Color.TRANSPARENT);
            videoView.start();

            // counts down what is left of the video from where it is now
            int time = videoView.getDuration() - videoView.getCurrentPosition();

            timer = new CountDownTimer(time, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeElapsed.setText(countTime(videoView.getCurrentPosition()));
                }

                @Override
                public void onFinish() {
                    // When the remaining time runs out, stopMedia rewinds the video to the start.
                    stopMedia();
                }
            };
            timer.start();
        }else{
            videoView.pause();
            timer.cancel();
        }
    }

    public void stopMedia(){
        // At position 0 nothing happens, and in that case the timer is not cancelled either.
        if (videoView.getCurrentPosition() != 0){
            videoView.pause();
            videoView.seekTo(0);
            timer.cancel();
            timeElapsed.setText(countTime(videoView.getCurrentPosition()));
        }
    }

    @Override
    protected void onStop() {
        // Both checks are needed because onStop can run before the view is found or before any
        // playback has created a timer.
        if (videoView != null)
            videoView.stopPlayback();
        if (timer != null)
            timer.cancel();
        super.onStop();
    }

    private void showShortToast(String s){
        // The three helpers differ only in the Crouton style they use: CONFIRM, ALERT or INFO.
        Crouton.makeText(this, s, Style.CONFIRM, R.layout.play_video).show();
    }

    private void showShortToastErr(String s){
        Crouton.makeText(this, s, Style.ALERT, R.layout.play_video).show();
    }

    private void showShortToastInfo(String s){
        Crouton.makeText(this, s, Style.INFO, R.layout.play_video).show();
    }

    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private FlicksDao flicksDao;

    /**
     * Each call opens its own helper and database on "vide-me-db". It deletes the row whose key is
     * the application's current flick id and closes the database before touching files. The .mp4
     * and .jpg paths come from the application's video file name, not from the fileName argument,
     * and the confirmation shows only if the .jpg existed and was removed.
     */
    public void deleteFlick(String fileName){
        // Opening through DevOpenHelper means a schema version mismatch at this point runs its
        // onUpgrade, which may drop and recreate the tables.
        helper = new DaoMaster.DevOpenHelper(this, "vide-me-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        flicksDao = daoSession.getFlicksDao();
        flicksDao.deleteByKey(((VideMe)getApplication()).getIdFlick());

        db.close();

        File fileV = new File(((VideMe) getApplication()).getVideoFileName() + ".mp4");
        if (fileV.exists()) {
            fileV.delete();
        }
        File filePNG = new File(((VideMe) getApplication()).getVideoFileName() + ".jpg");
        if (filePNG.exists()) {
            filePNG.delete();
            showShortToast("File delete");
        }
    }

    @Override
    public void onBackPressed() {
        Intent fl = new Intent(this, MainActivity.class);
        // The "fragment" extra is set to 0 for MainActivity. Because super is not called, the
        // default back handling, which would finish this activity, does not run here.
        fl.putExtra("fragment", 0);
        startActivity(fl);

    }
}
