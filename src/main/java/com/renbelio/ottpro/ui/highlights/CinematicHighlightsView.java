/*
 * Shows a horizontally scrolling carousel of movie cards for a TV-style screen, driven by the
 * D-pad or by swipes. start() fetches the catalogue on a single worker thread, orders it against
 * per-account viewing history, and hands it to show(), which keeps one Card per visible movie id
 * and places each one in a perspective fan around the centred entry. move() shifts the centre and
 * calls show() again, then asks for fresh metadata for the new centre after a short delay. The
 * volatile closed flag and requestVersion are shared by the main and worker threads. Once
 * restoreContainer() or detachment sets closed, no posted work touches views.
 */
package com.renbelio.ottpro.ui.highlights;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class CinematicHighlightsView extends FrameLayout {
    /**
     * Every view change goes through this main-looper handler; restoreContainer and detachment
     * clear its queue, which drops pending retries and metadata requests.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs catalogue loads and metadata lookups one after another, so they never
     * overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * cards maps a movie id to its live Card, so a card that stays on screen during a move is
     * reused and animated instead of rebuilt.
     */
    private final Activity activity; private final FrameLayout container; private final Object session; private final String accountScope; private SharedPreferences history, metadata; private final Map<String, Card> cards = new HashMap<>();
    private final ElegantHighlightsLoader loader; private final TextView status; private final Dots dots; private final int orange = Color.rgb(255, 164, 39), oldHeight;
    /**
     * seen and last are kept in memory and written back to the history preferences on every
     * show(); requestVersion and closed are volatile because worker tasks read them.
     */
    private List<HighlightsIntegration.Movie> movies = Collections.emptyList(); private Set<String> seen = new HashSet<>(), last = new HashSet<>(); private int center, attempts; private volatile int requestVersion; private volatile boolean closed; private float unit = 1f, downX, cardWidth, cardHeight; private long lastMove; private boolean swiping;

    /**
     * Throws if the session lookup on the activity fails. Both preference files are scoped to the
     * account, so history and cached metadata are not shared between accounts.
     */
    CinematicHighlightsView(Activity activity, FrameLayout container) throws Exception {
        super(activity); this.activity = activity; this.container = container; oldHeight = container.getLayoutParams().height; session = HighlightsIntegration.field(activity, "session"); accountScope = HighlightsIntegration.scope(session);
        history = activity.getSharedPreferences("highlights_rotation_" + accountScope, Context.MODE_PRIVATE); metadata = activity.getSharedPreferences("highlights_metadata_" + accountScope, Context.MODE_PRIVATE);
        // The stored sets are copied, because sets returned by SharedPreferences.getStringSet must
        // not be modified.
        seen = new HashSet<>(history.getStringSet("seen", Collections.emptySet())); last = new HashSet<>(history.getStringSet("last", Collections.emptySet()));
        setFocusable(true); setFocusableInTouchMode(true); setClipChildren(false); setClipToPadding(false);
        // The version check guards only the focus-highlight call; descendant focusability is set
        // on every version, so the carousel takes focus before its cards' buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setDefaultFocusHighlightEnabled(false); setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setContentDescription("Carrossel de filmes. Use esquerda e direita para navegar."); setBackgroundColor(Color.TRANSPARENT);
        loader = new ElegantHighlightsLoader(activity); addView(loader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        status = label("", 14, Color.WHITE); status.setVisibility(GONE); status.setGravity(Gravity.CENTER); addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 30 px height is provisional; onSizeChanged resets it to 26 * unit.
        dots = new Dots(activity); addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, 30, Gravity.BOTTOM));
        // Stretch the container down to the bottom of its parent, never below its original height.
        container.post(() -> { if (closed) return; View parent = (View) container.getParent(); ViewGroup.LayoutParams lp = container.getLayoutParams(); lp.height = Math.max(oldHeight, parent.getHeight() - container.getTop() - (int)(parent.getWidth() * 12 / 820f)); container.setLayoutParams(lp); });
    }

    /**
     * May run several times: an empty catalogue reschedules it once a second until attempts
     * reaches 30, and the OK key on an empty carousel resets attempts and calls it again.
     */
    void start() {
        loader.startLoading(); status.setVisibility(GONE);
        worker.execute(() -> {
            try {
                // Runs on the worker thread. The closed check after the call skips the post if the
                // view was torn down while loading.
                List<HighlightsIntegration.Movie> loaded = HighlightsIntegration.catalogue(accountScope);
                if (closed) return;
                main.post(() -> {
                    if (closed) return;
                    if (loaded.isEmpty()) { if (++attempts < 30) main.postDelayed(this::start, 1000); else { loader.stopLoading(); status.setVisibility(VISIBLE); status.setText("Catálogo de filmes ainda indisponível.\nPressione OK para tentar novamente."); } return; }
                    // With duplicate ids, the map keeps the last movie for an id while the id list
                    // keeps every occurrence.
                    Map<String, HighlightsIntegration.Movie> byId = new HashMap<>(); List<String> ids = new ArrayList<>(); for (HighlightsIntegration.Movie item : loaded) { ids.add(item.id); byId.put(item.id, item); }
                    // center starts in the middle of the first seven or fewer entries; for
                    // example, 10 movies give 7 / 2 = 3, and 2 movies give 1. show() may return
                    // early here if the view has no width yet; onSizeChanged shows the cards
                    // later.
                    List<String> selected = HighlightRotation.order(ids, seen, last); movies = new ArrayList<>(selected.size()); for (String id : selected) movies.add(byId.get(id)); center = Math.min(7, movies.size()) / 2; loader.stopLoading(); status.setVisibility(GONE); Log.i("MaxHighlights", "catalogue=" + movies.size() + " history=" + seen.size() + " (no pool cap)"); show(false, 0); scheduleMetadata();
                });
            } catch (Exception error) { Log.e("MaxHighlights", "Catalogue unavailable: " + error.getClass().getSimpleName()); main.post(() -> { if (!closed) { loader.stopLoading(); status.setVisibility(VISIBLE); status.setText("Não foi possível carregar os destaques.\nPressione OK para tentar novamente."); } }); }
        });
    }

 /**
  * Sets closed before clearing the handler so that callbacks already running bail out. shutdownNow
  * interrupts any worker task in flight, and the container's original height is put back.
  */
 void restoreContainer() { loader.stopLoading(); closed = true; main.removeCallbacksAndMessages(null); worker.shutdownNow(); ViewGroup.LayoutParams lp = container.getLayoutParams(); lp.height = oldHeight; container.setLayoutParams(lp); }
 /**
  * Detachment stops the same work as restoreContainer but leaves the container height as it is.
  */
 @Override protected void onDetachedFromWindow() { closed = true; main.removeCallbacksAndMessages(null); worker.shutdownNow(); super.onDetachedFromWindow(); }

    /**
     * Sizes are in pixels times unit. unit is 1 until the first size change, so the status label
     * created in the constructor stays at 14 px.
     */
    private TextView label(String text, float size, int color) { TextView view = new TextView(activity); view.setText(text); view.setTextColor(color); view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * unit); view.setIncludeFontPadding(false); view.setFontFeatureSettings("kern"); return view; }
    private GradientDrawable rounded(int color, float radius, int stroke, float width) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(color); drawable.setCornerRadius(radius * unit); if (width > 0) drawable.setStroke(Math.max(1, (int)(width * unit)), stroke); return drawable; }
    /**
     * Every dimension scales from a 740-unit-wide design. For example, a width of 1480 gives unit
     * 2 and cardWidth 421.8, and cardHeight is the smaller of 90% of the height and 662.2. Cards
     * are placed again without animation.
     */
    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) { super.onSizeChanged(width, height, oldWidth, oldHeight); unit = width / 740f; cardWidth = width * .285f; cardHeight = Math.min(height * .90f, cardWidth * 1.57f); dots.getLayoutParams().height = Math.round(26 * unit); dots.requestLayout(); if (!movies.isEmpty()) show(false, 0); }

    private HighlightsIntegration.Movie current() { return movies.get(center); }
    /**
     * Presses less than 180 ms apart are ignored. floorMod wraps the centre, so with 10 movies,
     * center 0 and delta -1 give 9.
     */
    private void move(int delta) { if (movies.size() < 2 || closed || SystemClock.uptimeMillis() - lastMove < 180) return; lastMove = SystemClock.uptimeMillis(); center = Math.floorMod(center + delta, movies.size()); requestFocus(); show(true, delta); scheduleMetadata(); }

    private void show(boolean animate, int direction) {
        // HighlightRotation.window gives the movie indexes around the centre in slot order; their
        // ids decide which cards stay.
        if (getWidth() <= 0 || movies.isEmpty()) return; List<Integer> indexes = HighlightRotation.window(movies.size(), center); Set<String> visible = new LinkedHashSet<>(); for (int index : indexes) visible.add(movies.get(index).id);
        // Cards that leave the window slide out: to the left by one card width when moving
        // forward, otherwise to the right edge. They are removed from the layout only when the 180
        // ms fade ends.
        for (String id : new ArrayList<>(cards.keySet())) if (!visible.contains(id)) { Card card = cards.remove(id); card.animate().cancel(); if (animate) card.animate().alpha(0f).translationX(direction > 0 ? -cardWidth : getWidth()).setDuration(180).withEndAction(() -> removeView(card)).start(); else removeView(card); }
        for (int slot = 0; slot < indexes.size(); slot++) {
            // offset is the slot's distance from the middle slot; seven slots give -3 to 3. A
            // newly created card in an animated move first jumps to offset + direction, so it
            // slides in from beyond the outer edge.
            HighlightsIntegration.Movie item = movies.get(indexes.get(slot)); int offset = slot - indexes.size() / 2; Card card = cards.get(item.id); boolean created = card == null; if (created) { card = new Card(item); cards.put(item.id, card); addView(card, new LayoutParams(Math.round(cardWidth), Math.round(cardHeight))); } card.offset = offset; card.resize(); card.selected(offset == 0); if (created && animate) position(card, offset + direction, false); position(card, offset, animate);
        }
        // The visible ids become last and are added to seen, and both are saved as copies so the
        // stored sets are never the ones being mutated.
        dots.bringToFront(); last = new HashSet<>(visible); seen.addAll(visible); history.edit().putStringSet("seen", new HashSet<>(seen)).putStringSet("last", new HashSet<>(last)).apply(); Log.i("MaxHighlights", "visible=" + visible + " center=" + current().id + " visited=" + seen.size());
        // Gives accessibility services the current title, its position, and the navigation keys.
        setContentDescription(current().title + ". Filme " + (center + 1) + " de " + movies.size() + ". Esquerda ou direita para navegar. Baixo para ações."); dots.invalidate();
    }

    private void position(Card card, int offset, boolean animate) {
        // Each step away from the centre lowers the scale (1.0, 0.81, 0.67, then 0.55 from three
        // steps on) and pushes the card out by a fraction of the view width. With width 740, unit
        // 1 and cardWidth 210.9, offset -2 gives x = 264.55 - 321.9 = -57.35. The card also tilts
        // 16 degrees and drops 7 units per step; 28 units are kept clear for the dots.
        int distance = Math.abs(offset), scale = distance == 0 ? 1000 : distance == 1 ? 810 : distance == 2 ? 670 : 550; float shift = distance == 0 ? 0 : distance == 1 ? .257f : distance == 2 ? .435f : .584f; float sideways = getWidth() * shift * Math.signum(offset), x = (getWidth() - cardWidth) / 2f + sideways, y = (getHeight() - 28 * unit - cardHeight) / 2f + distance * 7 * unit; float rotation = offset == 0 ? 0 : -16 * Math.signum(offset);
        // Elevation falls from 12 to 3 units with distance, so nearer cards draw over farther
        // ones. Any running animation is cancelled first so it cannot overwrite the new target.
        card.setTranslationZ((4 - Math.min(3, distance)) * 3 * unit); card.setCameraDistance(getWidth() * 10f); card.animate().cancel();
        if (animate) card.animate().translationX(x).translationY(y).scaleX(scale / 1000f).scaleY(scale / 1000f).rotationY(rotation).alpha(distance == 0 ? 1 : .82f).setDuration(220).setInterpolator(new DecelerateInterpolator()).start();
        else { card.setTranslationX(x); card.setTranslationY(y); card.setScaleX(scale / 1000f); card.setScaleY(scale / 1000f); card.setRotationY(rotation); card.setAlpha(distance == 0 ? 1 : .82f); }
    }

    // Debounced: only the latest request (by version) resolves metadata for the centred movie.
    private void scheduleMetadata() { int version = ++requestVersion; if (movies.isEmpty()) return; HighlightsIntegration.Movie item = current(); main.postDelayed(() -> { if (closed || version != requestVersion) return; worker.execute(() -> { if (closed || version != requestVersion) return; JSONObject data = HighlightMetadata.resolve(session, item, metadata); main.post(() -> { if (closed) return; HighlightMetadata.apply(item, data); Card card = cards.get(item.id); if (card != null) card.bind(); }); }); }, 500); }

    /**
     * Walks up the parent chain from the focused view; a null view, or a chain that leaves the
     * view tree, gives false.
     */
    private boolean within(View view) { while (view != null) { if (view == this) return true; view = view.getParent() instanceof View ? (View) view.getParent() : null; } return false; }
    /**
     * Looks up the activity's tab view map by its selected-tab key. Any lookup or cast failure
     * yields null, which callers treat as having no tab to focus.
     */
    private View selectedTab() { try { Map<?, ?> views = (Map<?, ?>) HighlightsIntegration.field(activity, "tabViews"); return (View) views.get(HighlightsIntegration.field(activity, "selectedTab")); } catch (Exception ignored) { return null; } }
    /**
     * Returns true when the key is consumed. Both the key-down and key-up events of a handled key
     * are consumed, so the activity does not act on the key-up.
     */
    boolean handleKey(KeyEvent event) {
        // When focus is outside the carousel, only DOWN pressed on the selected tab is taken,
        // pulling focus into the carousel; all other keys go back to the activity.
        View focused = activity.getCurrentFocus(); int code = event.getKeyCode(); if (!within(focused)) { if (focused == selectedTab() && code == KeyEvent.KEYCODE_DPAD_DOWN) { if (event.getAction() == KeyEvent.ACTION_DOWN) requestFocus(); return true; } return false; }
        if (code != KeyEvent.KEYCODE_DPAD_LEFT && code != KeyEvent.KEYCODE_DPAD_RIGHT && code != KeyEvent.KEYCODE_DPAD_UP && code != KeyEvent.KEYCODE_DPAD_DOWN && code != KeyEvent.KEYCODE_DPAD_CENTER && code != KeyEvent.KEYCODE_ENTER) return false; if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        // With no movies loaded, UP returns focus to the tab, and the first OK press resets the
        // retry counter and reloads.
        if (movies.isEmpty()) { if (code == KeyEvent.KEYCODE_DPAD_UP) { View tab = selectedTab(); if (tab != null) tab.requestFocus(); } else if ((code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER) && event.getRepeatCount() == 0) { attempts = 0; start(); } return true; }
        // action is true while focus is on the card's Play or Info button rather than on the
        // carousel itself.
        Card card = cards.get(current().id); if (card == null) return true; boolean action = focused == card.play || focused == card.info;
        // LEFT and RIGHT switch between the buttons when one has focus and otherwise move the
        // carousel. UP leaves the buttons, or leaves for the tab. OK opens the centred movie,
        // choosing play or details by which button has focus, and ignores auto-repeat.
        if (code == KeyEvent.KEYCODE_DPAD_LEFT) { if (action) card.play.requestFocus(); else move(-1); } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) { if (action) card.info.requestFocus(); else move(1); } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) card.play.requestFocus(); else if (code == KeyEvent.KEYCODE_DPAD_UP) { if (action) requestFocus(); else { View tab = selectedTab(); if (tab != null) tab.requestFocus(); } } else if (event.getRepeatCount() == 0) HighlightsIntegration.open(activity, session, current(), focused == card.play); return true;
    }
    /**
     * A horizontal drag longer than 22 units claims the gesture from the cards and marks it as a
     * swipe for onTouchEvent.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent event) { if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { downX = event.getX(); swiping = false; } if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 22 * unit) { swiping = true; return true; } return false; }
    /**
     * A finger moving left advances to the next movie. The intercept's swipe test runs here too,
     * for gestures that began outside any card. Always returns true so the whole gesture stays here.
     */
    @Override public boolean onTouchEvent(MotionEvent event) { onInterceptTouchEvent(event); if (event.getActionMasked() == MotionEvent.ACTION_UP && swiping) { move(event.getX() < downX ? 1 : -1); swiping = false; } return true; }

    /**
     * One movie's tile. It stacks the glow outline, a rounded clipping frame, the poster and the
     * overlays, and switches between the full centred layout and the compact side layout.
     */
    private final class Card extends FrameLayout {
        /**
         * offset mirrors the card's slot position for click handling. imageKey remembers the last
         * poster and fallback pair so bind() reloads the image only when either changes.
         */
        final HighlightsIntegration.Movie movie; final Glow glow; final FrameLayout clipped; final ImageView poster; final TextView placeholder, title, meta, plot, play, info, sideTitle; final View gradient; int offset; String imageKey = "";
        Card(HighlightsIntegration.Movie value) {
            super(activity); movie = value; setClipChildren(false); setClipToPadding(false);
            // Cached metadata is applied only while the time since its "at" stamp is less than its
            // "ttl". Entries without these fields give 0 and are skipped, and unparsable entries
            // are ignored.
            try { JSONObject saved = new JSONObject(metadata.getString("movie_" + value.id, "{}")); if (System.currentTimeMillis() - saved.optLong("at") < saved.optLong("ttl")) HighlightMetadata.apply(value, saved); } catch (Exception ignored) {}
            glow = new Glow(activity); addView(glow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Clipping to the outline keeps the poster and overlays inside the rounded corners of
            // the background.
            clipped = new FrameLayout(activity); clipped.setClipToOutline(true); clipped.setBackground(rounded(0xFF131820, 10, 0xFF665340, 1)); addView(clipped, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeholder = label(value.title, 17, 0xFFDDD7CD); placeholder.setGravity(Gravity.CENTER); placeholder.setPadding(12, 12, 12, 12); clipped.addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            poster = new ImageView(activity); poster.setScaleType(ImageView.ScaleType.CENTER_CROP); clipped.addView(poster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The gradient darkens the lower part of the poster so the white text placed over it
            // stays readable.
            gradient = new View(activity); gradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xCB080909, 0xFF080909, 0xFF080909})); clipped.addView(gradient);
            title = label(value.title, 14, Color.WHITE); title.setTypeface(null, Typeface.BOLD); title.setMaxLines(2); title.setEllipsize(TextUtils.TruncateAt.END); clipped.addView(title);
            meta = label("", 9, 0xFFD5D1C9); meta.setSingleLine(true); meta.setEllipsize(TextUtils.TruncateAt.END); clipped.addView(meta);
            plot = label("", 9, 0xFFC7C7C7); plot.setMaxLines(3); plot.setEllipsize(TextUtils.TruncateAt.END); clipped.addView(plot);
            sideTitle = label(value.title, 12, Color.WHITE); sideTitle.setTypeface(null, Typeface.BOLD); sideTitle.setMaxLines(2); sideTitle.setEllipsize(TextUtils.TruncateAt.END); sideTitle.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xE6000000})); clipped.addView(sideTitle);
            // Tapping a side card moves the carousel by that card's offset, so it becomes the
            // centre; tapping the centred card only gives focus back to the carousel.
            play = button("▶  Assistir", true); info = button("ⓘ  Mais informações", false); clipped.addView(play); clipped.addView(info); play.setOnClickListener(v -> HighlightsIntegration.open(activity, session, value, true)); info.setOnClickListener(v -> HighlightsIntegration.open(activity, session, value, false)); clipped.setOnClickListener(v -> { if (offset != 0) move(offset); else CinematicHighlightsView.this.requestFocus(); }); bind();
        }
        /**
         * The primary button keeps its orange fill when focused; the secondary one turns brown.
         * Both get a white stroke and grow to 105% while focused.
         */
        private TextView button(String textValue, boolean primary) { TextView button = label(textValue, primary ? 10 : 8.5f, primary ? 0xFF181008 : Color.WHITE); button.setGravity(Gravity.CENTER); button.setTypeface(null, Typeface.BOLD); button.setFocusable(true); button.setFocusableInTouchMode(true); button.setSingleLine(true); button.setClickable(true); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) button.setDefaultFocusHighlightEnabled(false); button.setBackground(rounded(primary ? orange : 0xFF232323, 16, 0xFF6B6259, .6f)); button.setOnFocusChangeListener((view, focused) -> { view.setBackground(rounded(primary ? orange : focused ? 0xFF604325 : 0xFF232323, 16, focused ? Color.WHITE : 0xFF6B6259, focused ? 1.6f : .6f)); view.animate().scaleX(focused ? 1.05f : 1f).scaleY(focused ? 1.05f : 1f).setDuration(100).start(); }); return button; }
        /**
         * Every child is placed as a fraction of the card size, so the layout scales with the
         * view. For example, w = 210.9 gives a side margin of about 11.6 px. The glow overhangs
         * the card by 16 units on each side.
         */
        void resize() { ViewGroup.LayoutParams params = getLayoutParams(); params.width = Math.round(cardWidth); params.height = Math.round(cardHeight); setLayoutParams(params); float w = cardWidth, h = cardHeight, side = w * .055f; place(glow, -16 * unit, -16 * unit, w + 32 * unit, h + 32 * unit); place(gradient, 0, h * .48f, w, h * .52f); place(title, side, h * .625f, w - side * 2, h * .102f); place(meta, side, h * .735f, w - side * 2, h * .045f); place(plot, side, h * .790f, w - side * 2, h * .105f); place(play, side, h * .910f, w * .40f, h * .067f); place(info, w * .480f, h * .910f, w * .465f, h * .067f); place(sideTitle, 0, h * .830f, w, h * .170f); sideTitle.setGravity(Gravity.BOTTOM); sideTitle.setPadding((int)side, 0, (int)side, (int)side); title.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * .063f); meta.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * .041f); plot.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * .042f); play.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * .047f); info.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * .038f); }
        /**
         * The meta line joins the year, the first genre before any comma or slash (so "Ação,
         * Drama" gives "Ação"), and the duration, or the rating when no duration exists and the
         * rating is not "0". The plot is shown as parsed HTML.
         */
        void bind() { title.setText(movie.title); sideTitle.setText(movie.title); List<String> values = new ArrayList<>(); if (!movie.year.isEmpty()) values.add(movie.year); if (!movie.genre.isEmpty()) values.add(movie.genre.split("[,/]")[0].trim()); if (!movie.duration.isEmpty()) values.add(movie.duration); else if (!movie.rating.isEmpty() && !movie.rating.equals("0")) values.add("★ " + movie.rating); meta.setText(TextUtils.join("  ·  ", values)); plot.setText(movie.plot.isEmpty() ? "Sinopse não informada pelo catálogo." : Html.fromHtml(movie.plot, Html.FROM_HTML_MODE_LEGACY)); String key = movie.poster + "|" + movie.fallback; if (!key.equals(imageKey)) { imageKey = key; HighlightsIntegration.image(activity, poster, movie.poster, movie.fallback); } setContentDescription(movie.title); }
        /**
         * The centred card shows its full text, buttons and glow. Side cards show only the bottom
         * title band and a thinner, duller border.
         */
        void selected(boolean value) { for (View view : new View[]{title, meta, plot, play, info, gradient}) view.setVisibility(value ? VISIBLE : GONE); sideTitle.setVisibility(value ? GONE : VISIBLE); glow.setVisibility(value ? VISIBLE : GONE); clipped.setForeground(rounded(Color.TRANSPARENT, 10, value ? orange : 0xFF78644D, value ? 1.5f : .7f)); }
        /**
         * Replaces the child's layout params with an absolute position given by margins inside the
         * card frame.
         */
        private void place(View view, float x, float y, float width, float height) { FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height)); params.leftMargin = Math.round(x); params.topMargin = Math.round(y); view.setLayoutParams(params); }
    }

    private final class Glow extends View {
        /**
         * The software layer lets the paint's shadow layer render around the stroked rectangle.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); Glow(Context context) { super(context); setLayerType(LAYER_TYPE_SOFTWARE, null); }
        /**
         * The 16-unit inset cancels the glow view's overhang from resize(), so the stroke sits on
         * the card's edge and the shadow spreads outward.
         */
        @Override protected void onDraw(Canvas canvas) { paint.setColor(0xFFFFB63F); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1.5f * unit); paint.setShadowLayer(12 * unit, 0, 2 * unit, 0xEEFF921A); canvas.drawRoundRect(new RectF(16 * unit, 16 * unit, getWidth() - 16 * unit, getHeight() - 16 * unit), 10 * unit, 10 * unit, paint); }
    }

    /**
     * Draws the page dots and the "n / total" counter under the carousel, reading movies and
     * center directly from the outer view.
     */
    private final class Dots extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); Dots(Context context) { super(context); }
        /**
         * At most five dots are drawn, and the lit dot is center modulo that count. For example,
         * 12 movies with center 7 light the third dot. The counter shows the 1-based position.
         */
        @Override protected void onDraw(Canvas canvas) { if (movies.isEmpty()) return; int visible = Math.min(5, movies.size()); for (int i = 0; i < visible; i++) { paint.setColor(i == center % visible ? orange : 0xFF77736E); canvas.drawCircle(getWidth() / 2f + (i - (visible - 1) / 2f) * 14 * unit, 9 * unit, 2.5f * unit, paint); } paint.setColor(0xFFAAA59E); paint.setTextSize(8 * unit); paint.setTextAlign(Paint.Align.RIGHT); canvas.drawText((center + 1) + " / " + movies.size() + " filmes", getWidth() - 10 * unit, 12 * unit, paint); }
    }
}
