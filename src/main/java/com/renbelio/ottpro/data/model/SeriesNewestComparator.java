/*
 * Sorts series items newest first by lastModified read as a whole number, with any text that does
 * not parse counting as 0. Ties are broken by larger seriesId first, and a null id counts as 0.
 */
package com.renbelio.ottpro.data.model;

import java.util.Comparator;

import kotlin.text.StringsKt;

/**
 * Comparator to sort SeriesItem objects by lastModified date (newest first)
 */
public final class SeriesNewestComparator implements Comparator<SeriesItem> {
    @Override
    public int compare(SeriesItem a, SeriesItem b) {
        // Parse lastModified timestamps
        long aLastModified = StringsKt.toLongOrNull(a.getLastModified()) != null
                ? StringsKt.toLongOrNull(a.getLastModified())
                : 0L;
        long bLastModified = StringsKt.toLongOrNull(b.getLastModified()) != null
                ? StringsKt.toLongOrNull(b.getLastModified())
                : 0L;

        // The arguments to compare are swapped to get descending order: with a at 200 and b at
        // 150, compare(150, 200) is negative, so a sorts first.
        if (aLastModified != bLastModified) {
            return Long.compare(bLastModified, aLastModified); // Newest first
        } else {
            // Fallback to seriesId comparison
            int aId = a.getSeriesId() != null ? a.getSeriesId() : 0;
            int bId = b.getSeriesId() != null ? b.getSeriesId() : 0;
            return Integer.compare(bId, aId);
        }
    }
}
