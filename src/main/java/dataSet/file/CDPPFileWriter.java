/*
 * Base for record writers. It adds only the writeRecord contract to the shared metadata, path and
 * fixed-size handling.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

public abstract class CDPPFileWriter extends CDPPFile {

	public CDPPFileWriter(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	/**
	 * Writes the record
	 *
	 * @param record
	 * @throws IOException
	 * @throws CDPPException
	 */
	public abstract void writeRecord(CDPPRecord record) throws IOException, CDPPException;
}
