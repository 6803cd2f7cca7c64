package com.velvora.app.mail;

import com.pingan.worknet.log.LogFactory;
import com.pingan.worknet.mail.MailDTO;

import java.util.Calendar;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.logging.Log;

/**
 * <br>Description: 拼接Html文档
 * <br>
 */
public class HtmlTemplate {

    /** 日志*/
    private static final Log log = LogFactory.getLog(HtmlTemplate.class);
    /**
     * Kept by reference and read at each getHTML call, so later changes to the DTO appear in the
     * next body built.
     */
    private MailDTO mail; //mail
    /**
     * The charset parameter tells JavaMail's text handler to encode the string as gb2312 when the
     * part is written.
     */
    private static final String type = "text/html;charset=gb2312"; //编码格式

    //定义Html 标签
    private static final String begin = "<HTML>"; //开始声明
    private static final String title_begin = "<HEADER><TITLE>"; //可在这里设置标题
    /**
     * Closes the title section and opens the body with its background colour.
     */
    private static final String title_end = "</TITLE></HEADER>\r<BODY BGCOLOR=\"#EBEEF7\">\r";
    private static final String end = "</BODY></HTML>"; //结束声明
    private static final String width = "80%"; //表格宽度
    /**
     * Inline style block, appended right after the opening HTML tag and before the title.
     */
    private static final String style="\r" +
    		 "<style type=\"text/css\">\r" +
    		 " .table1{border:0px solid #666666;border-collapse:collapse;text-align:center; margin:0; padding:0;}.table1 th td{margin:0;}\r" +
    		 ".tr_content td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size:13px;color:#000000;" +
    		 "border:1px solid #95a7bf;border-collapse:collapse;text-align:left;padding:1px 5px 1px 5px; }\r" +
    		 ".tr_header td{font-family:\"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size:14px;color:#4f5b75;background-color:#b7c1d7;" +
    		 "font-weight:bold;border:1px solid #95a7bf;border-collapse:collapse;text-align:center;white-space:nowrap;padding:2px 1px 2px 1px;}\r" +
    		 ".tr_header{background-color:#D1D7F1;}.th{background-color:#EEEEEE;font-weight:normal; }  \r" +
    		 "h2{font-size:1.2em;color:#5B87CE;}\r" +
    		 "h3{font-size:1.15em;color:#5B87CE;}\r"+
    		 ".linka{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 12px;color: #ffffff;}\r"+
    		 ".copyright{font-family: \"宋体\", \"Verdana\", \"Arial\", \"Helvetica\", \"sans-serif\";font-size: 13px;color: #4F6FA8;}\r"+
    		 ".tr_header{background-color:#D1D7F1;}\r" +
    		 "a:link {color:blue; text-decoration:underline;}\r" +
    		 "a.a01:link {color:#395d00; text-decoration:underline;\r" +
    		 "</style>";
    private static final String tableHeader = "<table width=\"80%\" align=\"center\">"+
    		"<tr><td width=\"182\" align=\"left\"></td></tr></table>"+
       		"<table align=\"center\"width=\"80%\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\r" +
       		"<tr>\r" +
       		"<td align=\"right\" class=\"linka\" bgcolor=\"#849ACA\">" +
       		"<a href=\"http://portal.example\" target=\"_blank\">WEB</a>|" +
       		"<a href=\"http://it.example/service/docc/home.asp\" target=\"_blank\">IT服务</a>|" +
       		"<a href=\"#\" target=\"_blank\">问题上报</a>|" +
       		"<a href=\"http://www.sample-portal.example\" target=\"_blank\">PORTAL</a></td> \r" +
       		"</tr>\r" +
       		"</table>\r" +
       		"<br>";
    
    
    /**
     * The year is read once, when the class loads, and stays fixed for the life of the JVM.
     */
    private static final String tableFooter =  "<table  align=\"center\"width=\"80%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"24\">\r" +
    		"<tr>\r" +
    		"<td align=\"center\" class=\"copyright\"><center>&copy;&nbsp;"+ Calendar.getInstance().get(Calendar.YEAR) +"示例集团股份有限公司版权所有</center></td>\r" +
    		"</tr>\r" +
    		"</table>\r";
    
    

    /**
     * 构造方法
     * @param mail
     */
    public HtmlTemplate(MailDTO mail) {
        this.mail = mail;
    }

    //拼接html
    private String getHTML() {
        // 500 is only the starting capacity; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(500);
        //开始
        buf.append(begin).append(style);
        //标题
        buf.append(title_begin).append(mail.getSubject()).append(title_end);
        // Subject and description are inserted as they are, so any markup in them is rendered as
        // HTML.
        buf.append("<center><h2>").append(mail.getSubject()).append("</h2></center>\r");
        buf.append("您好！<br>");
        buf.append(mail.getDescription()+"<br>");
        buf.append("本邮件为系统自动发出，请勿回复。");
        //增加后置信息
        buf.append(tableFooter);
        buf.append(end);
        // Logs the full body at info level on every build.
        log.info("HTML 内容" + buf);
        //HTML内容
        return buf.toString();
    }

    /**
     * 将Html拼装成HTML格式的MimeBodyPart
     * @return
     * @throws MessagingException
     */
    public MimeBodyPart getMimeBodyPart() throws MessagingException {
        MimeBodyPart bodyPart = new MimeBodyPart();
        // getHTML runs here, so each call builds a new body.
        bodyPart.setDataHandler(new DataHandler(getHTML(), type));
        return bodyPart;
    }

}
