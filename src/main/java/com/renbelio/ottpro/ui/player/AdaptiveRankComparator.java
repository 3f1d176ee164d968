/*
 * Orders live channels by AdaptiveLive.rank from highest to lowest by comparing the right rank
 * against the left.
 */
package com.renbelio.ottpro.ui.player;

import com.renbelio.ottpro.data.model.LiveChannel;

import java.util.Comparator;

public final class AdaptiveRankComparator implements Comparator<LiveChannel> {

    @Override
    public int compare(LiveChannel left, LiveChannel right) {
        return Integer.compare(AdaptiveLive.rank(right), AdaptiveLive.rank(left));
    }
}
