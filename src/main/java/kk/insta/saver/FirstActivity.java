/*
 * Builds the launcher screen. On creation it asks for external-storage read and write access when
 * either is missing. It fills a horizontal row with the images that
 * RecentImageGalleryActivity.statusImages finds in the WhatsApp status folder, and gives each of
 * three buttons its own OpenClickListener. The permission request does not block, so the row is
 * built in the same call from whatever the folder lists at that moment.
 */
package kk.insta.saver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kk.insta.saver.instagramstory.SplashActivity;
import kk.insta.saver.whatsappstory.activity.RecentGrideViewActivity;
import kk.insta.saver.whatsappstory.activity.RecentImageGalleryActivity;
import kk.insta.saver.whatsappstory.activity.SavedGrideViewActivity;
import kk.insta.saver.whatsappstory.adapter.ImageRecycerAdapter;

/**
 * The main screen: a row of the WhatsApp status images, and the ways into the Instagram part, the
 * recent statuses and the saved ones.
 */
public class FirstActivity extends AppCompatActivity {
    /**
     * Request code sent with the permission request; nothing in this class reads the answer back.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // Both permissions are asked for together if either one is missing, so the dialog appears
        // whenever read or write access is absent.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        RecyclerView statuses = findViewById(R.id.recycler_view_statuses);
        statuses.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        statuses.setAdapter(new ImageRecycerAdapter(this, RecentImageGalleryActivity.statusImages()));
        findViewById(R.id.btn_instagram).setOnClickListener(new OpenClickListener(SplashActivity.class));
        findViewById(R.id.btn_recent_statuses).setOnClickListener(new OpenClickListener(RecentGrideViewActivity.class));
        findViewById(R.id.btn_saved_statuses).setOnClickListener(new OpenClickListener(SavedGrideViewActivity.class));
    }

    /**
     * Inner (non-static) class so onClick can use FirstActivity.this as the Intent's context; each
     * instance remembers only which screen class to start.
     */
    class OpenClickListener implements View.OnClickListener {
        private final Class<?> screen;

        OpenClickListener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(FirstActivity.this, screen));
        }
    }
}
