package com.renbelio.ottpro.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbelio.ottpro.ui.login.RemoteActivation;

/**
 * Mostra o device code no canto inferior esquerdo das telas de conteúdo, em
 * fundo translúcido. Telas de player, login, splash, escolha de dispositivo e a
 * MainActivity ficam de fora.
 */
public final class DeviceKeyBadge {
    private static final String TAG = "ipear_device_key_badge";

    /**
     * Adds the badge once per screen. Does nothing for a null activity, for any activity whose
     * simple class name contains one of the listed words, or when the content view is not a
     * FrameLayout.
     */
    public static void install(Activity activity) {
        if (activity == null) {
            return;
        }
        String name = activity.getClass().getSimpleName();
        if (name.contains("Player")
                || name.contains("Login")
                || name.contains("Splash")
                || name.contains("DeviceType")
                || name.contains("MainActivity")) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        FrameLayout root = (FrameLayout) content;
        // Evita instalar o badge duas vezes na mesma tela.
        if (root.findViewWithTag(TAG) != null) {
            return;
        }
        TextView badge = new TextView(activity);
        badge.setTag(TAG);
        badge.setText("Device Key: " + RemoteActivation.deviceCode(activity));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10f);
        badge.setGravity(Gravity.CENTER);
        // Padding and margins here are raw pixels, not dp.
        badge.setPadding(12, 6, 12, 6);
        badge.setBackgroundColor(0x99000000);
        badge.setFocusable(false);
        badge.setClickable(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.setMargins(12, 0, 0, 8);
        root.addView(badge, lp);
        // It is added last and raised, so it draws over the screen content.
        badge.setElevation(4f);
    }
}
