/*
 * Creates the app's two native modules for each React context.
 */
package com.lormetor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lormetor.module.firebase.PLFirebaseManagerModule;
import com.lormetor.module.starprinter.PLStarPrinterModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules, as React Native creates them for the JavaScript side.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new modules are made on every call: one Firebase manager, then one
        // PLStarPrinterModule.
        List<NativeModule> modules = new ArrayList<>();
        // The four Firebase settings come from string resources read when the module is created,
        // in this constructor order: public database URL, calendars pattern, business pattern,
        // sharding status.
        modules.add(new PLFirebaseManagerModule(
            reactContext,
            reactContext.getString(R.string.firebase_public_database_url),
            reactContext.getString(R.string.firebase_calendars_database_url_pattern),
            reactContext.getString(R.string.firebase_business_database_url_pattern),
            reactContext.getString(R.string.firebase_business_sharding_status)));
        modules.add(new PLStarPrinterModule(reactContext));
        return modules;
    }
}
