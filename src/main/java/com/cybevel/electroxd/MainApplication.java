/*
 * Stores the application context in a static field at startup, so code without a Context can reach
 * it, and initializes Fresco before any activity runs.
 */
package com.cybevel.electroxd;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Fresco.initialize(this);
    }

    public static Context getAppContext() {
        return mContext;
    }
}
