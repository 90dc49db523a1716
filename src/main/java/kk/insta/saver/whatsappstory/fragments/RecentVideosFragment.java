/*
 * Lists .mp4 status files from the same status folder in a three-column grid and copies the
 * checked ones into a saved-videos folder, following the same flow as the image screen.
 * onCreateView builds the list and the adapter, and a long press turns on selection mode. The
 * download item runs SaveFiles, which fills RecentImagesFragment.savefiles with the checked names
 * and shows a confirmation whose Yes copies them through copyDirectory. That name list is static
 * and shared with the image screen, so each save must collect its own names just before it copies.
 */
package kk.insta.saver.whatsappstory.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kk.insta.saver.R;
import kk.insta.saver.whatsappstory.adapter.VideoGridRecycerAdapter;
import kk.insta.saver.whatsappstory.models.FileModel;

@SuppressLint("WrongConstant")
public class RecentVideosFragment extends Fragment implements VideoGridRecycerAdapter.onItemLongClickListener{

    View view;
    RecyclerView recyclerView;
    File file;
    /**
     * Also the base that copyDirectory resolves each saved name against.
     */
    File statusFolder=new File(Environment.getExternalStorageDirectory()+"/Whatsapp/Media/.Statuses/");
    /**
     * copyDirectory creates this folder, with any missing parents, when it is first needed.
     */
    File savedVideosFolder=new File(Environment.getExternalStorageDirectory()+"/StorySaver/Videos");
    File[] listFile;
    /**
     * Despite the name, this tracks video selection mode; a long press sets it and only the close
     * item clears it.
     */
    boolean isImageSelecting;
    Menu menu;
    ArrayList<FileModel> fileModelArrayList;
    VideoGridRecycerAdapter adapter;
    private static final String TAB_POSITION = "tab_position";

    AlertDialog alertDialogue;

    public RecentVideosFragment() {
        // Required empty public constructor
    }

    public static RecentVideosFragment newInstance(int tabPosition) {
        RecentVideosFragment fragment = new RecentVideosFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.whatsapp_fragment_saved_video, container, false );
        setRecyclerView();
        return view;
    }

    /**
     * Must run after view is inflated, since it looks up the video grid inside view.
     */
    private void setRecyclerView(){
        fetchImageLocationAndName();
        recyclerView = view.findViewById(R.id.videoGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        adapter = new VideoGridRecycerAdapter(getActivity(), fileModelArrayList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(this);

    }

    /**
     * Same scan as the image screen, but the rebuilt list keeps only paths containing .mp4 and
     * sets no file name on the items.
     */
    public void fetchImageLocationAndName(){
        // Check if sd card is present or not
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Locate the status folder on the SD Card
            file = new File(statusFolder+File.separator);
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        fileModelArrayList=new ArrayList<>();
        if (file != null && file.isDirectory()) {
            // Getting a list of file in the folder
            listFile = file.listFiles();
            // listFiles() returns null on I/O errors
            if(listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String filepath=listFile[i].getAbsolutePath();
                    // contains matches anywhere in the absolute path, so clip.mp4 and
                    // clip.mp4.part both pass, while CLIP.MP4 does not.
                    if(filepath.contains(".mp4")) {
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
        // Relies on menu having been stored by onCreateOptionsMenu; the position is not used.
        isImageSelecting=true;
        menu.setGroupVisible(R.id.menuGroup1, true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates the video menu and keeps the reference that the long-press and close handlers
        // need.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_video_fragment,menu);
        this.menu=menu;
        // A rebuilt menu shows the group again while selection mode is on.
        if(isImageSelecting){
            this.menu.setGroupVisible(R.id.menuGroup1,true);
        }else{
            super.onCreateOptionsMenu(menu, menuInflater);
            this.menu.setGroupVisible(R.id.menuGroup1,false);
        }
    }
    class VideosButtonColorShowListener implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Buttons are available only once the dialog is showing, which is why they are
            // coloured from this callback.
            alertDialogue.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alertDialogue.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_download:
                SaveFiles();
                return true;
            // Unlike the image screen, this returns true without passing the item on to the
            // superclass.
            case R.id.action_close:
                isImageSelecting=false;
                menu.setGroupVisible(R.id.menuGroup1,false);
                adapter.hideAllCheckbox();
                return true;
            case R.id.action_select_all:
                adapter.selectAllImages();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Writes into the image fragment's static list, so it replaces any names an image save
     * collected. Each name is the text after the last slash; for example, .../.Statuses/v1.mp4
     * gives v1.mp4. The dialog appears even when nothing is checked, and then reads save 0 videos.
     */
    public void SaveFiles(){
        int checkBoxStatuscount=0;
        RecentImagesFragment.savefiles.clear();
        for(int j=0;j<fileModelArrayList.size();j++){
            if(fileModelArrayList.get(j).getImageChecked()){
                checkBoxStatuscount++;
                RecentImagesFragment.savefiles.add(fileModelArrayList.get(j).
                        getImageFilePath().
                        substring(fileModelArrayList.get(j).getImageFilePath().lastIndexOf("/")+1));
            }
        }
        alertDialogue = new AlertDialog.Builder(getActivity()).create();
        alertDialogue.setTitle("Confirm");
        alertDialogue.setMessage("Are you sure to save "+checkBoxStatuscount+" videos ?");
        alertDialogue.setCancelable(true);
        alertDialogue.setOnShowListener(new VideosButtonColorShowListener());
        alertDialogue.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new VideosDownloadClickListener());
        alertDialogue.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new VideosDismissClickListener());
        alertDialogue.show();
        alertDialogue.getWindow().setGravity(Gravity.CENTER);

    }
    /**
     * Checkboxes are hidden and the success toast is shown only when the copy worked; otherwise an
     * error toast is shown and the selection stays. The menu group is not hidden here.
     */
    class VideosDownloadClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Copies only the names just collected into the shared list, each resolved under
                // statusFolder.
                copyDirectory(statusFolder, savedVideosFolder);
                adapter.hideAllCheckbox();
                Toast.makeText(getContext(),"Selected Images has been downloaded.",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(),"Selected Images could not be downloaded.",Toast.LENGTH_SHORT).show();
            }
            alertDialogue.dismiss();
        }
    }
    class VideosDismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialogue.dismiss();
        }
    }

    /**
     * Same two-level copy as the image screen. A directory source creates the target folder and
     * recurses once per shared name, and a file source is streamed to its target, overwriting any
     * existing file. An empty name list creates only the folder, and the caller reports success; a
     * missing source is opened as a file and fails with FileNotFoundException.
     */
    public void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {

            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }

            for (int i=0;i<RecentImagesFragment.savefiles.size();i++) {
                copyDirectory(new File(sourceLocation, RecentImagesFragment.savefiles.get(i)), new File(targetLocation, RecentImagesFragment.savefiles.get(i)));
            }
        } else {

            // The nested finally blocks close the output first, and they close the input even when
            // opening the output throws.
            InputStream in = new FileInputStream(sourceLocation);
            try {
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[1024];
                    int len;
                    // The loop stops when read returns -1 at end of file; only the len bytes from
                    // each pass are written.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
