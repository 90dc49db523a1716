package kk.insta.saver.whatsappstory.models;

/**
 * One file of a grid: its path and name, and whether it is checked in selection mode.
 */
public class FileModel extends ImageFileModel {
    public boolean isImageChecked = false;

    public Boolean getImageChecked() {
        return isImageChecked;
    }

    public void setImageChecked(boolean imageChecked) {
        isImageChecked = imageChecked;
    }
}
