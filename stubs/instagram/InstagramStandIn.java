/*
 * Stand-in for Instagram's private API server (which this machine can't reach). It serves, with
 * the JDK alone, the three API calls that the app makes and the media files that they name:
 *   GET /api/v1/feed/reels_tray/                 users that have stories
 *   GET /api/v1/users/search/?q=QUERY            users whose username or full name holds QUERY
 *   GET /api/v1/feed/user/{pk}/reel_media/       that user's story items
 *   GET /media/{file}                            files of the media folder
 * An API call without a sessionid cookie is refused with 403 and login_required.
 * Run: java stubs/instagram/InstagramStandIn.java PORT [MEDIA_DIR]
 * and point the app at it with -Dinstagram.api=http://127.0.0.1:PORT/api/v1/
 */
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class InstagramStandIn {

    /** pk, username, full name, profile picture. */
    static final String[][] USERS = {
            {"1001", "alice.story", "Alice Walker", "avatar1.jpg"},
            {"1002", "bob_travels", "Bob Stone", "avatar2.jpg"},
            {"1003", "carol.quiet", "Carol Quinn", "avatar3.jpg"},
    };

    /** Story items: owner pk, media id, image, video (null for a photo). */
    static final String[][] ITEMS = {
            {"1001", "5001", "photo1.jpg", null},
            {"1001", "5002", "cover1.jpg", "video1.mp4"},
            {"1001", "5003", "photo2.jpg", null},
            {"1002", "5004", "photo3.jpg", null},
    };

    public static HttpServer start(int port, File mediaDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", exchange -> api(exchange));
        server.createContext("/media/", exchange -> media(exchange, mediaDir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File media = new File(args.length > 1 ? args[1] : "stubs/instagram/media");
        HttpServer server = start(Integer.parseInt(args[0]), media);
        System.out.println("Instagram stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
    }

    static void api(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // Only the cookie's form is checked, so any non-empty sessionid value passes. Instagram's
        // server rejects a session it does not know.
        if (cookie == null || !cookie.matches("(.*;\\s*)?sessionid=[^;\\s]+.*")) {
            send(exchange, 403, "{\"status\":\"fail\",\"message\":\"login_required\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
        StringBuilder json = new StringBuilder();
        if (path.equals("feed/reels_tray/")) {
            for (String[] user : USERS) {
                if (hasStories(user[0])) {
                    json.append(json.length() == 0 ? "" : ",")
                            .append("{\"id\":").append(user[0]).append(",\"user\":").append(user(user, base)).append('}');
                }
            }
            send(exchange, 200, "{\"tray\":[" + json + "],\"status\":\"ok\"}");
        } else if (path.equals("users/search/")) {
            String query = queryParameter(exchange, "q").toLowerCase(Locale.ROOT);
            for (String[] user : USERS) {
                if (user[1].toLowerCase(Locale.ROOT).contains(query) || user[2].toLowerCase(Locale.ROOT).contains(query)) {
                    json.append(json.length() == 0 ? "" : ",").append(user(user, base));
                }
            }
            send(exchange, 200, "{\"users\":[" + json + "],\"status\":\"ok\"}");
        } else if (path.matches("feed/user/\\d+/reel_media/")) {
            String pk = path.split("/")[2];
            for (String[] item : ITEMS) {
                if (item[0].equals(pk)) {
                    json.append(json.length() == 0 ? "" : ",").append(item(item, base));
                }
            }
            send(exchange, 200, "{\"items\":[" + json + "],\"status\":\"ok\"}");
        } else {
            send(exchange, 404, "{\"status\":\"fail\",\"message\":\"not_found\"}");
        }
    }

    static boolean hasStories(String pk) {
        for (String[] item : ITEMS) {
            if (item[0].equals(pk)) {
                return true;
            }
        }
        return false;
    }

    static String user(String[] user, String base) {
        return "{\"pk\":" + user[0] + ",\"username\":" + quote(user[1]) + ",\"full_name\":" + quote(user[2])
                + ",\"profile_pic_url\":" + quote(mediaUrl(base, user[3], user[0])) + "}";
    }

    static String item(String[] item, String base) {
        // Each image has a single 64x64 candidate, whereas Instagram lists several sizes.
        String image = "\"image_versions2\":{\"candidates\":[{\"width\":64,\"height\":64,\"url\":"
                + quote(mediaUrl(base, item[2], item[1])) + "}]}";
        if (item[3] == null) {
            return "{\"id\":" + quote(item[1]) + ",\"media_type\":1," + image + "}";
        }
        return "{\"id\":" + quote(item[1]) + ",\"media_type\":2," + image
                + ",\"video_versions\":[{\"type\":101,\"url\":" + quote(mediaUrl(base, item[3], item[1])) + "}]}";
    }

    /** Media URLs carry a query string, as Instagram's do. */
    static String mediaUrl(String base, String file, String id) {
        return base + file + "?ig_cache_key=" + id + "&se=7";
    }

    static String queryParameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void media(HttpExchange exchange, File mediaDir) throws IOException {
        File file = new File(mediaDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, "{\"status\":\"fail\",\"message\":\"not_found\"}");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
