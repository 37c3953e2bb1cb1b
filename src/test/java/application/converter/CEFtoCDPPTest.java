/*
 * Converts CEF files to CDPP and checks three things: the displayed records, the certifier's
 * verdict in the log, and elements of the written descriptor. It covers a dependency on a variable
 * that does not exist, comments, blank lines, global blocks and strings, and direct use of the CEF
 * reader. It also checks the time precision chosen when tags mix milliseconds and microseconds.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import application.ProgramTest;
import outils.CEF;

public class CEFtoCDPPTest extends ProgramTest {

    /** The records of sample.cef as CDPPDisplay -q prints them. */
    public static final String SAMPLE =
        "2005-03-01T00:00:02.000Z;1.2500;-3.5000;10.1250;10.7810;3;\n"
      + "2005-03-01T00:00:06.000Z;1.3100;-3.4500;10.0800;10.7440;3;\n"
      + "2005-03-01T00:00:10.000Z;1.2900;-3.4200;10.1100;10.7560;3;\n"
      + "2005-03-01T00:00:14.000Z;-1.0e+31;-1.0e+31;-1.0e+31;-1.0e+31;3;\n"
      + "2005-03-01T00:00:18.000Z;1.3300;-3.3900;10.1500;10.7850;3;\n"
      + "2005-03-01T00:00:22.000Z;1.3600;-3.4100;10.1900;10.8260;3;\n";

    /**
     * Package-private so the other converter tests can read written files as UTF-8 text.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void convertsValuesAndMetadata() throws Exception {
        CEFtoCDPP.main(new String[] {"-a", data("sample.cef"), path("fgm")});

        assertEquals(SAMPLE, display(path("fgm.xml"), path("fgm.cfa")));
        // Conversion also certifies its result, so the verdict shows in the log.
        assertTrue(log(), log().contains("Ce document est certifié valide."));
        String xml = read(path("fgm.xml"));
        // Descriptor elements expected from the CEF header: the dataset version, resolution,
        // mission, physical description, dependencies, units and fill value.
        for (String element : new String[] {"<DATASET_VERSION>1.0<", "<TIME_RESOLUTION>4.0<", "<PARENT_MISSION>Cluster<",
                "<ENTITY>MAGNETIC_FIELD<", "<PROPERTY>VECTOR<", "<COORDINATE_SYSTEM>GSE<", "<REPRESENTATION>XYZ<",
                "<DEPEND_I>time_tags__C1_CP_FGM_SPIN<", "<DELTA_PLUS>half_interval__C1_CP_FGM_SPIN<",
                "<ITEM_VALUES>2.0<", "<UNITS>nT<", "<FILLVAL>-1.0E31<", "<Dataset_description>"}) {
            assertTrue(element, xml.contains(element));
        }
    }

    @Test
    public void refusesADependencyOnNoVariable() throws Exception {
        String cef = data("sample.cef");
        // Drops one letter of the dependency name. Anchoring on the LABEL_1 line that follows
        // changes only that one DEPEND_0.
        String text = read(cef).replace("DEPEND_0       = time_tags__C1_CP_FGM_SPIN\n   LABEL_1",
                "DEPEND_0       = time_tag__C1_CP_FGM_SPIN\n   LABEL_1");
        Files.write(Paths.get(path("mistake.cef")), text.getBytes(StandardCharsets.UTF_8));

        // The broken dependency must be refused with a message naming both the dependency and the
        // parameter.
        CEFtoCDPP.main(new String[] {path("mistake.cef"), path("mistake")});
        assertTrue(log(), log().contains("La dépendance time_tag__C1_CP_FGM_SPIN du paramètre "
                + "B_vec_xyz_gse__C1_CP_FGM_SPIN n'est ni un paramètre ni une constante."));
    }

    @Test
    public void readsCommentsBlankLinesGlobalBlocksAndStrings() throws Exception {
        // No format option, and the output is the .cfb file the display reads, with times in
        // integer milliseconds.
        CEFtoCDPP.main(new String[] {data("mixed.cef"), path("mixed")});

        assertEquals("1740787202000;\"ok\";\"go\";\"first\";1;\n"
                + "1740787206000;\"longer\";\"x\";\"second label\";2;\n"
                + "1740787210000;\"a\";\"bb\";\"c\";3;\n", display(path("mixed.xml"), path("mixed.cfb")));
        String xml = read(path("mixed.xml"));
        assertTrue(xml, xml.contains("<Caveats>Global caveat</Caveats>"));
        assertTrue(xml, xml.contains("<DATASET_VERSION>2.1</DATASET_VERSION>"));
        // Several item values are joined with a semicolon in one element.
        assertTrue(xml, xml.contains("<ITEM_VALUES>normal;burst</ITEM_VALUES>"));
    }

    @Test
    public void printsTheHeaderItRead() throws Exception {
        // The reader is used directly. openCEF and then getHeader must run before printHeader, so
        // the header has been read when it is printed.
        CEF cef = new CEF();
        cef.openCEF(data("sample.cef"));
        cef.getHeader();

        // The method reference fits Program, so the header printed to the standard output is
        // captured.
        String header = stdout(cef::printHeader);
        // The header must include a variable block and end with the DATA_UNTIL line.
        assertTrue(header, header.contains("START_VARIABLE = B_mag__C1_CP_FGM_SPIN") && header.endsWith("DATA_UNTIL = EOF\n"));
    }

    @Test
    public void declaresTheFinestPrecisionOfTheTimeTags() throws Exception {
        // Changes the first time tag from microseconds to milliseconds, while the other tags keep
        // their microseconds.
        String text = read(data("sample_micro.cef")).replace("02.000125Z", "02.125Z");
        Files.write(Paths.get(path("micro.cef")), text.getBytes(StandardCharsets.UTF_8));
        CEFtoCDPP.main(new String[] {"-b", path("micro.cef"), path("micro")});

        // The finest precision wins for every record: 02.125Z shows as 1740787202125.000, and a
        // tag ending .040250Z shows as 040.250, three decimals of milliseconds.
        assertEquals("1740787202125.000;1.500000;-2.250000;1;\n"
                + "1740787202040.250;1.750000;-2.500000;1;\n"
                + "1740787202080.375;2.000000;-2.750000;0;\n", display(path("micro.xml"), path("micro.cfb")));
    }
}
