/*
 * Sizes the first child, a list whose adapter is read by reflection, to a whole number of rows
 * that fits above the unsafe bottom area, and centers it with a top margin. Row height and row
 * margins come once from the item layout's params. Attaching and each insets change trigger a new
 * layout, so the fit is recomputed against the current insets.
 */
package com.renbelio.ottpro.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Limita a altura da lista de partidas a um número inteiro de linhas que cabe
 * acima da área insegura inferior, centralizando-a verticalmente.
 */
public final class MatchViewport extends FrameLayout {
    /**
     * Zero means not yet loaded; the first onMeasure with a child inflates the item layout to read
     * it.
     */
    private int rowHeight;
    private int rowMargin;

    public MatchViewport(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
        setClipToPadding(true);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestApplyInsets();
        // Remede depois do attach, quando os insets já estão disponíveis.
        post(this::requestLayout);
    }

    @Override public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Forces onMeasure to recompute safeBottom with the new insets.
        requestLayout();
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Multiplies the scaleY of this view and all its ancestors, so screen pixels can be turned
     * back into local pixels; the 0.01 floor keeps the division in safeBottom away from zero.
     */
    private float windowScale() {
        float scale = 1f;
        View current = this;
        while (current != null) {
            scale *= current.getScaleY();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return Math.max(0.01f, scale);
    }

    private int safeBottom() {
        // Em TV não há barra de navegação a descontar.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION) {
            return 0;
        }
        WindowInsets insets = getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        // Usa o maior inset inferior entre barra estável, navegação/recorte e gestos.
        int bottom = insets.getStableInsetBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bottom = Math.max(bottom, insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout()).bottom);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bottom = Math.max(bottom, insets.getMandatorySystemGestureInsets().bottom);
        }
        // Returns how far this view's bottom reaches past the stable bottom of the root, in local
        // pixels. Example: root at 0 with height 1080 and a bottom inset of 48 gives a stable
        // bottom of 1032; a view at 200 with measured height 900 at scale 1 ends at 1100, so the
        // result is 68.
        int[] local = new int[2];
        int[] root = new int[2];
        getLocationOnScreen(local);
        getRootView().getLocationOnScreen(root);
        float windowScale = windowScale();
        int bottomOnScreen = Math.round(local[1] + getMeasuredHeight() * windowScale);
        int stableBottomOnScreen = root[1] + getRootView().getHeight() - bottom;
        return Math.max(0, Math.round((bottomOnScreen - stableBottomOnScreen) / windowScale));
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() == 0) return;
        View child = getChildAt(0);
        if (rowHeight == 0) {
            int itemLayout = getResources().getIdentifier("item_renbelio_match", "layout",
                    getContext().getPackageName());
            ViewGroup.MarginLayoutParams item = (ViewGroup.MarginLayoutParams)
                    LayoutInflater.from(getContext()).inflate(itemLayout, this, false).getLayoutParams();
            rowHeight = item.height;
            rowMargin = item.topMargin + item.bottomMargin;
        }
        // A área insegura nunca consome mais de um terço da altura.
        int available = height - Math.min(height / 3, safeBottom());
        // Example: height 900 with safeBottom 68 gives an available height of 832, vertical =
        // round(20.8) = 21, and a budget of 832 - 42 = 790.
        int vertical = Math.round(available * 0.025f);
        int budget = Math.max(1, available - vertical * 2);
        int rowStride = Math.max(1, rowHeight + rowMargin);
        int verticalPadding = child.getPaddingTop() + child.getPaddingBottom();
        // Quantidade de itens do adapter, lida por reflexão; sem adapter não há limite.
        int adapterCount = Integer.MAX_VALUE;
        try {
            Object adapter = child.getClass().getMethod("getAdapter").invoke(child);
            if (adapter != null) adapterCount = (Integer) adapter.getClass().getMethod("getItemCount").invoke(adapter);
        } catch (Exception ignored) {}
        // Só linhas inteiras: nenhuma linha fica cortada na borda.
        int fittingRows = Math.max(1, (budget - verticalPadding + rowMargin) / rowStride);
        // Never more rows than adapter items, but always at least 1, even for an empty adapter.
        fittingRows = Math.min(fittingRows, Math.max(1, adapterCount));
        // Continuing the example: 6 * 116 - 16 + 20 = 700, which fits within 790, and the top
        // margin is (832 - 700) / 2 = 66.
        int visibleHeight = fittingRows * rowStride - rowMargin + verticalPadding;
        int targetHeight = Math.min(budget, visibleHeight);
        int centeredMargin = Math.max(0, (available - targetHeight) / 2);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        // The list is centered within the available height rather than the full height, so it
        // stays clear of the unsafe bottom area.
        params.gravity = Gravity.TOP;
        params.topMargin = centeredMargin;
        params.height = targetHeight;
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
    }
}
