/*
 * Grid adapter over story media urls. Each cell loads its url with Glide and shows the img_video
 * animation view only for urls not ending in ".jpg". A click opens ImageSlideshowActivity for
 * ".jpg" urls and VideoPlayerActivity otherwise. The video screen gets the url that
 * Instaextra.videoMap gives for the displayed url. The list is held by reference, so the owning
 * activity changes it and calls notifyDataSetChanged.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.List;

import kk.insta.saver.R;

@SuppressLint("WrongConstant")
public class StoryAdapter extends BaseAdapter {
    public Activity activity;
    private List<String> data;
    /**
     * Set on each click to the url that was opened (the image url itself, or the url from
     * videoMap) and kept after the click.
     */
    public String downloadURL;
    public String strUsername;

    public StoryAdapter(Activity activity, List<String> data, String username) {
        this.activity = activity;
        this.data = data;
        strUsername = username;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the url; code that needs the url reads it from the
        // list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the position the cell was bound to. Every getView call attaches a fresh listener, so a
     * recycled cell always opens its current row.
     */
    class ClickListener implements View.OnClickListener {
        int val_position;

        ClickListener(int position) {
            val_position = position;
        }

        public void onClick(View v) {
            // Only the exact lowercase suffix ".jpg" counts as an image. For example, "a.png" or
            // "a.JPG" takes the video branch.
            if (data.get(val_position).endsWith(".jpg")) {
                downloadURL = data.get(val_position);
                Intent imageIntent = new Intent(activity.getApplicationContext(), ImageSlideshowActivity.class);
                imageIntent.putExtra("url", data.get(val_position));
                imageIntent.putExtra("username", strUsername);
                // The activity is started from the application context, not the activity, which
                // requires NEW_TASK.
                imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(imageIntent);
                activity.overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
            } else {
                // The url shown in the grid is the key for the url the video player receives.
                String vidUrl = Instaextra.videoMap.get(data.get(val_position));
                downloadURL = vidUrl;
                Intent videoIntent = new Intent(activity.getApplicationContext(), VideoPlayerActivity.class);
                videoIntent.putExtra("url", vidUrl);
                videoIntent.putExtra("username", strUsername);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(videoIntent);
                activity.overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is reused; otherwise the row layout is inflated against parent
        // without attaching it, as AdapterView requires.
        if (convertView == null) {
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.insta_raw_user_story, parent, false);
        }

        ImageView image = vi.findViewById(R.id.img_story);

        LottieAnimationView imageVideo = vi.findViewById(R.id.img_video);
        // Glide gets the list url for both images and videos. Binding it to the application
        // context keeps loads independent of the activity's lifecycle.
        Glide.with(activity.getApplicationContext()).load(data.get(position)).into(image);
        image.setOnClickListener(new ClickListener(position));

        // Visibility is set in both branches because a recycled cell keeps the badge state of its
        // previous row.
        if (data.get(position).endsWith(".jpg")) {
            imageVideo.setVisibility(View.GONE);
        } else {
            imageVideo.setVisibility(View.VISIBLE);
        }
        return vi;
    }
}
