/*
 * Holds one image's absolute path, used to load and share the file, and its bare name, used as the
 * slide caption and as the download's file name; both start null.
 */
package kk.insta.saver.whatsappstory.models;

/**
 * One image of a gallery: its path and its name.
 */
public class ImageFileModel {
    private String imageFilePath;
    private String imageFileName;

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}
