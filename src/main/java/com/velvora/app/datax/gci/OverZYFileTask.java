/*
 * Runs after init and sets DateFlag to '1' on ZYBankFile batch status rows for deductDate or
 * lastDate. It returns 1 on success or skip and 2 on any exception, freeing resources in both
 * cases.
 */
package com.velvora.app.datax.gci;

import java.sql.Statement;

public class OverZYFileTask extends CommonExecuteUnit{

	@Override
	public int execute() {
		try
		{
			String sReturn = super.init();
			if(sReturn.equalsIgnoreCase("skip")) return 1;
			Statement st = connection.createStatement(); 
			st.executeUpdate("update BATCHTASK_STATUS set DateFlag='1' where (InputDate='"+deductDate+"' or InputDate='"+lastDate+"') and TargetName = 'ZYBankFile'");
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
