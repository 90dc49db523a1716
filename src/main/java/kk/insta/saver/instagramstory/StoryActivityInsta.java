/*
 * Shows one user's stories in a grid. The username and id come from the launching intent's extras,
 * and the username also becomes the action-bar title. When a network is available, GetStories
 * fetches story urls from Instaextra.stories on a background thread. The results are appended to
 * storyList, the list StoryAdapter draws, and the adapter is notified. An empty result, whether
 * from no stories or a failed fetch, shows a toast. Up and back both leave with the right-slide
 * animation.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import kk.insta.saver.R;

public class StoryActivityInsta extends AppCompatActivity {
    String strUsername;
    String strUserId;
    GridView gridView;
    ProgressBar progressbar;
    StoryAdapter mAdapter;
    ArrayList<String> storyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_user_story);

        // Without extras both fields stay null, and the title and the fetch run with null values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strUsername = bundle.getString("username");
            strUserId = bundle.getString("userid");
        }
        init();
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(strUsername);
        // Recolours the up arrow black with SRC_ATOP, which keeps its shape and replaces its
        // colour.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.black_clr), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        gridView = findViewById(R.id.gridview);
        progressbar = findViewById(R.id.progressbar);
        mAdapter = new StoryAdapter(StoryActivityInsta.this, storyList, strUsername);
        gridView.setAdapter(mAdapter);
        // Without a network no task starts; the grid stays empty and only the no-internet toast
        // shows.
        if (Extra.isNetwork(StoryActivityInsta.this)) {
            new GetStories().execute();
        } else {
            Extra.showToast(StoryActivityInsta.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
        }
    }

    private class GetStories extends AsyncTask<String, String, String> {
        String resp;
        ArrayList<String> found = new ArrayList<>();

        @SuppressLint("WrongConstant")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // storyList is the adapter's list, so results are gathered here and appended to it
                // on the UI thread in onPostExecute.
                found.addAll(Instaextra.stories(strUserId, StoryActivityInsta.this));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return resp;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result) {
            progressbar.setVisibility(View.GONE);
            // Appends rather than replaces; the task runs once per onCreate, when storyList is
            // still empty.
            storyList.addAll(found);
            mAdapter.notifyDataSetChanged();
            // Size 0 covers both no stories and an exception in doInBackground, since found then
            // stays empty.
            if (storyList.size() == 0) {
                Extra.showToast(StoryActivityInsta.this, getString(R.string.no_story_found), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it uses the same exit animation as
                // back.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Called after super.onBackPressed so the finish uses the right-slide animation; any
            // exception is ignored.
            overridePendingTransition(R.anim.ani_right_in, R.anim.ani_right_out);
        } catch (Exception e) {
        }
    }
}
