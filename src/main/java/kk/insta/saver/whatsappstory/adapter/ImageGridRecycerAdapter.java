/*
 * Drives a three-column thumbnail grid of image files that has two modes: view mode, where a tap
 * opens a full gallery activity, and selection mode, where checkboxes show and a tap toggles one.
 * A long press switches to selection mode, checks the pressed item and reports its position to the
 * registered long-click listener. The callers' list of FileModel entries is the shared state: the
 * checkbox listener, select-all, hide and delete methods replace or remove its entries and then
 * ask the RecyclerView to redraw. Deletion is two-step: deleteFiles counts the checked items and
 * asks for confirmation, and only the dialog's Ok button removes files from storage and rows from
 * the list.
 */
package kk.insta.saver.whatsappstory.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import kk.insta.saver.whatsappstory.activity.RecentImageGalleryActivity;
import kk.insta.saver.whatsappstory.activity.SavedImageGalleryActivity;
import kk.insta.saver.whatsappstory.extras.Constants;
import kk.insta.saver.whatsappstory.extras.UtilsV;
import kk.insta.saver.whatsappstory.models.FileModel;

/**
 * checkBoxVisibility holds a View visibility, which lint's constant check would otherwise flag.
 */
@SuppressLint("WrongConstant")
public class ImageGridRecycerAdapter extends RecyclerView.Adapter<ImageGridRecycerAdapter.ViewHolderImages> {

    private Context context;
    /**
     * Held by reference from the constructor, not copied, so removals and replaced entries are
     * seen by whoever passed it in.
     */
    ArrayList<FileModel> fileModelArrayList;

    /**
     * Starts at GONE, so the grid opens in view mode; VISIBLE puts it into selection mode.
     */
    int checkBoxVisibility = View.GONE;


    /**
     * Cancel button of the delete confirmation; it only closes the dialog and leaves every checked
     * flag as it was.
     */
    class CancelDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    }

    // param-> currentPosition of selected Item
    public interface onItemLongClickListener{
        public void onItemLongClick(int position);
    }

    /**
     * Picks which gallery a plain tap opens: RECENT_IMAGE or SAVED_IMAGE. Any other value opens
     * nothing.
     */
    int activity_type;

    File imageRoot = new File(Environment.getExternalStorageDirectory() + "/InstaSave For Images/");
    File imageRoot1 = new File(Environment.getExternalStorageDirectory() + "/InstaSave For Saved Images/");

    Toolbar toolbar;
    boolean isAllSelected;
    int selectedImageCount;

    /**
     * Leaves the list null, so getItemCount reports 0 until a list is supplied some other way.
     */
    public ImageGridRecycerAdapter(Context mContext)
    {
        this.context = mContext;
    }

    public ImageGridRecycerAdapter(Context context, ArrayList<FileModel> fileModelArrayList,int type)
    {
        this.context = context;
        this.fileModelArrayList = fileModelArrayList;
        this.activity_type = type;
    }

    @Override
    public ViewHolderImages onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_custom_row_for_image_recycler, parent,false);

        return new ViewHolderImages(v);
    }


    public class ViewHolderImages extends RecyclerView.ViewHolder  {

        ImageView img;
        SmoothCheckBox smChkbx;

        public ViewHolderImages(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            smChkbx = itemView.findViewById(R.id.chkbox);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolderImages holder, final int position) {

        // Casts the context to Activity to read the screen width, so this adapter must be built
        // with an Activity context.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        FileModel fileModel = fileModelArrayList.get(position);

        String filePath = fileModel.getImageFilePath();
        final String fileName = fileModel.getImageFileName();
        Boolean imageFileChecked = fileModel.getImageChecked();

        if(filePath!=null){

            // Asks Glide for a target of one third of the screen width less 10 px by 180 px; for a
            // 1080 px wide screen, (1080 - 10) / 3 = 356, so the request is 356 by 180.
            Glide.with(context).load(new File(filePath)).override((width-10)/3, 180).fitCenter().centerCrop().into(holder.img);

            holder.smChkbx.setVisibility(checkBoxVisibility);
            // Clears the listener a recycled holder may still carry from another row before
            // setting the checked state, so the setChecked call below cannot write this row's
            // state into the previous row's list entry.
            holder.smChkbx.setOnCheckedChangeListener(null);
            holder.smChkbx.setChecked(imageFileChecked);
            holder.smChkbx.setTag(filePath);


            // A long press enters selection mode from either mode: setVisible shows every checkbox
            // and checks this item, then the listener is told the position.
            holder.img.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressLint("LongLogTag")
                @Override
                public boolean onLongClick(View v) {
                    try{
                        ImageGridRecycerAdapter.this.setVisible(position, View.VISIBLE);
                        // If no listener has been registered this call throws; the catch logs it,
                        // and selection mode has already been entered by the line above.
                        onItemLongClickListener.onItemLongClick(position);
                    }catch (Exception e){
                        Log.e("Exception in filemodel array list","");
                    }
                    return true;
                }
            });


            // The change listener is attached only while checkboxes are visible, so in view mode
            // changing a checkbox does not touch the list.
            if (checkBoxVisibility == View.VISIBLE) {
                holder.smChkbx.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        // Builds a fresh entry holding only the path, name and new checked flag
                        // and puts it at the bound position, replacing the old object rather than
                        // changing it.
                        FileModel fileModel = new FileModel();
                        fileModel.setImageFilePath(fileModelArrayList.get(position).getImageFilePath());
                        fileModel.setImageFileName(fileModelArrayList.get(position).getImageFileName());

                        if (isChecked) {
                            fileModel.setImageChecked(true);
                            fileModelArrayList.set(position, fileModel);
                        }
                        else {
                            fileModel.setImageChecked(false);
                            fileModelArrayList.set(position, fileModel);
                        }
                    }
                });
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances the shared tap counter on each tap in either mode; the result is
                    // not used here.
                    showFullScreenAd(context);
                    // In selection mode a tap flips the checkbox, which fires the change listener
                    // attached above and so records the new state in the list.
                    if (checkBoxVisibility == View.VISIBLE) {
                        if (holder.smChkbx.isChecked()) {
                            holder.smChkbx.setChecked(false);
                        }
                        else {
                            holder.smChkbx.setChecked(true);
                        }
                    }
                    else {

                        // Passes the file name and the adapter position to the chosen gallery
                        // activity.
                        if(activity_type==Constants.RECENT_IMAGE){
                            Intent intent = new Intent(context,RecentImageGalleryActivity.class);
                            intent.putExtra("fileName",fileName);
                            intent.putExtra("filePosition",position);
                            context.startActivity(intent);
                        }
                        else if(activity_type==Constants.SAVED_IMAGE){

                            Intent intent = new Intent(context, SavedImageGalleryActivity.class);
                            intent.putExtra("fileName",fileName);
                            intent.putExtra("filePosition",position);
                            context.startActivity(intent);

                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows instead of failing.
        return (null != fileModelArrayList ? fileModelArrayList.size() : 0);
    }


    public void refreshadapter()
    {
        notifyDataSetChanged();
    }

    /**
     * Returns to view mode: clears every checked flag in place on the existing objects, hides the
     * checkboxes, resets the selection counters and redraws all rows.
     */
    public void resetAdapter() {
        for (FileModel fileModel : fileModelArrayList) {
            fileModel.isImageChecked = false;
        }
        isAllSelected = false;
        checkBoxVisibility = View.GONE;
        selectedImageCount = 0;
        notifyDataSetChanged();
    }


    //-------------------------Custom LongClick Listener------------------//

    ImageGridRecycerAdapter.onItemLongClickListener onItemLongClickListener;

    /**
     * Must be called before any long press for the position to reach the caller; otherwise the
     * long-click call above throws and is only logged.
     */
    public void setOnItemLongClickListener(ImageGridRecycerAdapter.onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    //---------------------End Custom Longclick Listener------------------//


    public void setAsAllSelected() {
        // Marks every entry checked by replacing each with a new FileModel copy, without changing
        // checkbox visibility.
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            FileModel fileModel = new FileModel();
            fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
            fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
            fileModel.setImageChecked(true);
            fileModelArrayList.set(i, fileModel);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the visibility used for every row on the next bind and marks item i checked, so the
     * long-pressed item starts out selected; i must be a valid index in the list.
     */
    public void setVisible(int i, int state) {
        checkBoxVisibility = state;
        FileModel fileModel = new FileModel();
        fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
        fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
        fileModel.setImageChecked(true);
        fileModelArrayList.set(i, fileModel);
        notifyDataSetChanged();
    }

    /**
     * Acts as a toggle: counts the checked entries first to decide whether to clear or fill the
     * selection.
     */
    public void selectAllImages(){
        int checkBoxStatuscount = 0;

        for (int i = 0; i < fileModelArrayList.size(); i++) {
            if (fileModelArrayList.get(i).getImageChecked()) {
                checkBoxStatuscount = checkBoxStatuscount + 1;
            }
        }

        // Only a fully checked list is cleared; with 5 items and 3 checked the else branch checks
        // all 5. An empty list gives 0 == 0 and takes this branch, which then loops over nothing.
        if (checkBoxStatuscount == fileModelArrayList.size()) {

            for (int i = 0; i < fileModelArrayList.size(); i++) {
                FileModel fileModel = new FileModel();
                fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
                fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
                fileModel.setImageChecked(false);
                fileModelArrayList.set(i, fileModel);
            }
        }

        else
        {
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                FileModel fileModel = new FileModel();
                fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
                fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
                fileModel.setImageChecked(true);
                fileModelArrayList.set(i, fileModel);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only counts and asks; nothing is deleted until the user presses Ok, which runs
     * DeleteConfirmListener.
     */
    public void deleteFiles(){
        int checkBoxStatuscount = 0;
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            if (fileModelArrayList.get(i).getImageChecked()) {
                checkBoxStatuscount = checkBoxStatuscount + 1;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        // With 2 checked entries the message reads "Are you sure to delete 2 Images ?"; Cancel is
        // wired to CancelDialogListener.
        builder.setMessage("Are you sure to delete " + checkBoxStatuscount + " Images ?").setCancelable(true).setPositiveButton("Ok", new DeleteConfirmListener()).setNegativeButton("Cancel", new CancelDialogListener()).show();
    }

    /**
     * Deletes each checked file from storage and drops its row only when File.delete reports
     * success, so a file that could not be deleted keeps its row and stays checked.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            showFullScreenAd(context);
            boolean deleted = false;
            // The list size is read again on each pass because rows are removed during the loop;
            // with A, B, C and A and B checked, A is removed at 0, i goes back to 0 and B is then
            // found at index 0.
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                String selectedPath = fileModelArrayList.get(i).getImageFilePath();
                if (fileModelArrayList.get(i).getImageChecked()) {
                    File file = new File(selectedPath);
                    deleted = file.delete();
                    if (deleted) {
                        fileModelArrayList.remove(i);
                        notifyItemRemoved(i);
                        // the next item has moved into this index
                        i--;
                    }
                }

            }
            // Redraws every row after the item-level removals, so positions captured by the click
            // listeners are rebound to the shifted list.
            notifyDataSetChanged();

        }
    }

    /**
     * Leaves selection mode and clears all checks by replacing each entry, then redraws so the
     * checkboxes disappear.
     */
    public void hideAllCheckbox(){
        checkBoxVisibility = View.GONE;

        for (int i = 0; i < fileModelArrayList.size(); i++) {
            FileModel fileModel = new FileModel();
            fileModel.setImageFilePath(fileModelArrayList.get(i).getImageFilePath());
            fileModel.setImageFileName(fileModelArrayList.get(i).getImageFileName());
            fileModel.setImageChecked(false);
            fileModelArrayList.set(i, fileModel);
        }
        notifyDataSetChanged();
    }


    /**
     * Keeps a tap counter in UtilsV storage under the key "clickCount" and reports true when it
     * has reached 15, resetting it to 0; otherwise it stores the count plus one and returns false.
     */
    public boolean showFullScreenAd(Context ct) {

        int clickCount = UtilsV.getValue(ct, "clickCount");
        boolean value = false;

        // Starting from a stored 0, calls 1 to 15 store 1 to 15 and return false, and call 16
        // reads 15, returns true and stores 0, so every sixteenth call returns true.
        if (clickCount >= 15) {
            value = true;
            UtilsV.putValue(ct, "clickCount", 0);
        } else {
            UtilsV.putValue(ct, "clickCount", clickCount + 1);
        }

        return value;

    }




}
