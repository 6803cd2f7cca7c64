/*
 * Returns the drawdown batch number for a loan receipt as "S@batchNo", creating a
 * BUSINESS_PL_BATCH row only when none exists yet. It returns "F@" plus a message when any input
 * is empty or the loan already has repayment-plan rows. Reusing an existing row keeps repeated
 * calls from producing a second batch for the same receipt.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取用款批次编号
 * 已经上传过的放款记录，无法生成用款批次
 * 防止重复生成批次编号
 */

public class GetBatchNo extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutOutNo = DataConvert.toString((String)this.getAttribute("ObjectNo")); //借据编号
		String sLineID  = DataConvert.toString((String)this.getAttribute("LineID")); //产品ID
		String sUserID  = DataConvert.toString((String)this.getAttribute("UserID")); //用户ID

		if(!("").equals(sPutOutNo) && !("").equals(sLineID) && !("").equals(sUserID)){
			String sLoanBackPlanNum = "";
			// For line RL20151021000002, rows with sterm 999 are not counted, so those rows alone
			// do not block a batch.
			if("RL20151021000002".equals(sLineID)){
				sLoanBackPlanNum = DataConvert.toString(Sqlca.getString("select count(*) from loanback_status where putoutno = '"+escapeSql(sPutOutNo)+"' and sterm<>'999'"));
			}else{
				sLoanBackPlanNum = DataConvert.toString(Sqlca.getString("select count(*) from loanback_status where putoutno = '"+escapeSql(sPutOutNo)+"'"));
			}
		
			if("0".equals(sLoanBackPlanNum)){
				String sBatchNo = DataConvert.toString(Sqlca.getString("select batchno from business_pl_batch where relativeserialno = '"+escapeSql(sPutOutNo)+"'"));
				if(("").equals(sBatchNo)){
					//用款批次编号
					sBatchNo = DBFunction.getSerialNo("BUSINESS_PL_BATCH","BATCHNO","",Sqlca);
					//新增借据对应的批量用款批次记录
					Sqlca.executeSQL(" insert into BUSINESS_PL_BATCH(BatchNo,Flag,Plcredittype,ATTACHMENTNO,RelativeSerialNo)  values('"+sBatchNo+"','0','3','"+escapeSql(sLineID)+"','"+escapeSql(sPutOutNo)+"')");
				}
			
				return "S@"+sBatchNo;
			}else{
				return "F@该笔贷款已经上传过还款计划";
			}
		}else{
			return "F@传入参数为空";
		}

	}
}
