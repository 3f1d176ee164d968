/*
 * Orders highlight ids so that those not yet shown in the current cycle come first, and picks a
 * centred window of indexes around the current position. order mutates the caller's shown set: it
 * drops ids that are no longer present, and it clears the set once every id has been shown.
 */
package com.renbelio.ottpro.ui.highlights;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HighlightRotation {
    private HighlightRotation() {
    }

    public static List<String> order(List<String> ids, Set<String> shown, Set<String> priority) {
        LinkedHashSet<String> current = new LinkedHashSet<>(ids);
        shown.retainAll(current);
        boolean resetCycle = !current.isEmpty() && shown.containsAll(current);
        if (resetCycle) {
            shown.clear();
        }
        List<String> unseen = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String id : current) {
            // After a reset, priority ids go to the back, so the new cycle does not open with
            // them.
            if (shown.contains(id) || (resetCycle && priority.contains(id))) {
                seen.add(id);
            } else {
                unseen.add(id);
            }
        }
        unseen.addAll(seen);
        return unseen;
    }

    public static List<Integer> window(int count, int current) {
        List<Integer> indexes = new ArrayList<>();
        int window = Math.min(7, count);
        for (int offset = 0; offset < window; offset++) {
            // Gives up to seven wrapped indexes centred on current; for example, count 10 and
            // current 0 give 7, 8, 9, 0, 1, 2, 3. A count of 0 yields an empty list.
            indexes.add(Math.floorMod(current + offset - window / 2, count));
        }
        return indexes;
    }
}
