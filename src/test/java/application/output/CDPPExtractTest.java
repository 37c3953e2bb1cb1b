/*
 * Runs the extractor on the full data set, then checks that the written file displays as only the
 * second line of the full display.
 */
package application.output;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import application.ProgramTest;

public class CDPPExtractTest extends ProgramTest {

    @Test
    public void writesTheRecordsAsked() throws Exception {
        String xml = data("full.xml");
        CDPPExtract.main(new String[] {"-n", "1", "-s", "1", "-r", xml, data("full.cfa"), path("part.cfa")});

        assertEquals(CDPPDisplayTest.FULL.split("\n")[1] + "\n", display(xml, path("part.cfa")));
    }
}
