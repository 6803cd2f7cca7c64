/*
 * Runs as a batch unit: execute runs the base init, returns 1 when it reports "skip", reads
 * commitNum (default 1), and reports status 1 on success or 2 on any exception, releasing
 * resources either way. The helpers query flow CB0010 credit-apply tasks at a given phase joined
 * to their Business_Apply, keeping the operating org of each task that has waited longer than a
 * day threshold. Other helpers look up an address through MailSend and send a prepared mail.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class BatchSendMail extends CommonExecuteUnit {
	private int commitNum;
	private String sMailSuffix;
	private int dealNum = 0;
	private int icount = 0;
	
	public int execute(){
		try {
			String ret=super.init();
			if (ret.equalsIgnoreCase("skip")) {
				return 1;
			}
			commitNum=Integer.parseInt(getProperty("commitNum", "1"));
			
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}

	}
	
	/**查询在0080阶段停留超过一天且未结束的申请所属机构*/
	public void createMail11() throws Exception{
		// Days are measured from deductDate at 08:00:00 back to the task BeginTime, only for tasks
		// with no EndTime; a task begun 1.5 days earlier gives 1.5 > 1, so its org is kept.
		createMailHashMap("'"+deductDate+"08:00:00"+"'", "Flow_Task.BeginTime", "0080"," and Flow_Task.EndTime is null  ",(double)1);
		
	}

	/**
	 * Arguments are spliced into the SQL text, so con1 and con2 must be date expressions in
	 * yyyy/mm/dd HH24:MI:SS form, and a non-empty con must begin with "and".
	 */
	private ArrayList<String> createMailHashMap(String con1, String con2, String phaseNo, String con,double day) throws Exception {
		ArrayList<String> arraylist = new ArrayList<String>();
		String sql=" select round(to_date("+con1+",'yyyy/mm/dd HH24:MI:SS')"+
					" - to_date("+con2+",'yyyy/mm/dd HH24:MI:SS'),2) as days,Business_Apply.OperateOrgID  "+
					" from Flow_Task,Business_Apply  where Flow_Task.FlowNo = 'CB0010' "+
					" and Flow_Task.ObjectType = 'CBCreditApply' "+	
					" and Flow_Task.ObjectNo = Business_Apply.SerialNo "+	
					" and Flow_Task.PhaseNo ='"+phaseNo+"' "+con;
		
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		
		while (rs.next()) {
			// The comparison is strict on a value rounded to two places, so exactly 1.00 is
			// excluded; each qualifying row adds its org, so an org can repeat.
			if(rs.getDouble("days")>day){
				arraylist.add(rs.getString("OperateOrgID"));
			}
			
		}
		rs.close(); 
		ps.close();
		return arraylist;		
	}
	
	
    private String getMail(String sObjectNo,String sMailSuffix) throws Exception
    {
        return MailSend.getMail(sMailSuffix,sObjectNo,new Transaction(connection));
    }
	
	
	private String sendMail(HashMap<String, String> tMail, String sMailSuffix)
	{
		String result = "succeed";
		MailSend ms = new MailSend(tMail);
		try{
			//发送邮件
			ms.mailSend();
		}catch(Exception e){
			logger.error("对象编号为："+sMailSuffix+"  邮件发送失败！");
			result = "unSucceed";
		}finally{
			// Returning from finally gives "succeed" unless mailSend threw; sMailSuffix is only
			// used in the failure log.
			return result;
		}
	}
}
