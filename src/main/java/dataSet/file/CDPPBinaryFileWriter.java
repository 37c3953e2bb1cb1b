/*
 * Writes records as raw big-endian binary through a DataOutputStream, in the order of their
 * parameters and values, and picks each value's encoding from its runtime class. open creates or
 * truncates the file and must come before writeRecord. The byte layout is the one
 * CDPPBinaryFileReader reads back.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import metaData.CDPPMetaDataManager;

public class CDPPBinaryFileWriter extends CDPPFileWriter {

	private DataOutputStream mDataOutputStream;

	public CDPPBinaryFileWriter(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	@Override
	public final void open(String path) throws IOException {
		super.open(path);
		mDataOutputStream = new DataOutputStream(new FileOutputStream(path));
	}

	@Override
	public final void close() throws IOException {
		if (mDataOutputStream != null) {
			mDataOutputStream.close();
			mDataOutputStream = null;
		}
	}

	@Override
	public final void writeRecord(CDPPRecord record) throws IOException, CDPPException {

		for (CDPPParam lParam : record.getParameters()) {

			for (Object lObject : lParam.getValue()) {
				if (lObject instanceof CDPPStandardDate) {
					CDPPStandardDate lDate = (CDPPStandardDate) lObject;

					// ISO_TIME writes the ISO text with no length prefix, one low byte per char.
					// Other dates write milliseconds and, unless MILLI, the int fraction.
					if (lParam.getParamInfo().valueType == CDPPValueTypeEnum.ISO_TIME) {
						mDataOutputStream.writeBytes(lDate.toIso());
					} else {
						mDataOutputStream.writeLong(lDate.getTimeValue());
						if (!lDate.getType().equals(CDPPDateTypeEnum.MILLI)) {
							mDataOutputStream.writeInt(lDate.getPreciseValue());
						}
					}
				} else if (lObject instanceof Double) {
					mDataOutputStream.writeDouble((double) lObject);
				} else if (lObject instanceof Float) {
					mDataOutputStream.writeFloat((float) lObject);
				} else if (lObject instanceof Byte) {
					mDataOutputStream.writeByte((Byte) lObject);
				} else if (lObject instanceof Short) {
					mDataOutputStream.writeShort((Short) lObject);
				} else if (lObject instanceof Integer) {
					mDataOutputStream.writeInt((Integer) lObject);
				} else if (lObject instanceof Long) {
					mDataOutputStream.writeLong((Long) lObject);
				} else if(lObject instanceof String) {
					String lString = (String) lObject;
					int lStringMaxSize = lParam.getParamInfo().stringSize;

					// Pads or truncates the string to the fixed field size
					StringBuilder format = new StringBuilder(10);
					// With stringSize 5, "ab" becomes "ab   " and "abcdefg" becomes "abcde", so
					// the reader can read exactly stringSize bytes.
					format.append("%-").append(lStringMaxSize).append('.').append(lStringMaxSize).append('s');
					lString = String.format(format.toString(),lString);
					mDataOutputStream.writeBytes(lString);
				} else {
					// Any other type is written as its text followed by a zero byte.
					mDataOutputStream.writeBytes(lObject.toString());
					mDataOutputStream.writeByte(0);
				}
			}
		}
	}
}
