package kk.insta.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import instagram.InstagramStandIn;

/**
 * Shared steps of the tests: waiting for background work, laying views out, making files and
 * starting the Instagram stand-in.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Checks the latest alert's message, presses the button and lets its work run. */
    public static void answer(String expectedMessage, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The image view of a grid cell, after laying the grid out. */
    public static View cell(RecyclerView grid, int position) {
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img);
    }

    /** Shows a tab of the screen's pager; its fragment's options menu then becomes the shown one. */
    public static void showTab(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    public static File writeFile(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Starts the stand-in on a free loopback port and points the app's requests at it. */
    public static HttpServer startInstagram() throws IOException {
        HttpServer server = InstagramStandIn.start(0, new File("stubs/instagram/media"));
        System.setProperty("instagram.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        return server;
    }
}
