/*
 * Applies the result of a credit-change approval. Status "3" marks the CREDIT_CHANGE row as
 * rejected. Status "2" reads that change row, applies its change type to the linked
 * BUSINESS_CONTRACT and then marks the change row as approved. Any other status leaves every table
 * untouched, and "S" is returned in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SubmitApproveResult extends Bizlet
{
	//----------------------------------------------------------------------------------
	//变更审批结果维护
	//----------------------------------------------------------------------------------
	//入参：
	//流水号
	//合同号
	//申请状态
	//----------------------------------------------------------------------------------
	public Object run(Transaction Sqlca) throws Exception {
		//页面入参
		String sSerialNo = (String)getAttribute("SerialNo");//变更申请流水号
		// The passed contract number is never used in SQL: the approval branch replaces it with
		// RelativeContractNo from the change row, and when no row is found the change type stays
		// empty, so no contract update runs.
		String sContractNo = (String)getAttribute("ContractNo");//合同流水号
		String sApproveStatus = (String)getAttribute("ApproveStatus");//审批状态
		
		if(sSerialNo == null ) sSerialNo = "";
		// Single quotes are doubled so the serial number stays inside the quoted SQL literal, e.g.
		// A'1 becomes A''1.
		sSerialNo = sSerialNo.replace("'", "''");//流水号仅用于拼接SQL字符串常量
		if(sContractNo == null ) sContractNo = "";
		if(sApproveStatus == null ) sApproveStatus = "";
	
		String FreezeFlag = "";
		String CreditBeginDate = "";
		String CreditEndDate = "";
		String BusinessSum = "";
		// Stays empty when no CREDIT_CHANGE row matches, so none of the contract branches fires
		// but the approval status is still written.
		String ChangeType = "";//变更类型
        
        
        if("3".equals(sApproveStatus)){//审批不通过
        	Sqlca.executeSQL("update credit_change set ApproveStatus = '3' where serialno = '"+sSerialNo+"'");

        }
        if("2".equals(sApproveStatus)){//审批通过
        	String sql = "select RelativeContractNo,BusinessSum,FreezeFlag,CreditBeginDate,CreditEndDate,ChangeType FROM CREDIT_CHANGE where serialno = '"+sSerialNo+"'";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			// Only the first matching row is read, and every column goes through
			// DataConvert.toString before use.
			if(rs.next()){
				sContractNo = DataConvert.toString(rs.getString("RelativeContractNo"));
				BusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
		       	FreezeFlag = DataConvert.toString(rs.getString("FreezeFlag"));
		       	CreditBeginDate = DataConvert.toString(rs.getString("CreditBeginDate"));
		       	CreditEndDate = DataConvert.toString(rs.getString("CreditEndDate"));
		       	ChangeType = DataConvert.toString(rs.getString("ChangeType"));
			}
			rs.close();
			// Change codes map as follows: 010 copies both credit dates, 020 copies the amount,
			// and 030, 040 and 050 set FreezeFlag to '2', '1' and '3'. Any other code leaves the
			// contract unchanged.
			if("010".equals(ChangeType)){//额度到期日调整(调整批复生效日期、有效期) 
				Sqlca.executeSQL("update business_contract set CreditBeginDate = '"+CreditBeginDate+"',CreditEndDate = '"+CreditEndDate+"' where serialno = '"+sContractNo+"'");
			}else if("020".equals(ChangeType)){// 变更授信金额
				// BusinessSum is concatenated without quotes, so it reaches the database as a
				// numeric literal.
				Sqlca.executeSQL("update business_contract set BusinessSum = "+BusinessSum+" where serialno = '"+sContractNo+"'");
			}else if("030".equals(ChangeType)){//单笔用信到期冻结
				Sqlca.executeSQL("update business_contract set FreezeFlag = '2' where serialno = '"+sContractNo+"'");
			}else if("040".equals(ChangeType)){//额度冻结
				Sqlca.executeSQL("update business_contract set FreezeFlag = '1' where serialno = '"+sContractNo+"'");
			}else if("050".equals(ChangeType)){//额度解冻
				Sqlca.executeSQL("update business_contract set FreezeFlag = '3' where serialno = '"+sContractNo+"'");
			}
			// Runs whether or not a change type matched, so an approved change with an unknown
			// code is still marked '2'.
			Sqlca.executeSQL("update credit_change set ApproveStatus = '2' where serialno = '"+sSerialNo+"'");
        }
		return "S";
	}
	
}
