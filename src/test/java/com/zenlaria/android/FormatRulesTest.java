/*
 * Plain JUnit checks, with no Android runner, of two formatters: TimeUtils.formatDuration, which
 * turns seconds into padded HH:MM:SS, and CacheUtils.formatSize, which turns a byte count into a
 * number with a unit suffix.
 */
package com.zenlaria.android;

import com.zenlaria.android.baselibrary.utils.CacheUtils;
import com.zenlaria.android.baselibrary.utils.TimeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The first commit's formatters the countdowns (TimeUtils) and the settings' cache size (CacheUtils) rest on. */
public class FormatRulesTest {

    @Test
    public void formatDurationPadsEachFieldAndHoldsAtItsBounds() {
        // Negative input clamps to zero. Hours are capped at 99:59:59, so 360000 seconds formats
        // the same as 359999. For example, 3725 = 3600 + 2*60 + 5 gives "01:02:05".
        assertEquals("00:00:00", TimeUtils.formatDuration(-5));
        assertEquals("00:00:00", TimeUtils.formatDuration(0));
        assertEquals("00:00:59", TimeUtils.formatDuration(59));
        assertEquals("00:01:00", TimeUtils.formatDuration(60));
        assertEquals("00:59:59", TimeUtils.formatDuration(3599));
        assertEquals("01:00:00", TimeUtils.formatDuration(3600));
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("99:59:59", TimeUtils.formatDuration(359999));
        assertEquals("99:59:59", TimeUtils.formatDuration(360000));
    }

    @Test
    public void formatSizeSwitchesUnitAtEach1024() {
        double k = 1024;
        // Below 1024 the value keeps one decimal and the "Byte" suffix. From 1024 up it gets two
        // decimals and a larger unit. 1048575 bytes is 1023.999 KB, which rounds to "1024.00KB"
        // but stays in KB because it is below the MB threshold. TB is the largest unit, so
        // 2*1024^5 bytes shows as "2048.00TB".
        assertEquals("0.0Byte", CacheUtils.formatSize(0));
        assertEquals("1023.0Byte", CacheUtils.formatSize(1023));
        assertEquals("1.00KB", CacheUtils.formatSize(k));
        assertEquals("1.50KB", CacheUtils.formatSize(1536));
        assertEquals("1024.00KB", CacheUtils.formatSize(k * k - 1));
        assertEquals("1.00MB", CacheUtils.formatSize(k * k));
        assertEquals("1.00GB", CacheUtils.formatSize(k * k * k));
        assertEquals("1.00TB", CacheUtils.formatSize(k * k * k * k));
        assertEquals("2048.00TB", CacheUtils.formatSize(2 * k * k * k * k * k));
    }
}
