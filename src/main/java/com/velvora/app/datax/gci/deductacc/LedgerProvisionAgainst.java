/*
 * On the configured day of the month, updates the provision and impairment ledger for the previous
 * month through TransProvisionAgainst. On other days it only prints a notice. Failures trigger a
 * mail and a message, and the unit returns status 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransProvisionAgainst;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class LedgerProvisionAgainst extends CommonExecuteUnit{
	@Override
	public int execute(){
		try{
			String action = super.init();// 生成connection，进行业务日期取值 
			
			if (action.equalsIgnoreCase("skip")) {
				return 1;
			}
			// The day defaults to "05" and is matched against the end of deductDate with endsWith.
			String Executeday = this.getProperty("day","05");
			if(deductDate.endsWith(Executeday))
			{				
				logger.info("记账拨备与减值科目帐.....");
				// Appending "/01" to lastMonth gives that month's first day, from which its end
				// date is taken.
				String endDate = DateTools.getEndDateOfMonth(lastMonth+"/"+"01");//查询上个月结束日期
				TransProvisionAgainst TransProva = new TransProvisionAgainst();  
				TransProva.transUpdateLedger(lastMonth,endDate, connection);//传入上月月份及其结束日期，更新科目帐
				logger.info("记账拨备与减值科目帐完毕.....");
			}else
			{
				System.out.println("今日无记账拨备与减值科目帐任务");
			}
			unitStatus = 1;
			clearResource();
			
		} catch (Exception e) {
			try{
				sendMail(deductDate,
						getName()+"【"+getDescribe()+"】",//邮件标题
								e.getMessage());//邮件发送内容
						sendMasage();
				
			}catch(Exception e2){
				e2.printStackTrace();
			}
			logger.error(e) ;
			
			e.printStackTrace();
			 
			unitStatus = 2;
			clearResource();
			
		}
		return this.unitStatus;
	}

}
