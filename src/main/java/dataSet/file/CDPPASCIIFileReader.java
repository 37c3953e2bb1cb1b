/*
 * Reads records as text lines. open wraps the parent's input stream in a line reader using the
 * platform charset, and readRecord passes each line to a new CDPPRecord through setLine.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import metaData.CDPPMetaDataManager;

public class CDPPASCIIFileReader extends CDPPFileReader {

	private BufferedReader br = null;

	public CDPPASCIIFileReader(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	@Override
	public void open(String path) throws IOException {
		super.open(path);
		br = new BufferedReader(new InputStreamReader(dis));
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (br != null) {
			br.close();
			br = null;
		}
	}

	@Override
    public final CDPPRecord readRecord() throws IOException, CDPPException {
		String lLine = br.readLine();
		CDPPRecord lRecord = null;
		// Returns null at end of input and also on an empty line, so a blank line stops reading
		// just as end of file does.
		if(lLine != null && lLine.length() != 0) {
		    lRecord = new CDPPRecord(getMdm());
	        lRecord.setLine(lLine);
		}
        return lRecord;
    }

}
