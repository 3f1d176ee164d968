/*
 * Both buttons store the chosen mode in SessionPrefs before finishing. Focus starts on the button
 * for the mode already stored, so OK on a remote keeps the current setting.
 */
package com.renbelio.ottpro.ui.splash;

import android.app.Activity;
import android.os.Bundle;

import com.renbelio.ottpro.R;
import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.ui.common.StandardViewport;

/**
 * Chooses how the app is used, TV or mobile, and goes back.
 */
public final class DeviceTypeActivityRenbeLio extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_type);
        SessionPrefs session = new SessionPrefs(this);
        findViewById(R.id.btn_device_tv).setOnClickListener(v -> { session.setTvMode(true); finish(); });
        findViewById(R.id.btn_device_mobile).setOnClickListener(v -> { session.setTvMode(false); finish(); });
        findViewById(session.isTvMode() ? R.id.btn_device_tv : R.id.btn_device_mobile).requestFocus();
        StandardViewport.install(this);
    }
}
