/*
 * Adds a byte input stream to the shared file base. open first tries the path as a readable local
 * file, and otherwise fetches it as a URL over HTTP, through the manager's proxy when one is set.
 * Subclasses read records sequentially from dis until close.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import metaData.CDPPMetaDataManager;

public abstract class CDPPFileReader extends CDPPFile {

	protected DataInputStream dis;

	public CDPPFileReader(CDPPMetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	/**
	 * Reads the next record; in fact a sequential reading of the file.
	 *
	 * @throws IOException
	 * @throws CDPPException
	 */
	public abstract CDPPRecord readRecord() throws IOException, CDPPException;

	@Override
	public void open(String path) throws IOException {
		super.open(path);
		File lFile = new File(path);
		if (lFile.canRead()) {
			dis = new DataInputStream(lFile.toURL().openStream());
		} else {
			// Reached only when the path is not a readable local file, so it must then parse as a
			// URL or a MalformedURLException (an IOException) is thrown.
			URL urlXml = new URL(path);
			HttpURLConnection ctx;
			if (getMdm().getProxy() != null) {
				ctx = getMdm().getProxy().openConnection(urlXml);
			} else {
				ctx = (HttpURLConnection) urlXml.openConnection();
			}
			dis = new DataInputStream(ctx.getInputStream());
		}
	}

	@Override
	public void close() throws IOException {
		if (dis != null) {
			dis.close();
			// Clearing the field makes a second close do nothing.
			dis = null;
		}
	}
}
