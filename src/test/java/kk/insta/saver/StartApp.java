/*
 * Finds the launcher activity by a package-manager query rather than by class name and starts it
 * through the full setup lifecycle with the launcher intent. It then prints the content view
 * depth-first, one line per button, text view or status row, indenting two more spaces per level.
 */
package kk.insta.saver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (not part of the test run): starts the Instagram stand-in, points the app at
 * it, starts the launcher activity that the manifest declares under Robolectric and prints what
 * that first screen holds. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The property is set before the activity starts, so any Instagram request it makes goes
        // to the local server.
        HttpServer instagram = AppTestSupport.startInstagram();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            System.out.println("Instagram stand-in: " + System.getProperty("instagram.api"));
            System.out.println("Started " + type.getName() + ": \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        } finally {
            // Delay 0 stops the server at once, also when startup throws.
            instagram.stop(0);
        }
    }

    private static void print(View view, String indent) {
        // Button is tested before TextView because Button extends TextView and would otherwise
        // print as text.
        if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(indent + "[text] " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            System.out.println(indent + "[row] " + ((RecyclerView) view).getAdapter().getItemCount() + " status images");
        }
        // A RecyclerView's children are not walked; the item count printed above stands for them.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
