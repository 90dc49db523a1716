/*
 * SharedPreferences file and key names. UtilsV stores its ints in prefData, and the adapter's
 * click counter uses clickCount.
 */
package kk.insta.saver.whatsappstory.extras;

public interface Shkeys {
    String shKeyArray = "arraylist";
    String shKeyFilePath = "filePath";
    String shKeyFileName = "fileName";
    String shKeyFilePosition = "filePosition";
    String prefData = "prefData";
    String clickCount = "clickCount";
    String shkeyDefaultCount = "defaultCount";
}
