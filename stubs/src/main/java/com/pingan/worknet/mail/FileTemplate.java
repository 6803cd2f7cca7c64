/* Stand-in for the worknet SDK's mail attachment (com.pingan.worknet.mail.FileTemplate): a file with its Content-ID. */
package com.pingan.worknet.mail;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class FileTemplate {
	private final String contentId;
	private final String fileName;

	public FileTemplate(String contentId, String fileName) {
		this.contentId = contentId;
		this.fileName = fileName;
	}

	public String getContentId() { return contentId; }
	public String getFileName() { return fileName; }
	public DataHandler getDataHandler() { return new DataHandler(new FileDataSource(fileName)); }
}
