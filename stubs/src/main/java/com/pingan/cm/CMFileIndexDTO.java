/* Stand-in for the content server SDK's file index (com.pingan.cm.CMFileIndexDTO): which page of which stored file. */
package com.pingan.cm;

public class CMFileIndexDTO {
	private String uniqueFileId;
	private int pageid;
	private String docName;
	private String appName;
	private String attachment;

	public String getUniqueFileId() { return uniqueFileId; }
	public void setUniqueFileId(String uniqueFileId) { this.uniqueFileId = uniqueFileId; }
	public int getPageid() { return pageid; }
	public void setPageid(int pageid) { this.pageid = pageid; }
	public String getDocName() { return docName; }
	public void setDocName(String docName) { this.docName = docName; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAttachment() { return attachment; }
	public void setAttachment(String attachment) { this.attachment = attachment; }
}
