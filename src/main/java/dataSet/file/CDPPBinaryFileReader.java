/*
 * Reads one binary record per call from the layout held by the metadata manager. The reader walks
 * the groups in order, repeats each group getRepeat times, and reads each parameter's element
 * count of big-endian values of its declared type. Reaching end of input anywhere inside a record
 * returns null, so a truncated last record is dropped. The layout mirrors CDPPBinaryFileWriter,
 * including the int fraction that follows a non-MILLI Julian long.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.io.EOFException;
import java.io.IOException;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

public class CDPPBinaryFileReader extends CDPPFileReader {

	public CDPPBinaryFileReader(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
		dis = null;
	}

	@Override
	public final CDPPRecord readRecord() throws IOException, CDPPException {
		int lNbElements = 0;
		CDPPRecord record = new CDPPRecord(getMdm());

		try {
			for (CDPPGroupInfo groupInfo : getMdm().getGroupsInfo()) {

				int repeat = groupInfo.getRepeat();
				for (int indRepeat = 0; indRepeat < repeat; ++indRepeat) {
					for (CDPPParamInfo lParamInfo : groupInfo.getParamsInfo()) {
						CDPPParam lParam;
						try {
							lNbElements = lParamInfo.getNbElements();
							lParam = new CDPPParam(lParamInfo, lNbElements);
						} catch (CDPPDimensionVariableException e) {
							lParam = new CDPPParam(lParamInfo);
							lNbElements = lParamInfo.getNbElements(record, indRepeat + 1, lParam);
						}

						for (int lIndex = 0; lIndex < lNbElements; ++lIndex) {

							switch (lParamInfo.valueType) {

							case CHAR:
								// Reads exactly stringSize bytes, decoded with the default
								// charset, less the blanks the writer pads them with.
								byte[] lBuffer = new byte[lParamInfo.stringSize];
								dis.readFully(lBuffer);
								lParam.addValue(new String(lBuffer).replaceFirst(" +$", ""));
								break;

							case DOUBLE:
								lParam.addValue(dis.readDouble());
								break;

							case FLOAT:
								lParam.addValue(dis.readFloat());
								break;

							case INT_8:
								lParam.addValue(dis.readByte());
								break;

							case INT_16:
								lParam.addValue(dis.readShort());
								break;

							case INT_32:
								lParam.addValue(dis.readInt());
								break;

							case INT_64:
								lParam.addValue(dis.readLong());
								break;

							// Reads bytes up to and including the first byte equal to 90, then
							// drops that byte before ISO parsing; more than 50 bytes raises
							// error.CDPPISODate.
							case ISO_TIME:
								try {
									byte[] lTimeBuffer = new byte[50];
									int lTimeIndex = 0;
									byte lTimeByte;
									do {
										lTimeByte = dis.readByte();
										lTimeBuffer[lTimeIndex++] = lTimeByte;
									} while (lTimeByte != 90);

									String lTimeString = new String(lTimeBuffer, 0, --lTimeIndex);
									CDPPStandardDate lJulian = CDPPDateConverter.isoToJulian1950(lTimeString);
									lParam.addValue(lJulian);

									// The precision implied by the text must match the parameter's
									// declared date type, checked after the value is added.
									if (lJulian.getType() != lParamInfo.dateType) {
										throw new CDPPDateException("error.CDPPTypeDate");
									}
								} catch (ArrayIndexOutOfBoundsException e) {
									throw new CDPPDateException(e, "error.CDPPISODate");
								}
								break;

							case JULIAN_TIME:

								long lTimeValue = dis.readLong();
								CDPPStandardDate lDate = null;

								// MILLI dates are stored as a long alone, finer ones as a long
								// followed by an int fraction.
								if (lParamInfo.dateType == CDPPDateTypeEnum.MILLI) {
									lDate = new CDPPStandardDate(lTimeValue);
								} else {
									int lPreciseValue = dis.readInt();
									lDate = new CDPPStandardDate(lTimeValue, lPreciseValue, lParamInfo.dateType);
								}

								lParam.addValue(lDate);
								break;

							// Other types, such as EXTENDED, consume no bytes.
							default:
								break;
							}
						}

						record.addParameter(lParam);
					}
				}
			}
		} catch (EOFException e) {
			record = null;
		}

		return record;
	}

}
