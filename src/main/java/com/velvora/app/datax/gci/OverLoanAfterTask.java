/*
 * Runs after init and resets partnerloanafterfilemark in ploan_setup. It then flags the
 * LoanAfterFile batch status rows as done, returning 1 on success or skip and 2 on any exception,
 * and frees resources either way.
 */
package com.velvora.app.datax.gci;

import java.sql.Statement;

public class OverLoanAfterTask extends CommonExecuteUnit{

	@Override
	public int execute() {
		try
		{
			String sReturn = super.init();
			if(sReturn.equalsIgnoreCase("skip")) return 1;
			Statement st = connection.createStatement(); 
			st.executeUpdate("update ploan_setup set partnerloanafterfilemark = '0' where 1=1");
			st = connection.createStatement(); 
			// Rows for both deductDate and lastDate are flagged.
			st.executeUpdate("update BATCHTASK_STATUS set DateFlag='1' where (InputDate='"+deductDate+"' or InputDate='"+lastDate+"') and TargetName = 'LoanAfterFile'");
			logger.info("贷后文件处理完成！");		
			unitStatus=1;
			/////执行完毕，释放资源
			clearResource();
			return unitStatus;
		}
		catch(Exception e)
		{
			logger.error(e);
			e.printStackTrace();		
			unitStatus=2;		
			/////执行完毕，释放资源 
			clearResource();
			return unitStatus;			
		}	
	}

}
