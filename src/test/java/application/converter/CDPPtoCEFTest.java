/*
 * Converts CDPP data to CEF and checks the written text, then reads it back. sample.cef goes CEF,
 * CDPP, CEF, CDPP, and must keep its records and metadata. full.xml checks how constants, repeated
 * groups and wide integers are written.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import application.ProgramTest;

public class CDPPtoCEFTest extends ProgramTest {

    @Test
    public void writesACefFileReadBackWithTheSameValues() throws Exception {
        // The starting point is binary CDPP made from the sample CEF file.
        CEFtoCDPP.main(new String[] {"-b", data("sample.cef"), path("fgm")});
        CDPPtoCEF.main(new String[] {path("fgm.xml"), path("fgm.cfb"), path("out.cef")});

        String cef = CEFtoCDPPTest.read(path("out.cef"));
        // The written file ends each record with a dollar sign, as the next assertion shows.
        assertTrue(cef, cef.contains("END_OF_RECORD_MARKER = \"$\""));
        assertTrue(cef, cef.contains("2005-03-01T00:00:06.000Z, 1.3100, -3.4500, 10.0800, 10.7440, 3$"));
        // each of the three data variables depends on the time tags through its own DEPEND_0
        assertEquals(4, cef.split("DEPEND_0        = time_tags__C1_CP_FGM_SPIN").length);

        // Back to ASCII so the records compare with CEFtoCDPPTest.SAMPLE.
        CEFtoCDPP.main(new String[] {"-a", path("out.cef"), path("back")});
        assertEquals(CEFtoCDPPTest.SAMPLE, display(path("back.xml"), path("back.cfa")));
        String xml = CEFtoCDPPTest.read(path("back.xml"));
        // Metadata that must survive both conversions.
        for (String element : new String[] {"<UNITS>nT<", "<FILLVAL>-1.0E31<", "<ENTITY>INSTRUMENT<", "<PROPERTY>STATUS<",
                "<DEPEND_I>time_tags__C1_CP_FGM_SPIN<", "<DELTA_MINUS>half_interval__C1_CP_FGM_SPIN<", "<ITEM_VALUES>2.0<"}) {
            assertTrue(element, xml.contains(element));
        }
    }

    @Test
    public void writesRepeatedGroupsAndConstants() throws Exception {
        CDPPtoCEF.main(new String[] {data("full.xml"), data("full.cfa"), path("full.cef")});

        String cef = CEFtoCDPPTest.read(path("full.cef"));
        // Constant E_TABLE becomes a CEF variable with its sizes, type and values inline. Line
        // breaks and three-space indentation are matched literally.
        assertTrue(cef, cef.contains("START_VARIABLE = E_TABLE\n   SIZES           = 3\n   VALUE_TYPE      = FLOAT\n   DATA            = 10; 20; 30"));
        assertTrue(cef, cef.contains("START_VARIABLE = CNT_1"));
        // The fractional millisecond of the second time becomes microseconds: 1577836800000.250 ms
        // is written as 00.000250Z. The INT_64 column is written whole, as 4294967296.
        assertTrue(cef, cef.contains("2000-01-01T00:00:00.000Z, 2000-01-01T00:00:00.000250Z, \"OK\", \"A B\", \"CD\", 3, 1.500, -2.250, "
                + "1.250e-01, 1.0, 2.0, 3.0, 4.0, 12.5000, 10.50, 20.25, 30.00, 1.5, 2.5, 3.5, 1, 4294967296, 1.5, 10, 11, 2, "));
    }
}
