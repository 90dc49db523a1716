/*
 * Plays one video whose path arrives in the intent extra "Vplay", with a media controller. When
 * Kuku_Solution.isActive_adMob is set, an AdMob banner sits above it and falls back to a StartApp
 * banner on load failure. getViewSrc also makes the video's file name the only entry in
 * RecentImageGalleryActivity.savefiles. The download menu item depends on that list: copyDirectory
 * copies each listed name from the .Statuses folder into StorySaver/Videos. The repost item sends
 * the video to a single app package.
 */
package kk.insta.saver.whatsappstory.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kk.insta.saver.R;
import kk.insta.saver.ads.Kuku_Solution;
import kk.insta.saver.whatsappstory.extras.UtilsV;

public class VideoPlayer extends AppCompatActivity {
	VideoView myVideoView;
	String filename;
	int type;
	File statusFolder = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
	File savedVideosFolder = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Videos/");
	
	  @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.whatsapp_activity_vidplayer);

            /**
             * Banner ad: AdMob, StartApp if AdMob fails
             */

      final Banner banner=findViewById(R.id.startAppBanner2);

      if (Kuku_Solution.isActive_adMob) {

          final AdView mAdView = new AdView(this);
          mAdView.setAdSize(AdSize.SMART_BANNER);
          mAdView.setAdUnitId(Kuku_Solution.AD_MOB_BANNER_AD_PUB_ID);
          RelativeLayout layout = findViewById(R.id.adView);
          layout.addView(mAdView);
          // Load ads into Banner Ads
          AdRequest adRequest = new AdRequest.Builder()
                  .build();


          mAdView.loadAd(adRequest);
          // The StartApp banner stays hidden while AdMob loads and is shown only from
          // onAdFailedToLoad.
          banner.hideBanner();

          mAdView.setAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(int errorCode) {
                  super.onAdFailedToLoad(errorCode);
                  banner.showBanner();
              }
          });
      }

    myVideoView = findViewById(R.id.myvideoview);
    // getViewSrc runs before playback and refreshes savefiles as a side effect.
    myVideoView.setVideoPath(getViewSrc());
    myVideoView.requestFocus();
    myVideoView.start();
    setMediaController();
	// Needs non-null extras; getViewSrc has already relied on them above.
	type = getIntent().getExtras().getInt("type");

	 }

    /**
     * Builds an ACTION_SEND with the given MIME type and a file URI for mediaPath, limited to one
     * app package, and starts it directly without a chooser.
     */
    private void createInstagramIntent(String type, String mediaPath){

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType(type);

        // Create the URI from the media
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");

        // Broadcast the Intent.
        startActivity(share);

    }

    private void setMediaController() {
        MediaController mediaController = new MediaController(VideoPlayer.this);
        myVideoView.setMediaController(mediaController);


    }


	private String getViewSrc() {
		// Clears the list, then adds one name, so savefiles holds only the text after the last '/'
		// of Vplay. For example, a/b/clip.mp4 gives clip.mp4.
		RecentImageGalleryActivity.savefiles.clear();
		filename=getIntent().getExtras().getString("Vplay").substring(getIntent().getExtras().getString("Vplay").lastIndexOf("/")+1);
        RecentImageGalleryActivity.savefiles.add(filename);
		return getIntent().getExtras().getString("Vplay");
	}
	
	 @Override public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the menu; this adds items to the action bar if it is present.
		    getMenuInflater().inflate(R.menu.repost, menu);
		    
		    
		    return true;
		  }

		  @SuppressLint("WrongConstant") @Override
		  public boolean onOptionsItemSelected(MenuItem item) {
			  if(item.getItemId() ==R.id.action_repost ) {
				  Intent shareIntent = new Intent();
			        shareIntent.setAction(Intent.ACTION_SEND);
			        shareIntent.setType("video/*");
			        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getExtras().getString("Vplay"))));
			        shareIntent.setPackage("com.whatsapp");
			        startActivity(shareIntent);
			  }
			  else if(item.getItemId() ==R.id.action_download){
				  
				  try {
					
					// Copies only the names in savefiles from statusFolder, so the video must sit in
					// the statuses folder under that name; the full Vplay path is not used here.
					copyDirectory(statusFolder , savedVideosFolder);
					Toast.makeText(getApplicationContext(),"Successfully downloaded",Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			  }
		    return super.onOptionsItemSelected(item);
		  } 
		  
		  /**
		   * Recursive. For a directory, it creates the target folder if needed, then copies each
		   * savefiles name from source to target. Anything else is treated as a file and streamed
		   * in 1 KB chunks. A listed name missing from the source throws an IOException, which the
		   * caller turns into a toast.
		   */
		  public static void copyDirectory(File sourceLocation , File targetLocation) throws IOException {
				
				if (sourceLocation.isDirectory()) {
					
					
						
                    if (!targetLocation.exists()) {
				        targetLocation.mkdirs();
				        
				    }

				    // Only the files listed in savefiles are copied
				    for(int i=0 ; i < RecentImageGalleryActivity.savefiles.size() ; i++) {
				         copyDirectory(new File(sourceLocation,RecentImageGalleryActivity.savefiles.get(i)),
				                new File(targetLocation, RecentImageGalleryActivity.savefiles.get(i)));
				    }
				} else {
						
						
					 InputStream in = new FileInputStream(sourceLocation);
					    try {
					        OutputStream out = new FileOutputStream(targetLocation);
					        try {
					            // Copy the bits from input stream to output stream
					            byte[] buf = new byte[1024];
					            int len;
					            // Stops when read returns -1 at the end of the stream, writing
					            // only the len bytes actually read.
					            while ((len = in.read(buf)) > 0) {
					                out.write(buf, 0, len);
					            }
					        } finally {
					            // The nested finally blocks close the output, then the input, even
					            // if a read or write throws.
					            out.close();
					        }
					    } finally {
					        in.close();
					    }
				}
			}

	@Override
	public void onBackPressed() {
		finish();
	}


	/**
	 * Counts calls in the stored "clickCount" value. Once the stored count has reached 15, it
	 * resets it to 0 and returns true; otherwise it stores count+1 and returns false. Starting
	 * from a stored 0, the 16th call returns true.
	 */
	public boolean showFullScreenAd(Context context) {
		boolean isShow = false;
		int click_count = UtilsV.getValue(context,"clickCount");
		if (click_count >= 15) {
			UtilsV.putValue(context,"clickCount",0);
			isShow = true;
		} else {
			UtilsV.putValue(context,"clickCount", click_count+1);
		}
		return isShow;

	}


}
