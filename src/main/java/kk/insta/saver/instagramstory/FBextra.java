package kk.insta.saver.instagramstory;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Map;

/**
 * Cookie helpers of the WebView login.
 */
public class FBextra {

    /**
     * Lets the WebView's cookie store keep the cookies that the login page sets.
     */
    public void createCookiManger(Activity activity) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * True only when the cookie string holds a session: csrftoken, ds_user_id and sessionid, each
     * with a value.
     */
    public boolean valadateCooki(String cookie) {
        Map<String, String> values = Instaextra.cookieValues(cookie);
        return !TextUtils.isEmpty(values.get("csrftoken"))
                && !TextUtils.isEmpty(values.get("ds_user_id"))
                && !TextUtils.isEmpty(values.get("sessionid"));
    }
}
