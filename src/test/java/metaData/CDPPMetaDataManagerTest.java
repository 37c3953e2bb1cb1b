/*
 * Builds descriptors in memory, saves them as XML and reads them back to check what survives. The
 * first test also certifies the descriptor, writes one binary record beside the XML and reads it
 * back as display text. The second adds a constant and a grouped parameter to a saved descriptor,
 * then copies it under a new identifier.
 */
package metaData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

public class CDPPMetaDataManagerTest {

    /**
     * Gives each test a new directory that JUnit deletes afterwards, so saved files never clash
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void describesSavesReadsAndCertifiesADataSet() throws Exception {
        String xml = new File(folder.getRoot(), "api.xml").getPath();
        CDPPMetaDataManager mdm = new CDPPMetaDataManager();
        mdm.createMetaData("API", CDPPFileTypeEnum.BINARY);
        mdm.setVersion("1.0");
        CDPPParameter constant = mdm.createConstant("TABLE", CDPPValueTypeEnum.FLOAT);
        CDPPConstantItem item = new CDPPConstantItem("I1", CDPPValueTypeEnum.FLOAT);
        item.setValues("1;2");
        constant.addConstantItem(item);
        mdm.createParameter("TIME", CDPPValueTypeEnum.JULIAN_TIME, CDPPDateTypeEnum.MICRO, new CDPPDimension(1));
        mdm.createParameter("NAME", CDPPValueTypeEnum.CHAR, 4, new CDPPDimension(1));
        CDPPParameter count = mdm.createParameter("COUNT", CDPPValueTypeEnum.INT_8, new CDPPDimension(1));
        mdm.createParameter("BIG", CDPPValueTypeEnum.INT_64, new CDPPDimension(1));
        // FLUX takes its size from COUNT: the record below sets COUNT to 2, so FLUX carries two
        // values and displays as [2].
        mdm.createParameter("FLUX", CDPPValueTypeEnum.DOUBLE, new CDPPDimension(count));
        mdm.createGroup("SPEC", 2);
        // Members of SPEC repeat twice per record, as E, N, M for each repeat, which the display
        // string shows.
        mdm.createParameter("SPEC", "E", CDPPValueTypeEnum.FLOAT, new CDPPDimension(new int[] {2, 2}));
        mdm.createParameter("SPEC", "N", CDPPValueTypeEnum.INT_16, new CDPPDimension(1));
        mdm.createParameter("SPEC", "M", CDPPValueTypeEnum.INT_32, new CDPPDimension(1));
        mdm.saveXML(xml);
        mdm.readMetaData(xml);

        // Two groups are counted, though only SPEC went through createGroup.
        assertEquals(2, mdm.getNbGroups());
        assertEquals(2, mdm.getGroupRepeat("SPEC"));
        assertEquals(4, mdm.getParamInfo("NAME").stringSize.intValue());
        assertEquals(CDPPValueTypeEnum.INT_64, mdm.getParamInfo("BIG").valueType);
        mdm.certify(xml, false);

        CDPPDataSet out = new CDPPDataSet(mdm);
        // The data file is named from the descriptor's path without its .xml suffix.
        out.openFileWriter(xml.replace(".xml", ""));
        CDPPRecord record = new CDPPRecord(mdm);
        // The extra 250 appears after the milliseconds as .250 in the display.
        record.addParameter(param(mdm, "TIME", new CDPPStandardDate(1577836800000L, 250, CDPPDateTypeEnum.MICRO)));
        record.addParameter(param(mdm, "NAME", "ab"));
        record.addParameter(param(mdm, "COUNT", (byte) 2));
        // 2^40 is 1099511627776, beyond the int range, so the INT_64 type must survive the save
        // and the read.
        record.addParameter(param(mdm, "BIG", 1L << 40));
        record.addParameter(param(mdm, "FLUX", 0.5, 1.5));
        for (int repeat = 0; repeat < 2; repeat++) {
            // Four floats fill the 2x2 dimension; the last is 4, then 5, which tells the two
            // repeats apart.
            record.addParameter(param(mdm, "E", 1f, 2f, 3f, 4f + repeat));
            record.addParameter(param(mdm, "N", (short) repeat));
            record.addParameter(param(mdm, "M", 7 + repeat));
        }
        out.write(record);
        out.closeFile();

        CDPPDataSet in = new CDPPDataSet(mdm);
        in.openFileReader(xml.replace(".xml", ""));
        // Only one record was written and number 1 fetches it, so record numbers start at 1.
        CDPPRecord read = in.getRecord(1);
        assertEquals("[1] 1577836800000.250  [1] \"ab\"  [1] 2  [1] 1099511627776  [2] 5.000000e-01 1.500000  "
                + "[2,2] 1.000000 2.000000 3.000000 4.000000  [1] 0  [1] 7  [2,2] 1.000000 2.000000 3.000000 5.000000  [1] 1  [1] 8 ",
                text(read));
        assertEquals(1, in.getNbRecords());
        in.closeFile();
    }

    @Test
    public void extendsASavedDescriptorAndCopiesIt() throws Exception {
        String xml = new File(folder.getRoot(), "ext.xml").getPath();
        CDPPMetaDataManager mdm = new CDPPMetaDataManager();
        mdm.createMetaData("EXT", CDPPFileTypeEnum.ASCII);
        mdm.createParameter("TIME", CDPPValueTypeEnum.ISO_TIME, new CDPPDimension(1));
        mdm.saveXML(xml);
        mdm.readMetaData(xml);

        // the saved document starts with a comment, before its root
        CDPPConstantItem item = new CDPPConstantItem("I1", CDPPValueTypeEnum.FLOAT);
        item.setValues("1");
        mdm.createConstant("C", CDPPValueTypeEnum.FLOAT).addConstantItem(item);
        // FIELDS never went through createGroup, yet after the reload there are two groups.
        CDPPParameter field = mdm.createParameter("FIELDS", "B", CDPPValueTypeEnum.FLOAT, new CDPPDimension(1));
        field.setGraphicLablxaxis("Bx");
        field.setGraphicFieldnam("B field");
        mdm.saveXML(xml);
        mdm.readMetaData(xml);
        assertEquals(2, mdm.getNbGroups());
        String text = new String(java.nio.file.Files.readAllBytes(new File(xml).toPath()), "UTF-8");
        // FIELDNAM must come before LABLXAXIS in the saved file even though its setter ran second;
        // the whole file is used as the failure message.
        assertTrue(text, text.indexOf("<FIELDNAM>") < text.indexOf("<LABLXAXIS>"));

        CDPPMetaDataManager copy = mdm.copy(new File(folder.getRoot(), "copy").getPath(), null);
        // Here the identifier is "copy", the last part of the path given.
        assertEquals("copy", copy.getDataSetValue("DATASET_ID"));
    }

    /**
     * Values are added one at a time, so a multi-dimensional parameter takes them flattened, in
     * order.
     */
    private static CDPPParam param(CDPPMetaDataManager mdm, String id, Object... values) throws Exception {
        CDPPParam param = new CDPPParam(mdm.getParamInfo(id));
        for (Object value : values) {
            param.addValue(value);
        }
        return param;
    }

    /**
     * Trimming and then appending one space makes the text end in exactly one space, whatever the
     * last display ends with.
     */
    private static String text(CDPPRecord record) throws Exception {
        StringBuilder text = new StringBuilder();
        for (CDPPParam param : record.getParameters()) {
            text.append(param.toDisplay()).append(' ');
        }
        return text.toString().trim() + " ";
    }
}
