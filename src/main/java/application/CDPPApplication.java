package application;

import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

public abstract class CDPPApplication {


	/** The MetaDataManager of the dataset. */
	private CDPPMetaDataManager mdm;
	/** The I/O Manager for the Metadata. */
	private CDPPDataSet dataset;

	
	/**
	 * Metadata is read first because the dataset is built from the manager. An IOException from
	 * reading either file is rethrown as a CDPPException.
	 */
	public CDPPApplication(String pXml,String pSdfSrc) throws CDPPException {
		this.mdm = new CDPPMetaDataManager();
		
		try {
			// read the metadata, then open the data file through the dataset
			mdm.readMetaData(pXml);
			this.dataset = new CDPPDataSet(mdm);
			this.dataset.openFileReader(pSdfSrc);
			return;
			
		} catch (IOException e) {
			throw new CDPPException(e);
		}
		
	}

	public final CDPPMetaDataManager getMdm() {
		return mdm;
	}

	public final CDPPDataSet getDataset() {
		return dataset;
	}
	
	
	
}
