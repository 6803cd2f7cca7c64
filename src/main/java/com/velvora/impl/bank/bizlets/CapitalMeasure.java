/*
 * Works out a payment deadline from QueryDate according to which listed LineID is given. It then
 * asks CalcCompensationAmount for the compensation amount up to that date on the transaction's
 * connection and returns "S@amount@date". A LineID outside the lists leaves the date empty.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CapitalMeasure extends Bizlet {	

	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo = (String) this.getAttribute("PutOutNo");//借款流水号（发放与支付流水号）
		String sLineID = (String) this.getAttribute("LineID");//发放类型（受托支付、三方合作协议）
		String sQueryDate = (String) this.getAttribute("QueryDate");//查询日期
		//参数初始化
		if(sPutOutNo == null) sPutOutNo="";
		if(sLineID == null) sLineID="";
		if(sQueryDate == null) sQueryDate="";
		
		String sPaymentDate = "";  //支付截止日期
		
		if("RL20150105000002".equals(sLineID)){
			//查询日期150天后的日期不超过15号，则取当月15号，否则取次月15号
			String sDate = DateTools.getRelativeDate(sQueryDate, "D", 150);
			// Takes the two characters after the last slash as the day, so the date from DateTools
			// must end in a two-digit day.
			int sInterestDate = Integer.parseInt(sDate.substring(sDate.lastIndexOf("/")+1, sDate.lastIndexOf("/")+3));//截取日
			
			if(sInterestDate <=15){
				sPaymentDate = sDate.substring(0, sDate.lastIndexOf("/"))+"/15";
			}else{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");//使用SimpleDateFormat类对日期进行处理
				Date date = dateFormat.parse(sDate); //parse()将字符串转换成Date（日期）类型
	            Calendar calendar = new GregorianCalendar();  //使用Calendar类对日期进行处理
	            calendar.setTime(date);
	            // Calendar clamps a day the next month lacks, such as 01/31 to 02/29 in 2020, but
	            // the day is then replaced by 15, so only the year and month matter.
	            calendar.add(calendar.MONTH,1);
	            sDate = dateFormat.format(calendar.getTime());
	            sPaymentDate = sDate.substring(0, sDate.lastIndexOf("/"))+"/15";
			}
		}else if("RL20141128000002".equals(sLineID) || "RL20151127000001".equals(sLineID)){
			//查询日期80天后
			sPaymentDate = DateTools.getRelativeDate(sQueryDate, "D", 80);
		}else if("RL20150629000003".equals(sLineID) || ("RL20151021000002").equals(sLineID)
				 ||"RL20151110000001".equals(sLineID) || "RL20151214000001".equals(sLineID)) {
			
			//查询日期85天后
			sPaymentDate = DateTools.getRelativeDate(sQueryDate, "D", 85);
			
		}else if("RL20150331000005".equals(sLineID)){
			//查询日期180天后
			sPaymentDate = DateTools.getRelativeDate(sQueryDate, "D", 180);
		} 
		
		//获取资本化赔偿金额
		CalcCompensationAmount clu = new CalcCompensationAmount();   
		String CompensationAmount =clu.CalcMoney(sPutOutNo, sPaymentDate,Sqlca.conn);
		        
		String sAttributes = "S@" + CompensationAmount + "@" + sPaymentDate;
		
		return sAttributes;
	}
}
