/*
 * Rebuilds last month's loan provisions and fee impairments, but only when today's day of month
 * falls inside the configured window. Inside the window, it deletes the Credit_Provision and
 * Fee_Against rows for lastMonth and then refills them with ConsultProvisionAgainstThread workers.
 * Days outside the window still return 1.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;

public class ConsultInteProvisionAgainst extends CommonExecuteUnit{

	public int execute() {
		try {
			//基础类检查，判断跳批日、节假日、调度清单
			if(super.init().equalsIgnoreCase("skip"))return 1;
			
			String day = getProperty("day", "01");
			String finish_day = getProperty("finish_day", "20");
			// The last '/'-separated part of deductDate is the day of month, for example "05".
			String duductDay[] = deductDate.split("/");
			String duductday = duductDay[duductDay.length - 1];
			//判断当日是否在计提日期区间内
			if(!(duductday.compareTo(day)>=0 && duductday.compareTo(finish_day)<=0)){
				System.out.println("今日无计提贷款拨备与费用减值任务");;
			}else{
				logger.info("开始计提减值与拨备......");
				
				//计提更新贷款拨备与费用减值
				calcThreadNum();
				// Clearing lastMonth first lets a rerun within the window replace the earlier
				// results instead of adding to them.
				PreparedStatement pstmt2 = connection.prepareStatement("delete from Credit_Provision where occurmonth='"+lastMonth+"'");
				pstmt2.execute();
				pstmt2.close();
				PreparedStatement pstmtfee = connection.prepareStatement("delete from Fee_Against where occurmonth='"+lastMonth+"'");
				pstmtfee.execute();
				pstmtfee.close();
				multiThread("com.velvora.app.datax.gci.deductacc.thread.ConsultProvisionAgainstThread");
				if(errorThreadNumber>0){//多线程计算过程中存在未知异常
			        throw new Exception("计提"+errorThreadNumber+"个线程出现异常，请检查日志！");
			     }
			}
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			try {
				sendMail(super.deductDate, super.getName()+"【"+super.getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
}
