/*
 * Shows a camera preview and uses one button to start and stop recording. The camera is opened
 * when the preview surface is created. Starting unlocks the camera to a MediaRecorder, and
 * stopping locks it back, writes a JPEG thumbnail beside the .mp4 and inserts a FLICKS row. It
 * then stores the flick's paths, date, duration and row id in VideMe and opens PlayVideo. Whether
 * mediaRecorder is null is the only record of whether recording is on, and onPause releases both
 * the recorder and the camera.
 */
package vide.me.videoemail.VideoUtil;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import vide.me.videoemail.R;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.Flicks;
import vide.me.videoemail.common.VideMe;

/*
 * Records a flick from the camera, stores it in FLICKS and opens it in PlayVideo.
 */
public class RecordVideo extends SherlockFragmentActivity implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private Button recordButton;
    /**
     * The recording's start in epoch milliseconds; it names both files and starts the duration
     * clock.
     */
    private long startTime;
    /**
     * Bare file name, "<startTime>.mp4", which is stored in FLICKS and VideMe.
     */
    private String file;
    /**
     * Full path with no extension; .mp4 and .jpg are appended to it wherever a file is needed.
     */
    private String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions need push buffers for a camera preview; newer ones set this type
        // themselves and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null recorder means recording is on, so the same button both starts and
                // stops.
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open opens the first back-facing camera and starts its preview on this surface;
        // startRecording later hands that same camera to the recorder.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here ends a running recording without the thumbnail, FLICKS row and PlayVideo
        // launch that stopRecording adds.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        // One timestamp names the .mp4, the .jpg and the FLICKS row, and also starts the duration
        // count.
        startTime = System.currentTimeMillis();
        file = startTime + ".mp4";
        filename = Environment.getExternalStorageDirectory() + "/videme/vms/" + startTime;

        // The camera must be unlocked before setCamera so MediaRecorder can use it; lock takes it
        // back afterwards.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(filename + ".mp4");
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // nothing to record into: give the camera back and stay ready to record
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            return;
        }
        mediaRecorder.start();
        recordButton.setText("Stop");
    }

    private void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        // lock returns the camera from the recorder, so the preview and a next recording can use
        // it again.
        camera.lock();
        recordButton.setText("Record");

        // Duration is the time between the two clicks, written as m:ss. For example, 65300 ms
        // gives 65300/60000 = 1 minute and 65 % 60 = 5 seconds, so "1:05".
        long elapsed = System.currentTimeMillis() - startTime;
        long sec = elapsed / 1000 % 60;
        String duration = elapsed / 60000 + ":" + (sec < 10 ? "0" : "") + sec;

        // The thumbnail is read from the saved .mp4. When it is null no .jpg is written, and
        // SendMessActivity's preview finds no file.
        Bitmap preview = ThumbnailUtils.createVideoThumbnail(filename + ".mp4", MediaStore.Images.Thumbnails.MINI_KIND);
        if (preview != null) {
            try {
                FileOutputStream out = new FileOutputStream(filename + ".jpg");
                preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Date date = new Date(startTime);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "vide-me-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        // insert returns the new row's id, which becomes the current flick's id in VideMe.
        long id = daoSession.getFlicksDao().insert(new Flicks(null, file, filename, date, duration));
        db.close();

        // SendMessActivity later reads these values for its preview, header and upload.
        VideMe videMe = (VideMe) getApplication();
        videMe.setVideoFile(file);
        videMe.setVideoFileName(filename);
        // Formats the start as date and time with year and an abbreviated month, in the device's
        // locale.
        videMe.setDateTime(DateUtils.formatDateTime(getApplicationContext(), date.getTime(),
                DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH));
        videMe.setLeng(duration);
        videMe.setIdFlick(id);

        Intent intent = new Intent(this, PlayVideo.class);
        // PlayVideo gets full paths for both files; the .jpg path is passed even when no thumbnail
        // was written.
        intent.putExtra("path", filename + ".mp4");
        intent.putExtra("pathPrv", filename + ".jpg");
        startActivity(intent);
    }
}
