/*
 * SharedPreferences file and key names. The adapter stores the list size under arrayListCount in
 * PrefData.
 */
package kk.insta.saver.whatsappstory.extras;

public interface PrefKeys {
    String shKeyPrefData = "PrefData";
    String shKeyArrayListCount = "arrayListCount";
    String shKeyLongClickState = "longClickState";
    String keyNotificationPref = "notificationKey";
    String shKeyCheckBox = "checkBox";

}
