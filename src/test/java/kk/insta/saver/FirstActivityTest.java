/*
 * Runs FirstActivity under Robolectric against a status folder with two images and one video. It
 * checks that the manifest makes FirstActivity the launcher and that it asks for both storage
 * permissions. It also checks that each button starts its screen and that tapping a status opens
 * the gallery at that index.
 */
package kk.insta.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kk.insta.saver.instagramstory.SplashActivity;
import kk.insta.saver.whatsappstory.activity.RecentGrideViewActivity;
import kk.insta.saver.whatsappstory.activity.RecentImageGalleryActivity;
import kk.insta.saver.whatsappstory.activity.SavedGrideViewActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void launcherOpensEachPartAndTheStatusRow() throws Exception {
        // Marking storage as mounted makes the external-storage folder usable for the files
        // written here and for the activity's listing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        statuses.mkdirs();
        // Empty files are enough because only names are filtered; c.mp4 is skipped, which is why
        // the row later counts 2.
        for (String name : new String[]{"a.jpg", "b.png", "c.mp4"}) {
            new FileOutputStream(new File(statuses, name)).close();
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match must be FirstActivity, the same lookup StartApp relies on.
        assertEquals(FirstActivity.class.getName(), found.get(0).activityInfo.name);

        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // No permission is granted by default under Robolectric, so onCreate's request is recorded
        // with both names, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.btn_instagram).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_recent_statuses).performClick();
        assertEquals(RecentGrideViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_saved_statuses).performClick();
        assertEquals(SavedGrideViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RecyclerView row = (RecyclerView) activity.findViewById(R.id.recycler_view_statuses);
        assertEquals(2, row.getAdapter().getItemCount());
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The second row item must carry index 1, the position the gallery then opens on.
        assertEquals(1, gallery.getIntExtra("filePosition", -1));
    }
}
