/*
 * Lists image files from the status folder on external storage in a three-column grid and copies
 * the ones the user checks into a saved-images folder. onCreateView inflates the layout, and
 * setRecyclerView scans the folder into fileModelArrayList and hands that list to the adapter;
 * SaveFiles later reads each item's checked flag. A long press turns on selection mode and shows
 * the menu group. The download item runs SaveFiles, which fills the static savefiles list with the
 * checked names and asks for confirmation, and the dialog's Yes copies those names with
 * copyDirectory. The video fragment also fills and reads savefiles, so each save must collect its
 * names just before it copies.
 */
package kk.insta.saver.whatsappstory.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import kk.insta.saver.whatsappstory.adapter.ImageGridRecycerAdapter;
import kk.insta.saver.whatsappstory.extras.Constants;
import kk.insta.saver.whatsappstory.models.FileModel;

@SuppressLint("WrongConstant")
public class RecentImagesFragment extends Fragment implements ImageGridRecycerAdapter.onItemLongClickListener{

    public static final String TAB_POSITION = "tab_position";
    private OnFragmentInteractionListener mListener;
    View view;
    RecyclerView recyclerView;
    Context mContext;
    /**
     * Source folder for the scan, and also the root that copyDirectory resolves each saved name
     * against.
     */
    File statusFolder=new File(Environment.getExternalStorageDirectory()+"/Whatsapp/Media/.Statuses/");
    /**
     * Target folder for copies; copyDirectory creates it, with any missing parents, before the
     * first copy.
     */
    File savedImagesFolder=new File(Environment.getExternalStorageDirectory()+"/StorySaver/Images/");
    // Images found in the status folder
    ArrayList<FileModel> fileModelArrayList;
    ImageGridRecycerAdapter adapter;
    File file;
    // Absolute path of the file currently being traversed
    String filepath;
    File[] listFile;
    String fileName;
    /**
     * Static, so one list is shared by every instance of this class and by RecentVideosFragment.
     * Each SaveFiles call clears and refills it with bare file names, and copyDirectory reads it
     * when Yes is pressed, so whichever fragment ran SaveFiles last decides what gets copied.
     */
    static ArrayList<String> savefiles=new ArrayList<>();
    /**
     * True from a long press until close or a successful download; onCreateOptionsMenu uses it to
     * restore the group's visibility when the menu is rebuilt.
     */
    boolean isImageSelecting;
    AlertDialog alertDialogue;
    MenuItem menuItem;
    Menu menu;
    private static final int COPY_BUFFER_SIZE = 32 * 1024;


    public RecentImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the tab position in the arguments Bundle, which the framework keeps when it recreates
     * the fragment through the empty constructor.
     */
    public static RecentImagesFragment newInstance(int tabPosition) {
        RecentImagesFragment fragment = new RecentImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mContext=getActivity().getApplicationContext();
        // fetchImageLocationAndName makes a fresh list on each call, so a recreated view does not
        // list the images twice.
        fileModelArrayList=new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.whatsapp_fragment_saved_images, container, false);
        setRecyclerView();
        return view;
    }

    /**
     * Must run after view is inflated, because it looks up the grid inside view. The adapter gets
     * the list just built by fetchImageLocationAndName, and this fragment registers itself for
     * long presses.
     */
    public void setRecyclerView(){
        fetchImageLocationAndName();
        recyclerView = view.findViewById(R.id.imgGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        adapter = new ImageGridRecycerAdapter(getActivity(), fileModelArrayList, Constants.RECENT_IMAGE);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(this);

    }

    /**
     * Rebuilds fileModelArrayList from scratch on each call. When storage is not mounted, a toast
     * is shown and file keeps whatever it held before. The scan then either reuses an earlier
     * folder or, on first use, is skipped and the list stays empty.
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
                    // Add the filepath to fileModelArrayList
                    filepath=listFile[i].getAbsolutePath();
                    fileName = listFile[i].getName();
                    // Check for supported file extension
                    if (fileName.endsWith(".jpg") ||
                            fileName.endsWith(".jpeg") || fileName.endsWith(".png")
                            || fileName.endsWith(".gif")) {
                        FileModel fileModel = new FileModel();
                        fileModel.setImageFilePath(filepath);
                        fileModel.setImageFileName(fileName);
                        // Every item starts unchecked; SaveFiles later collects only items whose
                        // flag has become true.
                        fileModel.setImageChecked(false);
                        fileModelArrayList.add(fileModel);

                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates into the menu passed in and keeps a reference, which the long-press, close and
        // download paths use; a long press before this has run would find menu null.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_images_fragment,menu);
        this.menu=menu;
        menuItem=menu.findItem(R.id.action_download);
        // Restores the selection group after the menu is rebuilt, for example when the fragment is
        // recreated while selecting.
        if(isImageSelecting){
            this.menu.setGroupVisible(R.id.menuGroup1,true);
        }else{
            super.onCreateOptionsMenu(menu, menuInflater);
            this.menu.setGroupVisible(R.id.menuGroup1,false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_download:
                SaveFiles();
                return true;
            case R.id.action_select_all:
                adapter.selectAllImages();
                return true;
            case R.id.action_close:
                // Leaves selection mode: clears the flag so a rebuilt menu keeps the group hidden,
                // hides the group now, asks the adapter to hide checkboxes, and then still passes
                // the item to the superclass.
                isImageSelecting=false;
                menu.setGroupVisible(R.id.menuGroup1,false);
                adapter.hideAllCheckbox();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press at any position only sets selection mode and reveals menuGroup1; the
        // position is not used.
        isImageSelecting=true;
        menu.setGroupVisible(R.id.menuGroup1, true);
    }

    /**
     * "Yes" copies the collected names from statusFolder to savedImagesFolder. On IOException an
     * error toast is shown and the menu group and the checkboxes are left alone. The dialog is
     * dismissed either way.
     */
    class ImagesDownloadClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Both folders are passed, but copyDirectory copies only the names SaveFiles put
                // into savefiles, not the whole folder.
                copyDirectory(statusFolder, savedImagesFolder);
                isImageSelecting=false;
                menu.setGroupVisible(R.id.menuGroup1,false);
                adapter.hideAllCheckbox();
                Toast.makeText(getContext(),"Selected Images has been downloaded.",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(),"Selected Images could not be downloaded.",Toast.LENGTH_SHORT).show();
            }
            alertDialogue.dismiss();
        }
    }
    class ImagesDismissClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialogue.dismiss();
        }
    }
    class ImagesButtonColorShowListener implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Dialog buttons exist only once the dialog is shown, which is why they are coloured
            // in this show callback rather than right after setButton.
            alertDialogue.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alertDialogue.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        }
    }
    /**
     * Collects checked items in list order; a checked path such as
     * /storage/emulated/0/Whatsapp/Media/.Statuses/abc.jpg yields abc.jpg, the text after the last
     * slash. The dialog is built and shown even when nothing is checked, and the message then
     * reads save 0 Images.
     */
    public void SaveFiles(){
        int checkBoxStatuscount=0;
        // Clearing first drops names left by an earlier save from either fragment.
        savefiles.clear();
        for(int j=0;j<fileModelArrayList.size();j++){
            if(fileModelArrayList.get(j).getImageChecked()){
                checkBoxStatuscount++;
                savefiles.add(fileModelArrayList.get(j).
                        getImageFilePath().
                        substring(fileModelArrayList.get(j).getImageFilePath().lastIndexOf("/")+1));
            }
        }
        alertDialogue = new AlertDialog.Builder(getActivity()).create();
        alertDialogue.setTitle("Confirm");
        alertDialogue.setMessage("Are you sure to save "+checkBoxStatuscount+" Images ?");
        alertDialogue.setCancelable(true);
        alertDialogue.setOnShowListener(new ImagesButtonColorShowListener());
        alertDialogue.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new ImagesDownloadClickListener());
        alertDialogue.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new ImagesDismissClickListener());
        alertDialogue.show();
        alertDialogue.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Works on two levels. Called with the status folder, it makes the target folder and recurses
     * once per name in savefiles, pairing the source and target children of the same name; called
     * with a plain file, it copies that file's bytes. With an empty savefiles, only the folder is
     * created and the caller reports success. A source that is not a directory is opened as a
     * file, so a missing folder or selected file reaches the caller as a FileNotFoundException.
     */
    public void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {

            if (!targetLocation.exists()) {
                // If the folder still cannot be created, opening a target file below throws, so
                // the failure reaches the caller as an IOException.
                targetLocation.mkdirs();
            }

            for (int i=0;i<savefiles.size();i++) {
                copyDirectory(new File(sourceLocation, savefiles.get(i)), new File(targetLocation, savefiles.get(i)));
            }
        } else {

            // The nested try blocks close the output before the input, and the input is closed
            // even when opening the output throws.
            InputStream in = new FileInputStream(sourceLocation);
            try {
                // Opening the output truncates any existing file of the same name, so saving the
                // same status twice overwrites the earlier copy.
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[1024];
                    int len;
                    // Reads up to 1024 bytes per pass and writes only the len bytes actually read;
                    // read returns -1 at end of file, which ends the loop.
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
