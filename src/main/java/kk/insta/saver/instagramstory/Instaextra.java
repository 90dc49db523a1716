package kk.insta.saver.instagramstory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Instagram session (kept in static fields) and the requests to Instagram's private API that
 * send it. The API root is the system property instagram.api.
 */
public class Instaextra {

    public static final String DEFAULT_API = "https://i.instagram.com/api/v1/";
    private static final String USER_AGENT = "Instagram 10.26.0 Android";

    /**
     * Maps the cover image URL of each video story to the video's URL.
     */
    public static Map<String, String> videoMap = new HashMap<>();

    private static String cookies;
    private static String csrf;
    private static String ds_user_id;
    private static String sessionId;

    public static void setCookies(String cookies) {
        Instaextra.cookies = cookies;
    }

    /**
     * Saves the token in the preferences as well when a context is given.
     */
    public static void setCsrf(String csrf, Context context) {
        Instaextra.csrf = csrf;
        if (context != null) {
            Extra.setStringPref(context, csrf, "csrf");
        }
    }

    public static void setDs_user_id(String ds_user_id) {
        Instaextra.ds_user_id = ds_user_id;
    }

    public static void setSessionId(String sessionId) {
        Instaextra.sessionId = sessionId;
    }

    /**
     * The "name=value; name=value" pairs of a cookie string; empty for null.
     */
    static Map<String, String> cookieValues(String cookie) {
        Map<String, String> values = new HashMap<>();
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return values;
    }

    /**
     * Takes the session out of the login page's cookie string, sets it and saves it under the
     * keys that SplashActivity reads back.
     */
    public static void extractsetcookifb(String cookie, Activity activity) {
        Map<String, String> values = cookieValues(cookie);
        setCookies(cookie);
        setCsrf(values.get("csrftoken"), activity);
        setDs_user_id(values.get("ds_user_id"));
        setSessionId(values.get("sessionid"));
        Extra.setStringPref(activity, cookie, "cooki");
        Extra.setStringPref(activity, ds_user_id, "userid");
        Extra.setStringPref(activity, sessionId, "sessionid");
    }

    /**
     * The users whose stories are in the tray.
     */
    public static List<DataObj> getUserList(Context context) {
        List<DataObj> users = new ArrayList<>();
        JSONObject json = get("feed/reels_tray/");
        JSONArray tray = json == null ? null : json.optJSONArray("tray");
        for (int i = 0; tray != null && i < tray.length(); i++) {
            users.add(toUser(tray.optJSONObject(i).optJSONObject("user")));
        }
        return users;
    }

    public static List<DataObj> searchUser(String query) {
        List<DataObj> users = new ArrayList<>();
        try {
            JSONObject json = get("users/search/?q=" + URLEncoder.encode(query, "UTF-8"));
            JSONArray found = json == null ? null : json.optJSONArray("users");
            for (int i = 0; found != null && i < found.length(); i++) {
                users.add(toUser(found.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * One entry per story item, in order: a photo as its URL without the query string (ending in
     * ".jpg"), a video as its cover image's URL, mapped in videoMap to the video's URL.
     */
    public static List<String> stories(String userId, Context context) {
        List<String> stories = new ArrayList<>();
        JSONObject json = get("feed/user/" + userId + "/reel_media/");
        JSONArray items = json == null ? null : json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String image = item.optJSONObject("image_versions2").optJSONArray("candidates")
                    .optJSONObject(0).optString("url");
            if (item.optInt("media_type") == 2) {
                videoMap.put(image, item.optJSONArray("video_versions").optJSONObject(0).optString("url"));
                stories.add(image);
            } else {
                stories.add(image.split("\\?")[0]);
            }
        }
        return stories;
    }

    private static DataObj toUser(JSONObject user) {
        DataObj dataObj = new DataObj();
        dataObj.setUserid(user.optString("pk"));
        dataObj.setUsername(user.optString("username"));
        dataObj.setName(user.optString("full_name"));
        dataObj.setImage(user.optString("profile_pic_url"));
        return dataObj;
    }

    /**
     * GETs an API path with the session's cookies; null when the request is refused or fails.
     */
    private static JSONObject get(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty("instagram.api", DEFAULT_API) + path).openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Cookie", sessionCookie());
            if (csrf != null) {
                connection.setRequestProperty("X-CSRFToken", csrf);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String sessionCookie() {
        StringBuilder cookie = new StringBuilder();
        String[][] pairs = {{"csrftoken", csrf}, {"ds_user_id", ds_user_id}, {"sessionid", sessionId}};
        for (String[] pair : pairs) {
            if (!TextUtils.isEmpty(pair[1])) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(pair[0]).append('=').append(pair[1]);
            }
        }
        return cookie.toString();
    }
}
