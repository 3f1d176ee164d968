/*
 * Dialog click handler that passes the tapped item index, together with the channel captured at
 * construction, to the player activity's applyAdaptiveChoice and then closes the dialog.
 */
package com.renbelio.ottpro.ui.player;

import android.content.DialogInterface;

import com.renbelio.ottpro.data.model.LiveChannel;

public final class LiveQualityClickListener implements DialogInterface.OnClickListener {

    private final LivePlayerActivity activity;
    private final LiveChannel channel;

    public LiveQualityClickListener(LivePlayerActivity activity, LiveChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyAdaptiveChoice(channel, which);
        dialog.dismiss();
    }
}
