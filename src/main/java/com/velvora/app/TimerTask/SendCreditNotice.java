/*
 * Checks whether today is a repayment deduction date. If it is, and only during working hours, it
 * posts an empty body to the remote service that looks for unprocessed automatic credit-report
 * parsing.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;

public class SendCreditNotice extends TimeO 
{

	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction sqlca = new Transaction(conn);
		//只在还款日开始查询
		System.out.println("开始查询自动征信解析未处理---");
		String sql = "select p.curdeductdate from ploan_setup p where p.curdeductdate  in (select replace(curdate,'-','/') from work_register where workflag = '1')";
		String curr = sqlca.getString(sql);
		System.out.println("curr-------------"+curr);

		//不为空时执行
		if(curr != null && !"".equals(curr)){
			
			String nowtime = DateTools.getCurrentTime(sqlca);

			// Takes the time of day from index 11 and drops the colons, so "09:30:00" becomes
			// 93000. The check below then allows 09:00:00 to 18:01:00 inclusive.
			int changeTime = Integer.parseInt(nowtime.substring(11).replaceAll(":", ""));
			System.out.println("changeTime ----------- " + changeTime);
			
			//只在09:00:00至18:01:00之间执行
			if(changeTime>=90000 && changeTime<=180100){
				
				//调征信查询是否存在征信解析未处理的数据
				String querycredit = DSPCTools.getProperty("DSPCPATH").trim() + "QueryAutoCreidt";
				HttpClientUtils httpClientUtils = new HttpClientUtils();
				String oriJSON = "";	//原始Json串
				httpClientUtils.doPost(querycredit, oriJSON);
				
			}
		}
		
		sqlca.conn = null;
		return "";
	}

}
