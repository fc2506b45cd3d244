/*
 * At process start, before any activity is created, loads the app-type filter state using the
 * application context.
 */
package com.teldario.myapps;

import android.app.Application;

import com.teldario.myapps.model.AppType;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppType.loadFilter(this); // AppType initialize filter
    }
}
