/*
 * Converts CDF files into CDPP descriptor and data files, then checks the records through
 * CDPPDisplay and the written XML. The inputs are a test data file, a file built here with the CDF
 * library, and an ISTP-style file. -a makes an ASCII .cfa file and -b a binary .cfb file, next to
 * the given base path.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;

import application.ProgramTest;

public class CDFtoCDPPTest extends ProgramTest {

    @Test
    public void convertsACdfFileWrittenElsewhere() throws Exception {
        CDFtoCDPP.main(new String[] {"-a", data("sample.cdf"), path("s")});

        // ASCII records: ISO times, numbers with six decimals, and strings in quotes, each value
        // followed by a semicolon.
        assertEquals("1996-05-22T16:00:00.000Z;0;5.000000e-01;2.500000e-01;1.000000;2.000000;3.000000;4.000000;5.000000;0;\"ab0\";\"c\";\n"
                + "1996-05-22T16:00:01.000Z;1.000000;1.500000;1.250000;1.000000;2.000000;3.000000;4.000000;5.000000;1.000000;\"ab1\";\"c\";\n"
                + "1996-05-22T16:00:02.000Z;2.000000;2.500000;2.250000;1.000000;2.000000;3.000000;4.000000;5.000000;2.000000;\"ab2\";\"c\";\n",
                display(path("s.xml"), path("s.cfa")));
        // Reuses the UTF-8 file reader from CEFtoCDPPTest.
        String xml = CEFtoCDPPTest.read(path("s.xml"));
        assertTrue(xml, xml.contains("<TIME_RESOLUTION>4.5</TIME_RESOLUTION>"));
        assertTrue(xml, xml.contains("<UNITS>nT</UNITS>"));
    }

    @Test
    public void convertsEveryEntryOfAGlobalAttribute() throws Exception {
        // Builds a CDF with one global attribute of twelve text entries and a single epoch record,
        // so only the attribute handling varies.
        CDF cdf = CDF.create(path("entries.cdf"));
        Attribute text = Attribute.create(cdf, "TEXT", CDFConstants.GLOBAL_SCOPE);
        for (int entry = 0; entry < 12; entry++) {
            Entry.create(text, entry, CDFConstants.CDF_CHAR, "line " + entry);
        }
        // One element, no dimensions, varying across records: a plain scalar time per record.
        Variable epoch = Variable.create(cdf, "Epoch", CDFConstants.CDF_EPOCH, 1, 0, new long[0], CDFConstants.VARY, new long[0]);
        // 2000-01-01T00:00:00.000Z
        epoch.putRecord(0, 63113904000000.0);
        // Closing writes the file, and the conversion needs that before it can read it.
        cdf.close();
        CDFtoCDPP.main(new String[] {"-a", path("entries.cdf"), path("entries")});

        // an entry replaces the one before it under the same name, so the last one, number 11, stays
        assertTrue(CEFtoCDPPTest.read(path("entries.xml")).contains("<TEXT>line 11</TEXT>"));
        // The file has no data variable, so each record is the time alone.
        assertEquals("2000-01-01T00:00:00.000Z;\n", display(path("entries.xml"), path("entries.cfa")));
    }

    @Test
    public void keepsAnEpochEntryThatIsNoDateAsAPlainAttribute() throws Exception {
        // Binary output: the display prints times as integer milliseconds, not ISO text.
        CDFtoCDPP.main(new String[] {"-b", data("sample_istp.cdf"), path("istp")});

        assertTrue(log(), log().contains("Ce document est certifié valide."));
        assertEquals("1577836800000;0;1.000000;2.000000;\n1577836804000;1.000000;2.000000;3.000000;\n",
                display(path("istp.xml"), path("istp.cfb")));
        // Matches the writer's exact layout: VALIDMIN as an ISO date on the line right after
        // FILLVAL, with its indentation.
        assertTrue(CEFtoCDPPTest.read(path("istp.xml")).contains("<FILLVAL>-1.0E31</FILLVAL>\n                <VALIDMIN>2000-01-01T00:00:00.000Z<"));
    }
}
