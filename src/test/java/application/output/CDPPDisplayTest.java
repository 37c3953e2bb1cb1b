/*
 * Runs CDPPDisplay on full.xml and full.cfa and compares what it prints. The quiet form prints
 * whole records; the filter, skip, count and basic options print parameters, counts and times in
 * other layouts. It also checks that adding a fixed dimension after a variable one reads the same
 * values.
 */
package application.output;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import application.ProgramTest;

public class CDPPDisplayTest extends ProgramTest {

    /** The records of full.cfa as CDPPDisplay -q prints them. */
    public static final String FULL =
        "2000-01-01T00:00:00.000Z;1577836800000.250;\"OK\";\"A B\";\"CD\";3;1.500;-2.250;1.250e-01;1.0;2.0;3.0;4.0;12.5000;10.50;20.25;30.00;1.5;2.5;3.5;1;4294967296;1.5;10;11;2;5.00e-01;2.50e-01;2.5;20;21;1;7.50;\n"
      + "2000-01-01T00:01:00.000Z;1577836860000.000;\"LOW RATE\";\"X\";\"Y Z\";1;1.250;-2.000;0;5.0;6.0;7.0;8.0;3.7500;7.50;0;0;0;0;17;10.5;100;101;3;1.00;2.00;3.00;20.5;200;201;0;;\n"
      + "2000-01-01T00:02:00.000Z;1577836920000.999;\"\";\"\";\"\";2;-1.0e+31;-1.0e+31;-1.0e+31;0;0;0;0;4.1250;1.00e-03;25000.00;1.0;2.0;3.0;-1;-5;3.5;7;8;1;9.50;4.5;9;10;2;8.50;9.50;\n";

    @Test
    public void printsEveryValueOfEachRecord() throws Exception {
        assertEquals(FULL, display(data("full.xml"), data("full.cfa")));
    }

    @Test
    public void readsAVariableDimensionFollowedByAFixedOne() throws Exception {
        // Adds a fixed dimension of 1 after the variable dimension NB. That does not change the
        // number of values, so the output must stay FULL.
        String text = new String(Files.readAllBytes(Paths.get(data("full.xml"))), StandardCharsets.UTF_8).replace(
                "<VARIABLE_DIMENSION>NB</VARIABLE_DIMENSION>", "<VARIABLE_DIMENSION>NB</VARIABLE_DIMENSION><FIXED_DIMENSION>1</FIXED_DIMENSION>");
        Files.write(Paths.get(path("full.xml")), text.getBytes(StandardCharsets.UTF_8));

        assertEquals(FULL, display(path("full.xml"), data("full.cfa")));
    }

    @Test
    public void showsTheRecordsAndParametersAsked() throws Exception {
        String xml = data("full.xml");
        String cfa = data("full.cfa");
        // The filter names parameters in lower case, separated by semicolons or runs of spaces.
        Files.write(Paths.get(path("filter")), "b;nb  sp".getBytes());

        // Skipping one record and showing one prints only the second record, as Record : 2. The
        // parameters print as NB, B, SP, SP, not in the filter's order, and the second SP has no
        // values.
        String shown = stdout(() -> CDPPDisplay.main(new String[] {"-n", "1", "-s", "1", "-r", "-f", path("filter"), xml, cfa}));
        assertEquals("Record : 2\nNB : [1] 1 \nB : [3] 1.250 -2.000 0 \nSP : [3] 1.00 2.00 3.00 \nSP : [0] \n", shown);

        // -c prints only a count, here 2 under -n 2.
        assertEquals("2\n", stdout(() -> CDPPDisplay.main(new String[] {"-c", "-n", "2", xml, cfa})));
        String basic = stdout(() -> CDPPDisplay.main(new String[] {"-b", "-n", "1", xml, cfa}));
        // In basic mode the second line gives TIME as integer milliseconds with a ms suffix and a
        // trailing space.
        assertEquals("TIME : [1] 1577836800000ms ", basic.split("\n")[1]);
    }
}
