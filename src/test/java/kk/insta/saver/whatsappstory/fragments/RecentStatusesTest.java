/*
 * Robolectric tests of the recent-status screen. Before each test they write six media files and
 * one text file into the Whatsapp/Media/.Statuses folder on mounted external storage, then build
 * RecentGrideViewActivity with its Images and Videos tabs. Tests enter selection mode with a long
 * click, toggle rows with clicks, pick menu items, and confirm the save dialog through answer(),
 * which matches its message text. Copies are checked under StorySaver/Images or StorySaver/Videos,
 * byte for byte where it matters. Tapping a cell outside selection mode opens the image gallery or
 * the video player, whose download and repost items are checked too.
 */
package kk.insta.saver.whatsappstory.fragments;

import static kk.insta.saver.AppTestSupport.answer;
import static kk.insta.saver.AppTestSupport.cell;
import static kk.insta.saver.AppTestSupport.layout;
import static kk.insta.saver.AppTestSupport.showTab;
import static kk.insta.saver.AppTestSupport.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kk.insta.saver.AppTestSupport;
import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.activity.RecentGrideViewActivity;
import kk.insta.saver.whatsappstory.activity.RecentImageGalleryActivity;
import kk.insta.saver.whatsappstory.activity.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class RecentStatusesTest {
    private File statuses;
    private RecentGrideViewActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files are found only in this folder, with exactly this spelling, under the external
        // storage root.
        statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        // Each file gets distinct content, so a copy can be matched to its source by bytes. The
        // test expects the gif as an image and notes.txt in neither tab.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif", "v1.mp4", "v2.mp4", "notes.txt"}) {
            writeFile(statuses, name, "content of " + name);
        }
        activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return AppTestSupport.fragment(activity, type);
    }

    /**
     * Switches the pager to tab 1 before returning the Videos fragment, so that tab is the one
     * being shown when it is used.
     */
    private RecentVideosFragment videosTab() {
        showTab(activity, 1);
        return fragment(RecentVideosFragment.class);
    }

    /**
     * listFiles returns null when the folder has not been created yet. This helper turns that case
     * into an empty array, so a test can assert a length of 0 before anything has been saved.
     */
    private static File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "StorySaver/" + folder).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void tabsListImagesAndVideosOfTheStatusFolder() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        List<String> images = new ArrayList<>();
        for (kk.insta.saver.whatsappstory.models.FileModel model : fragment(RecentImagesFragment.class).fileModelArrayList) {
            images.add(model.getImageFileName());
        }
        // The folder listing has no fixed order, so the names are sorted before comparing them to
        // the expected list.
        images.sort(null);
        assertEquals(Arrays.asList("a.jpg", "b.jpeg", "c.png", "d.gif"), images);
        // A view made again for the same fragment lists the folder once more, not twice.
        RecentImagesFragment shown = fragment(RecentImagesFragment.class);
        // Detaching and attaching again destroys and recreates the fragment's view. A size of 4
        // shows that the list is refilled, not appended to, when the view is made again.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        assertEquals(4, shown.fileModelArrayList.size());
        RecyclerView videos = (RecyclerView) fragment(RecentVideosFragment.class).getView().findViewById(R.id.videoGridRecyclerView);
        assertEquals(2, videos.getAdapter().getItemCount());
    }

    @Test
    public void selectedImagesAreSavedByteForByte() throws Exception {
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.imgGridRecyclerView);
        // The long click enters selection mode and checks the pressed row. The menu then shows
        // download, and every row shows its checkbox. The click on row 2 adds a second row, so
        // rows 0 and 2 are selected.
        cell(grid, 0).performLongClick();
        assertTrue(images.menu.findItem(R.id.action_download).isVisible());
        layout(grid);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chkbox).getVisibility());
        cell(grid, 2).performClick();

        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 2 Images ?", DialogInterface.BUTTON_POSITIVE);
        File[] copies = saved("Images");
        assertEquals(2, copies.length);
        for (int position : new int[]{0, 2}) {
            File original = new File(images.fileModelArrayList.get(position).getImageFilePath());
            // Each copy is looked up by the original file name in the copies' folder, so the save
            // keeps the source names.
            File copy = new File(copies[0].getParentFile(), original.getName());
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        }
        // The download leaves selection mode.
        assertFalse(images.menu.findItem(R.id.action_download).isVisible());
        layout(grid);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chkbox).getVisibility());
    }

    @Test
    public void secondSelectionSavesOnlyTheRowsPickedInIt() throws Exception {
        // Two more files make six images. The activity is rebuilt so the new listing includes
        // them.
        writeFile(statuses, "e.jpg", "e");
        writeFile(statuses, "f.jpg", "f");
        activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.imgGridRecyclerView);
        // A long click on row 0 followed by a click on the same row checks it and then unchecks
        // it, so the dialog counts 0. The second round picks rows 1 and 3, and the name comparison
        // shows that only they are copied.
        cell(grid, 0).performLongClick();
        cell(grid, 0).performClick();
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 0 Images ?", DialogInterface.BUTTON_POSITIVE);

        cell(grid, 1).performLongClick();
        cell(grid, 3).performClick();
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 2 Images ?", DialogInterface.BUTTON_POSITIVE);
        List<String> names = new ArrayList<>();
        for (File copy : saved("Images")) {
            names.add(copy.getName());
        }
        names.sort(null);
        List<String> picked = new ArrayList<>();
        for (int position : new int[]{1, 3}) {
            picked.add(new File(images.fileModelArrayList.get(position).getImageFilePath()).getName());
        }
        picked.sort(null);
        assertEquals(picked, names);
    }

    @Test
    public void selectAllThenCloseLeavesSelectionMode() {
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.imgGridRecyclerView);
        cell(grid, 1).performLongClick();
        // Select all checks all four images. The negative answer then closes the dialog without
        // copying anything.
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 4 Images ?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, saved("Images").length);

        // Close leaves selection mode: the menu items hide, the checkboxes go, and every model is
        // unchecked.
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        assertFalse(images.menu.findItem(R.id.action_select_all).isVisible());
        layout(grid);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chkbox).getVisibility());
            assertFalse(images.fileModelArrayList.get(i).getImageChecked());
        }
    }

    @Test
    public void selectingThenClosingKeepsTheNamesTheGalleryOpensWith() {
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.imgGridRecyclerView);
        List<String> names = new ArrayList<>();
        for (kk.insta.saver.whatsappstory.models.FileModel model : images.fileModelArrayList) {
            names.add(model.getImageFileName());
        }
        // After a selection that ends with close, plain taps must still open the gallery with each
        // row's original file name. This shows the list is neither reordered nor changed by
        // selecting.
        cell(grid, 0).performLongClick();
        cell(grid, 1).performClick();
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        for (int i = 0; i < names.size(); i++) {
            cell(grid, i).performClick();
            assertEquals(names.get(i), shadowOf(activity).getNextStartedActivity().getStringExtra("fileName"));
        }
    }

    @Test
    public void downloadWithNothingCheckedCopiesNothing() {
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        // Download without a prior long click still asks, with a count of 0, and copies nothing.
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 0 Images ?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, saved("Images").length);
    }

    @Test
    public void selectedVideosAreSavedByteForByte() throws Exception {
        RecentVideosFragment videos = videosTab();
        RecyclerView grid = (RecyclerView) videos.getView().findViewById(R.id.videoGridRecyclerView);
        cell(grid, 0).performLongClick();
        assertTrue(videos.menu.findItem(R.id.action_select_all).isVisible());
        videos.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        videos.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 2 videos ?", DialogInterface.BUTTON_POSITIVE);
        File[] copies = saved("Videos");
        assertEquals(2, copies.length);
        for (File copy : copies) {
            assertArrayEquals(Files.readAllBytes(new File(statuses, copy.getName()).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void videoSaveThatFailsSaysSoAndKeepsTheSelection() {
        RecentVideosFragment videos = videosTab();
        RecyclerView grid = (RecyclerView) videos.getView().findViewById(R.id.videoGridRecyclerView);
        cell(grid, 0).performLongClick();
        // Deleting the source of the only selected video makes its copy fail. The test expects the
        // failure toast, and the row's checkbox staying visible shows selection mode is kept.
        assertTrue(new File(videos.fileModelArrayList.get(0).getImageFilePath()).delete());
        videos.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answer("Are you sure to save 1 videos ?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Selected Images could not be downloaded.", ShadowToast.getTextOfLatestToast());
        layout(grid);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkbox).getVisibility());
    }

    @Test
    public void tappedImageOpensTheGalleryWhichSavesAndReposts() throws Exception {
        RecentImagesFragment images = fragment(RecentImagesFragment.class);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.imgGridRecyclerView);
        // Row 2 is tapped outside selection mode, so it opens the gallery, and the slider starts
        // at that same position.
        cell(grid, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        String tapped = images.fileModelArrayList.get(2).getImageFileName();

        RecentImageGalleryActivity gallery = Robolectric.buildActivity(RecentImageGalleryActivity.class, intent).setup().get();
        assertEquals(2, ((SliderLayout) gallery.findViewById(R.id.slider)).getCurrentPosition());
        // Download in the gallery saves only the current slide, under its original name.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        File[] copies = saved("Images");
        assertEquals(1, copies.length);
        assertEquals(tapped, copies[0].getName());

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_repost));
        Intent repost = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.whatsapp", repost.getPackage());
        // The repost is bound to the WhatsApp package, and its EXTRA_STREAM URI ends with the
        // tapped file's name.
        assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + tapped));
    }

    @Test
    public void tappedVideoPlaysAndIsSavedAndReposted() throws Exception {
        RecentVideosFragment videos = videosTab();
        RecyclerView grid = (RecyclerView) videos.getView().findViewById(R.id.videoGridRecyclerView);
        cell(grid, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String path = videos.fileModelArrayList.get(1).getImageFilePath();
        // The player gets the absolute file path in the Vplay extra, and it plays that path
        // directly.
        assertEquals(path, intent.getStringExtra("Vplay"));

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.myvideoview);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // As on the photo screen, the banner view is hidden and the ad container holds exactly one
        // child.
        assertEquals(View.GONE, player.findViewById(R.id.startAppBanner2).getVisibility());
        assertEquals(1, ((ViewGroup) player.findViewById(R.id.adView)).getChildCount());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        File[] copies = saved("Videos");
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(copies[0].toPath()));

        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_repost));
        Intent repost = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("video/*", repost.getType());
    }
}
