/*
 * Builds an eight-card explore grid of four columns and two rows, and sizes and places the cards
 * itself in onMeasure and onLayout instead of through child layout params. The first four cards
 * take existing tile ids looked up by name and get no click listener here. Of the others, card 6
 * opens SupportDialog, while cards 4, 5 and 7 store a static pending action and click card 3, so
 * that routeSettings, given the settings dialog, can click the matching button. Once attached, the
 * panel widens its parent's margins and wires D-pad focus between the cards, and it restores the
 * margins when detached.
 */
package com.renbelio.ottpro.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Painel EXPLORE com oito cards em grade 4x2. */
public final class ExplorePanel extends FrameLayout {
    /**
     * Index i is the card position: column i % 4 and row i / 4 in onLayout, and the same index
     * into titles, subtitles and the constructor's icon and color arrays.
     */
    private final View[] cards = new View[8];

    /**
     * Kept index-aligned with subtitles; the click handler picks actions by index 4 to 7, so
     * reordering these entries also changes which action each card runs.
     */
    private final String[] titles = {"HISTÓRICO", "FAVORITOS", "RECARREGAR", "CONFIGURAÇÕES", "ALTERAR PIN", "LIMPAR CACHE", "SUPORTE", "DESLOGAR"};
    private final String[] subtitles = {"Assista novamente", "Seus conteúdos", "Atualizar listas", "Ajustes do aplicativo", "Controle parental", "Libere espaço", "Fale conosco", "Sair da conta"};

    private static final int ORANGE = 0xFFFF7A4A;
    /**
     * Set only when onAttachedToWindow actually widened the parent, and read by
     * onDetachedFromWindow to restore originalLeft and originalRight.
     */
    private View expandedParent;
    private int originalLeft;
    private int originalRight;

    public ExplorePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] iconNames = {"ic_explore_history", "ic_explore_fav", "ic_explore_apps", "ic_explore_settings",
                "ic_lock_login", "ic_explore_clean", "ic_explore_support", "ic_explore_logout"};
        int[] coverColors = {0xFFDCB0F4, 0xFFFFDF8A, 0xFFFFAB89, 0xFF86D7FA, 0xFFFFA9CE, 0xFF78F1BC, 0xFF72BAFB, 0xFFFF6E7C};
        int[] iconColors = {0xFF8D39AD, 0xFFED7C20, 0xFFFFFFFF, 0xFF268DCC, 0xFFEA1959, 0xFF076E49, 0xFF0872C6, 0xFFA90018};
        // Lets children draw beyond the panel bounds.
        setClipChildren(false);
        setClipToPadding(false);

        // Os quatro primeiros cards reaproveitam os ids dos tiles existentes no layout.
        String[] tileIds = {"tile_historico", "tile_favoritos", "tile_reload", "tile_settings"};
        for (int i = 0; i < 8; i++) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.HORIZONTAL);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(dp(12), dp(10), dp(10), dp(10));
            // Ids are needed for the focus links set in onAttachedToWindow; cards 4 to 7 get
            // generated ids because they have no layout counterpart.
            card.setId(i < 4 ? id(tileIds[i]) : View.generateViewId());
            // Tags run from explore_0 to explore_7 in grid order.
            card.setTag("explore_" + i);
            card.setFocusable(true); card.setClickable(true);
            // O foco é indicado apenas pela borda do background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                card.setDefaultFocusHighlightEnabled(false);
            }
            card.setBackground(background(false));

            ImageView icon = new ImageView(context);
            icon.setImageResource(getResources().getIdentifier(iconNames[i], "drawable", context.getPackageName()));
            icon.setColorFilter(iconColors[i]);
            GradientDrawable cover = new GradientDrawable();
            cover.setColor(coverColors[i]);
            cover.setCornerRadius(dp(12));
            icon.setBackground(cover);
            // Padding interno reduz o ícone sem mudar o tamanho da capa.
            icon.setPadding(dp(12), dp(12), dp(12), dp(12));
            // A 52dp cover with 12dp padding on each side leaves a 28dp area for the icon image.
            card.addView(icon, new LinearLayout.LayoutParams(dp(52), dp(52)));

            LinearLayout copy = new LinearLayout(context);
            copy.setOrientation(LinearLayout.VERTICAL);
            copy.setPadding(dp(10), 0, 0, 0);
            TextView title = text(titles[i], 14, true, Color.WHITE);
            title.setMaxLines(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the title shrinks from 14 down to 11 dip in 1 dip steps to fit one
                // line; older versions keep a fixed 14 dip.
                title.setAutoSizeTextTypeUniformWithConfiguration(11, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
            copy.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(24)));
            TextView desc = text(subtitles[i], 11, false, 0xFFBFC3C8);
            desc.setMaxLines(2); copy.addView(desc);
            // Width 0 with weight 1 gives the text column all the width left between the 52dp icon
            // and the 12dp chevron.
            card.addView(copy, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            TextView chevron = text("\u203A", 29, false, ORANGE);
            chevron.setGravity(Gravity.CENTER);
            card.addView(chevron, new LinearLayout.LayoutParams(dp(12), LayoutParams.WRAP_CONTENT));

            // Only cards 4 to 7 get a listener here.
            if (i >= 4) {
                final int index = i;
                card.setOnClickListener(view -> {
                    if (index == 6) {
                        SupportDialog.show(activity());
                    } else {
                        // Index 4 maps to the PIN button, 5 to clear cache, and the remaining
                        // index, 7, to logout.
                        settingsAction(index == 4 ? "btn_settings_pin"
                                : index == 5 ? "btn_settings_clear_cache" : "btn_settings_logout");
                    }
                });
            }

            cards[i] = card;
            // The 1x1 params are placeholders, because onMeasure and onLayout set each card's real
            // size and position.
            addView(card, new LayoutParams(1, 1));
        }
    }

    /**
     * Walks the ContextWrapper chain to the first Activity and throws if there is none, so clicks
     * on cards 4 to 7 and the attach runnable need an Activity context.
     */
    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("Activity required");
    }

    /**
     * Converts dp to pixels with rounding; at density 2.0, dp(12) is 24 px.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private TextView text(String value, int sizeDp, boolean bold, int color) {
        TextView view = new TextView(getContext());
        view.setText(value); view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color); view.setIncludeFontPadding(false);
        if (bold) {
                view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        }
        return view;
    }

    /**
     * Returns a new drawable on every call; the focus listener swaps it in, using a 2dp orange
     * stroke when focused and a 1dp grey stroke otherwise.
     */
    private GradientDrawable background(boolean selected) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                selected ? new int[]{0xE642291D, 0xEB111B23} : new int[]{0xC3232124, 0xDA09151D});
        drawable.setCornerRadius(dp(10));
        drawable.setStroke(dp(selected ? 2 : 1), selected ? ORANGE : 0x886E7B80);
        return drawable;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the work runs after attach, when the parent and the home shell are in place;
        // the check skips it if the view was detached before the runnable ran.
        post(() -> {
            if (!isAttachedToWindow()) {
                return;
            }
            // Alarga o container pai avançando sobre parte do padding da home.
            View shell = activity().findViewById(id("rl_home_shell"));
            View parent = (View) getParent();
            if (shell != null && parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                expandedParent = parent;
                ViewGroup.MarginLayoutParams margins =
                        (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                originalLeft = margins.leftMargin;
                originalRight = margins.rightMargin;
                // Example: with originalLeft 20 and a shell paddingLeft of 100, the margin becomes
                // 20 - 65 = -45, pulling the parent 45 px past its left edge.
                margins.leftMargin = originalLeft - Math.round(shell.getPaddingLeft() * 0.65f);
                margins.rightMargin = originalRight - Math.round(shell.getPaddingRight() * 0.65f);
                parent.setLayoutParams(margins);
            }
            // The edge cards 0 and 4 point left to themselves, 3 and 7 point right to themselves,
            // and the bottom row points down to itself, so focus cannot leave the grid sideways or
            // downward; the top row has no up link set. Example: card 5 goes left to 4, right to
            // 6, up to 1 and down to itself.
            for (int i = 0; i < 8; i++) {
                cards[i].setScaleX(1f); cards[i].setScaleY(1f);
                cards[i].setOnFocusChangeListener((view, focused) -> view.setBackground(background(focused)));
                cards[i].setNextFocusLeftId(cards[i % 4 == 0 ? i : i - 1].getId());
                cards[i].setNextFocusRightId(cards[i % 4 == 3 ? i : i + 1].getId());
                cards[i].setNextFocusDownId(cards[i < 4 ? i + 4 : i].getId());
                if (i >= 4) {
                    cards[i].setNextFocusUpId(cards[i - 4].getId());
                }
            }
        });
    }

    /**
     * The margins are restored before super, and expandedParent is cleared so a later detach
     * leaves the parent alone.
     */
    @Override protected void onDetachedFromWindow() {
        if (expandedParent != null) {
            ViewGroup.MarginLayoutParams margins =
                    (ViewGroup.MarginLayoutParams) expandedParent.getLayoutParams();
            margins.leftMargin = originalLeft;
            margins.rightMargin = originalRight;
            expandedParent.setLayoutParams(margins);
            expandedParent = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Takes the spec sizes as they come, whatever the mode. Example at density 1: width 1000 gives
     * cards of (1000 - 27) / 4 = 243 px, and height 400 gives 37% of it, 148 px.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cardWidth = (width - dp(9) * 3) / 4, cardHeight = Math.round(height * 0.37f);
        for (View card : cards) {
            card.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int gap = dp(9), width = cards[0].getMeasuredWidth(), height = cards[0].getMeasuredHeight();
        // Centers the two rows vertically, clamped at 0. Continuing the example: (400 - 296 - 9) /
        // 2 = 47.
        int verticalOffset = Math.max(0, (getHeight() - height * 2 - gap) / 2);
        for (int i = 0; i < 8; i++) {
            // There is no horizontal offset, so columns start at x 0. Card 6 has column 2 and row
            // 1, which gives x = 2 * 252 = 504 and y = 157 + 47 = 204.
            int x = (i % 4) * (width + gap), y = (i / 4) * (height + gap) + verticalOffset;
            cards[i].layout(x, y, x + width, y + height);
        }
    }

    /**
     * Static fields shared by all panels; they are non-null only while settingsAction's
     * performClick runs, so routeSettings sees them only if it is called within that click.
     */
    private static String pendingAction;
    private static Activity pendingActivity;

    private void settingsAction(String viewId) {
        pendingAction = viewId;
        pendingActivity = activity();
        try {
            // Abre as configurações; routeSettings dispara a ação pendente no diálogo.
            cards[3].performClick();
        } finally {
            // Cleared even if the click throws, so a settings dialog opened later does not replay
            // a stale action.
            pendingAction = null;
            pendingActivity = null;
        }
    }

    /**
     * Returns true only when it clicked the pending button. Otherwise it hides the PIN and
     * clear-cache buttons and returns false, and it also reaches that path when the pending button
     * is not found in the dialog.
     */
    public static boolean routeSettings(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The Activity identity check keeps a pending action from one screen out of dialogs shown
        // by another Activity.
        if (pendingAction != null && context == pendingActivity) {
            View target = dialog.findViewById(context.getResources().getIdentifier(pendingAction, "id", context.getPackageName()));
            if (target != null) {
                target.performClick();
                return true;
            }
        }

        // Sem ação pendente, o diálogo esconde as opções que já têm card próprio.
        String[] blocked = {"btn_settings_pin", "btn_settings_clear_cache"};
        for (String viewId : blocked) {
            View item = dialog.findViewById(context.getResources().getIdentifier(viewId, "id", context.getPackageName()));
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        }
        return false;
    }
}
