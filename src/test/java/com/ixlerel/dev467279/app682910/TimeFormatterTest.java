/*
 * Checks that TimeFormatter.format drops partial seconds, pads seconds to two digits and never
 * rolls minutes into hours.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsWholeSecondsAsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(999));
        // 65999 ms is 65 whole seconds, which is 1 minute 5 seconds.
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("60:00", TimeFormatter.format(3600000));
    }
}
