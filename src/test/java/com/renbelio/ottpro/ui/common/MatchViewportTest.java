/*
 * Checks how MatchViewport sizes a list child. Each test measures an 800 × 600 viewport around a
 * Rows view and reads back the layout params it wrote. Rows reports its length only through
 * getAdapter().getItemCount(), so the count is the one input that varies.
 */
package com.renbelio.ottpro.ui.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchViewportTest {
    /** A list child with an adapter, as the screens that host the viewport give it. */
    public static final class Rows extends View {
        /**
         * Fixed at construction, so the item count is known before the first measure.
         */
        private final Count adapter;

        Rows(Context context, int count) {
            super(context);
            adapter = new Count(count);
        }

        public Count getAdapter() {
            return adapter;
        }
    }

    public static final class Count {
        private final int count;

        Count(int count) {
            this.count = count;
        }

        public int getItemCount() {
            return count;
        }
    }

    /** Measures a 800 x 600 viewport holding a list of the given length; rows are 64 + 8 px. */
    private static FrameLayout.LayoutParams list(int count) {
        Context context = RuntimeEnvironment.getApplication();
        MatchViewport viewport = new MatchViewport(context, null);
        Rows rows = new Rows(context, count);
        viewport.addView(rows, new FrameLayout.LayoutParams(-1, -1));
        viewport.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // The viewport writes the height into the child's params before measuring, so both values
        // must agree.
        assertEquals(rows.getLayoutParams().height, rows.getMeasuredHeight());
        return (FrameLayout.LayoutParams) rows.getLayoutParams();
    }

    @Test
    public void listTakesTheWholeRowsThatFitCentred() {
        // Rows are 72 px apart and the last has no gap: 8 rows use 8 × 72 − 8 = 568 ≤ 600 and 9
        // would use 640, so 50 items give 568. The top margin is (600 − 568) / 2 = 16.
        FrameLayout.LayoutParams params = list(50);
        assertEquals(8 * 72 - 8, params.height);
        assertEquals((600 - params.height) / 2, params.topMargin);
    }

    @Test
    public void listNeverHasMoreRowsThanItemsNorFewerThanOne() {
        // 3 items give 3 × 72 − 8 = 208, fewer than the 8 rows that fit. 0 items still reserve one
        // 64 px row, centred at (600 − 64) / 2 = 268.
        assertEquals(3 * 72 - 8, list(3).height);
        FrameLayout.LayoutParams empty = list(0);
        assertEquals(64, empty.height);
        assertEquals(268, empty.topMargin);
    }
}
