/*
 * Fixed values: accepted image extensions, an album folder name and a grid column count.
 */
package kk.insta.saver.whatsappstory.extras;

import java.util.Arrays;
import java.util.List;

public class AppConstant {

        public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
        public final static String PHOTO_ALBUM = "InstaGallery";
        public static final int NUM_OF_COLUMNS = 2;
}
