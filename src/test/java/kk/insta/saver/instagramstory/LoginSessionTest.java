/*
 * Robolectric tests of the login session's life: where the splash screen routes, how the login web
 * page turns cookies into saved prefs, which cookie strings count as a session, and how logout
 * clears it. The session is kept through Extra string prefs under the keys cooki, csrf, userid and
 * sessionid. Login writes them, splash reads them back into Instaextra, and logout clears them. A
 * local HttpServer runs for each test, so the home screen and getUserList can make real requests
 * with the restored session. splashNext is reused after logout to prove that the cleared prefs
 * send the splash to login.
 */
package kk.insta.saver.instagramstory;

import static kk.insta.saver.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kk.insta.saver.AppTestSupport;
import kk.insta.saver.R;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    /**
     * Holds all three values that valadateCooki requires. They match the separate csrf, userid and
     * sessionid prefs written by saveSession.
     */
    private static final String SESSION = "csrftoken=tok1; ds_user_id=42; sessionid=sess42";
    private HttpServer instagram;
    private Application app;

    @Before
    public void setUp() throws Exception {
        instagram = AppTestSupport.startInstagram();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        instagram.stop(0);
    }

    /**
     * Storage permissions are granted before the splash is built, so its permission check passes.
     * idleFor advances the paused main looper's clock by 1500 ms and runs everything posted up to
     * then. The routing intent must have been started within that time.
     */
    private Intent splashNext(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    private void saveSession() {
        // Extra.setStringPref takes the value before the key: here cooki gets the full cookie
        // string, as getStringPref(app, "cooki") in the login test confirms.
        Extra.setStringPref(app, SESSION, "cooki");
        Extra.setStringPref(app, "tok1", "csrf");
        Extra.setStringPref(app, "42", "userid");
        Extra.setStringPref(app, "sess42", "sessionid");
    }

    @Test
    public void splashWithoutSessionGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), splashNext(true).getComponent().getClassName());
    }

    @Test
    public void splashWithSavedSessionRestoresItAndGoesHome() {
        saveSession();
        // With the static session id cleared, the only source of the session is the saved prefs.
        // Two users coming back from getUserList therefore shows that the splash copied the prefs
        // back into Instaextra.
        Instaextra.setSessionId(null);
        assertEquals(HomeActivity.class.getName(), splashNext(true).getComponent().getClassName());
        // The restored session is what the requests send: the stand-in answers only with it.
        assertEquals(2, Instaextra.getUserList(app).size());
    }

    @Test
    public void splashWithRefusedPermissionsToastsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The denial is passed straight to the result callback under REQUEST_HOME_PAGE, so no
        // system permission dialog is involved.
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_HOME_PAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission to enjoy this app", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    /**
     * Checks the type extra each login button puts on its intent, then builds LoginFB from that
     * intent so the web view loads the page for that type.
     */
    private LoginFB openLogin(int button, String expectedType) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(expectedType, intent.getStringExtra("type"));
        return Robolectric.buildActivity(LoginFB.class, intent).setup().get();
    }

    @Test
    public void loginButtonsOpenTheirPages() {
        WebView webView = (WebView) openLogin(R.id.txt_login, "instagram").findViewById(R.id.webView);
        // The instagram type loads the accounts login page, and the fb type loads the site root
        // without a trailing slash.
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        webView = (WebView) openLogin(R.id.txt_login_fb, "fb").findViewById(R.id.webView);
        assertEquals("https://www.instagram.com", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginPageWithSessionCookieSavesItAndGoesHome() {
        LoginFB loginFB = openLogin(R.id.txt_login, "instagram");
        WebView webView = (WebView) loginFB.findViewById(R.id.webView);
        String page = "https://www.instagram.com/";

        // A cookie without sessionid is not a login.
        CookieManager.getInstance().setCookie(page, "csrftoken=tok1");
        CookieManager.getInstance().setCookie(page, "ds_user_id=42");
        // Calling the client's shouldOverrideUrlLoading directly makes LoginFB read the page's
        // cookies as if a navigation had happened. Cookies set earlier stay in the shared
        // CookieManager, so the next call sees all three values.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
        assertNull(shadowOf(loginFB).getNextStartedActivity());
        assertFalse(loginFB.isFinishing());

        CookieManager.getInstance().setCookie(page, "sessionid=sess42");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
        assertEquals(HomeActivity.class.getName(), shadowOf(loginFB).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sess42", Extra.getStringPref(app, "sessionid"));
        assertEquals("42", Extra.getStringPref(app, "userid"));
        assertEquals("tok1", Extra.getStringPref(app, "csrf"));
        // The cooki pref keeps the whole cookie header, not just the session id.
        assertTrue(Extra.getStringPref(app, "cooki").contains("sessionid=sess42"));
    }

    @Test
    public void sessionCookieNeedsAllThreeValues() {
        // The helper instance comes from the application object, the same one the login flow gets
        // through MyApp.
        FBextra fBextra = MyApp.getApp().getHelper();
        assertTrue(fBextra.valadateCooki(SESSION));
        assertFalse(fBextra.valadateCooki(null));
        assertFalse(fBextra.valadateCooki(""));
        assertFalse(fBextra.valadateCooki("csrftoken=tok1; ds_user_id=42"));
        // A sessionid key with an empty value is rejected, so the value must be non-empty, not
        // just present.
        assertFalse(fBextra.valadateCooki("csrftoken=tok1; ds_user_id=42; sessionid="));
    }

    /**
     * Saves a full session and sets the static id, so the home fetch succeeds. Waiting for the
     * progress bar to leave VISIBLE lets that fetch finish before the logout menu item is handled.
     */
    private AlertDialog logoutDialog() throws Exception {
        saveSession();
        Instaextra.setSessionId("sess42");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutYesClearsTheSessionAndSplashThenGoesToLogin() throws Exception {
        logoutDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the userid pref reads as an empty string, not null.
        assertEquals("", Extra.getStringPref(app, "userid"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A splash built after logout routes to login, which shows the cleared prefs are what the
        // splash checks.
        assertEquals(LoginActivity.class.getName(), splashNext(true).getComponent().getClassName());
    }

    @Test
    public void logoutNoKeepsTheSession() throws Exception {
        AlertDialog dialog = logoutDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only dismisses the dialog. The saved user id stays in place.
        assertFalse(dialog.isShowing());
        assertEquals("42", Extra.getStringPref(app, "userid"));
    }
}
