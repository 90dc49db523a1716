/*
 * Shows a tabbed gallery. onCreate inflates the layout, gives its ViewPager a
 * GalleryFragmentAdapter built from the support fragment manager, and lets the TabLayout build its
 * tabs from that pager. Back press only finishes the activity.
 */
package kk.insta.saver.whatsappstory.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.adapter.GalleryFragmentAdapter;

public class RecentGrideViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp_activity_recent_image_gride_view);
        ViewPager viewPager = findViewById(R.id.viewpager);
        GalleryFragmentAdapter galleryFragmentAdapter = new GalleryFragmentAdapter(getSupportFragmentManager(),RecentGrideViewActivity.this);
        viewPager.setAdapter(galleryFragmentAdapter);
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
