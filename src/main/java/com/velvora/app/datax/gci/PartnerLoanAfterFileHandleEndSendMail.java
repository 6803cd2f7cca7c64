/*
 * Sends a fixed HTML notice, stamped with today's date, saying partner post-loan file processing
 * has finished, to the recipients in the EmailSender property. Returns 1 on success and 2 if init
 * or the mail send throws.
 */
package com.velvora.app.datax.gci;

import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.StringFunction;

import java.util.HashMap;

/**
 * 合作方贷后文件完成提醒邮件
 *
 */
public class PartnerLoanAfterFileHandleEndSendMail extends CommonExecuteUnit {
	
	@Override
	public int execute() {
		try{
			//通用初始化
			if(super.init().equalsIgnoreCase("skip")) return 1;//对于“跳过”处理的情况，直接置位返回值，不作后续处理
			sendMail();
			unitStatus = 1;

		}catch(Exception e){
			unitStatus = 2;//声明运行失败的状态
			e.printStackTrace();
		}finally{
			clearResource();
		}
		return unitStatus;
		
	}
	
	/**
	 * The subject is fixed, and the body is a minimal GB2312-declared HTML page holding one
	 * sentence.
	 */
	public void sendMail()throws Exception{
		StringBuffer str = new StringBuffer();
		HashMap<String,String> map = new HashMap<String,String>();
		str.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		str.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		str.append("<body bgcolor=#FFFFFF>");
		str.append("您好！【"+StringFunction.getToday()+"】合作方贷后文件处理已经正常结束，请悉知！");
		map.put("Subject", "【系统提醒】合作方贷后文件处理结束提醒邮件");
		str.append("</body>");
		str.append("</html>");
		map.put("Description", str.toString());
		map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
		MailSender Email = new MailSender(map);
		Email.mailSend();
	}
	
	
	
}
