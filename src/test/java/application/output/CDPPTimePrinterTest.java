/*
 * Checks that the time printer, given a descriptor and its data file, prints the first and last
 * record times as ISO strings, one per line.
 */
package application.output;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import application.ProgramTest;

public class CDPPTimePrinterTest extends ProgramTest {

    @Test
    public void printsTheFirstAndLastRecordTimes() throws Exception {
        String xml = data("full.xml");
        String cfa = data("full.cfa");
        assertEquals("2000-01-01T00:00:00.000Z\n2000-01-01T00:02:00.000Z\n",
                stdout(() -> CDPPTimePrinter.main(new String[] {xml, cfa})));
    }
}
