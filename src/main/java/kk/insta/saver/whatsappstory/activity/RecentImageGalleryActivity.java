/*
 * Lists the image files in the WhatsApp status folder and shows them as slides of a SliderLayout
 * that does not auto-cycle. The filePosition extra is an index into the list that statusImages
 * builds. onCreate rebuilds that list, so callers must count positions over the same method's
 * output. The menu's actions work on the slide shown at the moment of the tap. Download first puts
 * only that file's name into savefiles, then calls VideoPlayer.copyDirectory.
 */
package kk.insta.saver.whatsappstory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.models.ImageFileModel;

/**
 * Full-screen slider over the WhatsApp status images, opened at the "filePosition" extra; repost
 * sends the shown image to WhatsApp and download copies it into StorySaver/Images.
 */
public class RecentImageGalleryActivity extends AppCompatActivity {
    /**
     * Bare names of the files that a download copies; VideoPlayer fills it too.
     */
    public static ArrayList<String> savefiles = new ArrayList<>();
    /**
     * Destination of downloads; the path is fixed when the activity instance is created.
     */
    File savedImagesFolder = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Images/");
    SliderLayout mDemoSlider;
    ArrayList<ImageFileModel> fileModelArrayList;

    static File statusFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
    }

    /**
     * The status images in the order that RecentImagesFragment lists them.
     */
    public static ArrayList<ImageFileModel> statusImages() {
        ArrayList<ImageFileModel> images = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the loop guard turns
        // that into an empty list.
        File[] listFile = statusFolder().listFiles();
        for (int i = 0; listFile != null && i < listFile.length; i++) {
            String fileName = listFile[i].getName();
            // The extension test is case-sensitive and skips every other file: for a.jpg, b.png
            // and c.mp4 it returns two models.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".png") || fileName.endsWith(".gif")) {
                ImageFileModel imageFileModel = new ImageFileModel();
                imageFileModel.setImageFileName(fileName);
                imageFileModel.setImageFilePath(listFile[i].getAbsolutePath());
                images.add(imageFileModel);
            }
        }
        return images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp_activity_recent_image_gallery);
        mDemoSlider = findViewById(R.id.slider);
        fileModelArrayList = statusImages();
        for (ImageFileModel imageFileModel : fileModelArrayList) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(imageFileModel.getImageFileName())
                    .image(new File(imageFileModel.getImageFilePath()))
                    .setScaleType(BaseSliderView.ScaleType.CenterInside);
            mDemoSlider.addSlider(textSliderView);
        }
        // Stopping auto-cycle keeps the slider on the chosen image instead of advancing on its
        // own.
        mDemoSlider.stopAutoCycle();
        // Set after all slides are added so the index exists; without the extra it opens on the
        // first image.
        mDemoSlider.setCurrentPosition(getIntent().getIntExtra("filePosition", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repost, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Index into fileModelArrayList, which matches the slides because both were built in the
        // same order.
        ImageFileModel shown = fileModelArrayList.get(mDemoSlider.getCurrentPosition());
        if (item.getItemId() == R.id.action_repost) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shown.getImageFilePath())));
            // setPackage sends the share straight to the WhatsApp app instead of offering a
            // chooser.
            shareIntent.setPackage("com.whatsapp");
            startActivity(shareIntent);
        } else if (item.getItemId() == R.id.action_download) {
            // Clearing first leaves only the shown file's name for the copy, dropping names from
            // earlier downloads or from VideoPlayer.
            savefiles.clear();
            savefiles.add(shown.getImageFileName());
            try {
                VideoPlayer.copyDirectory(statusFolder(), savedImagesFolder);
                Toast.makeText(getApplicationContext(), "Successfully downloaded", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
