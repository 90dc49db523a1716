/*
 * Robolectric tests that drive the Instagram story screens against a local HttpServer, which is
 * started before each test and stopped after it. Each test first puts a session into the static
 * Instaextra values: csrf token, user id and session id. It then builds the home, search, story
 * grid, photo or video activity and checks what is shown and which intent is started. Background
 * loading is either waited out with idleUntil or held in a PausedExecutorService, so a test can
 * look at the screen before results reach the UI thread. The helpers chain: storiesOfAlice builds
 * the grid, and tapStory taps one of its cells and returns the intent that the next activity is
 * built from.
 */
package kk.insta.saver.instagramstory;

import static kk.insta.saver.AppTestSupport.idleUntil;
import static kk.insta.saver.AppTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kk.insta.saver.AppTestSupport;
import kk.insta.saver.R;

@RunWith(RobolectricTestRunner.class)
public class InstagramContentTest {
    private HttpServer instagram;
    private Application app;

    @Before
    public void setUp() throws Exception {
        instagram = AppTestSupport.startInstagram();
        app = RuntimeEnvironment.getApplication();
        // These three values are what every request in this class sends.
        // homeWithoutSessionShowsNoStoryFound overwrites only the session id, after this method
        // has run, to reach the no-session path.
        Instaextra.setCsrf("tok1", null);
        Instaextra.setDs_user_id("42");
        Instaextra.setSessionId("sess42");
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, so the next test can start
        // its own.
        instagram.stop(0);
    }

    /**
     * Lays the list out first because findViewHolderForAdapterPosition returns null for a position
     * with no bound holder. A row read without layout would throw a NullPointerException here. The
     * names are read from each row's bound TextView, so they are what the user sees, not the
     * adapter's data.
     */
    private static List<String> usernames(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.txt_user_username)).getText().toString());
        }
        return names;
    }

    /**
     * An adapter appearing on the list is the sign that the user fetch has finished. Returning
     * earlier would let callers read a list whose getAdapter() is still null.
     */
    private HomeActivity homeAfterFetch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().resume().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view_user_list);
        idleUntil(() -> list.getAdapter() != null);
        return home;
    }

    @Test
    public void homeListsExactlyTheUsersWithStories() throws Exception {
        HomeActivity home = homeAfterFetch();
        List<String> names = usernames((RecyclerView) home.findViewById(R.id.recycler_view_user_list));
        // The exact size check, not just the two contains checks, makes sure no user without a
        // story slips into the list.
        assertEquals(2, names.size());
        assertTrue(names.contains("alice.story"));
        assertTrue(names.contains("bob_travels"));
    }

    @Test
    public void homeWithoutSessionShowsNoStoryFound() throws Exception {
        // The id is cleared before the activity is built, so the fetch runs without a session and
        // must end with an empty list and the dialog.
        Instaextra.setSessionId(null);
        HomeActivity home = homeAfterFetch();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_view_user_list)).getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is an appcompat AlertDialog, so its title lives under the appcompat
        // alertTitle id, not under android.R.
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Story Found", title.getText().toString());
    }

    @Test
    public void homeRowOpensStoriesAndPictureShowsThePanel() throws Exception {
        HomeActivity home = homeAfterFetch();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view_user_list);
        int alice = usernames(list).indexOf("alice.story");
        View row = list.findViewHolderForAdapterPosition(alice).itemView;

        // A tap on the picture only opens the in-activity panel (activity_main) filled with that
        // user. It does not leave the screen.
        row.findViewById(R.id.img_user).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_main).getVisibility());
        assertEquals("alice.story", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());

        // The layout pass and idle bring the row's position up to date after the panel was shown,
        // so the window coordinates read next are where the text really is.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View text = list.findViewHolderForAdapterPosition(alice).itemView.findViewById(R.id.txt_user_username);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // A DOWN then UP pair at the same point, 2 px inside the text's top-left corner, goes
        // through the activity's touch dispatch like a real tap. Here, unlike the picture, tapping
        // the name starts StoryActivityInsta, passes the name and id 1001 as extras, and hides the
        // panel again.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryActivityInsta.class.getName(), story.getComponent().getClassName());
        assertEquals("alice.story", story.getStringExtra("username"));
        assertEquals("1001", story.getStringExtra("userid"));
        assertEquals(View.GONE, home.findViewById(R.id.activity_main).getVisibility());
    }

    /**
     * setQuery with submit set to true fires the submit listener, so the search starts at once.
     */
    private SearchActivity search(String query) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.searchViewAndroidActionBar.setQuery(query, true);
        return search;
    }

    /** Background work of AsyncTasks runs only when the returned executor is told to. */
    private static PausedExecutorService pausedBackground() {
        // While overridden, doInBackground of any AsyncTask waits until runAll is called on this
        // executor. Results still reach the screen only when the main looper runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    @Test
    public void searchListsMatchingUsersAndBackHidesThePanel() throws Exception {
        PausedExecutorService background = pausedBackground();
        SearchActivity search = search("WALK");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view_user_list);
        // After runAll the background part is done, but the post-execute step is still queued on
        // the main looper.
        background.runAll();
        // The shown list changes only on the UI thread, when the results are handed over.
        assertEquals(0, list.getAdapter().getItemCount());
        // The hidden progress bar and a non-empty list together mark the end of the search. The
        // test expects the query WALK to match alice.story alone.
        idleUntil(() -> search.findViewById(R.id.progressbar).getVisibility() == View.GONE && list.getAdapter().getItemCount() > 0);
        List<String> names = usernames(list);
        assertEquals(1, names.size());
        assertEquals("alice.story", names.get(0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_user).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.activity_main).getVisibility());
        // With the panel open, back closes only the panel. The activity stays, as the isFinishing
        // check shows.
        search.onBackPressed();
        assertEquals(View.GONE, search.findViewById(R.id.activity_main).getVisibility());
        assertFalse(search.isFinishing());
    }

    @Test
    public void searchEmptyQueryStartsNothingAndNoMatchToasts() throws Exception {
        // An empty query starts no search: the progress bar never shows and no toast appears.
        SearchActivity empty = search("");
        assertEquals(View.GONE, empty.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        SearchActivity none = search("nobody-here");
        // A query that matches nobody ends in the no_story_found toast once the background work
        // and its UI step have run.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.no_story_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the grid with the same username and userid extras that tapping a home row puts on its
     * intent. The background executor is paused so the empty state can be checked first.
     */
    private GridView storiesOfAlice() throws Exception {
        PausedExecutorService background = pausedBackground();
        Intent intent = new Intent(app, StoryActivityInsta.class).putExtra("username", "alice.story").putExtra("userid", "1001");
        StoryActivityInsta stories = Robolectric.buildActivity(StoryActivityInsta.class, intent).setup().get();
        GridView grid = (GridView) stories.findViewById(R.id.gridview);
        background.runAll();
        // The grid's list changes only on the UI thread, when the stories are handed over.
        assertEquals(0, grid.getAdapter().getCount());
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    @Test
    public void storiesShowInOrderWithTheVideoMarkerOnVideosOnly() throws Exception {
        GridView grid = storiesOfAlice();
        assertEquals(3, grid.getAdapter().getCount());
        // The expected order is photo, video, photo. tapStory(0) and tapStory(1) depend on this to
        // get a photo and a video.
        int[] marker = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(marker[i], cell.findViewById(R.id.img_video).getVisibility());
        }
    }

    /**
     * getView(position, null, grid) inflates a new cell with its click listener, so the tap works
     * without the GridView laying out. The started intent is read from the application's record of
     * started activities.
     */
    private Intent tapStory(int position) throws Exception {
        GridView grid = storiesOfAlice();
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.img_story).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storyPhotoSavesSharesAndReposts() throws Exception {
        // Saving writes under external storage, which counts as available only when the state is
        // MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = tapStory(0);
        assertEquals(ImageSlideshowActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/media/photo1.jpg"));
        ImageSlideshowActivity photo = Robolectric.buildActivity(ImageSlideshowActivity.class, intent).setup().get();
        // Download, share and repost need the loaded bitmap. Without this wait they answer with
        // wait_loading, as storyPhotoNotLoadedYetAsksToWait shows.
        idleUntil(() -> photo.bitmap != null);
        assertTrue(photo.findViewById(R.id.full_image).getHeight() > 0);
        assertEquals(View.GONE, photo.findViewById(R.id.startAppBanner2).getVisibility());
        // The photo screen hides the banner view and puts exactly one view into the ad container.
        assertEquals(1, ((android.view.ViewGroup) photo.findViewById(R.id.adView)).getChildCount());

        photo.findViewById(R.id.txt_download).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        // The name is the username, an underscore and fourteen digits, and it is saved into a
        // folder named after the app_name string. The length check proves that bytes were written.
        assertTrue(saved[0].getName().matches("alice\\.story_\\d{14}\\.jpg"));
        assertTrue(saved[0].length() > 0);

        photo.findViewById(R.id.txt_share).performClick();
        // The started intent is a chooser, and the send intent it offers sits in EXTRA_INTENT.
        Intent share = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());

        photo.findViewById(R.id.txt_repost).performClick();
        Intent repost = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        // Repost uses the same chooser wrapping, but the inner send intent is bound to the
        // Instagram app package.
        assertEquals("com.instagram.android", repost.getPackage());
    }

    @Test
    public void storyPhotoNotLoadedYetAsksToWait() throws Exception {
        // Points at a media URL on the same server by replacing the api/v1/ part of the
        // instagram.api property. The test expects this image never to load, so bitmap stays null.
        String missing = System.getProperty("instagram.api").replace("api/v1/", "media/missing.jpg");
        Intent intent = new Intent(app, ImageSlideshowActivity.class).putExtra("url", missing).putExtra("username", "alice.story");
        ImageSlideshowActivity photo = Robolectric.buildActivity(ImageSlideshowActivity.class, intent).setup().get();
        for (int button : new int[]{R.id.txt_download, R.id.txt_share, R.id.txt_repost}) {
            // Clearing the toasts before each click makes sure the assertion sees the toast from
            // this button, not one left over.
            ShadowToast.reset();
            photo.findViewById(button).performClick();
            assertEquals(app.getString(R.string.wait_loading), ShadowToast.getTextOfLatestToast());
        }
        // None of the three buttons starts an activity while the image is not loaded.
        assertEquals(null, shadowOf(photo).getNextStartedActivity());
    }

    @Test
    public void storyVideoPlaysTheVideoOfItsCover() throws Exception {
        Intent intent = tapStory(1);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Uses contains rather than endsWith, so the URL may carry text after the file path.
        assertTrue(intent.getStringExtra("url").contains("/media/video1.mp4"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.myvideoview);
        // The player gets the intent URL as its URI unchanged and starts playing during setup,
        // before any idle.
        assertEquals(intent.getStringExtra("url"), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The height is only checked after the main looper has run the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.getHeight() > 0);
        assertEquals("alice.story", player.getSupportActionBar().getTitle());
    }
}
