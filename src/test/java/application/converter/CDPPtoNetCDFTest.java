/*
 * Converts full.xml and full.cfa to NetCDF and reads it back with the NetCDF library. The checks
 * cover integer, text and float values, times as seconds, units, the variable-dimension attribute
 * and a global attribute. A second test moves one time by 250 ms to show that fractions of a
 * second are kept.
 */
package application.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import application.ProgramTest;
import ucar.ma2.ArrayChar;
import ucar.nc2.NetcdfFile;

public class CDPPtoNetCDFTest extends ProgramTest {

    @Test
    public void writesANetcdfFileWithTheSameValues() throws Exception {
        CDPPtoNetCDF.main(new String[] {data("full.xml"), data("full.cfa"), path("full.nc")});

        NetcdfFile nc = NetcdfFile.open(path("full.nc"));
        try {
            // Six int values across the three records.
            assertArrayEquals(new int[] {1, 0, 0, 17, -1, -5}, (int[]) nc.findVariable("CYCLE").read().copyTo1DJavaArray());
            assertEquals("LOW RATE", ((ArrayChar) nc.findVariable("STATUS").read()).getString(1));
            // The section "1,1,:" takes index 1 in the first two dimensions and the whole last
            // one; reduce drops the length-1 dimensions, leaving one string.
            assertEquals("Y Z", ((ArrayChar) nc.findVariable("NAMES").read("1,1,:").reduce()).getString());
            // Times are Unix seconds: 946684800 is 2000-01-01T00:00:00Z, and the records follow 60
            // s apart. A delta of 0 demands exact equality.
            assertArrayEquals(new double[] {946684800, 946684860, 946684920}, (double[]) nc.findVariable("TIME").read().copyTo1DJavaArray(), 0);
            // One float per record for the first element of E.
            assertArrayEquals(new float[] {2.5f, 20.5f, 4.5f}, (float[]) nc.findVariable("E_1").read().copyTo1DJavaArray(), 0);
            assertEquals("nT", nc.findVariable("B").findAttribute("UNITS").getStringValue());
            // A variable-size parameter carries the name of the parameter that gives its size.
            assertEquals("NE", nc.findVariable("SP_1").findAttribute("VARIABLE_DIMENSION").getStringValue());
            // The global resolution is stored as a number, not as text.
            assertEquals(60f, nc.findGlobalAttribute("TIME_RESOLUTION").getNumericValue().floatValue(), 0);
        } finally {
            nc.close();
        }
    }

    @Test
    public void keepsTheMillisecondsOfTimes() throws Exception {
        // Only the second record's time changes, to 250 ms past the minute.
        String text = CEFtoCDPPTest.read(data("full.cfa")).replace("2000-01-01T00:01:00.000Z", "2000-01-01T00:01:00.250Z");
        Files.write(Paths.get(path("ms.cfa")), text.getBytes(StandardCharsets.UTF_8));
        CDPPtoNetCDF.main(new String[] {data("full.xml"), path("ms.cfa"), path("ms.nc")});

        NetcdfFile nc = NetcdfFile.open(path("ms.nc"));
        try {
            // 946684860 + 0.250 = 946684860.25: the milliseconds stay as a fraction of a second.
            assertArrayEquals(new double[] {946684800, 946684860.25, 946684920}, (double[]) nc.findVariable("TIME").read().copyTo1DJavaArray(), 0);
        } finally {
            nc.close();
        }
    }
}
