/*
 * Checks that blending two colours returns each colour unchanged at the ends and a per-channel
 * midpoint at half way.
 */
package com.calldorado.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void blendGivesEachEndAndTheMiddle() {
        int from = Color.argb(255, 0, 0, 0);
        int to = Color.argb(55, 200, 100, 50);
        assertEquals(from, ColorUtils.blendColors(from, to, 0f));
        assertEquals(to, ColorUtils.blendColors(from, to, 1f));
        // Alpha is blended like the colour channels: (255+55)/2 gives 155, and 200, 100 and 50
        // halve to 100, 50 and 25.
        assertEquals(Color.argb(155, 100, 50, 25), ColorUtils.blendColors(from, to, 0.5f));
    }
}
