/*
 * Starts a local StatisticsCollector and points the reporter at it through the
 * gobackup.statistics.url system property. It then checks that reportAsync delivers exactly one
 * non-empty report within 20 seconds. finally clears the property and stops the collector, so a
 * failure leaves nothing behind.
 */
package com.evrotia.go.backup.pro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrotia.go.stubs.StatisticsCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReporterTest {

    @Test
    public void reportReachesTheCollector() throws Exception {
        StatisticsCollector collector = StatisticsCollector.start(0);
        System.setProperty("gobackup.statistics.url", collector.getUrl());
        try {
            StatisticsReporter.reportAsync(RuntimeEnvironment.getApplication());
            long end = System.currentTimeMillis() + 20000;
            // Polls every 50 ms and gives up after 20 seconds, so a report that never arrives
            // fails the size check instead of hanging.
            while (collector.getReports().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // Exactly one report is expected, so a reporter that sent twice would fail too.
            assertEquals(1, collector.getReports().size());
            assertFalse(collector.getReports().get(0).isEmpty());
        } finally {
            System.clearProperty("gobackup.statistics.url");
            collector.stop();
        }
    }
}
