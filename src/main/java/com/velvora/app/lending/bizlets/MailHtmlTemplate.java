/*
 * Builds an HTML mail body from a MailSenderInfo's subject and content and wraps it in a
 * MimeBodyPart. The constructor only stores the info; getMimeBodyPart calls getHTML each time,
 * which reads the subject and content at that moment. The page is a fixed stylesheet, the subject
 * as both title and heading, a greeting, the content and a fixed no-reply footer.
 */
package com.velvora.app.lending.bizlets;

import com.pingan.worknet.log.LogFactory;
import com.pingan.worknet.mail.MailDTO;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.logging.Log;

/**
 * 构造邮件HTML文本类
 */
public class MailHtmlTemplate {
	private MailSenderInfo mailInfo;
	private final static Log log = LogFactory.getLog(MailHtmlTemplate.class);
	private MailDTO mail;
	/**
	 * Passed to the DataHandler as the MIME type, so the part is labelled as HTML in the gb2312
	 * charset.
	 */
	private static final String type = "text/html;charset=gb2312";
	private static final String begin = "<HTML>";
	private static final String title_begin = "<HEADER><TITLE>";
	private static final String title_end = "</TITLE></HEADER>\r<BODY BGCOLOR=\"#EBEEF7\">\r";
	private static final String end = "</BODY></HTML>";
	private static final String width = "80%";
	/**
	 * Inserted directly after the opening HTML tag and before the title block, so it comes first
	 * in the output.
	 */
	private static final String style = "\r"
			+ "<style type=\"text/css\">\r "
			+ ".table1{border:0px solid #666666;border-collapse:collapse;text-align:center; margin:0; padding:0;}.table1 th td{margin:0;}\r"
			
			+ ".tr_content td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size:13px;color:#000000;border:1px solid #95a7bf;border-collapse:collapse;text-align:left;padding:1px 5px 1px 5px; }\r"
			+ ".tr_header td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size:14px;color:#4f5b75;background-color:#b7c1d7;font-weight:bold;border:1px solid #95a7bf;border-collapse:collapse;text-align:center;white-space:nowrap;padding:2px 1px 2px 1px;}\r"
			+ ".tr_header{background-color:#D1D7F1;}.th{background-color:#EEEEEE;font-weight:normal; }  \r"
			
			+ "h2{font-size:1.2em;color:#5B87CE;}\r"
			+ "h3{font-size:1.15em;color:#5B87CE;}\r"

			+ ".linka{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 12px;color: #ffffff;}\r"
			+ ".copyright{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 13px;color: #4F6FA8;}\r"
			+ ".tr_header{background-color:#D1D7F1;}\r"

			+ "a:link {color:blue; text-decoration:underline;}\r"
			+ "a.a01:link {color:#395d00; text-decoration:underline;\r" 
			+ "</style>";


	/**
	 * 构造函数
	 * 
	 * @param mailInfo
	 *            邮件信息
	 */
	public MailHtmlTemplate(MailSenderInfo mailInfo) {
		this.mailInfo = mailInfo;
	}

	/**
	 * 得到邮件 HTML 文本
	 * 
	 * @return String HTML
	 */
	@SuppressWarnings("static-access")
	private String getHTML() {
		// Output order: HTML tag, stylesheet, title header, white body, centered subject heading,
		// greeting, content, footer, closing tags.
		StringBuffer sb = new StringBuffer(500);
		sb.append(this.begin);
		sb.append(this.style);
		// The body tag written here sets a white background of its own rather than using
		// title_end.
		sb.append(this.title_begin).append(mailInfo.getSubject())
				.append("</TITLE></HEADER>\r<BODY BGCOLOR=\"#FFFFFF\">\r");
		sb.append("<center><h2>").append(mailInfo.getSubject())
				.append("</h2></center>\r");

		sb.append("您好！").append("<br>");

		// Content is appended without escaping, so callers can pass markup such as <br>, and any
		// markup in it takes effect.
		sb.append(mailInfo.getContent()).append("<br>");

		sb.append("本邮件为系统自动发出，请勿回复。");
		sb.append(this.end);
		// The whole page is logged at info level on every build.
		log.info("HTML 内容" + sb);
		return sb.toString();
	}

	/**
	 * 得到 MimeBodyPart
	 * 
	 * @see MimeBodyPart
	 * @return MimeBodyPart
	 * @throws MessagingException
	 */
	public MimeBodyPart getMimeBodyPart() throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		// getHTML runs again on each call, so each part reflects the current mailInfo values.
		part.setDataHandler(new DataHandler(getHTML(), this.type));
		return part;
	}
}
