/*
 * Batch unit that sends a fixed HTML notice saying the bank's post-loan file processing ended
 * normally, stamped with today's date. If init returns "skip" it returns 1 without mailing.
 * Otherwise status is 1 after sending and 2 on any exception.
 */
package com.velvora.app.datax.gci;

import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.StringFunction;

import java.util.HashMap;

public class ZYEndSendMail extends CommonExecuteUnit {
	public int execute() {
		try {
			//初始化
			if(super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			sendMail();
			this.unitStatus=1;
		} catch (Exception e) {
			this.unitStatus=2;
			e.printStackTrace();
	    } finally {
	    	//释放资源
	    	clearResource();
		}
		return this.unitStatus;
	}
	
	public void sendMail() throws Exception{
		StringBuffer strContent=new StringBuffer(); 
		HashMap mesgMap = new HashMap();
		strContent.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		// The body declares the gb2312 charset in its own meta tag.
		strContent.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		strContent.append("<body bgcolor=#FFFFFF>");
		strContent.append("您好！【"+StringFunction.getToday()+"】中原银行贷后文件处理已经正常结束，请悉知！");
		mesgMap.put("Subject","【系统提醒】中原银行贷后文件处理结束提醒邮件");
    	strContent.append("</body>");
		strContent.append("</html>");
		mesgMap.put("Description", strContent.toString());
		// If the EmailSender lookup returned null, trim would throw and execute would set status
		// 2.
		String Address=KeyTools.getProperty("EmailSender").trim();
		mesgMap.put("ToAddress", Address);
		new MailSender(mesgMap).mailSend();
	}
}
