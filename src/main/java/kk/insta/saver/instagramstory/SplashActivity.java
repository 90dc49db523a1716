/*
 * Shows a splash layout, makes sure storage read and write permissions are granted, then opens
 * LoginActivity or HomeActivity depending on whether a user id is stored in preferences. When the
 * permissions are already held, routing runs 1500 ms later through SplashLoginRunnable, and only
 * if the stored update state allows it. After a permission request, routing runs at once from
 * onRequestPermissionsResult when both are granted. Before HomeActivity opens, the stored cookie,
 * csrf, user id and session id are loaded into Instaextra.
 */
package kk.insta.saver.instagramstory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import kk.insta.saver.R;

@SuppressLint("ResourceType")
public class SplashActivity extends AppCompatActivity {

    private static int SPLASH_TIME_OUT = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_splashscreen);
        getSupportActionBar().hide();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_HOME_PAGE);
        } else {
            // If the check fails, no navigation is scheduled and the splash stays on screen.
            // Example: an update_type containing "update" with version "2.0" blocks, while version
            // "1.0" passes whatever update_type holds.
            String version = Extra.getStringPref(SplashActivity.this, "version");
            // Only continue when no forced update is pending
            if (!Extra.getStringPref(SplashActivity.this, "update_type").contains("update") || version.equals("1.0")) {
                // new Handler() here uses the main looper, so checkUserLogin runs on the UI thread
                // 1500 ms later.
                new Handler().postDelayed(new SplashLoginRunnable(), SPLASH_TIME_OUT);
            }
        }
    }

    private void checkUserLogin() {
        String userID = Extra.getStringPref(SplashActivity.this, "userid");
        // An empty stored user id means no saved login, and the login screen opens.
        if (userID.equals("")) {
            final Intent i = new Intent(SplashActivity.this, LoginActivity.class);
            // finish() comes before startActivity in both branches, so the splash leaves the back
            // stack.
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
        } else {
            // Instaextra's session values are restored from preferences before HomeActivity
            // starts, so requests made there use the saved login.
            Instaextra.setCookies(Extra.getStringPref(SplashActivity.this, "cooki"));
            Instaextra.setCsrf(Extra.getStringPref(SplashActivity.this, "csrf"), null);
            Instaextra.setDs_user_id(Extra.getStringPref(SplashActivity.this, "userid"));
            Instaextra.setSessionId(Extra.getStringPref(SplashActivity.this, "sessionid"));
            Intent i = new Intent(SplashActivity.this, HomeActivity.class);
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
        }
    }

    class SplashLoginRunnable implements Runnable {
        @Override
        public void run() {
            checkUserLogin();
        }
    }

    /**
     * The same request code is passed to requestPermissions and checked in
     * onRequestPermissionsResult.
     */
    public static int REQUEST_HOME_PAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == REQUEST_HOME_PAGE) {
                // Indexes 0 and 1 follow the order of the requested array: read, then write. If
                // the request is interrupted the arrays can be empty; the exception is caught
                // below and the second toast shows.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    checkUserLogin();
                } else {
                    Extra.showToast(SplashActivity.this, "Please allow permission to enjoy this app", Toast.LENGTH_LONG);
                    finish();
                }
            }
        } catch (Exception e) {
            Extra.showToast(SplashActivity.this, "Please allow permission to enjoy this app, try later or restart app", Toast.LENGTH_LONG);
        }
    }
}
