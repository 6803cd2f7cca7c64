/* Stand-in for the worknet SDK's mail (com.pingan.worknet.mail.MailDTO): recipients, subject, text and link of one mail. */
package com.pingan.worknet.mail;

import java.util.List;

public class MailDTO {
	private List toList;
	private List ccList;
	private List bccList;
	private String subject;
	private String description;
	private String linkURL;

	public List getToList() { return toList; }
	public void setToList(List toList) { this.toList = toList; }
	public List getCcList() { return ccList; }
	public void setCcList(List ccList) { this.ccList = ccList; }
	public List getBccList() { return bccList; }
	public void setBccList(List bccList) { this.bccList = bccList; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getLinkURL() { return linkURL; }
	public void setLinkURL(String linkURL) { this.linkURL = linkURL; }
}
