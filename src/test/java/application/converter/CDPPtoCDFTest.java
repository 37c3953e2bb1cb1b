/*
 * Writes full.xml and full.cfa to a CDF file and converts it back, comparing every value,
 * including how the CDF form reshapes some parameters. A second test checks that a descriptor with
 * no dataset version and with VARIABLE resolutions still converts and keeps VARIABLE.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import application.ProgramTest;

public class CDPPtoCDFTest extends ProgramTest {

    @Test
    public void writesACdfFileReadBackWithTheSameValues() throws Exception {
        // -b on the way back gives a binary .cfb file, so times display as milliseconds.
        CDPPtoCDF.main(new String[] {data("full.xml"), data("full.cfa"), path("full.cdf")});
        CDFtoCDPP.main(new String[] {"-b", path("full.cdf"), path("back")});

        // INT_64 comes back as its two 32-bit words, variable sizes as their maxima, the
        // repetitions of a group as variables of their own
        assertEquals("1577836800000;1577836800000.250000000;\"OK\";\"A B\";\"CD\";3;1.500;-2.250;1.250e-01;1.0;2.0;3.0;4.0;12.5000;10.50;20.25;30.00;1.5;2.5;3.5;1;1;0;1.5;10;11;2;5.00e-01;2.50e-01;0;2.5;20;21;1;7.50;0;0;\n"
                + "1577836860000;1577836860000.000000000;\"LOW RATE\";\"X\";\"Y Z\";1;1.250;-2.000;0;5.0;6.0;7.0;8.0;3.7500;7.50;0;0;0;0;0;0;0;17;10.5;100;101;3;1.00;2.00;3.00;20.5;200;201;0;0;0;0;\n"
                + "1577836920000;1577836920000.999000000;\"\";\"\";\"\";2;-1.0e+31;-1.0e+31;-1.0e+31;0;0;0;0;4.1250;1.00e-03;25000.00;0;1.0;2.0;3.0;-1;-1;-5;3.5;7;8;1;9.50;0;0;4.5;9;10;2;8.50;9.50;0;\n",
                display(path("back.xml"), path("back.cfb")));
    }

    @Test
    public void writesVariableResolutionsWithoutVersion() throws Exception {
        // replace changes every match, not just the first: each element whose text is exactly 60
        // becomes VARIABLE.
        String text = new String(Files.readAllBytes(Paths.get(data("full.xml"))), StandardCharsets.UTF_8)
                .replace("<DATASET_VERSION>1.0</DATASET_VERSION>", "").replace(">60<", ">VARIABLE<");
        Files.write(Paths.get(path("full.xml")), text.getBytes(StandardCharsets.UTF_8));
        CDPPtoCDF.main(new String[] {path("full.xml"), data("full.cfa"), path("full.cdf")});
        // -a this time, so the data comes back as back.cfa.
        CDFtoCDPP.main(new String[] {"-a", path("full.cdf"), path("back")});

        String xml = CEFtoCDPPTest.read(path("back.xml"));
        assertTrue(xml, xml.contains("<TIME_RESOLUTION>VARIABLE</TIME_RESOLUTION>"));
        // split drops the trailing empty piece, so 3 is the number of records.
        assertEquals(3, display(path("back.xml"), path("back.cfa")).split("\n").length);
    }
}
