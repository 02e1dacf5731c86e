/*
 * Checks CredentialMatcher's time rules using offsets from now. daysBetween counts whole days, so
 * 23 hours gives 0 and 25 hours gives 1. isExpired turns true between six days and seven days plus
 * an hour, and hasIntervalPassed turns true between 23 and 25 hours.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CredentialMatcherTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void daysAreWholeAndOrdersExpireAfterAWeekAndDeleteWaitsADay() {
        long now = System.currentTimeMillis();
        assertEquals(0, CredentialMatcher.daysBetween(now - 23 * HOUR, now));
        assertEquals(1, CredentialMatcher.daysBetween(now - 25 * HOUR, now));
        assertEquals(2, CredentialMatcher.daysBetween(now - 48 * HOUR, now));

        assertFalse(CredentialMatcher.isExpired(now - 6 * 24 * HOUR));
        // Seven days and one hour old is expired while six days is not, so the cutoff lies between
        // the two.
        assertTrue(CredentialMatcher.isExpired(now - 7 * 24 * HOUR - HOUR));

        assertFalse(CredentialMatcher.hasIntervalPassed(now - 23 * HOUR));
        assertTrue(CredentialMatcher.hasIntervalPassed(now - 25 * HOUR));
    }
}
