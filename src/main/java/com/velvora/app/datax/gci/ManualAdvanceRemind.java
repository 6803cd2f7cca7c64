/*
 * Sends an HTML mail reminding staff about advance-payment loans due three days after the current
 * deduction date. It reads that date from ploan_setup and the recipient from a properties file. It
 * then runs one query through DBAction for partners whose last-period repayment falls on that day
 * but differs from their fixed monthly pay day. The partner names are joined into a single
 * sentence, and mail goes out only when that body text was built.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.DateTools;
import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/**
 * 定时触发进行手工代偿异常业务进行提示
 */
public class ManualAdvanceRemind extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {
		String hStr = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>";
		String tStr = "</body></html>";
		String curDeductDate = "";
		String d = "";
		Statement stFlag = conn.createStatement();
		// Only the first row of ploan_setup is read; with no row curDeductDate stays empty.
		ResultSet rFlag = stFlag.executeQuery("select curdeductdate from ploan_setup");
		if (rFlag.next()) {
			curDeductDate = rFlag.getString(1);
		}
		rFlag.close();
		stFlag.close();
		//从配置文件中读取邮件配置
		Properties properties = new Properties();
		// The file is found under the working directory, and backslashes are turned into forward
		// slashes so one separator style is used.
		String path = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
		properties.load(new FileInputStream(path)); //文件的路径
		//读取收件人
		String advancedEmail = properties.getProperty("AdvancedEamil");
		
		// This buffer stays empty unless the query returns rows, and its length alone decides
		// whether any mail is sent.
		StringBuffer htmlBuffer = new StringBuffer();
		
		//3天以后的还款日
		String repayDate = DateTools.getRelativeDate(curDeductDate,"D",3);
		
		//取repayDate的日
		d = repayDate.substring(8);
		
		// For each loan, it picks the loanback_status row with the highest sterm, which is the
		// last period, and keeps it if unpaid and due on repayDate. It then keeps lines whose
		// fixedpaydate differs from the day digits of paydate (substr 9,2 of yyyy-MM-dd) and whose
		// orgid differs from compaddr characters two to seven, or where those are null.
		String sql = "select distinct cl.lineid,cip.partnername from (select  c.lineid,c.orgid,a.paydate from loanback_status a,(select putoutno,max(sterm) as ste from loanback_status group by putoutno) b,loan_balance c " + 
				"where a.putoutno=b.putoutno and b.putoutno=c.putoutno and a.sterm=b.ste and c.commonflag is null and a.paydate ='" + repayDate + "' and "
				+ " a.payoffflag='0' " + 
				"and c.lineid in(select lineid from cl_info_p  where flag='1' and  isbehalf='1')) cl ,cl_info_p cip " + 
				"where cl.lineid=cip.lineid and cip.fixedpaydate!=substr(cl.paydate,9,2) and cip.fixedpaydate is not null " + 
				"and (cl.orgid!=substr(cip.compaddr,2,6) or substr(cip.compaddr,2,6) is null )";//过滤合作方ID比较
		String[] args = {};
		String[][] tpArray=null;
		try {
			tpArray = new DBAction().executeSearchAll(sql,args,conn);
			
			if(tpArray!=null) {
				htmlBuffer.append(d+"日有");
				for(int i=0;i<tpArray.length;i++) {
					// Names are separated by "、" with none after the last, so three rows give
					// "A、B、C".
					if(i+1==tpArray.length) {
						htmlBuffer.append(tpArray[i][1]);
					}else {
						htmlBuffer.append(tpArray[i][1]+"、");
					}
				}
				htmlBuffer.append("最后一期还款日与月固定还款日不一致的代垫业务需处理,请在信贷系统财务报表手工代垫提醒清单查看,谢谢!");
			}else {
				logger.info("无还款数据!!!");
			}
		} catch (Exception e) {
			// A failed query leaves the buffer empty, so no mail is sent and runOP still finishes
			// normally.
			e.printStackTrace();
		}
		
		if(htmlBuffer.length()!=0) {
			HashMap parameters = new HashMap();
	        parameters.put("Subject", repayDate.substring(0, 4)+"年"+repayDate.substring(5,7)+"月"+repayDate.substring(8)+"日代垫提醒");//主题
	        parameters.put("Description", hStr+htmlBuffer+tStr);
	        parameters.put("ToAddress", advancedEmail);
	        MailSender mailsend = new MailSender(parameters);
	        mailsend.mailSend();
	     }
		
		// The result is null on every path.
		return null;
	}

}
