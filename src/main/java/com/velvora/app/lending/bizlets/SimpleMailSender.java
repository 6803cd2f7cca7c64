/*
 * Sends one HTML message described by a MailSenderInfo. It builds a session from getProperties,
 * with an Authenticator only when validate is true. The To and CC lists come from that object, and
 * the body part comes from MailHtmlTemplate inside a related multipart, with an optional single
 * file attached. It returns true once Transport.send returns, and false after printing a messaging
 * or encoding error.
 */
package com.velvora.app.lending.bizlets;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 按 MailSenderInfo 以SMTP发送HTML邮件(MailHtmlTemplate)，带附件。
 */
public class SimpleMailSender {

	public boolean sendWillMail(MailSenderInfo mailInfo) {
		final MailSenderInfo info = mailInfo;
		Authenticator authenticator = null;
		if (info.isValidate()) {
			authenticator = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(info.getUserName(), info.getPassword());
				}
			};
		}
		// A new session is built on every call from the current host, port and auth settings.
		Session session = Session.getInstance(info.getProperties(), authenticator);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(info.getFromAddress()));
			message.setRecipients(Message.RecipientType.TO, addresses(info.getToAddress()));
			// addresses gives null for a missing or empty list, and JavaMail removes the header
			// when the value is null, so the message has no CC.
			message.setRecipients(Message.RecipientType.CC, addresses(info.getToCarbonCopyAddress()));
			message.setSubject(info.getSubject());
			MimeMultipart multipart = new MimeMultipart("related");
			multipart.addBodyPart(new MailHtmlTemplate(info).getMimeBodyPart());
			String attach = info.getAttachFileNames();
			if (attach != null && !"".equals(attach)) {
				File file = new File(attach);
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(file)));
				// The file name is encoded as a gb2312 MIME word, so non-ASCII names survive in
				// the header.
				part.setFileName(MimeUtility.encodeWord(file.getName(), "gb2312", null));
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each element must be a String address. A malformed one throws an AddressException, a
	 * MessagingException, which sendWillMail turns into false.
	 */
	private static Address[] addresses(List list) throws MessagingException {
		if (list == null || list.isEmpty())
			return null;
		Address[] a = new Address[list.size()];
		for (int i = 0; i < list.size(); i++)
			a[i] = new InternetAddress((String) list.get(i));
		return a;
	}
}
