/*
 * Robolectric test that sends a 100x40 view a press at (50, 20) and a release at a chosen point.
 * It checks that TapDetector reports a tap only when the release lies within touch slop of the
 * view's bounds.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapDetectorTest {
    private static void touch(View view, float x, float y) {
        // Every gesture starts at the view's centre, so only the release point varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void releaseWithinSlopTapsAndOutsideDoesNot() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 40);
        List<float[]> taps = new ArrayList<>();
        view.setOnTouchListener(new TapDetector(view, (x, y) -> taps.add(new float[]{x, y})));
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        // Only this release, exactly slop past the right edge, counts. The next two releases are
        // one pixel further out, above the view and to its right.
        touch(view, 100 + slop, 20);
        touch(view, 50, -slop - 1);
        touch(view, 100 + slop + 1, 20);
        assertEquals(1, taps.size());
        assertArrayEquals(new float[]{100 + slop, 20}, taps.get(0), 0);
    }
}
