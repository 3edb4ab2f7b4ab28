/*
 * Checks that VibratorTool's static calls, which take no context, drive the vibrator of the game
 * activity, reading back what Robolectric's shadow vibrator recorded.
 */
package com.galvalor.xy.vibratorlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.belnenor.rushrun.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorToolTest {
    @Test
    public void vibratesTheGameActivitysVibratorOnceAndInWaveforms() {
        MainActivity game = Robolectric.setupActivity(MainActivity.class);
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));

        VibratorTool.VibrateOnce(120, 200);
        assertTrue(vibrator.isVibrating());
        // Only the first argument shows as the duration; the 200 is not checked.
        assertEquals(120, vibrator.getMilliseconds());

        // The single-array form keeps the pattern exactly as given.
        VibratorTool.VibrateWaveform(new long[]{0, 100, 50});
        assertArrayEquals(new long[]{0, 100, 50}, vibrator.getPattern());

        // Only the timings are checked; the amplitudes are not read.
        VibratorTool.VibrateWaveform(new long[]{10, 30}, new int[]{0, 255});
        assertArrayEquals(new long[]{10, 30}, vibrator.getPattern());
    }
}
