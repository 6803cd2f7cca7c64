/*
 * Sends a MailDTO as HTML mail through JavaMail. send copies the session's link into the DTO, then
 * builds a "related" multipart holding the HtmlTemplate part plus attachment parts. It sets
 * sender, TO, CC, BCC and subject, and sends with Transport.send. setMailSession must be called
 * first, or send fails on a null session.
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
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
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
    /**
     * Set through setMailSession before send; it supplies the link, the JavaMail Session and the
     * from address.
     */
    private MailSession mailSession;

    public void send(MailDTO mail) throws AddressException, MessagingException {
        mail.setLinkURL(mailSession.getHandlink());

        HtmlTemplate htmlTemplate = new HtmlTemplate(mail); //HTML模版
        // Stays empty here, so the multipart carries only the HTML part.
        List fileTemplateList = new ArrayList(); //附加文件
        Multipart multiPart = getMultiPart(htmlTemplate, fileTemplateList);
        MimeMessage message = new MimeMessage(mailSession.getSession());
        //设置发件人
        message.setFrom(new InternetAddress(mailSession.getFromBox()));
        //主收件人
        message.setRecipients(Message.RecipientType.TO, buildAddressArray(mail.getToList()));
        //抄送
        message.setRecipients(Message.RecipientType.CC, buildAddressArray(mail.getCcList()));
        //暗送
        message.setRecipients(Message.RecipientType.BCC, buildAddressArray(mail.getBccList()));
        //正文
        message.setContent(multiPart);
        //主题
        message.setSubject(mail.getSubject());
        mailSession.getTransport();
        // Static send uses the message's own Session to connect, deliver and close.
        Transport.send(message);
        log.info("成功发送邮件到:" + mail.getToList());
    }

    //收件人Address
    private static Address[] buildAddressArray(List emailList)
            throws AddressException {
        // Null or empty returns null so that the caller omits the header.
        if (emailList == null || emailList.isEmpty())
            return null;
        Address[] result = new Address[emailList.size()];
        for (int i = 0; i < emailList.size(); i++) {
            String email = (String) emailList.get(i);
            // A malformed address throws AddressException here, which aborts send before anything
            // is delivered.
            result[i] = new InternetAddress(email);
        }
        return result;
    }

    //发送的html内容
    private MimeMultipart getMultiPart(HtmlTemplate htmlTemplate,
                                       List fileTemplateList) throws MessagingException {
        // The "related" subtype lets the HTML part refer to the other parts by Content-ID.
        MimeMultipart mimeMultiPart = new MimeMultipart("related");
        mimeMultiPart.setSubType("related");
        mimeMultiPart.addBodyPart(htmlTemplate.getMimeBodyPart());
        log.info("获取HTML模板成功");
        for (Iterator it = buildBodyPart(fileTemplateList).iterator(); it.hasNext(); ) {
            MimeBodyPart bodyPart = (MimeBodyPart) it.next();
            mimeMultiPart.addBodyPart(bodyPart);
        }
        log.info("获取文件模板成功");
        return mimeMultiPart;
    }

    //将附件模板转为邮件正文部分
    private static List buildBodyPart(List fileTemplateList)
            throws MessagingException {
        List bodyList = new ArrayList(fileTemplateList.size());
        for (Iterator it = fileTemplateList.iterator(); it.hasNext(); ) {
            FileTemplate fileTemplate = (FileTemplate) it.next();
            BodyPart bodyPart = new MimeBodyPart();
            // The Content-ID header lets the HTML refer to this part with a cid: reference.
            bodyPart.setHeader("Content-ID", fileTemplate.getContentId());
            try {
                bodyPart.setFileName(MimeUtility.encodeWord(fileTemplate.
                        getFileName(), "gb2312", null));
            } catch (UnsupportedEncodingException e) {
                // On an unsupported encoding the file name is left unset, and the part is still
                // added.
                e.printStackTrace();
            }
            bodyPart.setDataHandler(fileTemplate.getDataHandler());
            bodyList.add(bodyPart);
        }
        log.info("文件模板转变成标准邮件消息对象成功");
        return bodyList;
    }

    public MailSession getMailSession() {
        return mailSession;
    }

    public void setMailSession(MailSession mailSession) {
        this.mailSession = mailSession;
    }


}
