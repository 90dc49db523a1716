/*
 * Shows a login page in a WebView and checks each navigation for a session cookie. Once the helper
 * from MyApp accepts the cookie for the current url, the cookie goes to Instaextra, any open
 * LoginActivity is finished, and HomeActivity replaces this screen. onCreate reads the "type"
 * extra first, then initView, then startWebview, which sets up and loads the view that initView
 * found. WebCrome swaps the progress bar and the page while loading. WebViewClass sends both
 * shouldOverrideUrlLoading variants through handleUrl.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kk.insta.saver.R;

public class LoginFB extends Activity {

    /**
     * Set in startWebview before the WebView client is attached, so handleUrl finds it set on
     * every navigation.
     */
    private FBextra fBhelper;
    String TAG = "LoginFB";
    private ProgressBar progressBar;
    private WebView mWebview;
    /**
     * Built in the field initializer with this activity. Its callbacks use progressBar and
     * mWebview, which initView fills before any page loads.
     */
    private WebCrome webChromeClient = new WebCrome(this);
    /**
     * Chooses the start page in startWebview: "fb" opens the site root, any other value opens the
     * login form.
     */
    String type = "";

    private void initView() {
        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebview() {
        fBhelper = MyApp.getApp().getHelper();
        fBhelper.createCookiManger(this);
        this.mWebview.getSettings().setJavaScriptEnabled(true);
        this.mWebview.getSettings().setDomStorageEnabled(true);

        // Third-party cookies and mixed content can only be set from API 21. There the WebView
        // accepts cookies from other hosts during the login flow and loads http resources inside
        // https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
            this.mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Turns off the WebView's own password saving on versions before API 18, where that
        // setting still applies.
        if (Build.VERSION.SDK_INT < 18) {
            this.mWebview.getSettings().setSavePassword(false);
        }
        this.mWebview.setWebViewClient(new WebViewClass(this));
        this.mWebview.setWebChromeClient(webChromeClient);
        if (type.equals("fb")) {
            this.mWebview.loadUrl("https://www.instagram.com");
        } else {
            this.mWebview.loadUrl("https://www.instagram.com/accounts/login/");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_activity_login_with_fb);

        type = getIntent().getExtras().getString("type");
        initView();
        startWebview();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebview.getParent()).removeView(mWebview);
        mWebview.destroy();
        super.onDestroy();
    }


    private class WebCrome extends WebChromeClient {
        LoginFB authWithFacebookActivity = null;

        private WebCrome(LoginFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The page stays hidden behind the progress bar until loading reaches 100.
            if (newProgress < 100) {
                this.authWithFacebookActivity.progressBar.setVisibility(View.VISIBLE);
                this.authWithFacebookActivity.mWebview.setVisibility(View.GONE);
                return;
            }
            this.authWithFacebookActivity.progressBar.setVisibility(View.GONE);
            this.authWithFacebookActivity.mWebview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both override callbacks return handleUrl's result. Returning true tells the WebView the app
     * handled the navigation, so the loadUrl inside handleUrl is what actually opens most pages.
     */
    private class WebViewClass extends WebViewClient {
        LoginFB authWithFacebookActivity;

        private WebViewClass(LoginFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        @Override
        @Deprecated
        @RequiresApi(api = 16)
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleUrl(webView, url);
        }

        // Loads the url itself and, once a valid login cookie is present, stores it and opens the home screen
        @SuppressLint("WrongConstant")
        @RequiresApi(api = 16)
        private boolean handleUrl(WebView webView, String url) {
            // A link to the app's store page goes to the store app through a market: intent
            // instead of the WebView. The method then returns true, so the WebView does not open
            // the web store page itself.
            if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                Log.e(TAG, "first_if");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(intent);
                Log.e(TAG, "play.google.com/store/apps/details?id=com.instagram.android");
            } else if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                webView.loadUrl("https://www.instagram.com/accounts/login/");
                return false;
            } else {
                webView.loadUrl(url);
                // Reads the cookie for the url being navigated to; the log records only whether
                // one exists, not its value. Every navigation repeats this check, so success fires
                // on the first navigation after the login sets a cookie the helper accepts.
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.e(TAG, "cookie received: " + (cookie != null));
                if (this.authWithFacebookActivity.fBhelper.valadateCooki(cookie)) {
                    Instaextra.extractsetcookifb(cookie, LoginFB.this);
                    // Halts the load started above before this activity finishes.
                    webView.stopLoading();
                    Log.e(TAG, "success");

                    // Finishing the earlier login screen through its static reference removes it
                    // from the back stack. Any exception from that call is ignored, so the switch
                    // to HomeActivity still happens.
                    try {
                        LoginActivity.loginActivity.finish();
                    } catch (Exception e) {
                    }
                    Intent homeIntent = new Intent(authWithFacebookActivity.getApplicationContext(), HomeActivity.class);
                    // This activity finishes before HomeActivity starts, so back from HomeActivity
                    // does not return to the login page.
                    LoginFB.this.finish();
                    LoginFB.this.startActivity(homeIntent);
                    LoginFB.this.overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
                }
            }
            return true;
        }

        /**
         * Load errors are only logged; no retry or message follows.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            Log.e(TAG, "onReceivedError");
        }

        /**
         * API 21 variant: the request's Uri is turned into a string so both variants share
         * handleUrl.
         */
        @TargetApi(21)
        @Override
        @RequiresApi(api = 16)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return handleUrl(webView, webResourceRequest.getUrl().toString());
        }
    }
}
