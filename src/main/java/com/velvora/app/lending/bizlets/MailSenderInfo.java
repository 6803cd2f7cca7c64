/*
 * Holds the settings for one outgoing mail: the SMTP server, an optional login, the sender, the To
 * and CC lists, subject, content, a link and one attachment path. Lombok generates the accessors,
 * and getProperties turns the host, port and login flag into JavaMail session properties.
 */
package com.velvora.app.lending.bizlets;

import java.util.List;
import java.util.Properties;

import lombok.Data;

/**
 * 邮件发送信息：服务器、登录、收发件人、内容与附件路径，由 SimpleMailSender 发送。
 */
@Data
public class MailSenderInfo {
	private String mailServerHost;
	/**
	 * Defaults to 25 when no port is set.
	 */
	private String mailServerPort = "25";
	private boolean validate = false;
	private String userName;
	private String password;
	private String fromAddress;
	private List toAddress;
	private List toCarbonCopyAddress;
	private String subject;
	private String content;
	private String linkURL;
	/**
	 * Read as one file path. A null or empty value means no attachment.
	 */
	private String attachFileNames;

	//邮件会话属性
	public Properties getProperties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", this.mailServerHost);
		p.put("mail.smtp.port", this.mailServerPort);
		// Only a true validate sets auth to true. SimpleMailSender also attaches an Authenticator
		// only in that case.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}
}
