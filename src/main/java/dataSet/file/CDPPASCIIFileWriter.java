/*
 * Writes records as text, one line per record, to a file that open creates or truncates; open must
 * come before writeRecord.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;

import java.io.FileWriter;
import java.io.IOException;

import metaData.CDPPMetaDataManager;

public class CDPPASCIIFileWriter extends CDPPFileWriter {

	private FileWriter mFileWriter = null;

	public CDPPASCIIFileWriter(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	@Override
	public final void open(String path) throws IOException {
		super.open(path);
		mFileWriter = new FileWriter(path);
	}

	@Override
	public final void close() throws IOException {
		if (mFileWriter != null) {
			mFileWriter.close();
			mFileWriter = null;
		}
	}

	@Override
	public final void writeRecord(CDPPRecord record) throws IOException, CDPPException {
		int indexParam = 0;

		for (CDPPParam param : record.getParameters()) {
			int maxValue = param.getNbElts();
			for (int indexValue = 0; indexValue < maxValue; indexValue++) {
				// Joins the values of all parameters with single spaces and puts none before the
				// first: parameters holding [1, 2] and [3] give the line "1 2 3".
				mFileWriter.write((indexParam == 0 && indexValue == 0 ? "" : " ") + param.getAsciiValue(indexValue));
			}
			indexParam++;
		}

		mFileWriter.write("\n");
	}

}
