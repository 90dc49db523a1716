/*
 * Shared constants: two integer codes and a confirmation dialog title.
 */
package kk.insta.saver.whatsappstory.extras;

public interface Constants {
    int SAVED_IMAGE = 387;
    String titleConfirm = "Confirm";
    int RECENT_IMAGE = 72;
}
