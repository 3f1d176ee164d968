package com.renbelio.ottpro.ui.retro;

import android.app.Activity;
import android.os.Bundle;

import com.renbelio.ottpro.R;
import com.renbelio.ottpro.ui.common.StandardViewport;

/**
 * The retro games screen that RetroIntegration opens; it has no catalogue yet.
 */
public final class RetroCatalogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retro_catalog);
        findViewById(R.id.btn_retro_back).setOnClickListener(v -> finish());
        StandardViewport.install(this);
    }
}
