/*
 * Loads the config.json settings into AppConfigRenbeLio once, as the app process starts.
 */
package com.renbelio.ottpro;

import android.app.Application;

import com.renbelio.ottpro.data.AppConfigRenbeLio;

public final class OttProApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigRenbeLio.load(this);
    }
}
