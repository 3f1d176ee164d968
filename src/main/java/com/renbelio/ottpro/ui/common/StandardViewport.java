/*
 * Resizes the first child of the content frame to a centered 16:9 box, or to the full window for
 * the listed screens, leaving black bars on the sides or at top and bottom. The sizing is posted
 * so it runs once the content frame has been laid out, and then the device key badge is installed
 * on the same content frame.
 */
package com.renbelio.ottpro.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Ajusta a raiz da Activity a uma área 16:9 centralizada sobre fundo preto.
 * Algumas Activities (home, catálogos, login e splash) ocupam a janela inteira.
 */
public final class StandardViewport {
    private static final float TARGET_ASPECT = 16f / 9f;

    private StandardViewport() {
    }

    public static void install(Activity activity) {
        if (activity == null) {
            return;
        }
        final FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        String simpleName = activity.getClass().getSimpleName();
        // Exact simple-name matches, plus any name that contains "splash" in any letter case.
        final boolean fullWindow =
                simpleName.equals("HomeActivityTonnySlc")
                        || simpleName.equals("RetroCatalogActivity")
                        || simpleName.equals("VodCatalogActivity")
                        || simpleName.equals("VodDetailActivity")
                        || simpleName.equals("StudioLibraryActivity")
                        || simpleName.equals("RenbeLioLoginActivity")
                        || simpleName.toLowerCase(Locale.ROOT).contains("splash");
        content.setBackgroundColor(Color.BLACK);
        content.post(new Runnable() {
            @Override
            public void run() {
                if (content.getChildCount() == 0) {
                    return;
                }
                int availableWidth = content.getWidth();
                int availableHeight = content.getHeight();
                // With no size yet the runnable simply returns; it is not posted again.
                if (availableWidth <= 0 || availableHeight <= 0) {
                    return;
                }
                int width = availableWidth;
                int height;
                if (fullWindow) {
                    height = availableHeight;
                } else {
                    // Usa a largura toda; se a altura não couber, limita pela altura.
                    height = Math.round(availableWidth / TARGET_ASPECT);
                    if (height > availableHeight) {
                        width = Math.round(availableHeight * TARGET_ASPECT);
                        height = availableHeight;
                    }
                }
                // Only the first child is resized; the badge is appended later, so index 0 stays
                // the Activity's own layout.
                View child = content.getChildAt(0);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                    frameParams.width = width;
                    frameParams.height = height;
                    frameParams.gravity = Gravity.CENTER;
                    child.setLayoutParams(frameParams);
                } else {
                    // Replacing params of another type drops any margins they carried.
                    child.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
                }
            }
        });
        // Runs right away rather than in the posted runnable; DeviceKeyBadge applies its own name
        // filter and skips some of the full-window screens.
        DeviceKeyBadge.install(activity);
    }
}
