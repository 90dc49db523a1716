/*
 * Login choice screen with two buttons, each opening LoginFB with a "type" extra of "instagram" or
 * "fb", with interstitial ads shown before the navigation when one is ready. A click records which
 * button was pressed in gad_id or fad_id and shows a loaded interstitial; that ad's close callback
 * reads the id and starts LoginFB, so navigation waits until the ad is dismissed. When no
 * interstitial is loaded, the click starts LoginFB at once and then shows a StartApp ad. onCreate
 * also publishes the instance in the static loginActivity field.
 */
package kk.insta.saver.instagramstory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;

import kk.insta.saver.R;
import kk.insta.saver.ads.Kuku_Solution;

public class LoginActivity extends AppCompatActivity {

    StartAppAd startAppAd;
    /**
     * Holds the most recently created instance; it is set in onCreate and nothing here clears it.
     */
    public static Activity loginActivity;
    ImageView txtLogin, txtLoginFb;
    private Intent shareIntent;
    /**
     * Set just before an interstitial is shown and read in the matching close callback: gad_id 1
     * means the Instagram button and 2 the Facebook button, while fad_id 2 means the Facebook
     * button.
     */
    private int fad_id, gad_id;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_loginpage);

        // Published before the views and ads are set up.
        loginActivity = this;
        initview();

        startAppAd = new StartAppAd(this);
        // Facebook interstrial ADs
        interstitialAd = new InterstitialAd(this, Kuku_Solution.FB_INTRESTITIAL_AD_PUB_ID_2);
        // The object is created unconditionally so onDestroy always has one to destroy; only
        // loading depends on the flag.
        if (Kuku_Solution.isActive_adMob) {


            interstitialAd.loadAd();

            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // fad_id is set to 2 only by the Facebook button, so closing this ad
                        // continues to LoginFB with type "fb".
                        if (fad_id == 2) {
                            Intent intent = new Intent(LoginActivity.this, LoginFB.class);
                            intent.putExtra("type", "fb");
                            startActivity(intent);
                            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
                        }
                        // Loads again after dismissal so a later click can show another ad.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } catch (Exception e) {

            }

        }

        // google interstrial  ads
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Kuku_Solution.isActive_adMob) {


            try {
                mInterstitialAd.setAdUnitId(Kuku_Solution.AD_MOB_INTRESTITIAL_AD_PUB_ID_2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        // The id written by the clicked button decides which login type follows
                        // the closed ad.
                        if (gad_id == 1) {

                            Intent intent = new Intent(LoginActivity.this, LoginFB.class);
                            intent.putExtra("type", "instagram");
                            startActivity(intent);
                            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);

                        } else if (gad_id == 2) {


                            Intent intent = new Intent(LoginActivity.this, LoginFB.class);
                            intent.putExtra("type", "fb");
                            startActivity(intent);
                            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);

                        } else if (gad_id == 3) {

                        }
                        // A Google interstitial is shown once per load, so a new one is requested
                        // after each close.
                        requestNewInterstitial();
                    }
                });

                requestNewInterstitial();

            } catch (Exception e) {
            }
        }
    }

    private void initview() {
        getSupportActionBar().hide();

        txtLogin = findViewById(R.id.txt_login);
        txtLoginFb = findViewById(R.id.txt_login_fb);

        txtLogin.setOnClickListener(new InstagramLoginClickListener());
        txtLoginFb.setOnClickListener(new FacebookLoginClickListener());
    }

    class InstagramLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            // The Instagram button checks only the Google interstitial; when the flag is off that
            // ad never loads, so this always takes the direct path.
            if (mInterstitialAd.isLoaded()) {

                if (mInterstitialAd != null) {
                    gad_id = 1;
                    mInterstitialAd.show();

                }

            } else {

                Intent intent = new Intent(LoginActivity.this, LoginFB.class);
                intent.putExtra("type", "instagram");
                startActivity(intent);
                overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);

                // In the direct path the StartApp ad is shown after LoginFB has been started.
                startAppAd.showAd();

            }
        }
    }

    class FacebookLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The Facebook button prefers a loaded Facebook interstitial, then a loaded Google
            // one, and otherwise navigates directly.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fad_id = 2;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {


                if (mInterstitialAd != null) {
                    gad_id = 2;
                    mInterstitialAd.show();

                }

            } else {

                Intent intent = new Intent(LoginActivity.this, LoginFB.class);
                intent.putExtra("type", "fb");
                startActivity(intent);
                overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);

                startAppAd.showAd();

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial, which holds this activity and its listener.
        interstitialAd.destroy();
        super.onDestroy();
    }
}
