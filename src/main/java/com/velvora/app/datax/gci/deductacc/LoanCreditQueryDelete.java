/*
 * Clears LOAN_CREDIT_TEMP on the credit-query day. The switch and day come from the
 * CreditDateConfig row of code_library, and the delete runs only when the switch is 'Y' and the
 * day matches.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class LoanCreditQueryDelete extends CommonExecuteUnit{
	 
	private String executeDay;
	private String executeSwitch;
	@Override
	public int execute() {
		try{
		String action = super.init();// 生成connection，进行业务日期取值 		 
		if (action.equalsIgnoreCase("skip")) {
			return 1;
		}
		// Characters 8 and 9 of deductDate are taken as the day of month. A shorter string makes
		// substring throw, and the unit then returns 2.
		String nowDay = deductDate.substring(8,10);
    	String sql_r = "select cl.attribute1,cl.attribute5 from code_library cl where cl.codeno='CreditDateConfig' and cl.itemno='01'";
    	Statement pstm = null;
    	ResultSet set = null;
    	pstm = this.connection.createStatement();
		set = pstm.executeQuery(sql_r);
    	// If several rows match, the last one wins. If none match, executeSwitch stays null and
    	// the switch test fails without an exception.
    	while (set.next()) {
    		executeSwitch = DataConvert.toString(set.getString("attribute5"));
    		executeDay = DataConvert.toString(set.getString("attribute1"));	 	   	 
    	}
    	if(set != null){
			set.close();
		}	
		if("Y".equalsIgnoreCase(executeSwitch)){		       	
			if(nowDay.equals(executeDay)){  
				   PreparedStatement ps = this.connection.prepareStatement("delete from LOAN_CREDIT_TEMP");  
				   ps.execute();
				   ps.close();
				   logger.info("征信查询请求,删除老数据成功，当天日期为："+deductDate);															
			}else{
				logger.info("不是征信查询日，不发送征信查询请求");
			}	    	
		}else{
			logger.info("贷后征信查询开关未打开，不发送征信查询删除存量数据请求");
		}
		unitStatus = 1;
		}catch (Exception e) {
	 
			unitStatus = 2;
			logger.error(e);
			
		}
		clearResource();
		return unitStatus;
	}		
}
