/*
 * Shows image files as round thumbnails loaded by Glide from their stored path strings. Tapping a
 * thumbnail advances the stored tap counter and opens RecentImageGalleryActivity with that item's
 * file name and adapter position, the same extras the grid adapter sends to that activity in its
 * recent-images mode.
 */
package kk.insta.saver.whatsappstory.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.activity.RecentImageGalleryActivity;
import kk.insta.saver.whatsappstory.extras.UtilsV;
import kk.insta.saver.whatsappstory.models.ImageFileModel;

public class ImageRecycerAdapter extends RecyclerView.Adapter<ImageRecycerAdapter.ViewHolderImages>
{

    private Context context;
    /**
     * Held by reference from the constructor; getItemCount treats null as empty, which is what the
     * context-only constructor leaves.
     */
    ArrayList<ImageFileModel> fileModelArrayList;
    String filePath;
    private ClickListener clickListener;



    public ImageRecycerAdapter(Context context)
    {
        this.context = context;
    }

    public ImageRecycerAdapter(Context context, ArrayList<ImageFileModel> fileModelArrayList)
    {
        this.context = context;
        this.fileModelArrayList = fileModelArrayList;
    }

    /**
     * Stores the listener in a field; the tap handler below opens the gallery activity itself and
     * does not call it.
     */
    public void setClickListener(ClickListener itemClickListener)
    {
        this.clickListener = itemClickListener;
    }

    @Override
    public ViewHolderImages onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_custom_row_image_recyler_view, parent,false);
        return new ViewHolderImages(v);
    }


    class ViewHolderImages extends RecyclerView.ViewHolder  {

        CircleImageView circleImageView;

        public ViewHolderImages(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.imgProfile);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolderImages holder, final int position) {

        ImageFileModel imageFileModel = fileModelArrayList.get(position);

        final String filePath = imageFileModel.getImageFilePath();
        final String fileName = imageFileModel.getImageFileName();

        // Glide is given the path string, not a File, and loads it into the circular view.
        Glide.with(context).load(filePath).into(holder.circleImageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "clickCount" key and 15-tap threshold as the grid adapter's copy
                // of this method, so taps counted there and here add to one stored value; the
                // return value is not used.
                showFullScreenAd(context);
                Intent intent = new Intent(context,RecentImageGalleryActivity.class);
                intent.putExtra("fileName",fileName);
                intent.putExtra("filePosition",position);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != fileModelArrayList ? fileModelArrayList.size() : 0);
    }


    public static interface ClickListener
    {
        public void itemClicked(View view, int position);
    }

    /**
     * Returns true on every sixteenth call from a stored 0: it reads the count, returns true and
     * resets to 0 once the count is 15, and otherwise stores the count plus one.
     */
    public boolean showFullScreenAd(Context ct) {

        int clickCount = UtilsV.getValue(ct, "clickCount");
        boolean value = false;

        if (clickCount >= 15) {
            value = true;
            UtilsV.putValue(ct, "clickCount", 0);
        } else {
            UtilsV.putValue(ct, "clickCount", clickCount + 1);
        }

        return value;

    }

}
