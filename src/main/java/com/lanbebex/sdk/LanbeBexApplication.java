/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.lanbebex.sdk;

import android.app.Application;

public class LanbeBexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
