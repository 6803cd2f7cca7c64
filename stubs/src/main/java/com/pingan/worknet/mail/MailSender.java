/* Stand-in for the worknet SDK's mail sender contract (com.pingan.worknet.mail.MailSender). */
package com.pingan.worknet.mail;

public interface MailSender {
	void send(MailDTO mail) throws Exception;
}
