/*
 * Base for the readers and writers of record files. It holds the metadata manager and the path
 * that open was given. At construction it decides whether every parameter has a fixed element
 * count. Subclasses call super.open so that getFilePath returns that path.
 */
package dataSet.file;

import java.io.IOException;
import java.util.ArrayList;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

public abstract class CDPPFile {

	private CDPPMetaDataManager mdm = null;
	private String filePath = null;

	private boolean fixedSize;

	public CDPPFile(CDPPMetaDataManager metaDataManager) {
		this.mdm = metaDataManager;
		this.fixedSize = true;
		// fixedSize starts true and becomes false at the first parameter whose getNbElements
		// throws CDPPDimensionVariableException, which is one with a record-dependent size. The
		// loop stops there.
		for (CDPPParamInfo currentParam : metaDataManager.getParamsInfo()) {
			try {
				currentParam.getNbElements();
			} catch (CDPPDimensionVariableException e) {
				this.fixedSize = false;
				break;
			}
		}
	}

	/**
	 * Opens the file
	 *
	 * @throws IOException
	 */
	public void open(String path) throws IOException {
		this.filePath = path;
	}

	/**
	 * Closes the file
	 *
	 * @throws IOException
	 */
	public abstract void close() throws IOException;

	/**
	 * @return the fixedSize
	 */
	public final boolean isFixedSize() {
		return fixedSize;
	}

	/**
	 * @return the paramsInfo
	 */
	public final ArrayList<CDPPParamInfo> getParamsInfo() {
		// Delegates to the manager on every call rather than keeping its own list.
		return this.mdm.getParamsInfo();
	}

	/**
	 * @return the filePath
	 */
	public final String getFilePath() {
		return filePath;
	}

	/**
	 * @return the mdm
	 */
	public final CDPPMetaDataManager getMdm() {
		return mdm;
	}
}
