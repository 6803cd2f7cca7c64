/*
 * Builds the HTML body of a notification mail from a MailDTO and wraps it as a MIME body part. The
 * constructor only stores the mail, and getMimeBodyPart calls getHTML, which joins the fixed
 * style, title, greeting and footer fragments around the mail's subject, description and link URL.
 * Because those fields are read only when getMimeBodyPart runs, the link URL must be set on the
 * mail before that call.
 */
package com.velvora.app.mail;

import com.pingan.worknet.log.LogFactory;
import com.pingan.worknet.mail.MailDTO;

import java.util.Calendar;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.logging.Log;

public class HtmlTemplate {

	private static final Log log = LogFactory.getLog(HtmlTemplate.class);
	private MailDTO mail;
	/**
	 * Content type handed to the DataHandler, so the part is labelled as HTML in the gb2312
	 * charset that the Chinese text is sent in.
	 */
	private static final String type = "text/html;charset=gb2312";
	private static final String begin = "<HTML>";
	private static final String title_begin = "<HEADER><TITLE>";
	private static final String title_end = "</TITLE></HEADER>\r<BODY BGCOLOR=\"#EBEEF7\">\r";
	private static final String end = "</BODY></HTML>";
	private static final String width = "80%";
	private static final String style = "\r<style type=\"text/css\">\r " +
			".table1{border:0px solid #666666;border-collapse:collapse;text-align:center; margin:0; padding:0;}.table1 th td{margin:0;}\r" +
			".tr_content td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";" +
			"font-size:13px;color:#000000;border:1px solid #95a7bf;border-collapse:collapse;text-align:left;padding:1px 5px 1px 5px; }\r" +
			".tr_header td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";" +
			"font-size:14px;color:#4f5b75;background-color:#b7c1d7;font-weight:bold;border:1px solid #95a7bf;border-collapse:collapse;text-align:center;white-space:nowrap;padding:2px 1px 2px 1px;}\r" +
			".tr_header{background-color:#D1D7F1;}" +
			".th{background-color:#EEEEEE;font-weight:normal; }  \r" +
			"h2{font-size:1.2em;color:#5B87CE;}\r" +
			"h3{font-size:1.15em;color:#5B87CE;}\r" +
			".linka{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 12px;color: #ffffff;}\r" +
			".copyright{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 13px;color: #4F6FA8;}\r" +
			".tr_header{background-color:#D1D7F1;}\r" +
			"a:link {color:blue; text-decoration:underline;}\r" +
			"a.a01:link {color:#395d00; text-decoration:underline;\r" +
			"</style>";
	private static final String tableHeader = ""
			+"<table width=\"80%\" align=\"center\"><tr><td width=\"182\" align=\"left\"></td></tr></table><table align=\"center\"width=\"80%\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\r" +
			"<tr>\r" +
			"<td align=\"right\" class=\"linka\" bgcolor=\"#849ACA\">" +
			"<a href=\"http://portal.example\" target=\"_blank\">PORTAL</a>|" +
			"<a href=\"http://it.example/service/docc/home.asp\" target=\"_blank\">IT服务</a>|" +
			"<a href=\"#\" target=\"_blank\">问题上报</a>|" +
			"<a href=\"http://www.site.example\" target=\"_blank\">SITE</a></td> \r" +
			"</tr>\r" +
			"</table>\r" +
			"<br>";
	/**
	 * The year is read once, when the class is initialised, because this concatenation sits in a
	 * static final field.
	 */
	private static final String tableFooter = ""
			+"<table  align=\"center\"width=\"80%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"24\">\r"
			+"<tr>\r"
			+"<td align=\"center\" class=\"copyright\">"
			+"<center>&copy;&nbsp;"
			+ Calendar.getInstance().get(Calendar.YEAR)
			+"示例公司版权所有</center></td>\r"
			+"</tr>\r"
			+"</table>\r";

	/**
	 * Only keeps the reference; nothing is read from the mail until getHTML runs.
	 */
	public HtmlTemplate(MailDTO mail) {
		super();
		this.mail = mail;
	}

	/**
	 * The subject is used twice, as the page title and as the centred h2 heading, and all mail
	 * values are appended verbatim with no HTML escaping. The 500 passed to StringBuffer is only a
	 * starting capacity, and the buffer grows as needed.
	 */
	private String getHTML() {
		StringBuffer strBuffer = new StringBuffer(500);
		strBuffer.append(begin).append(style).append(title_begin).append(mail.getSubject()).append(title_end);
		strBuffer.append("<center><h2>").append(mail.getSubject()).append("</h2></center>\r");
		
		strBuffer.append("您好！<br>");
		strBuffer.append(mail.getDescription()+"<br>");//正文
		// The same URL is used as the href and as the visible link text; a null value would be
		// printed as the text "null" by string concatenation.
		strBuffer.append("网址链接：<a href=\""+mail.getLinkURL()+"\">" + mail.getLinkURL() + "</a><br><br>");
		strBuffer.append("本邮件为系统自动发出，请勿回复。");
		strBuffer.append(tableFooter).append(end);
		// Logs the complete generated HTML at info level on every call.
		log.info("HTML 内容" + strBuffer);
		return strBuffer.toString();

	}

	public MimeBodyPart getMimeBodyPart() throws MessagingException {
		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		// Wraps the HTML string with the content type so that the part is written as text/html
		// when the message is sent.
		mimeBodyPart.setDataHandler(new DataHandler(getHTML(), type));
		return mimeBodyPart;
	}

}
