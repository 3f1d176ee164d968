/*
 * Sets up the retro-arcade button on an activity's screen, after first running HomeTools.install.
 * It finds the button by a resource name looked up at runtime, shows or hides it from
 * RemoteActivation.retroEnabled, makes it focusable for remote-style navigation, animates focus
 * changes, and opens RetroCatalogActivity on click.
 */
package com.renbelio.ottpro.ui.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.renbelio.ottpro.ui.home.HomeTools;
import com.renbelio.ottpro.ui.login.RemoteActivation;

public final class RetroIntegration {
    private RetroIntegration() {
    }

    public static void install(final Activity activity) {
        HomeTools.install(activity);
        ImageView button = activity.findViewById(activity.getResources().getIdentifier("iv_retro_arcade", "id", activity.getPackageName()));
        // Layouts without this view stop here, after the HomeTools setup has already run.
        if (button == null) {
            return;
        }
        button.setVisibility(RemoteActivation.retroEnabled(activity) ? View.VISIBLE : View.GONE);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setClickable(true);
        // setDefaultFocusHighlightEnabled exists only from API 26, and the scale animation below
        // serves as the focus cue instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button.setDefaultFocusHighlightEnabled(false);
        }
        button.setContentDescription("Abrir Retro Gamer");
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focused, the button grows to 116% at full opacity. When it loses focus, it
                // returns to normal size at 86% opacity, over 140 ms.
                float scale = hasFocus ? 1.16f : 1f;
                v.animate().scaleX(scale).scaleY(scale).alpha(hasFocus ? 1f : 0.86f).setDuration(140).start();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again here because visibility is set only once, during install.
                if (!RemoteActivation.retroEnabled(activity)) {
                    return;
                }
                activity.startActivity(new Intent(activity, RetroCatalogActivity.class));
            }
        });
    }
}
