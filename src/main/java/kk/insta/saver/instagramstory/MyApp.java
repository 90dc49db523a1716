package kk.insta.saver.instagramstory;

import android.app.Application;

/**
 * The application class: keeps the running instance and its one FBextra.
 */
public class MyApp extends Application {
    private static MyApp app;
    private FBextra helper;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        helper = new FBextra();
    }

    public static MyApp getApp() {
        return app;
    }

    public FBextra getHelper() {
        return helper;
    }
}
