package com.velvora.app.lending.bizlets;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import com.velvora.are.ARE;

/**
 * Sends one mail over SMTP from a parameter map: Subject, Description (HTML body), ToAddress and
 * ToCarbonCopyAddress (addresses split on "," or ";"), FromAddress and PassWord (sender and its login;
 * else the MAIL_FROMADDRESS setting, no login), AttachFileNames (files split on "@", ";" or ",").
 * The SMTP host and port are the ARE settings MAIL_SERVERHOST and MAIL_SERVERPORT.
 * The map is read when the mail is sent. Each send returns "succeed" or "failure".
 */
public class MailSender {
	private Map hashMap = null;

	public MailSender(Map ht) {
		this.hashMap = ht;
	}

	/** Mail without attachment. */
	public String mailSend() {
		return send(false);
	}

	/** Mail with the files of AttachFileNames. */
	public String mailSendWint() {
		return send(true);
	}

	/** Mail with the files of AttachFileNames, sent as FromAddress with its PassWord. */
	public String mailSendWill() {
		return send(true);
	}

	private String send(boolean withAttach) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", ARE.getProperty("MAIL_SERVERHOST", "localhost").trim());
			props.put("mail.smtp.port", ARE.getProperty("MAIL_SERVERPORT", "25").trim());
			final String from = getAttribute("FromAddress", ARE.getProperty("MAIL_FROMADDRESS", "dspm@localhost")).trim();
			final String password = getAttribute("PassWord", "");
			Authenticator auth = null;
			if (!"".equals(password)) {
				props.put("mail.smtp.auth", "true");
				auth = new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(from, password);
					}
				};
			}
			Session session = Session.getInstance(props, auth);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, getMailList(getAttribute("ToAddress", "")));
			InternetAddress[] cc = getMailList(getAttribute("ToCarbonCopyAddress", ""));
			if (cc.length > 0) message.setRecipients(Message.RecipientType.CC, cc);
			message.setSubject(getAttribute("Subject", ""), "UTF-8");
			message.setSentDate(new Date());
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setContent(getAttribute("Description", ""), "text/html;charset=UTF-8");
			multipart.addBodyPart(body);
			if (withAttach) {
				for (String name : getAttribute("AttachFileNames", "").split("[@;,]")) {
					if ("".equals(name.trim())) continue;
					File file = new File(name.trim());
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(new FileDataSource(file)));
					part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", "B"));
					multipart.addBodyPart(part);
				}
			}
			message.setContent(multipart);
			Transport.send(message);
			return "succeed";
		} catch (Exception e) {
			ARE.getLog().error("mail not sent: " + getAttribute("Subject", ""), e);
			return "failure";
		}
	}

	private String getAttribute(String key, String defaultValue) {
		Object value = hashMap.get(key);
		return value == null || "".equals(value.toString()) ? defaultValue : value.toString();
	}

	private static InternetAddress[] getMailList(String addresses) throws Exception {
		List<InternetAddress> list = new ArrayList<InternetAddress>();
		for (String address : addresses.split("[,;]"))
			if (!"".equals(address.trim())) list.add(new InternetAddress(address.trim()));
		return list.toArray(new InternetAddress[0]);
	}
}
