/*
 * Robolectric tests for the saved-status screens. setUp writes three images and two videos into
 * the StorySaver folders on external storage, then builds SavedGrideViewActivity so that its
 * fragments list those files. The fragment tests select grid cells, run the share and delete menu
 * items, and then check the chooser intent, the files on disk and the grid's item count. The
 * gallery tests capture the intent that a grid tap starts, build SavedImageGalleryActivity from it
 * by hand, and then act on whichever slide is current.
 */
package kk.insta.saver.whatsappstory.fragments;

import static kk.insta.saver.AppTestSupport.answer;
import static kk.insta.saver.AppTestSupport.cell;
import static kk.insta.saver.AppTestSupport.layout;
import static kk.insta.saver.AppTestSupport.showTab;
import static kk.insta.saver.AppTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kk.insta.saver.AppTestSupport;
import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.activity.SavedGrideViewActivity;
import kk.insta.saver.whatsappstory.activity.SavedImageGalleryActivity;

@RunWith(RobolectricTestRunner.class)
public class SavedStatusesTest {
    private File images;
    private File videos;
    private SavedGrideViewActivity activity;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted and the files are written before the activity is built at the
        // end of setUp, because the tests expect counts of 3 and 2 as soon as the fragments exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        images = new File(Environment.getExternalStorageDirectory(), "StorySaver/Images");
        videos = new File(Environment.getExternalStorageDirectory(), "StorySaver/Videos");
        // Three different image extensions are written, and the grid is expected to count all
        // three.
        for (String name : new String[]{"one.jpg", "two.png", "three.jpeg"}) {
            writeFile(images, name, name);
        }
        for (String name : new String[]{"x.mp4", "y.mp4"}) {
            writeFile(videos, name, name);
        }
        // setup() runs the activity through its create, start and resume steps, so each fragment
        // has a view before any test runs.
        activity = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return AppTestSupport.fragment(activity, type);
    }

    /**
     * The videos fragment is looked up only after switching to tab 1, while the images fragment is
     * looked up without switching tabs.
     */
    private SavedVideosFragment videosTab() {
        showTab(activity, 1);
        return fragment(SavedVideosFragment.class);
    }

    /**
     * File.list() gives no defined order, so the names are sorted by natural String order. The
     * tests here use only the size.
     */
    private static List<String> names(File dir) {
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        names.sort(null);
        return names;
    }

    @Test
    public void savedImagesShareAndDeleteTheCheckedOnes() {
        SavedImagesFragment fragment = fragment(SavedImagesFragment.class);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.imgGridRecyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Paths are taken from the fragment's own model list, so the positions clicked below match
        // the grid's order rather than the order of files on disk.
        String first = fragment.fileModelArrayList.get(0).getImageFilePath();
        String last = fragment.fileModelArrayList.get(2).getImageFilePath();
        // A long click on cell 0 starts selection, and the plain click on cell 2 then adds it, so
        // positions 0 and 2 are the checked ones.
        cell(grid, 0).performLongClick();
        cell(grid, 2).performClick();

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs are expected in grid order, first and then last.
        assertEquals(Arrays.asList(Uri.fromFile(new File(first)), Uri.fromFile(new File(last))), uris);

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // The dialog text includes the checked count, 2 here, and the positive button confirms the
        // deletion.
        answer("Are you sure to delete 2 Images ?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(first).exists());
        assertFalse(new File(last).exists());
        assertEquals(1, names(images).size());
        // The grid is looked up again from the fragment's view, and it must now hold only the one
        // unchecked file.
        assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.imgGridRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void savedVideosShareAndDeleteTheCheckedOne() {
        SavedVideosFragment fragment = videosTab();
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.videoGridRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Only position 1 is checked, yet the share below still carries its URI as a one-element
        // list.
        String checked = fragment.fileModelArrayList.get(1).getImageFilePath();
        cell(grid, 1).performLongClick();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(new File(checked))), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // With a count of 1 the dialog says "Video" in the singular.
        answer("Are you sure to delete 1 Video ?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(checked).exists());
        assertEquals(1, names(videos).size());
        assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.videoGridRecyclerView)).getAdapter().getItemCount());
    }

    /**
     * With nothing selected, a plain click opens the gallery instead of toggling a check.
     * Robolectric only records the started intent, so the gallery is built from that intent here.
     */
    private SavedImageGalleryActivity openGallery(int position) {
        SavedImagesFragment fragment = fragment(SavedImagesFragment.class);
        cell((RecyclerView) fragment.getView().findViewById(R.id.imgGridRecyclerView), position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        SavedImageGalleryActivity gallery = Robolectric.buildActivity(SavedImageGalleryActivity.class, intent).setup().get();
        ((SliderLayout) gallery.findViewById(R.id.slider)).stopAutoCycle();
        return gallery;
    }

    private static String shown(SavedImageGalleryActivity gallery) {
        // Each slide's bundle holds the image's file name under "extra", which test 135 compares
        // with getImageFileName.
        return ((SliderLayout) gallery.findViewById(R.id.slider)).getCurrentSlider().getBundle().getString("extra");
    }

    @Test
    public void galleryOpensAtTheTappedImageAndShares() {
        String tapped = fragment(SavedImagesFragment.class).fileModelArrayList.get(1).getImageFileName();
        SavedImageGalleryActivity gallery = openGallery(1);
        assertEquals(tapped, shown(gallery));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.startAppBanner).getVisibility());
        // The banner container is expected to hold exactly one child view.
        assertEquals(1, ((android.view.ViewGroup) gallery.findViewById(R.id.banner_container)).getChildCount());
        gallery.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the URI's ending is checked, so the directory part does not matter.
        assertTrue(uris.get(0).toString().endsWith("/" + tapped));
    }

    @Test
    public void galleryDeletesTheShownImageTwiceInARow() {
        SavedImageGalleryActivity gallery = openGallery(1);
        String firstShown = shown(gallery);
        gallery.findViewById(R.id.action_delete).performClick();
        assertFalse(new File(images, firstShown).exists());
        assertEquals(2, names(images).size());

        String secondShown = shown(gallery);
        gallery.findViewById(R.id.action_delete).performClick();
        assertFalse(new File(images, secondShown).exists());
        assertEquals(1, names(images).size());
        // After the second delete the gallery is expected to be finishing, with one file still on
        // disk.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryWithNoSavedImagesSaysSo() {
        // All image files are removed before the gallery is built without any intent. The slider
        // then hides and the text view takes its place.
        for (File saved : images.listFiles()) {
            assertTrue(saved.delete());
        }
        SavedImageGalleryActivity gallery = Robolectric.buildActivity(SavedImageGalleryActivity.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.slider).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_slider).getVisibility());
    }
}
