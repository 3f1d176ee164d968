/*
 * Builds a channel list from RenbeLioCache's live catalogue, narrowed to the session's favourite
 * or recent ids when EXTRA_LIST asks. AdaptiveLive.group collapses quality variants into one row
 * each. Picking a row, or passing extra_channel_id, sets entry and calls play, which records the
 * channel as recent and streams it. Three fields carry state between callbacks: entry (the row),
 * playing (the variant) and manualQuality, which decides whether a playback error may fall back to
 * any variant or only one of the same quality. A tap or DPAD_RIGHT opens the quality dialog built
 * from entry.
 */
package com.renbelio.ottpro.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renbelio.ottpro.R;
import com.renbelio.ottpro.data.RenbeLioCache;
import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.data.model.LiveChannel;
import com.renbelio.ottpro.ui.common.StandardViewport;
import com.renbelio.ottpro.ui.home.HomeTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays live channels. The channel menu lists one entry per channel, whatever its quality
 * variants, and plays the best one; the quality menu picks another.
 */
public final class LivePlayerActivity extends Activity {
    public static final String EXTRA_LIST = "extra_list";
    public static final String LIST_FAVORITES = "favorites";
    public static final String LIST_RECENT = "recent";

    /**
     * Gives the favourite and recent id lists, takes each played id into the recent history, and
     * supplies the server URL and credentials for every stream URL.
     */
    private SessionPrefs session;
    /**
     * Tracks whether the channel list is shown; dispatchKeyEvent takes DPAD_RIGHT for the quality
     * menu only while this is false.
     */
    private boolean catalogVisible;
    /** The variant on screen, and the menu entry it belongs to. */
    private LiveChannel playing;
    /**
     * Set before every play from the list or the quality menu. When the screen opens through
     * extra_channel_id, it holds the requested catalogue channel itself rather than a grouped row.
     */
    private LiveChannel entry;
    /**
     * Cleared by a list pick and set by any non-zero quality choice; playbackFailed reads it to
     * choose the fallback rule.
     */
    private boolean manualQuality;
    /**
     * Grouped rows in list order, so a click position or a setSelection index refers to the same
     * element here.
     */
    private final List<LiveChannel> entries = new ArrayList<>();
    private VideoView video;
    private ListView menu;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionPrefs(this);
        setContentView(R.layout.activity_live_player);
        video = findViewById(R.id.vv_live);
        menu = findViewById(R.id.lv_channels);
        status = findViewById(R.id.tv_live_status);

        // With an empty cache the list stays empty and the "Nenhum canal" text is shown below.
        List<LiveChannel> all = RenbeLioCache.INSTANCE.getLiveAll();
        String list = getIntent().getStringExtra(EXTRA_LIST);
        List<LiveChannel> shown = all;
        // Any other EXTRA_LIST value, or none, keeps the whole catalogue.
        if (LIST_FAVORITES.equals(list) || LIST_RECENT.equals(list)) {
            shown = new ArrayList<>();
            // The rows follow the order of the stored ids, not catalogue order; an id with no
            // catalogue channel adds nothing. HomeTest favours id 201 and gets the single row
            // "SporTV".
            for (int id : LIST_FAVORITES.equals(list) ? session.favorites("live") : session.recentChannels()) {
                for (LiveChannel channel : all) if (channel.getId() == id) shown.add(channel);
            }
        }
        // Names come from displayName, which drops the trailing quality label, so "Globo FHD" is
        // listed as "Globo".
        entries.addAll(AdaptiveLive.group(shown));
        List<String> names = new ArrayList<>();
        for (LiveChannel channel : entries) names.add(channel.displayName());
        menu.setAdapter(new ArrayAdapter<>(this, R.layout.item_live_channel, names));
        // A list pick always starts in automatic quality and plays the variant
        // AdaptiveLive.autoVariant picks for the row.
        menu.setOnItemClickListener((parent, view, position, id) -> {
            setCatalogVisible(false);
            manualQuality = false;
            entry = entries.get(position);
            play(AdaptiveLive.autoVariant(entry));
        });
        // Returning true marks the error as handled, so VideoView does not raise its own error
        // dialog on top of the fallback.
        video.setOnErrorListener((player, what, extra) -> {
            playbackFailed();
            return true;
        });
        // Every touch is consumed; only ACTION_UP opens the menu, so one tap gives one dialog.
        video.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) showQualityMenu();
            return true;
        });

        // 0 is the default when the extra is absent. The loop scans the whole catalogue, not the
        // filtered rows, and the last channel with a matching id wins.
        int channelId = getIntent().getIntExtra("extra_channel_id", 0);
        LiveChannel requested = null;
        for (LiveChannel channel : all) if (channel.getId() == channelId) requested = channel;
        if (requested != null) {
            entry = requested;
            // Plays exactly the requested variant instead of the automatic one.
            play(requested);
        } else {
            status.setText(entries.isEmpty() ? "Nenhum canal nesta lista." : "Escolha um canal.");
            setCatalogVisible(true);
        }
        StandardViewport.install(this);
    }

    private void play(LiveChannel channel) {
        playing = channel;
        session.addRecentChannel(channel.getId());
        status.setText(channel.displayName() + "  ·  " + AdaptiveLive.qualityText(channel));
        String url = session.getServerUrl().replaceAll("/+$", "") + "/live/" + session.getUsername()
                + "/" + session.getPassword() + "/" + channel.getId() + ".ts";
        video.setVideoURI(Uri.parse(url));
        video.start();
    }

    /** Tries the next variant: any in AUTO, the same quality after a manual choice. */
    private void playbackFailed() {
        // nextVariant and nextSameQualityVariant both start from the failed variant within entry;
        // a null from either means nothing is left to try.
        LiveChannel next = manualQuality
                ? AdaptiveLive.nextSameQualityVariant(entry, playing)
                : AdaptiveLive.nextVariant(entry, playing);
        if (next != null) {
            play(next);
            return;
        }
        status.setText("Canal indisponível no momento.");
        Toast.makeText(this, "Canal indisponível no momento.", Toast.LENGTH_LONG).show();
    }

    private void showQualityMenu() {
        // Without a played channel, entry may still be null, so no menu is built.
        if (playing == null) return;
        new AlertDialog.Builder(this)
                .setTitle("Qualidade")
                .setItems(AdaptiveLive.menuOptions(entry), new LiveQualityClickListener(this, entry))
                .show();
    }

    /**
     * Takes a choice index against channel's option list. The channels option reopens the list on
     * the current row. An index with no variant is ignored.
     */
    public void applyAdaptiveChoice(LiveChannel channel, int choice) {
        if (AdaptiveLive.isChannelsChoice(channel, choice)) {
            setCatalogVisible(true);
            focusCurrentChannel();
            return;
        }
        LiveChannel variant = AdaptiveLive.variantForChoice(channel, choice);
        if (variant == null) return;
        // Index 0 counts as automatic, so later errors may fall back to any variant; every other
        // index keeps fallbacks at the chosen quality.
        manualQuality = choice != 0;
        entry = channel;
        play(variant);
    }

    private void setCatalogVisible(boolean visible) {
        catalogVisible = visible;
        menu.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) menu.requestFocus();
    }

    /**
     * Selects the row whose id equals the id of autoVariant(playing); with no such row the
     * selection stays as it was.
     */
    private void focusCurrentChannel() {
        if (playing == null) return;
        LiveChannel best = AdaptiveLive.autoVariant(playing);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId() == best.getId()) {
                menu.setSelection(i);
                return;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // HomeTools.liveKey sees every key first; once it consumes one, nothing below runs.
        if (HomeTools.liveKey(this, event)) return true;
        // While the list is hidden, DPAD_RIGHT never reaches the default handling. Only the first
        // ACTION_DOWN opens the menu, so key-up and held-key repeats open no extra dialogs.
        if (!catalogVisible && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) showQualityMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
