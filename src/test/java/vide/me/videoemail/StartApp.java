/*
 * Starts MainActivity once with one user signed in on the in-memory server, network up and storage
 * mounted. It then prints the action bar title and each tab's label and writes a PNG of the drawn
 * window; it asserts nothing, so it fails only if a step throws.
 */
package vide.me.videoemail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import vide.me.standin.VideMeServer;

/**
 * The start: runs MainActivity in its host, Robolectric, against the server stand-in with one signed-in user.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        VideMeServer server = new VideMeServer();
        server.addUser("token-1", "user@example.com");
        Phone.server(server.url());
        Phone.signIn("user@example.com", "token-1");
        Phone.storageMounted(true);
        Phone.network(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        System.out.println("title: " + bar.getTitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Each tab's label sits in its custom view under R.id.tabText; a tab without that view
            // would throw here.
            TextView tab = (TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabText);
            System.out.println("tab " + i + ": " + tab.getText());
        }

        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view draw real pixels into this bitmap, which is
        // sized to the view as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the project folder under Maven, and its
        // target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/vide.me.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/vide.me.png");
        server.stop();
    }
}
