package com.renbelio.ottpro.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbelio.ottpro.ui.login.RemoteActivation;

public final class SupportDialog {

    /**
     * Keeps only digits and drops a leading international "00". It returns the result only if it
     * has 8 to 15 digits and does not start with 0, otherwise "". For example, "+55 (11)
     * 98765-4321" becomes "5511987654321", "0044 20 7946 0000" becomes "442079460000", and "12345"
     * or null becomes "".
     */
    public static String normalize(String value) {
        String n = value == null ? "" : value.replaceAll("[^0-9]", "");
        if (n.startsWith("00")) {
            n = n.substring(2);
        }
        return n.matches("[1-9][0-9]{7,14}") ? n : "";
    }

    public static Bitmap qr(String value) throws Exception {
        String n = normalize(value);
        // Callers that need a bitmap must handle this, since an invalid number is rejected rather
        // than encoded.
        if (n.isEmpty()) {
            throw new IllegalArgumentException("Empty support");
        }
        // The matrix is requested at exactly 360x360, so the copy loop below can index it with the
        // same fixed bounds.
        BitMatrix m = new QRCodeWriter().encode(
                "https://wa.me/" + n,
                BarcodeFormat.QR_CODE,
                360,
                360);
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[360 * 360];
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 360; x++) {
                // Row-major fill: the cell at (x, y) lands at y * 360 + x, with set modules black
                // and the rest white.
                pixels[y * 360 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, 360, 0, 0, 360, 360);
        return bitmap;
    }

    /**
     * Does nothing for a null or finishing activity. Every view is created in code, and the
     * polling Runnable captures the dialog, the preferences and the views, so all work stays on
     * the main thread.
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float d = activity.getResources().getDisplayMetrics().density;
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        int p = Math.round(12 * d);
        // For example, a 1080 px tall screen gives 972 px.
        int maxContentH = Math.round(screenH * 0.90f);
        // Caps the dialog content at 90% of the screen height.
        ScrollView scroll = new ScrollView(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int h = MeasureSpec.getSize(heightSpec);
                // A zero size (typically an unspecified spec) would leave no limit, so the cap
                // itself is used instead. AT_MOST lets short content stay smaller than the cap.
                if (h == 0) h = maxContentH;
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(maxContentH, h), MeasureSpec.AT_MOST);
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(p, p, p, p);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xff101721);
        box.setCornerRadius(p);
        box.setStroke(Math.max(1, Math.round(d)), 0xffff7a4a);
        root.setBackground(box);
        scroll.addView(root);

        TextView title = label(activity, "SUPORTE", 19, true);
        title.setTextColor(0xffff7a4a);
        root.addView(title);
        root.addView(label(activity, "Precisa de ajuda?", 15, true));
        TextView message = label(activity, "Consultando suporte...", 12, false);
        root.addView(message);

        ImageView image = new ImageView(activity);
        image.setContentDescription("QR Code do contato de suporte");
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The side is the smaller of 145 dp and 31% of the screen height. With density 2 on a 1080
        // px screen, that is min(290, 335) = 290 px.
        int qrSide = Math.min(Math.round(145 * d), Math.round(screenH * 0.31f));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(qrSide, qrSide);
        imageParams.setMargins(0, p / 2, 0, p / 2);
        root.addView(image, imageParams);
        // The image, caption and contact button start hidden and are only shown by the poller
        // after a valid number is encoded.
        image.setVisibility(View.GONE);

        TextView receiverText = label(activity, "Estamos prontos para ajudar você.", 12, false);
        root.addView(receiverText);
        receiverText.setVisibility(View.GONE);

        Button open = new Button(activity);
        open.setText("ENTRAR EM CONTATO");
        open.setTextSize(12f);
        root.addView(open, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(42 * d)));
        open.setVisibility(View.GONE);

        Button close = new Button(activity);
        close.setText("VOLTAR");
        close.setTextSize(12f);
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(40 * d)));
        close.setOnClickListener(v -> dialog.dismiss());

        // Both buttons share a dark tint that turns orange while focused, so D-pad focus stays
        // visible.
        for (Button b : new Button[]{open, close}) {
            b.setTextColor(Color.WHITE);
            b.setBackgroundTintList(ColorStateList.valueOf(0xff7e3d24));
            b.setOnFocusChangeListener((v, hasFocus) ->
                    v.setBackgroundTintList(ColorStateList.valueOf(hasFocus ? 0xffff7a4a : 0xff7e3d24)));
        }
        dialog.setContentView(scroll);
        dialog.show();
        // These window settings are made after show(). The dialog is then given a width capped at
        // 430 dp and 84% of the screen width, for example min(860, 1613) = 860 px at density 2 on
        // a 1920 px wide screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        int width = Math.min(Math.round(430 * d), Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.84f));
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back gets focus first because the contact button is still hidden.
        close.requestFocus();

        SharedPreferences prefs = activity.getSharedPreferences("maxrebrands_device", Context.MODE_PRIVATE);
        // This baseline timestamp is what the poller compares against, so a number stored before
        // the dialog opened never counts as fresh.
        long before = prefs.getLong("support_checked", 0L);
        // With a 200 ms interval, this allows about 60 checks within 12 seconds.
        long deadline = SystemClock.uptimeMillis() + 12000L;
        Handler h = new Handler(Looper.getMainLooper());
        // Polls until the refresh stores a newer support number or the deadline passes.
        Runnable check = new Runnable() {
            @Override
            public void run() {
                // Stops quietly once the dialog is gone or the activity is destroyed, so views are
                // never touched afterwards.
                if (!dialog.isShowing() || activity.isDestroyed()) return;
                boolean loaded = prefs.getLong("support_checked", 0L) > before;
                if (!loaded && SystemClock.uptimeMillis() < deadline) {
                    h.postDelayed(this, 200L);
                    return;
                }
                // An expired wait and an invalid stored number both end up as "" and share the
                // unavailable message below.
                String support = loaded ? normalize(prefs.getString("support_phone", "")) : "";
                if (support.isEmpty()) {
                    message.setText("Suporte indisponível no momento.");
                    return;
                }
                try {
                    image.setImageBitmap(qr(support));
                    image.setVisibility(View.VISIBLE);
                    receiverText.setVisibility(View.VISIBLE);
                    open.setVisibility(View.VISIBLE);
                    message.setText("Escaneie o QR Code abaixo com seu celular para entrar em contato com nossa equipe de suporte.");
                    // If no app can open the link, the user is told to scan the code instead of
                    // the app crashing.
                    open.setOnClickListener(v -> {
                        try {
                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://wa.me/" + support)));
                        } catch (ActivityNotFoundException ignored) {
                            Toast.makeText(activity,
                                    "Escaneie o QR Code com seu celular.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    open.requestFocus();
                } catch (Exception e) {
                    message.setText("Suporte indisponível no momento.");
                }
            }
        };
        // Removing the pending check on dismiss ends polling at once instead of letting it run
        // until the deadline.
        dialog.setOnDismissListener(dialogInterface -> h.removeCallbacks(check));
        RemoteActivation.refresh(activity);
        // The first check is delayed by one interval rather than run at once, so the refresh has a
        // chance to record a newer timestamp.
        h.postDelayed(check, 200L);
    }

    /**
     * The size is passed to setTextSize(float) and so is read as sp, while the 3 px vertical
     * padding is in raw pixels.
     */
    private static TextView label(Activity activity, String text, int size, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xffd7dce2);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 3, 0, 3);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
