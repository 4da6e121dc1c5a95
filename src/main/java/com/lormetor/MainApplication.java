/*
 * Keeps the application context in a static field during onCreate and lists the React packages.
 */
package com.lormetor;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: keeps its context for the modules that need one outside React Native's,
 * and names the React packages whose native modules the JavaScript side reaches.
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate has run; getAppContext returns whatever is stored.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public List<ReactPackage> getPackages() {
        // Arrays.asList gives a fixed-size list holding a new MainPackage on each call.
        return Arrays.asList(new MainPackage());
    }
}
