package com.renbelio.ottpro.data.model;

import java.util.Comparator;

import kotlin.text.StringsKt;

/**
 * Comparator to sort VodStream objects by added date (newest first)
 */
public final class VodNewestComparator implements Comparator<VodStream> {
    /**
     * Missing or unparseable added values count as 0. Equal values return 0, leaving their
     * relative order to the sort.
     */
    @Override
    public int compare(VodStream a, VodStream b) {
        // Parse added timestamps
        long aAdded = StringsKt.toLongOrNull(a.getAdded()) != null
                ? StringsKt.toLongOrNull(a.getAdded())
                : 0L;
        long bAdded = StringsKt.toLongOrNull(b.getAdded()) != null
                ? StringsKt.toLongOrNull(b.getAdded())
                : 0L;
        return Long.compare(bAdded, aAdded); // Newest first (descending)
    }
}
