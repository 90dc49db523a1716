/*
 * Shows one image downloaded from the URL passed in the launching intent and lets the user save it
 * to storage, share it through a chooser, or send it to a single app package. onCreate sets up
 * banner and interstitial ads, reads the "url" and "username" extras, then initView starts an
 * asynchronous Glide load whose callback fills the shared bitmap field. setClick wires three
 * button listeners, and each of them shows a wait toast until that field is non-null. Saving
 * writes a timestamped JPEG to the path from getFilename, while both share paths write a JPEG into
 * the cache folder chosen at the end of onCreate. onDestroy releases the Facebook interstitial.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kk.insta.saver.R;
import kk.insta.saver.ads.Kuku_Solution;

@SuppressLint("WrongConstant")
public class ImageSlideshowActivity extends AppCompatActivity {

    StartAppAd startAppAd;
    /**
     * Null until the Glide callback in initView delivers the decoded image; every click listener
     * checks it first, so nothing is written or shared before the image has arrived.
     */
    Bitmap bitmap;
    /**
     * Read from the "url" extra in onCreate and handed to Glide in initView, so it must be set
     * before initView runs.
     */
    public String downloadURL;
    /**
     * Read from the "username" extra; it becomes the action bar title and the prefix of the saved
     * file's name in getFilename.
     */
    public String strTitle;
    /**
     * Set as the last step of onCreate to a ".data" folder inside the external cache when storage
     * is mounted, otherwise inside the internal cache; getCacheFilename creates the folder on
     * first use.
     */
    public File myCacheDir;
    TouchImageView imgFull;
    ProgressBar progressBar;
    ImageView txtDownload;
    ImageView txtShare;
    ImageView txtRepost;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    private Intent shareIntent;
    private int fad_id, gad_id;

    /**
     * Loads the Google interstitial with a request that carries a test-device marker; it is called
     * once during setup and again after each close, so a fresh ad is waiting for the next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_image_insta);

        // The StartApp banner from the layout is a fallback: it is hidden while the AdMob banner
        // loads and shown again only if that banner fails; when the flag is off it is left as the
        // layout declares it.
        Banner startAppBanner = findViewById(R.id.startAppBanner2);
        if (Kuku_Solution.isActive_adMob) {

            // The AdMob banner is built in code with a smart size and added to the adView
            // container, so that container must exist in this layout.
            com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(Kuku_Solution.AD_MOB_BANNER_AD_PUB_ID);

            RelativeLayout layout = findViewById(R.id.adView);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);

            startAppBanner.hideBanner();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    startAppBanner.showBanner();

                }
            });

        }
        startAppAd = new StartAppAd(this);

        // Facebook interstrial ADs
        interstitialAd = new InterstitialAd(this, Kuku_Solution.FB_INTRESTITIAL_AD_PUB_ID_2);
        // The Facebook interstitial object is created outside this check, so onDestroy always has
        // an object to destroy even when the flag is off; only loading is gated.
        if (Kuku_Solution.isActive_adMob) {


            interstitialAd.loadAd();

            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        if (fad_id == 2) {

                        }
                        // Loads again after every dismissal so the next show has an ad ready.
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
        // As with the Facebook ad, the Google interstitial object always exists, so its isLoaded
        // can be queried; it only loads when the flag is on.
        if (Kuku_Solution.isActive_adMob) {


            try {
                mInterstitialAd.setAdUnitId(Kuku_Solution.AD_MOB_INTRESTITIAL_AD_PUB_ID_2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        if (gad_id == 1) {

                        } else if (gad_id == 2) {

                        } else if (gad_id == 3) {

                        }
                        // Requests a new ad after each close, because a Google interstitial is
                        // shown only once per load.
                        requestNewInterstitial();
                    }
                });

                requestNewInterstitial();

            } catch (Exception e) {
            }
        }


        // The extras are read before initView because initView uses both the title and the URL.
        downloadURL = getIntent().getStringExtra("url");
        strTitle = getIntent().getStringExtra("username");
        initView();
        setClick();

        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // The listeners only read myCacheDir when clicked, which happens after onCreate
            // returns, so assigning it here, after setClick, is early enough.
            myCacheDir = new File(getExternalCacheDir() + "/.data");
        } else {
            myCacheDir = new File(getCacheDir() + "/.data");
        }
    }

    private void initView() {
        // getSupportActionBar is used without a null check, so the activity's theme has to supply
        // an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(strTitle);

        // set the back icon color
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP paints black_clr only where the arrow drawable has pixels, recolouring the icon
        // while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.black_clr), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        imgFull = findViewById(R.id.full_image);
        progressBar = findViewById(R.id.progressbar_image);
        txtDownload = findViewById(R.id.txt_download);
        txtShare = findViewById(R.id.txt_share);
        txtRepost = findViewById(R.id.txt_repost);

        // Integer.MIN_VALUE for both sides is Glide's original-size value, so the bitmap keeps the
        // source resolution instead of being scaled to the view; only the success callback is
        // overridden, so after a failed load the progress bar stays and bitmap stays null.
        Glide.with(this)
                .load(downloadURL)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // you can do something with loaded bitmap here
                        bitmap = resource;
                        // The bitmap is stored before being shown so the save and share buttons
                        // can use the same decoded image.
                        imgFull.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    private void setClick() {
        txtDownload.setOnClickListener(new SaveImageClickListener());
        txtShare.setOnClickListener(new ShareClickListener());
        txtRepost.setOnClickListener(new ShareToInstagramClickListener());
    }

    /**
     * Writes the loaded bitmap as a JPEG at quality 90 to the path from getFilename, shows a
     * toast, then asks the system to index the new file so it appears in gallery apps.
     */
    class SaveImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (bitmap != null) {
                try {
                    File filename = getFilename();
                    // On the external-storage path getFilename has already created an empty file;
                    // opening the stream truncates and fills it.
                    FileOutputStream ostream = new FileOutputStream(filename);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                        ostream.flush();
                        ostream.close();
                        Extra.showToast(ImageSlideshowActivity.this, "Saved", Toast.LENGTH_LONG);
                        // From API 19 a single file is scanned through MediaScannerConnection;
                        // older versions get a broadcast of ACTION_MEDIA_MOUNTED with the file URI
                        // to trigger a rescan.
                        if (Build.VERSION.SDK_INT >= 19) {
                            MediaScannerConnection.scanFile(ImageSlideshowActivity.this, new String[]{filename.getAbsolutePath()}, null,
                                    new MediaScanCompletedListener());
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(filename)));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Extra.showToast(ImageSlideshowActivity.this, "Error while saving", Toast.LENGTH_LONG);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Extra.showToast(ImageSlideshowActivity.this, "Error while saving", Toast.LENGTH_LONG);
                } catch (IOException e) {
                    e.printStackTrace();
                    Extra.showToast(ImageSlideshowActivity.this, "Error while saving", Toast.LENGTH_LONG);
                }
            } else {
                Extra.showToast(ImageSlideshowActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
            }

        }

        /**
         * Only logs the scanned path; the saving code does not wait for the scan to finish.
         */
        class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.e("ExternalStorage", "Scanned " + path + ":");
            }
        }
    }


    /**
     * Writes the bitmap to a fresh cache file and offers it through a system chooser as an
     * ACTION_SEND of type image/jpg with a file URI.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (bitmap != null) {
                // The name is the current time in milliseconds, so a value of 123456789 gives
                // 123456789.jpg inside myCacheDir, and each click normally produces a new file.
                File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));

                // When a file of that name already exists the write is skipped and the existing
                // file is shared as it is.
                if (filename.exists() == false) {

                    // Get access to the URI for the bitmap
                    try {
                        FileOutputStream ostream = new FileOutputStream(filename);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();

                            Intent sndIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sndIntent.setType("image/jpg");
                            sndIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filename));

                            if (filename.exists()) {
                                Extra.showToast(ImageSlideshowActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                            } else {
                                startActivity(Intent.createChooser(sndIntent, "Share"));
                            }

                            return;
                        } catch (IOException e) {
                            e.printStackTrace();

                            Intent sndIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sndIntent.setType("image/jpg");
                            sndIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filename));

                            if (filename.exists()) {
                                startActivity(Intent.createChooser(sndIntent, "Share"));
                            } else {
                                Extra.showToast(ImageSlideshowActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                            }

                            return;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                        Intent sndIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sndIntent.setType("image/jpg");
                        sndIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filename));

                        if (filename.exists()) {
                            startActivity(Intent.createChooser(sndIntent, "Share"));
                        } else {
                            Extra.showToast(ImageSlideshowActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();

                        Intent sndIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sndIntent.setType("image/jpg");
                        sndIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filename));

                        if (filename.exists()) {
                            startActivity(Intent.createChooser(sndIntent, "Share"));
                        } else {
                            Extra.showToast(ImageSlideshowActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                        }

                        return;
                    }
                }

                // Reached after a successful write or when the file already existed; the chooser
                // opens only if the file is actually on disk.
                Intent sndIntent = new Intent(android.content.Intent.ACTION_SEND);
                sndIntent.setType("image/jpg");
                sndIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filename));

                if (filename.exists()) {
                    startActivity(Intent.createChooser(sndIntent, "Share"));
                } else {
                    Extra.showToast(ImageSlideshowActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                }
            } else {
                Extra.showToast(ImageSlideshowActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
            }


        }
    }

    class ShareToInstagramClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (bitmap != null) {
                // Uses the same millisecond naming as the share button, so both write separate
                // files into myCacheDir.
                File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));

                if (filename.exists() == false) {

                    // Get access to the URI for the bitmap
                    try {
                        FileOutputStream ostream = new FileOutputStream(filename);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();

                            Uri bmpUri = Uri.fromFile(filename);
                            if (bmpUri != null) {
                                Extra.showToast(ImageSlideshowActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                            } else {
                                // Construct a ShareIntent with link to image
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");

                                startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                            }

                            return;
                        } catch (IOException e) {
                            e.printStackTrace();

                            Uri bmpUri = Uri.fromFile(filename);
                            if (bmpUri != null) {
                                // Construct a ShareIntent with link to image
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");

                                startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                            } else {
                                Extra.showToast(ImageSlideshowActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                            }

                            return;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                        Uri bmpUri = Uri.fromFile(filename);
                        if (bmpUri != null) {
                            Extra.showToast(ImageSlideshowActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                        } else {
                            // Construct a ShareIntent with link to image
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            shareIntent.setPackage("com.instagram.android");

                            startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();

                        Uri bmpUri = Uri.fromFile(filename);
                        if (bmpUri != null) {
                            // Construct a ShareIntent with link to image
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            shareIntent.setPackage("com.instagram.android");

                            startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                        } else {
                            Extra.showToast(ImageSlideshowActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                        }

                        return;
                    }
                }

                // Normal path after the write: the file URI is built directly from the cache path.
                Uri bmpUri = Uri.fromFile(filename);
                if (bmpUri != null) {
                    // Construct a ShareIntent with link to image
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    // setPackage limits the chooser to activities of that package; if the package
                    // is not installed, no activity will match.
                    shareIntent.setPackage("com.instagram.android");

                    startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                } else {
                    Extra.showToast(ImageSlideshowActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                }
            } else {
                Extra.showToast(ImageSlideshowActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * Builds the save path as title + "_" + fourteen digits of year through seconds + ".jpg", for
     * example "abc_" followed by those digits; two saves within the same second produce the same
     * name and the later one overwrites the earlier.
     */
    public File getFilename() throws IOException {
        File file = null;
        String strName = strTitle + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // With storage mounted, the folder is named after the app and sits at the top of
            // external storage; mkdir creates only that one level, which is enough because the
            // storage root already exists.
            file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

            File filename = new File(file.getAbsolutePath() + "/" + strName);

            if (!file.exists()) {
                file.mkdir();
            }

            if (!filename.exists()) {

                // The empty file is created here so it exists before the caller opens a stream on
                // it.
                filename.createNewFile();

            }

            return filename;

        } else {

            // Without mounted external storage the image goes under an app-named folder in
            // internal files; only the parent folders are created, and the file itself is left for
            // FileOutputStream to create.
            file = new File(getFilesDir(), (getString(R.string.app_name) + "/" + strName));

            if (!file.exists()) {

                // create the folder, not the image path itself
                file.getParentFile().mkdirs();

            }
            return file;
        }

    }

    /**
     * Makes sure myCacheDir exists, then returns the path "<myCacheDir>/<name>.jpg" without
     * creating the file, leaving that to the caller's stream; it returns null if anything in the
     * try block throws.
     */
    public File getCacheFilename(String strName) {
        File f = null;

        try {
            if (!myCacheDir.exists())
                myCacheDir.mkdir();
            f = new File(myCacheDir.getAbsolutePath() + "/" + strName + ".jpg");

        } catch (Exception e) {
            Log.e("imgactivity", "Exception" + e);
        }

        return f;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow goes through onBackPressed so it gets the same exit animation
        // as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Runs after super.onBackPressed has finished the activity, replacing the default exit
            // transition with the right-side slide animations.
            overridePendingTransition(R.anim.ani_right_in, R.anim.ani_right_out);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial, which holds this activity and its listener.
        interstitialAd.destroy();
        super.onDestroy();
    }
}
