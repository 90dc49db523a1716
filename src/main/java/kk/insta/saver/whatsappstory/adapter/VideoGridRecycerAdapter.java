/*
 * Backs a grid of video thumbnails with a selection mode, keeping each row's checked state in the
 * shared FileModel list. A long press turns on the checkboxes for every row through setVisible,
 * marks that row checked and tells the registered listener. While the checkboxes are visible, a
 * tap toggles the row's checkbox. Otherwise a tap opens VideoPlayer with the file path.
 * deleteFiles asks for confirmation, and DeleteConfirmListener then removes the checked files.
 * Every tap and every confirmed delete advances a click counter stored in SharedPreferences
 * through UtilsV.
 */
package kk.insta.saver.whatsappstory.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import droidninja.filepicker.views.SmoothCheckBox;

import java.io.File;
import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.activity.VideoPlayer;
import kk.insta.saver.whatsappstory.extras.PrefKeys;
import kk.insta.saver.whatsappstory.extras.Shkeys;
import kk.insta.saver.whatsappstory.extras.UtilsV;
import kk.insta.saver.whatsappstory.models.FileModel;

@SuppressLint("WrongConstant")
public class VideoGridRecycerAdapter extends RecyclerView.Adapter<VideoGridRecycerAdapter.ViewHolderImages> {


    /**
     * Selection-mode switch shared by all rows. Each bind applies it to the row's checkbox, and
     * only when it is View.VISIBLE do taps toggle checkboxes and checkbox listeners get attached.
     */
    int checkBoxVisibility=View.GONE;
    /**
     * Held by reference from the constructor, so entries replaced or removed here also change the
     * caller's list.
     */
    ArrayList<FileModel> fileModelArrayList;
    private Context context;
    boolean isAllSelected;
    int selectedImageCount;

    onItemLongClickListener onItemLongClickListener;


    /**
     * Leaves the list null, so getItemCount reports 0 until a list is supplied.
     */
    public VideoGridRecycerAdapter(Context activity) {
        context=activity;
    }

    public VideoGridRecycerAdapter(Context activity, ArrayList<FileModel> filePaths) {
        context=activity;
        fileModelArrayList = filePaths;

    }

    @Override
    public ViewHolderImages onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_custom_row_for_image_recycler, parent, false);
        return new ViewHolderImages(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderImages holder, final int position) {

        // The cast requires the adapter's context to be an Activity, or binding throws
        // ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        int widthPixels = displaymetrics.widthPixels;



        final FileModel fileModel = fileModelArrayList.get(position);

        final String filePath =fileModel.getImageFilePath();
        final Boolean isImageChecked =fileModel.getImageChecked();

        if(filePath!=null) {

            // Each thumbnail targets a third of the screen width less 10 px, by 180 px. For
            // example, a 1080 px wide screen gives (1080 - 10) / 3 = 356 px.
            Glide.with(context).load(new File(filePath))
                    .override((widthPixels - 10) / 3, 180).
                    fitCenter().centerCrop().into(holder.img);

            holder.smChkbx.setVisibility(checkBoxVisibility);
            // The old listener is cleared before setChecked so that a recycled holder's listener
            // cannot fire and write this row's state into the position it was bound to before.
            holder.smChkbx.setOnCheckedChangeListener(null);
            holder.smChkbx.setChecked(isImageChecked);
            holder.smChkbx.setTag(filePath);


            holder.img.setOnLongClickListener(new View.OnLongClickListener() {


                @SuppressLint("LongLogTag")
                @Override
                public boolean onLongClick(View v) {

                    try {
                        // This runs before the listener call, so selection mode is on and the row
                        // is checked even if the listener throws. A missing listener's exception
                        // is caught and logged.
                        setVisible(position, View.VISIBLE);
                        onItemLongClickListener.onItemLongClick(position);

                    }catch (Exception e)
                    {
                        Log.e("Exception in filemodel arrat list","");
                    }



                    return true;
                }
            });
            // Outside selection mode the checkbox keeps the null listener set above, so nothing
            // writes to the list.
            if(checkBoxVisibility==View.VISIBLE)
            {
                holder.smChkbx.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        // The entry is replaced rather than modified. The replacement carries only
                        // the path and checked flag.
                        FileModel fileModelClass = new FileModel();

                        // position is the one captured when this row was bound.
                        fileModelClass.setImageFilePath(fileModelArrayList.get(position).getImageFilePath());

                        if (isChecked) {
                            fileModelClass.setImageChecked(true);
                            fileModelArrayList.set(position, fileModelClass);

                        }else {
                            fileModelClass.setImageChecked(false);
                            fileModelArrayList.set(position, fileModelClass);

                        }

                    }


                });

            }

            // check on image click
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Advances the shared click counter on every tap, in either mode.
                    showFullScreenAd(context);

                    if (checkBoxVisibility == View.VISIBLE)
                    {
                        // setChecked fires the checkbox listener attached during binding, which
                        // records the new state in the list.
                        if (holder.smChkbx.isChecked()) {

                            holder.smChkbx.setChecked(false);
                        }
                        else {

                            holder.smChkbx.setChecked(true);
                        }
                    }
                    else {
                        Intent intent = new Intent(context, VideoPlayer.class);
                        // The player receives the path under the extra key "Vplay".
                        intent.putExtra("Vplay", fileModelArrayList.get(position).getImageFilePath());
                        context.startActivity(intent);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {

        return fileModelArrayList != null ? fileModelArrayList.size() : 0;
    }



    public void refreshadapter()
    {
        notifyDataSetChanged();

    }

    /**
     * Writes the given size as an int into the PrefData preferences under arrayListCount, applied
     * asynchronously.
     */
    public void putArrayCountInSharedPref(int size)
    {


        SharedPreferences sharedPreferences= context.getSharedPreferences(PrefKeys.shKeyPrefData,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putInt(PrefKeys.shKeyArrayListCount,size);
        editor.apply();

    }
    /**
     * Caches the thumbnail and checkbox views, looked up once per inflated row.
     */
    public class ViewHolderImages extends RecyclerView.ViewHolder {



        ImageView img;
        SmoothCheckBox smChkbx;


        public ViewHolderImages(View itemView) {
            super(itemView);


            img=itemView.findViewById(R.id.img);
            smChkbx=itemView.findViewById(R.id.chkbox);



        }


    }


    /**
     * Unlike the other selection methods, this clears the checked flag on the existing FileModel
     * objects in place, then leaves selection mode.
     */
    public void resetAdapter() {
        for (FileModel fileModel : fileModelArrayList) {
            fileModel.setImageChecked(false);

        }

       checkBoxVisibility = View.GONE;
        selectedImageCount = 0;
       isAllSelected = false;
       notifyDataSetChanged();


    }

    public void setOnItemLongClickListener(onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface onItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Checks every entry but leaves checkBoxVisibility unchanged, so the checkboxes show only if
     * selection mode is already on.
     */
    public void setAsAllSelected() {
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            FileModel fileModel = new FileModel();
            fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
            fileModel.setImageChecked(true);
            fileModelArrayList.set(i, fileModel);

        }
        notifyDataSetChanged();

    }

    /**
     * visibility applies to the checkboxes of all rows, not just position. The item at position is
     * always marked checked.
     */
    public void setVisible(int position,int visibility) {
        // Only the entry at position is replaced, and the other rows keep their checked state.
        checkBoxVisibility = visibility;
        FileModel fileModel = new FileModel();
        fileModel.setImageFilePath(fileModelArrayList.get(position).getImageFilePath());
        fileModel.setImageChecked(true);
        fileModelArrayList.set(position, fileModel);
        notifyDataSetChanged();
    }

    /**
     * Toggles between all and none. With 3 of 5 checked, all 5 become checked. With 5 of 5, all
     * become unchecked. An empty list matches the all-checked case and changes nothing.
     */
    public void selectAllImages() {
        int checkedCount = 0;
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            if (fileModelArrayList.get(i).getImageChecked()) {
                checkedCount++;
            }
        }

        FileModel newModel;
        if (checkedCount == fileModelArrayList.size()) {
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                newModel =new FileModel();
                newModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
                newModel.setImageChecked(false);
                fileModelArrayList.set(i, newModel);
            }
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            newModel = new FileModel();
            newModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
            newModel.setImageChecked(true);
            fileModelArrayList.set(i, newModel);
        }
        notifyDataSetChanged();
    }

    public void deleteFiles() {

        int count = 0;
        for (int i = 0; i < fileModelArrayList.size(); i++) {

            if (fileModelArrayList.get(i).getImageChecked()) {
                count++;
            }
        }

        // The message uses the checked count, for example "Are you sure to delete 2 Videos ?".
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure to delete " + count + " Videos ?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DeleteConfirmListener())
                .setNegativeButton("Cancel", new CancelDeleteListener());
        builder.show();
    }

    class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

        /**
         * Removes every checked path from storage and drops its entry, then redraws the grid.
         */
        public void onClick(DialogInterface dialog, int which) {


            showFullScreenAd(context);
            String path;
            // Only entries whose file is actually deleted are dropped. An entry whose delete fails
            // stays in the list, still checked.
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                path = fileModelArrayList.get(i).getImageFilePath();
                if (fileModelArrayList.get(i).getImageChecked()) {
                    if (new File(path).delete()) {
                        // the next item has moved into this index
                        fileModelArrayList.remove(i);
                        i--;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Dismisses the dialog and keeps the current selection.
     */
    class CancelDeleteListener implements android.content.DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }


    /**
     * Leaves selection mode and replaces each entry with an unchecked copy that keeps both the
     * path and the file name.
     */
    public void hideAllCheckbox() {


        checkBoxVisibility = View.GONE;
        for (int i = 0; i < fileModelArrayList.size(); i++) {

            FileModel fileModel =new FileModel();
            fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
            fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
            fileModel.setImageChecked(false);

            fileModelArrayList.set(i, fileModel);
        }
        notifyDataSetChanged();


    }

    /**
     * Reads the counter from the prefData preferences, which defaults to 0. Calls with a stored
     * value below 15 add one. The call that finds 15 returns true and resets the counter to 0, so
     * starting from 0, the 16th call returns true.
     */
    public boolean showFullScreenAd(Context context) {
        boolean isShownFullScreenAd = false;
        int clickCount = UtilsV.getValue(context, Shkeys.clickCount);


        if (clickCount >= 15) {
            isShownFullScreenAd = true;
            UtilsV.putValue(context, Shkeys.clickCount, 0);
        } else {
            UtilsV.putValue(context, Shkeys.clickCount, clickCount + 1);
        }


        return isShownFullScreenAd;
    }

}
