/*
 * Converts full.xml and full.cfa to binary and then back to ASCII, and checks that both results
 * display exactly as CDPPDisplayTest.FULL. The data file name follows the output descriptor name,
 * for example fullb.xml to fullb.cfb.
 */
package application.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import application.ProgramTest;
import application.output.CDPPDisplayTest;

public class CDPPFormatConverterTest extends ProgramTest {

    @Test
    public void asciiToBinaryToAsciiKeepsEveryValue() throws Exception {
        CDPPFormatConverter.main(new String[] {"-b", data("full.xml"), path("fullb.xml"), "-d", data("full.cfa")});
        String binary = display(path("fullb.xml"), path("fullb.cfb"));
        assertEquals(CDPPDisplayTest.FULL, binary);

        CDPPFormatConverter.main(new String[] {"-a", path("fullb.xml"), path("fulla.xml"), "-d", path("fullb.cfb")});
        assertEquals(CDPPDisplayTest.FULL, display(path("fulla.xml"), path("fulla.cfa")));
    }
}
