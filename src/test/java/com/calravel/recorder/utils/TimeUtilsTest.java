/*
 * Checks each TimeUtils formatter on sample values in seconds, microseconds and milliseconds.
 */
package com.calravel.recorder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The elapsed-time labels of the recording page and the players. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void formatsSecondsMicrosAndMillis() {
        // 3725 s is 1 h 2 min 5 s.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("00:00:02", TimeUtils.formatMicros(1_500_000));
        // 59.6 s rounds up to a full minute, and 1.5 s above rounds up to 2 s.
        assertEquals("01:00", TimeUtils.formatMicrosAuto(59_600_000));
        assertEquals("01:01:01", TimeUtils.formatMicrosAuto(3_661_000_000L));
        assertEquals("00:00", TimeUtils.formatMillis(0));
        assertEquals("00:00:01", TimeUtils.formatMillisHms(1));
        // 3661000 ms is 1 h 1 min 1 s; in this format the hour is not zero-padded.
        assertEquals("1:01:01", TimeUtils.formatMillisMs(3_661_000));
    }
}
