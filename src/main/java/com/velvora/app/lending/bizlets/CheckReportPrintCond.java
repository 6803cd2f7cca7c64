/*
 * Decides whether a credit report may be printed, based on the span StringFunction.getQuot
 * computes between the current time and the ReportCreateTime attribute. A negative span means the
 * report time lies in the future, and the print is refused. A span from 0 to 90 inclusive returns
 * an "s@" flag, and anything larger returns an "f@" flag.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/*->征信报告打印前校验  *
 * ->校验内容1：征信报告产生的时间至今不超过90天，超过90天提示无法打印  *
 * ->校验内容2：征信报告产生时间为未来时间时，也不允许打印。*/

public class CheckReportPrintCond extends Bizlet {
	public Object run(Transaction Sqlca){      
		// Returned unchanged if getQuot or any other step throws.
		String checkResultFlag = "f@f";       
		try{        
			long timeSpan = 0;
			String reportcreatetime = (String)this.getAttribute("ReportCreateTime");//征信报告产生的时间
			String nowDateTimeStr = StringFunction.getTodayNow();//当前系统时间
			timeSpan = StringFunction.getQuot(nowDateTimeStr,reportcreatetime);    //当前系统时间与征信报告产生时间的间隔
			if(timeSpan<0){
				checkResultFlag="f@征信报告产生的时间为未来时间...";
			}else if((timeSpan>= 0) && (timeSpan<= 90)){
				System.out.println("current system time:"+nowDateTimeStr+"====credit report create time："+reportcreatetime+"====timespan:"+timeSpan);
				checkResultFlag="s@征信报告满足打印条件。";
			}else{
				System.out.println("current system time:"+nowDateTimeStr+"====credit report create time："+reportcreatetime+"====timespan:"+timeSpan);
				checkResultFlag="f@征信报告时间距离打印时间超过90天，不能打印！";
			}  
		}catch(Exception ex){
			ex.printStackTrace();       
		}
		return checkResultFlag; //校验信息
	}
}
