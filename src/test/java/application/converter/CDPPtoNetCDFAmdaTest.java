/*
 * Runs CDPPtoNetCDF with -a, once on everything and once with -s and a selection file, then opens
 * both results with the NetCDF library. In the full file it checks the AMDA stop time and time
 * rows. In the selected file it checks that only the listed parameters are present, with their
 * values.
 */
package application.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import application.ProgramTest;
import ucar.ma2.ArrayChar;
import ucar.nc2.NetcdfFile;

/** The AMDA option stays on for the whole JVM: its own test class. */
public class CDPPtoNetCDFAmdaTest extends ProgramTest {

    @Test
    public void writesTheAmdaLayoutAndTheSelection() throws Exception {
        String xml = data("full.xml");
        String cfa = data("full.cfa");
        CDPPtoNetCDF.main(new String[] {"-a", xml, cfa, path("amda.nc")});
        // The selection names parameters in lower case, separated by a comma and a space.
        Files.write(Paths.get(path("select")), "status, cycle".getBytes());
        CDPPtoNetCDF.main(new String[] {"-a", "-s", path("select"), xml, cfa, path("select.nc")});

        NetcdfFile nc = NetcdfFile.open(path("amda.nc"));
        try {
            // ArrayChar.getString joins the character array into text; getString(1) reads the
            // second row.
            assertEquals("2000000000200000", ((ArrayChar) nc.findVariable("StopTime").read()).getString());
            // The second row is checked because that is the row whose value the test pins.
            assertEquals("2000000000100000", ((ArrayChar) nc.findVariable("T50").read()).getString(1));
        } finally {
            // Closed in finally so the file handle is released when an assertion fails.
            nc.close();
        }
        nc = NetcdfFile.open(path("select.nc"));
        try {
            // findVariable returns null for an absent variable: time is not in the selection, so
            // it is left out.
            assertNull(nc.findVariable("Time"));
            assertEquals("LOW RATE", ((ArrayChar) nc.findVariable("STATUS").read()).getString(1));
            // Six int values across the three records.
            assertArrayEquals(new int[] {1, 0, 0, 17, -1, -5}, (int[]) nc.findVariable("CYCLE").read().copyTo1DJavaArray());
        } finally {
            nc.close();
        }
    }
}
