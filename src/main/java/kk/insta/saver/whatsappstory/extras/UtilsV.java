/*
 * Lists saved .mp4 files from the StorySaver/Images folder on external storage as unchecked
 * FileModel entries, sorted by descending path name. If the folder is empty or missing, it shows
 * an alert dialog and returns an empty list. Static helpers read and write int values in the
 * prefData preferences, and getScreenWidth reports the display width. The instance methods need
 * the constructor's context, and the dialogs need one that can show windows.
 */
package kk.insta.saver.whatsappstory.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kk.insta.saver.whatsappstory.models.FileModel;

public class UtilsV {
    /**
     * Reassigned on every getValue and putValue call, so it simply holds whichever preferences
     * were fetched last.
     */
    private static SharedPreferences sp;
    private Context _context;

    public UtilsV(Context context) {
        this._context = context;
    }

    public ArrayList<FileModel> getFilePaths() {
        ArrayList<FileModel> filePaths = new ArrayList<>();
        // The folder path is built from the external storage root plus a fixed relative path.
        File directory = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Images/");
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles() returns null on I/O errors; that reads as an empty folder.
            if (files == null) files = new File[0];
            // File ordering compares pathnames lexicographically, so the reverse order puts b.mp4
            // before a.mp4.
            Arrays.sort(files, Collections.reverseOrder());
            // The dialog appears only for a folder with no entries at all. A folder holding only
            // non-.mp4 files returns an empty list silently.
            if (files.length > 0) {
                for (int index = 0; index < files.length; index++) {
                    File file = files[index];
                    String filePath = file.getAbsolutePath();
                    String fileName = file.getName();
                    if (IsSupportedFile(filePath)) {
                        FileModel fileModelClass=new FileModel();

                        fileModelClass.setImageChecked(false);
                        fileModelClass.setImageFilePath(filePath);
                        fileModelClass.setImageFileName(fileName);
                        filePaths.add(fileModelClass);
                    }
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(_context);
                alert.setTitle("No videos found !");
                alert.setMessage("Your saved videos will appear here");
                alert.setPositiveButton("OK", null);
                alert.show();
            }
        } else {
            // This branch covers a path that is missing or is not a directory. It also returns the
            // empty list.
            AlertDialog.Builder alert = new AlertDialog.Builder(_context);
            alert.setTitle("Error!");
            alert.setMessage("Sorry, this is embarrasing!!\nLet us know about this via email");
            alert.setPositiveButton("OK", null);
            alert.show();
        }
        return filePaths;
    }

    private boolean IsSupportedFile(String filePath) {
        // The substring may appear anywhere in the path and is case-sensitive, so clip.mp4.txt is
        // accepted and CLIP.MP4 is not.
        return filePath.contains(".mp4");
    }

    public static void putValue(Context context, String propertyName, int value) {
        sp = context.getSharedPreferences(Shkeys.prefData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(propertyName, value);
        editor.apply();
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public static int getValue(Context context, String propertyName) {
        sp = context.getSharedPreferences(Shkeys.prefData, Context.MODE_PRIVATE);
        return sp.getInt(propertyName, 0);
    }

    public int getScreenWidth() {
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }
}
