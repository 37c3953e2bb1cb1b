/*
 * Tests four things: reading a data set after calls that report on the whole file, digit-aware
 * comparison of parameter values, Epoch16 date conversion, and ISO date round trips run from
 * several threads at once.
 */
package dataSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import application.ProgramTest;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPStandardDate;
import dataSet.file.CDPPParamInfo;
import metaData.CDPPMetaDataManager;

public class CDPPDataSetTest extends ProgramTest {

    @Test
    public void readsFromTheFirstRecordAfterSizingCountingOrEnding() throws Exception {
        CDPPMetaDataManager mdm = new CDPPMetaDataManager();
        mdm.readMetaData(data("full.xml"));
        // Each pass opens a fresh reader and makes one of three whole-file calls before reading.
        // getNextRecord must still return the first record, so none of these calls may leave the
        // reader past it.
        for (int call = 0; call < 3; call++) {
            CDPPDataSet set = new CDPPDataSet(mdm);
            set.openFileReader(data("full.cfa"));
            if (call == 0) {
                set.computeMaxSizes();
            } else if (call == 1) {
                // full.cfa holds three records, the first at 00:00 and the last at 00:02.
                assertEquals(3, set.getNbRecords());
            } else {
                assertEquals("2000-01-01T00:02:00.000Z", set.getEndTime().toIso());
            }
            assertEquals("2000-01-01T00:00:00.000Z", set.getNextRecord().getParameter(0).getAsciiValue(0));
            set.closeFile();
        }
    }

    @Test
    public void comparesDoublesToTheirDigitsAndDescribesNullEntries() throws Exception {
        CDPPMetaDataManager mdm = new CDPPMetaDataManager();
        mdm.readMetaData(data("full.xml"));
        // DENSITY has 4 significant digits
        CDPPParamInfo density = mdm.getParamInfo("DENSITY");

        // At four digits 12.51 stays 12.51 against 12.50, so the two differ; 12.50001 becomes
        // 12.50, so it equals 12.5.
        assertFalse(new CDPPParam(density, new Object[] {12.5}).equals(new CDPPParam(density, new Object[] {12.51})));
        assertTrue(new CDPPParam(density, new Object[] {12.5}).equals(new CDPPParam(density, new Object[] {12.50001})));
        // A null value still prints its dimension prefix, followed by the word null.
        assertEquals("[1] null ", new CDPPParam(density, new Object[] {null}).toString());
    }

    @Test
    public void keepsTheMillisecondsOfEpoch16Dates() throws Exception {
        // 1.234567 s after 1950
        CDPPStandardDate date = CDPPDateConverter.fromCDF(new double[] {CDPPDateConverter.DELTA_EPOCH16_CDF + 1, 234567000000.0});
        // The second element, 234567000000 picoseconds, gives 234 ms, which with the one whole
        // second makes 1234; the remaining 567000000 picoseconds are kept as the precise value.
        assertEquals(1234, date.getTimeValue());
        assertEquals(567000000, date.getPreciseValue());
    }

    @Test
    public void convertsDatesFromSeveralThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
            // leap and common years, so February's length differs from one thread to the next
            for (final String iso : new String[] {"2000-03-01T00:00:00.000Z", "2001-03-01T00:00:00.000Z",
                    "2001-12-31T23:59:59.123456Z", "2004-02-29T06:30:00.000Z"}) {
                // Each task converts its string to a date and back 20000 times and returns false
                // on the first mismatch; result.get() also rethrows any exception a task raised.
                results.add(pool.submit(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        for (int i = 0; i < 20000; i++) {
                            if (!new CDPPStandardDate(iso).toIso().equals(iso)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }));
            }
            for (Future<Boolean> result : results) {
                assertTrue(result.get());
            }
        } finally {
            // Shuts the pool down even when an assertion fails.
            pool.shutdown();
        }
    }
}
