// The start: runs the app under Robolectric from the launcher activity of its manifest, against
// the backend replacement, and saves a PNG of each screen under target/start/.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import com.tallenia.seventeenlove.application.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes decor.draw paint real pixels, so the saved PNGs show the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Offers release version code 2, not forced, with empty notes and no APK, so a download
        // would get 404.
        BackendServer server = new BackendServer(2, 0, "", null);
        // These static addresses are set before any activity is built, so the app's first requests
        // already reach the local server.
        Urls.BASE_URL_ONLINE = server.url();
        Urls.H5_URL_ONLINE = server.url();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = open(launch, 1);
            // The splash routes after 3 s; the host then opens the activity it asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // getNextStartedActivity is null if the splash started nothing, and open then fails on
            // it.
            open(shadowOf(splash).getNextStartedActivity(), 2);
        } finally {
            // Stopped in finally, so the port and server threads are released even when a screen
            // fails.
            server.stop();
        }
    }

    private static Activity open(Intent intent, int step) throws Exception {
        // The intent must name its component; the class is loaded by that name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted main-thread work, so the screen is drawn after it has settled.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap needs a nonzero width and height, which the laid-out decor view of a
        // visible activity gives.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Step 2 of a class named X is saved as target/start/2-X.png.
        File file = new File("target/start/" + step + "-" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + step + ": " + type.getSimpleName() + " -> " + file);
        return activity;
    }
}
