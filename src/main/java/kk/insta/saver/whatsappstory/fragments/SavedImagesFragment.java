/*
 * Shows the images saved under StorySaver/Images on external storage as a three-column grid and
 * lets the user select, share and delete them. setRecyclerView drives the screen: it rescans the
 * folder into fileModelArrayList and binds a new adapter to that list, and it runs when the view
 * is created, on every resume and after a deletion. A long press turns on selection mode by making
 * menuGroup1 visible in the options menu. The menu reference, the selection flag, the list and the
 * adapter are fields shared by the menu callbacks and the confirm-dialog listeners. A stored click
 * counter decides when a full-screen ad may be shown.
 */
package kk.insta.saver.whatsappstory.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.adapter.ImageGridRecycerAdapter;
import kk.insta.saver.whatsappstory.extras.Constants;
import kk.insta.saver.whatsappstory.extras.UtilsV;
import kk.insta.saver.whatsappstory.models.FileModel;

@SuppressLint("WrongConstant")
public class SavedImagesFragment extends Fragment implements ImageGridRecycerAdapter.onItemLongClickListener {
    /**
     * Argument key under which newInstance stores the tab position; SavedVideosFragment uses the
     * same key.
     */
    public static final String TAB_POSITION = "tab_position";
    View view;
    private OnFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    /**
     * Resolved once, when the fragment object is created, from the external storage root plus the
     * StorySaver/Images path.
     */
    File savedImagesFolder = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Images/");
    /**
     * Directory that gets scanned; it is only assigned when storage is mounted, so it may stay
     * null.
     */
    File file;
    File[] listFile;
    ArrayList<FileModel> fileModelArrayList;
    ImageGridRecycerAdapter adapter;
    Menu menu;
    /**
     * Selection mode flag: a long press sets it, and the close action or a successful delete
     * clears it. onCreateOptionsMenu reads it to decide whether menuGroup1 is visible.
     */
    boolean isImageSelecting;
    /**
     * Kept as a field because the show and button listeners reach the dialog through it, not
     * through their DialogInterface argument.
     */
    AlertDialog alertDialogue;
    Context mContext;

    public SavedImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the tab position in the arguments bundle, so the public no-argument constructor stays
     * usable when the framework recreates the fragment.
     */
    public static SavedImagesFragment newInstance(int tabPosition) {
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the framework would not invoke onCreateOptionsMenu, so menu would stay
        // null and onItemLongClick could not toggle the group.
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.whatsapp_fragment_saved_images, container, false);
        // Needs view to be set first, since setRecyclerView looks up the grid inside it.
        setRecyclerView();
        return view;
    }

    /**
     * Rebuilds fileModelArrayList from disk on every call, with every entry unchecked. If storage
     * is not mounted on the first call, file stays null and the list is empty. On later calls, the
     * directory set earlier is scanned anyway.
     */
    public void fetchImageLocationAndName() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   //we can read the External Storage.
            file = new File(savedImagesFolder + File.separator);
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        fileModelArrayList = new ArrayList<>();
        if (file != null && file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String filepath = listFile[i].getAbsolutePath();
                    String fileName = listFile[i].getName();
                    // Matching is by case-sensitive suffix, so for example photo.jpg is listed
                    // while PHOTO.JPG or photo.webp is not.
                    if (fileName.endsWith(".jpg") ||
                            fileName.endsWith(".png") ||
                            fileName.endsWith(".gif") ||
                            fileName.endsWith(".jpeg")
                            ) {
                        FileModel fileModel = new FileModel();
                        fileModel.setImageFilePath(filepath);
                        fileModel.setImageFileName(fileName);
                        fileModel.setImageChecked(false);
                        fileModelArrayList.add(fileModel);
                    }
                }
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu);
        // Keeping the menu lets long presses, the close action and the delete listener show or
        // hide menuGroup1 later without rebuilding the menu.
        this.menu = menu;
        // If the menu is rebuilt while a selection is in progress, the group stays visible;
        // otherwise it starts hidden.
        if (isImageSelecting) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
        } else {
            super.onCreateOptionsMenu(menu, menuInflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {
            deleteFiles();
            return true;
        } else if (id == R.id.action_share) {
            // Collects file URIs for the checked entries only; with nothing checked the list is
            // empty and the chooser still opens.
            ArrayList<Uri> imageUriArray = new ArrayList<>();
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                if (fileModelArrayList.get(i).getImageChecked()) {
                    imageUriArray.add(Uri.fromFile(new File(fileModelArrayList.get(i).getImageFilePath())));
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Every item is sent as image/jpeg, png and gif files included.
            shareIntent.setType("image/jpeg");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share images..."));
            return true;
        } else if (id == R.id.action_select_all) {
            adapter.selectAllImages();
            return true;
        } else if (id == R.id.action_close) {
            isImageSelecting = false;
            menu.setGroupVisible(R.id.menuGroup1, false);
            adapter.hideAllCheckbox();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemLongClick(int position) {
        // menu is only assigned in onCreateOptionsMenu, so this relies on the options menu
        // existing before the first long press.
        isImageSelecting = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
    }

    /**
     * Only asks for confirmation. It counts the checked entries for the message, so 3 checked
     * entries give "Are you sure to delete 3 Images ?", and leaves the actual removal to
     * ImagesDeleteListener.
     */
    public void deleteFiles() {
        int checkBoxStatuscount = 0;
        for (int j = 0; j < fileModelArrayList.size(); j++) {

            if (fileModelArrayList.get(j).getImageChecked()) {
                checkBoxStatuscount++;
            }
        }
        alertDialogue = new AlertDialog.Builder(getActivity()).create();
        alertDialogue.setTitle("Confirm");
        alertDialogue.setMessage("Are you sure to delete " + checkBoxStatuscount + " Images ?");
        alertDialogue.setCancelable(true);
        alertDialogue.setOnShowListener(new ImagesButtonColorListener());
        alertDialogue.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new ImagesDeleteListener());
        alertDialogue.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new ImagesDismissListener());
        alertDialogue.show();
        alertDialogue.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Rereads the folder and replaces the adapter instead of updating the old one, so checked
     * state is lost and every entry comes back unchecked. On first display it runs twice, from
     * onCreateView and again from onResume.
     */
    public void setRecyclerView() {
        fetchImageLocationAndName();
        recyclerView = view.findViewById(R.id.imgGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        adapter = new ImageGridRecycerAdapter(getActivity(), fileModelArrayList, Constants.SAVED_IMAGE);
        recyclerView.setAdapter(adapter);
        // Registers this fragment so that long presses on grid items reach onItemLongClick.
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        // Rescans on every return to the fragment, so files added or removed elsewhere show up.
        setRecyclerView();
        super.onResume();
    }

    /**
     * Button colours are set in the show callback because AlertDialog.getButton returns null until
     * the dialog has been shown.
     */
    class ImagesButtonColorListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            alertDialogue.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alertDialogue.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    class ImagesDeleteListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Removing an entry shifts the rest left, so j is stepped back to look at the same
            // index again. For example, with A and B checked and C not: A is deleted at index 0, B
            // moves to 0 and is deleted there, then C moves to 0 and is skipped. An entry whose
            // file fails to delete stays in the list.
            for (int j = 0; j < fileModelArrayList.size(); j++) {
                String filepath = fileModelArrayList.get(j).getImageFilePath();
                if (fileModelArrayList.get(j).getImageChecked()) {
                    File file = new File(filepath);
                    if (file.delete()) {
                        fileModelArrayList.remove(j);
                        isImageSelecting = false;
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        adapter.notifyItemRemoved(j);
                        j--;
                    }
                }
            }
            // The list and adapter are then rebuilt from disk, so the grid ends up matching the
            // folder regardless of the per-item notifications above.
            setRecyclerView();
            Toast.makeText(getContext(), "Sucessfully deleted", Toast.LENGTH_SHORT).show();
            alertDialogue.dismiss();
        }

    }

    class ImagesDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            alertDialogue.dismiss();
        }
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Counts calls in a stored value and returns true once the count has reached 15, resetting it
     * to 0. For example, a stored 14 becomes 15 and the call returns false; the next call sees 15,
     * stores 0 and returns true.
     */
    public boolean showFullScreenAd(Context context) {
        boolean status= false;
        int clickCount=UtilsV.getValue(context,"clickCount");
        if(clickCount>=15){
            UtilsV.putValue(context, "clickCount",0);
            status= true;
        }else{
            UtilsV.putValue(context, "clickCount",clickCount+1);
        }
        return status;
    }

}
