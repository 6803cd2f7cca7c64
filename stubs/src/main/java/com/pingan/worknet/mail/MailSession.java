/* Stand-in for the worknet SDK's mail session (com.pingan.worknet.mail.MailSession): the SMTP settings the callers
 * give (Mail.* keys), made into a javax.mail Session. */
package com.pingan.worknet.mail;

import java.util.Properties;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;

public class MailSession {
	private String charSet;
	private String protocol;
	private String smtpHost;
	private String fromBox;
	private String handlink;
	private Session session;

	public void setCharSet(String charSet) { this.charSet = charSet; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public void setSmtpHost(String smtpHost) { this.smtpHost = smtpHost; }
	public void setFromBox(String fromBox) { this.fromBox = fromBox; }
	public String getFromBox() { return fromBox; }
	public void setHandlink(String handlink) { this.handlink = handlink; }
	public String getHandlink() { return handlink; }

	public Session getSession() {
		if (session == null) {
			Properties p = new Properties();
			p.setProperty("mail.transport.protocol", protocol == null || protocol.length() == 0 ? "smtp" : protocol);
			if (smtpHost != null) {
				String[] hp = smtpHost.split(":");
				p.setProperty("mail.smtp.host", hp[0]);
				if (hp.length > 1) p.setProperty("mail.smtp.port", hp[1]);
			}
			if (charSet != null) p.setProperty("mail.mime.charset", charSet);
			session = Session.getInstance(p);
		}
		return session;
	}

	public Transport getTransport() throws NoSuchProviderException {
		return getSession().getTransport();
	}
}
