/*
 * Shows the mp4 files saved under StorySaver/Videos on external storage as a three-column grid and
 * lets the user select, share and delete them. setRecyclerView rescans the folder into
 * fileModelArrayList and binds a new adapter; it runs when the view is created and again after a
 * deletion, and there is no rescan on resume. A long press turns on selection mode by making
 * menuGroup1 visible in the options menu. The menu reference, the selection flag, the list and the
 * adapter are fields shared by the menu callbacks and the confirm-dialog listeners.
 */
package kk.insta.saver.whatsappstory.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import kk.insta.saver.whatsappstory.adapter.VideoGridRecycerAdapter;
import kk.insta.saver.whatsappstory.models.FileModel;

@SuppressLint("WrongConstant")
public class SavedVideosFragment extends Fragment implements VideoGridRecycerAdapter.onItemLongClickListener {
    View view;
    RecyclerView recyclerView;
    /**
     * Resolved once, when the fragment object is created, from the external storage root plus the
     * StorySaver/Videos path.
     */
    File savedVideosFolder = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Videos/");
    File file;
    File[] listFile;
    ArrayList<FileModel> fileModelArrayList;
    VideoGridRecycerAdapter adapter;
    Menu menu;
    /**
     * Selection mode flag for videos: a long press sets it, and only a successful delete clears
     * it, since this fragment handles no close action.
     */
    boolean isImageSelecting;
    AlertDialog alertDialogue;

    public SavedVideosFragment() {
        // Required empty public constructor
    }

    public static SavedVideosFragment newInstance(int tabPosition) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        // Stores the tab position under the key defined in SavedImagesFragment, so both fragments
        // share one argument name.
        args.putInt(SavedImagesFragment.TAB_POSITION, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to run, and that is the only place menu is assigned.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.whatsapp_fragment_saved_video, container, false);
        setRecyclerView();
        return view;
    }

    /**
     * Replaces the list and adapter on each call, so selections do not survive it; view must
     * already be inflated.
     */
    private void setRecyclerView() {
        fetchImageLocationAndName();
        recyclerView = view.findViewById(R.id.videoGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        adapter = new VideoGridRecycerAdapter(getActivity(), fileModelArrayList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(this);
    }

    /**
     * Each call replaces fileModelArrayList with new, unchecked entries. If storage is not mounted,
     * the directory from an earlier call is still scanned. On the first call, file is null and the
     * list stays empty.
     */
    public void fetchImageLocationAndName() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   //we can read the External Storage.
            file = new File(savedVideosFolder + File.separator);
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        fileModelArrayList = new ArrayList<>();
        if (file != null && file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String filepath = listFile[i].getAbsolutePath();
                    // Matches .mp4 anywhere in the absolute path, not just at the end, so
                    // clip.mp4.part is listed while CLIP.MP4 is not. Unlike the image list, no
                    // file name is stored on the entry.
                    if (filepath.contains(".mp4")) {
                        FileModel fileModel = new FileModel();
                        fileModel.setImageFilePath(filepath);
                        fileModel.setImageChecked(false);
                        fileModelArrayList.add(fileModel);
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {
        isImageSelecting = true;
        // Relies on onCreateOptionsMenu having already stored menu.
        menu.setGroupVisible(R.id.menuGroup1, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu);
        this.menu = menu;
        // Keeps menuGroup1 visible if the menu is rebuilt during a selection.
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
            // Only checked entries are shared; an empty selection still opens the chooser.
            ArrayList<Uri> imageUriArray = new ArrayList<>();
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                if (fileModelArrayList.get(i).getImageChecked()) {
                    imageUriArray.add(Uri.fromFile(new File(fileModelArrayList.get(i).getImageFilePath())));
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share images..."));
            return true;
        } else if (id == R.id.action_select_all) {
            adapter.selectAllImages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts checked entries for the confirmation text, so 2 checked entries give "Are you sure to
     * delete 2 Video ?", and leaves removal to VideosDeleteListener.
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
        alertDialogue.setMessage("Are you sure to delete " + checkBoxStatuscount + " Video ?");
        alertDialogue.setCancelable(true);
        alertDialogue.setOnShowListener(new VideosButtonColorListener());
        alertDialogue.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new VideosDeleteListener());
        alertDialogue.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new VideosDismissListener());
        alertDialogue.show();
        alertDialogue.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Colours are applied on show because getButton returns null before the dialog is displayed.
     */
    class VideosButtonColorListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            alertDialogue.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alertDialogue.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    class VideosDeleteListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Stepping j back after a removal re-checks the index the next entry moved into. With
            // X and Y checked and Z not, X and Y are both deleted at index 0 and Z is kept.
            // Entries whose delete fails stay in the list.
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
            // Rebuilds from disk afterwards, so the grid reflects what is actually left in the
            // folder.
            setRecyclerView();
            Toast.makeText(getContext(), "Sucessfully deleted", Toast.LENGTH_SHORT).show();
            alertDialogue.dismiss();
        }
    }

    class VideosDismissListener implements DialogInterface.OnClickListener {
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


}
