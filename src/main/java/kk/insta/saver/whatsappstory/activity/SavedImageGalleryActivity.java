/*
 * Shows the .jpg, .png, .gif and .jpeg files in StorySaver/Images on external storage as slides,
 * and lets the user repost, share or delete the one on screen. When Kuku_Solution.isActive_adMob
 * is set, onCreate first sets up banner and interstitial ads. It then reads the starting position
 * from the intent, scans the folder into fileModelArrayList and adds one slide per entry. The list
 * and the slider are kept in step by index, so the current slider position picks the file for each
 * action. Delete and repost may show an interstitial first; fad_id and gad_id record which action
 * the ad's close callback must then finish.
 */
package kk.insta.saver.whatsappstory.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.ads.Kuku_Solution;
import kk.insta.saver.whatsappstory.models.ImageFileModel;

@SuppressLint("WrongConstant")
public class SavedImageGalleryActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, View.OnClickListener {
    SliderLayout mDemoSlider;
    File file;
    File[] listFile;
    /**
     * Entry i is the file shown by slide i. This is why every action indexes it with
     * mDemoSlider.getCurrentPosition().
     */
    ArrayList<ImageFileModel> fileModelArrayList;
    String intentFileName;
    /**
     * Slide to open on. It stays 0 when the intent carries no extras.
     */
    int intentFilePosition;
    Button btn_delete, btn_share, btn_repost;
    File savedImagesFolder = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Images/");
    private Intent shareIntent;
    TextView txtSlider;
    /**
     * Fallback banner. It is hidden when the Facebook banner loads, and also while an AdMob
     * replacement loads; it is shown only when that AdMob banner fails too.
     */
    private Banner startAppBanner;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    StartAppAd startAppAd;
    /**
     * Set to 2 by the delete button before it shows the Facebook interstitial, so
     * onInterstitialDismissed knows to run the deletion.
     */
    private int fad_id;
    /**
     * Records which action the AdMob interstitial interrupted: 1 for repost, 2 for delete.
     * onAdClosed performs that action once the ad is gone.
     */
    private int gad_id ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp_activity_image_gallery);



      /**
       * Banner ads: Facebook first, AdMob on error, StartApp if AdMob fails too
       */

        if (Kuku_Solution.isActive_adMob) {
            // The Facebook banner goes into banner_container first; the listener attached below
            // replaces it with AdMob on error.
            adView = new AdView(this, Kuku_Solution.FB_BANNER_AD_PUB_ID, AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();
            // Looked up here because both the error and the loaded callbacks below hide or show
            // it.
            startAppBanner = findViewById(R.id.startAppBanner);

            adView.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a Facebook error, an AdMob banner is added to the same container and the
                    // StartApp banner is hidden while it loads. If AdMob fails as well,
                    // onAdFailedToLoad shows StartApp, so at most one fallback is visible at a
                    // time.
                    LinearLayout bannerContainer = findViewById(R.id.banner_container);
                    com.google.android.gms.ads.AdView adMobView = new com.google.android.gms.ads.AdView(SavedImageGalleryActivity.this);
                    adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adMobView.setAdUnitId(Kuku_Solution.AD_MOB_BANNER_AD_PUB_ID);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    adMobView.loadAd(adRequest);
                    bannerContainer.addView(adMobView);
                    startAppBanner.hideBanner();

                    adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            startAppBanner.showBanner();
                        }
                    });


                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A filled Facebook banner makes the StartApp fallback unnecessary.
                    startAppBanner.hideBanner();


                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }

        /**
         * Facebook interstitial
         */


        startAppAd = new StartAppAd(this);
        // Created whatever the flag, because onClick checks it and onDestroy destroys it
        // unconditionally. It is only loaded when the flag is set.
        interstitialAd = new InterstitialAd(this, Kuku_Solution.FB_INTRESTITIAL_AD_PUB_ID_2);


         if (Kuku_Solution.isActive_adMob) {

             interstitialAd.loadAd();


             try {

                 interstitialAd.setAdListener(new InterstitialAdListener() {
                     @Override
                     public void onInterstitialDisplayed(Ad ad) {


                     }

                     @Override
                     public void onInterstitialDismissed(Ad ad) {

                         // A value of 2 means the ad was opened from the delete button. The
                         // deletion it postponed runs now, the same way as the direct path in
                         // onClick.
                         if (fad_id == 2) {


                             try {

                                 // The current slider position indexes both the list and the
                                 // slides. The list entry is removed first, then the slide at the
                                 // same position, so both stay aligned for the next action.
                                 File fdelete = new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath());
                                 if (fdelete.delete()) {
                                     fileModelArrayList.remove(mDemoSlider.getCurrentPosition());
                                     Toast.makeText(getApplicationContext(), "Sucessfully Deleted", Toast.LENGTH_SHORT).show();

                                     // The size is checked after removal. For example, with two
                                     // images, deleting one leaves a size of 1, so the activity
                                     // closes instead of removing the slide.
                                     if(fileModelArrayList.size()==1){

                                         finish();
                                         return;

                                     }else {
                                         mDemoSlider.removeSliderAt(mDemoSlider.getCurrentPosition());


                                     }

                                 }

                             }catch (Exception e){
                                 // Any exception here, such as an index out of range, ends in a
                                 // toast rather than a crash.
                                 Toast.makeText(getBaseContext(), "Somthing went Wrong..", Toast.LENGTH_LONG).show();
                             }

                         }

                         // Reloads after every dismissal, so the next delete can find a loaded ad
                         // again.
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

             }catch (Exception e){

             }

         }


        /**
         * AdMob interstitial
         */


       mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
         // Configured only under the same flag. Until an ad has loaded, isLoaded() is false and
         // onClick takes the direct path.
         if (Kuku_Solution.isActive_adMob) {
             try {

                 mInterstitialAd.setAdUnitId(Kuku_Solution.AD_MOB_INTRESTITIAL_AD_PUB_ID_2);
                 mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                     @Override
                     public void onAdLoaded() {

                     }

                     @Override
                     public void onAdClosed() {

                         // With gad_id 1, the repost that was waiting for the ad is sent now. It
                         // is an ACTION_SEND of the current image as image/jpeg, limited to one
                         // app package.
                         if (gad_id == 1) {
                             shareIntent = new Intent();
                             shareIntent.setAction(Intent.ACTION_SEND);
                             shareIntent.setType("image/jpeg");
                             shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath())));
                             shareIntent.setPackage("com.whatsapp");
                             startActivity(shareIntent);

                         } else if (gad_id == 2) {

                             try {

                                 File fdelete = new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath());
                                 if (fdelete.delete()) {
                                     fileModelArrayList.remove(mDemoSlider.getCurrentPosition());
                                     Toast.makeText(getApplicationContext(), "Sucessfully Deleted", Toast.LENGTH_SHORT).show();


                                     if(fileModelArrayList.size()==1){

                                         finish();
                                         return;

                                     }else {
                                         mDemoSlider.removeSliderAt(mDemoSlider.getCurrentPosition());


                                     }

                                 }

                             } catch (Exception e) {
                                 Toast.makeText(getBaseContext(), "Somthing went Wrong..", Toast.LENGTH_LONG).show();
                             }

                         } else if (gad_id == 3) {

                         }

                         // Starts a fresh load after each close, so isLoaded() can be true again
                         // on a later click.
                         requestNewInterstitial();

                     }
                 });

                 // First load. Clicks made before it finishes fall back to the direct action.
                 requestNewInterstitial();
             } catch (Exception e) {

             }
         }

        // filePosition is unboxed by the cast, so it must be present as an int whenever any extras
        // are present.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intentFileName = (String) extras.get("fileName");
            intentFilePosition = (int) extras.get("filePosition");

        }
        btn_delete = findViewById(R.id.action_delete);
        btn_share = findViewById(R.id.action_share);
        btn_repost = findViewById(R.id.action_repost);
        btn_delete.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_repost.setOnClickListener(this);


        mDemoSlider = findViewById(R.id.slider);
        txtSlider = findViewById(R.id.txt_slider);

        file = new File(savedImagesFolder + File.separator);
        fileModelArrayList = new ArrayList<>();
        // Names are matched case-sensitively. For example, a.jpg is kept, while a.JPG and clip.mp4
        // are skipped. A missing folder leaves the list empty.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                String filepath = listFile[i].getAbsolutePath();
                String fileName = listFile[i].getName();
                if (fileName.endsWith(".jpg") ||  fileName.endsWith(".png")
                        || fileName.endsWith(".gif") || fileName.endsWith(".jpeg") ){
                    ImageFileModel imageFileModel = new ImageFileModel();
                    imageFileModel.setImageFileName(fileName);
                    imageFileModel.setImageFilePath(filepath);
                    fileModelArrayList.add(imageFileModel);
                }
            }
        }
        if(fileModelArrayList.size()!=0){
            for (int i=0;i<fileModelArrayList.size();i++){
                TextSliderView textSliderView = new TextSliderView(this);
                ImageFileModel imageFileModel = fileModelArrayList.get(i);
                textSliderView
                        .description(imageFileModel.getImageFileName())
                        .image(new File(imageFileModel.getImageFilePath()))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
                // Each slide carries its file name under "extra" in its own bundle.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", imageFileModel.getImageFileName());
                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            // Sets the 4000 ms interval for the slider's timed paging; onStop stops that cycling.
            mDemoSlider.setDuration(4000);
            mDemoSlider.addOnPageChangeListener(this);
            // Jumps to the slide the caller asked for, or slide 0 without extras.
            mDemoSlider.setCurrentPosition(intentFilePosition);
        }else{
            // An empty list shows txt_slider instead of the slider.
            mDemoSlider.setVisibility(View.GONE);
            txtSlider.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onStop() {
        // Stops timed paging while the activity is not visible.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds a request with a test-device entry and starts loading. The result reaches the
     * listener set in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_repost:


                // Repost: with a loaded AdMob interstitial, sending is deferred to onAdClosed
                // through gad_id 1. Otherwise the image is sent at once and a StartApp ad follows.
                if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                    gad_id = 1;
                    mInterstitialAd.show();

                }else {
                    shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath())));
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                    startAppAd.showAd();
                }


                break;

            case R.id.action_share:
                // Share shows no ad. The current image goes out as a one-item ACTION_SEND_MULTIPLE
                // through the system chooser, with read permission granted on its URI.
                ArrayList<Uri> imageUriArray = new ArrayList<>();
                imageUriArray.add(Uri.fromFile(new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath())));
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share images..."));
                break;

            case R.id.action_delete:


                // Delete tries the Facebook interstitial first, then AdMob, and deletes at once
                // only when neither is loaded. Each ad path finishes the deletion in its close
                // callback.
                if(interstitialAd != null && interstitialAd.isAdLoaded()){
                    fad_id = 2;
                    interstitialAd.show();

                }else {

                    if( mInterstitialAd.isLoaded() && mInterstitialAd != null ) {
                        gad_id = 2;
                        mInterstitialAd.show();

                    }else {

                        try{

                            File fdelete = new File(fileModelArrayList.get(mDemoSlider.getCurrentPosition()).getImageFilePath());
                            if (fdelete.delete()) {
                                fileModelArrayList.remove(mDemoSlider.getCurrentPosition());
                                Toast.makeText(getApplicationContext(), "Sucessfully Deleted", Toast.LENGTH_SHORT).show();


                                if(fileModelArrayList.size()==1){

                                    finish();
                                    return;

                                }else {
                                    mDemoSlider.removeSliderAt(mDemoSlider.getCurrentPosition());


                                }

                            }

                        }catch (Exception e){
                            Toast.makeText(getBaseContext(), "Somthing went Wrong..", Toast.LENGTH_LONG).show();
                        }

                        // Shown after the direct delete, whether or not the file was actually
                        // removed.
                        startAppAd.showAd();

                    }


                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook banner and interstitial, which hold this activity and their
        // listeners.
        if (adView != null) {
            adView.destroy();
        }
        interstitialAd.destroy();
        super.onDestroy();
    }
}
