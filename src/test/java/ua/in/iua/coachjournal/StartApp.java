/*
 * Renders the app's start screen to PNG files instead of asserting anything. It registers the
 * contacts provider for the app's queries and builds MainActivity. It then draws the decor view
 * twice, once as started and once with the drawer open. Both drawings go through write, which lays
 * the view out at its current size and saves it. The qualifiers and native graphics mode on the
 * class set the pictures' size and make real drawing take place.
 */
package ua.in.iua.coachjournal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.quadadex.coachjournal.R;
import com.quadadex.contacts.StandInContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ua.in.iua.coachjournal.screen.main.MainActivity;

/**
 * Starts the app on Robolectric, the host here: boots the manifest's application and MainActivity,
 * and writes pictures of the main screen and of the open drawer to target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // Created under ContactsContract.AUTHORITY so contacts queries from the app resolve to
        // StandInContactsProvider during the run.
        Robolectric.buildContentProvider(StandInContactsProvider.class).create(ContactsContract.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        File folder = new File("target/screens");
        // mkdirs returns false when the folder already exists, and the result is not needed.
        folder.mkdirs();
        write(screen, new File(folder, "main.png"));

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        write(screen, new File(folder, "drawer.png"));
    }

    private static void write(View view, File file) throws IOException {
        // Measures and lays the view out at exactly its current width and height, so the drawing
        // matches the window. With a zero size, createBitmap would throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect; try-with-resources
            // closes the file however the block ends.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
