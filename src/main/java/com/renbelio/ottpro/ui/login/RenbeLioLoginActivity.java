/*
 * Inflates the login layout through view binding and sets it as the content view. It then hands
 * the activity to StandardViewport and to TrialGenerator, in that order.
 */
package com.renbelio.ottpro.ui.login;

import android.app.Activity;
import android.os.Bundle;

import com.renbelio.ottpro.databinding.ActivityLoginBinding;
import com.renbelio.ottpro.ui.common.StandardViewport;

public final class RenbeLioLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLoginBinding binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StandardViewport.install(this);
        TrialGenerator.install(this);
    }
}
