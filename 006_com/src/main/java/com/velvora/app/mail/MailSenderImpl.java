/*
 * Sends one HTML notification mail through JavaMail, using a MailSession that must be injected
 * with setMailSession before send is called. send copies the session's link into the mail, builds
 * a related multipart from the HtmlTemplate part plus any file parts, fills in the sender and
 * recipient headers, and calls Transport.send only when the To list is non-empty. File parts come
 * from FileTemplate entries, but send passes an empty list, so each message holds only the HTML
 * part.
 */
package com.velvora.app.mail;

import com.pingan.worknet.log.LogFactory;
import com.pingan.worknet.mail.FileTemplate;
import com.pingan.worknet.mail.MailDTO;
import com.pingan.worknet.mail.MailSender;
import com.pingan.worknet.mail.MailSession;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;

public class MailSenderImpl implements MailSender {
    private static final Log log = LogFactory.getLog(MailSenderImpl.class);
    private MailSession mailSession;
    /**
     * The link must be set on the mail before getMultiPart runs, because the template reads it
     * while generating the HTML.
     */
    public void send(MailDTO aMail) throws AddressException, MessagingException{
    	aMail.setLinkURL(mailSession.getHandlink());
    	MimeMultipart multpart = getMultiPart(new HtmlTemplate(aMail), new ArrayList());
        MimeMessage mailMessage = new MimeMessage(mailSession.getSession());
        mailMessage.setFrom(new InternetAddress(mailSession.getFromBox()));
        // buildAddressArray returns null for a missing or empty list, and JavaMail's setRecipients
        // removes that header when given null.
        mailMessage.setRecipients(Message.RecipientType.TO, buildAddressArray(aMail.getToList()));
        mailMessage.setRecipients(Message.RecipientType.CC, buildAddressArray(aMail.getCcList()));
        mailMessage.setRecipients(Message.RecipientType.BCC, buildAddressArray(aMail.getBccList()));
        mailMessage.setContent(multpart);
        mailMessage.setSubject(aMail.getSubject()); 
        
        mailSession.getTransport();
        // Recipients who appear only in CC or BCC get nothing when the To list is empty, since the
        // whole send is skipped.
        if(aMail.getToList().size()>0){
        	Transport.send(mailMessage);
        	System.out.println("成功发送邮件到:"+aMail.getToList().size()+"个人。");
        }else
        	System.out.println("放弃邮件发送，因为收件人个数为:"+aMail.getToList().size()+"个");
    }
    
	/**
	 * Returns null rather than an empty array. Each entry is cast to String and parsed by
	 * InternetAddress, which throws AddressException on bad syntax and so aborts the whole send.
	 */
	private static Address[] buildAddressArray(List collList)
			throws AddressException {
		if (collList == null || collList.isEmpty())
			return null;
		Address addresses[] = new Address[collList.size()];
		for (int i = 0; i < collList.size(); i++) {
			String mail = (String) collList.get(i);
			addresses[i] = new InternetAddress(mail);
		}
		return addresses;
	}

    private MimeMultipart getMultiPart(HtmlTemplate html, List fileTemplateList)throws MessagingException {
        // Uses the "related" subtype so that inline parts referenced by Content-ID travel with the
        // HTML, which is added first as the root part.
        MimeMultipart multpart = new MimeMultipart("related");
        multpart.setSubType("related");
        MimeBodyPart mimeBodyPart=html.getMimeBodyPart();
		multpart.addBodyPart(mimeBodyPart);
    	log.info("获取HTML模板成功");
    	List mimeBody=buildBodyPart(fileTemplateList);
		for (Iterator iter = mimeBody.iterator(); iter.hasNext();) {
			MimeBodyPart mbp = (MimeBodyPart) iter.next();
			multpart.addBodyPart(mbp);
		}
    	log.info("获取文件模板成功");
        return multpart;
    }
    /**
     * Turns each FileTemplate into a part carrying its Content-ID header, an RFC 2047 encoded
     * gb2312 file name and its data handler. An empty input gives an empty list.
     */
    private static List buildBodyPart(List fileTemplateList) throws MessagingException {
		List mimeMultpart = new ArrayList(fileTemplateList.size());
		for (Iterator iter = fileTemplateList.iterator(); iter.hasNext();) {
			FileTemplate ft = (FileTemplate) iter.next();
			MimeBodyPart mbp = new MimeBodyPart();
			mbp.setHeader("Content-ID", ft.getContentId());
			try{
				mbp.setFileName(MimeUtility.encodeWord(ft.getFileName(),"gb2312",null));
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			mbp.setDataHandler(ft.getDataHandler());
			mimeMultpart.add(mbp);
		}
    	log.info("文件模板转变成标准邮件消息对象成功");
		return mimeMultpart;
	}
	public MailSession getMailSession() {
		return mailSession;
	}
	public void setMailSession(MailSession mailSession) {
		this.mailSession = mailSession;
	}

}
