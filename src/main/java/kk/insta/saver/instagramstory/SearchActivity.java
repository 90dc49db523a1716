/*
 * Lets the user type a username into an action-bar SearchView, searches with Instaextra.searchUser
 * on a background task, and lists the matches through UserListAdaptr. Tapping a match opens
 * StoryActivityInsta with its username and id. The query listener keeps the typed text in
 * username_search. Submitting or the done action starts a GetUsers task when that text is not
 * empty. searchUserList is the same list object the adapter holds, so it changes only in
 * onPostExecute, followed by notifyDataSetChanged. The adapter also gets the profile image, panel
 * and name views; while the large image shows, an item click or back hides the panel.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kk.insta.saver.R;

@SuppressLint("WrongConstant")
public class SearchActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RelativeLayout profilePanel;
    UserListAdaptr mAdapter;
    LinearLayoutManager mLayoutManager;
    TextView txtUsername;
    ImageView imgUserBig;
    ProgressBar progressbar;
    SearchView searchViewAndroidActionBar;
    MenuItem searchViewItem;
    /**
     * Given to the adapter in initView and kept as the same object. Results must be copied into it
     * rather than assigning a new list to the field.
     */
    List<DataObj> searchUserList = new ArrayList<>();
    /**
     * Updated on every text change, not only on submit, so the done action searches whatever is
     * typed now. An empty string stops both paths from starting a search.
     */
    String username_search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_user_list);
        initView();
    }

    private void initView() {
        txtUsername = findViewById(R.id.txt_username);
        imgUserBig = findViewById(R.id.img_user_profile);
        profilePanel = findViewById(R.id.activity_main);
        progressbar = findViewById(R.id.progressbar);
        mRecyclerView = findViewById(R.id.recycler_view_user_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new UserListAdaptr(this, searchUserList, imgUserBig, profilePanel, txtUsername);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, so a new listener instance replaces the old one each time the activity
        // returns to the foreground.
        mAdapter.setOnItemClickListener(new SearchUserClickListener());
    }

    class SearchUserClickListener implements UserListAdaptr.MyClickListener {
        @Override
        public void onItemClick(int position, View v) {
            // The panel is hidden before the story screen opens, so it is closed when the user
            // comes back.
            if (imgUserBig.isShown()) {
                profilePanel.setVisibility(View.GONE);
            }
            Intent i = new Intent(SearchActivity.this, StoryActivityInsta.class);
            // position indexes searchUserList, the list the adapter shows, so it matches the
            // tapped row.
            i.putExtra("username", searchUserList.get(position).getUsername());
            i.putExtra("userid", searchUserList.get(position).getUserid());
            startActivity(i);
            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchViewItem = menu.findItem(R.id.action_search);
        // Expanded while the menu is built, so the search field opens at once.
        searchViewItem.expandActionView();
        searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);

        searchViewAndroidActionBar.setOnQueryTextListener(new SearchQueryTextListener());
        MenuItemCompat.setOnActionExpandListener(searchViewItem, new SearchViewHandle());
        return true;


    }

    /**
     * Collapsing the search view is treated as a request to leave. Returning false from the
     * collapse callback keeps the view expanded, and onBackPressed decides what happens.
     */
    class SearchViewHandle implements MenuItemCompat.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.e("SearchActivity", "Search Hide");
            // If the profile panel is showing, this only hides it; otherwise the activity
            // finishes.
            onBackPressed();
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.action_done:
                // Same guard as a submitted query: an empty query starts nothing, but the item
                // still counts as handled.
                if (username_search.length() > 0) {
                    searchViewAndroidActionBar.clearFocus();
                    new GetUsers().execute();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    class SearchQueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Focus is cleared even for an empty query. Returning true tells the SearchView the
            // submit was handled, so it fires no search intent of its own.
            searchViewAndroidActionBar.clearFocus();
            if (username_search.length() > 0) {
                new GetUsers().execute();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            username_search = newText;
            // Returning false leaves the SearchView's default handling of text changes in place.
            return false;
        }
    }

    /**
     * A new task starts on each search and nothing cancels an earlier one. When searches overlap,
     * whichever finishes last sets the list.
     */
    private class GetUsers extends AsyncTask<String, String, String> {
        String resp;
        List<DataObj> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Results are gathered off the UI thread; onPostExecute hands them to the adapter's
                // list. If the search throws, the list ends up empty and shows the no-result toast.
                found.addAll(Instaextra.searchUser(username_search));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // resp is never assigned, so this returns null. The results travel through
            // found instead.
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            progressbar.setVisibility(View.GONE);
            // Runs on the UI thread, so the adapter's list changes only here.
            searchUserList.clear();
            searchUserList.addAll(found);
            mAdapter.notifyDataSetChanged();
            if (searchUserList.size() == 0) {
                Extra.showToast(SearchActivity.this, getString(R.string.no_story_found), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the profile panel while the big image is visible; only the next press
        // leaves the screen.
        if (imgUserBig.isShown()) {
            profilePanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
