/*
 * Walks through the app's first screens the way a launcher opens them, for looking at rather than
 * for asserting. start resolves the package's LAUNCHER activity, builds it, idles the main looper,
 * prints the visible texts through print and draws the window into a PNG under target. The next
 * activity that screen started becomes the following screen, up to three screens or until none is
 * started. Native graphics mode and the fixed size qualifiers make the drawn images real-sized.
 */
package cz.cylelin.aevi.smartpos.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would: the manifest's LAUNCHER activity, then each activity it starts in turn.
 * Prints what each screen shows and saves it as target/screen-N.png. Run with {@code mvn test -Dtest=StartApp}
 * (the name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds the manifest's launcher entry. Its class is then set on the intent
        // explicitly, so the loop can load it by name.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Stops after three screens or as soon as a screen starts nothing, so a screen that keeps
        // starting others cannot run forever.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(root);
            // After setup the decor view is laid out, and the bitmap takes its measured width and
            // height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png.getAbsolutePath());
            // Only the first activity the screen started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text print nothing, but a view that is both text and group would
        // still have its children walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
