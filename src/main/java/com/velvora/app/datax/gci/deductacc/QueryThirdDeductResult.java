/*
 * Runs the third-party collection result query as a batch unit by handing a Transaction on the
 * unit's connection to QueryDeductResult.dealWith. It returns 1 on skip or success, and 2 on any
 * exception, after trying to send an alert mail and message. A failure while alerting is only
 * printed and leaves the status at 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.Transaction;

/**
 * 第三方代收结果查询
 */
public class QueryThirdDeductResult extends CommonExecuteUnit
{
	public int execute()
	{
		try {
			//判断是否跳过操作---普通判断
			if (super.init().equalsIgnoreCase("skip"))
		     return 1;
			logger.info("开始第三方代收结果查询开始：...........................");
			Transaction tt = new Transaction(connection);
			//从参数表中读取扣款日期参数
			tt.getString("select CurdeductDate from PLOAN_SETUP");
			
			new QueryDeductResult().dealWith(tt);
			
			logger.info("开始第三方代收结果查询结束：...........................");
			unitStatus = 1;			
			clearResource();		
		}catch(Exception e){
			try{
				sendMail(deductDate, super.getName() + "【" +
						super.getDescribe() + "】", 
						e.getMessage());
				sendMasage();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}
	
}
