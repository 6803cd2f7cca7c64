/*
 * Completes one loan put-out, named by SerialNo, by reading its BUSINESS_PUTOUT row. For put-out
 * type 030 it first runs DealArchives to archive the contract. It then sets the contract's and the
 * put-out's dates from the system business date and marks the put-out status 1. Any other type
 * only sets the put-out status to 0. It returns "true" whenever no exception is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 放款完成的处理动作
 *
 */
public class SWPutOutFinishAction extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) getAttribute("SerialNo");
		if(sSerialNo == null) sSerialNo = "";
		
		String sContractSerialNo = "";
		String sPutOutType = "";
		String sOperateOrgID = "";
		String sBusinessSubType = "";
		String sPutOutDate = "";
		String sMaturityDate = "";
		// All dates written below use this business date, not the machine clock.
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);
		String sReturn = "true";
		
		ASResultSet rs = null;
		String sSql = " select ContractSerialNo,PutOutType,OperateOrgID,BusinessSubType,PutOutDate,MaturityDate from BUSINESS_PUTOUT where SerialNo = '"+escapeSql(sSerialNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// If no row matches, every field stays empty, so the else branch runs and its update
		// matches no row.
		if(rs.next()){
			sContractSerialNo = DataConvert.toString(rs.getString("ContractSerialNo"));
			sPutOutType = DataConvert.toString(rs.getString("PutOutType"));
			sOperateOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
			sBusinessSubType = DataConvert.toString(rs.getString("BusinessSubType"));
			sPutOutDate = DataConvert.toString(rs.getString("PutOutDate"));
			sMaturityDate = DataConvert.toString(rs.getString("MaturityDate"));
		}
		
		rs.getStatement().close();
		
		//放款类型为030时，发起合同建档
		if(sPutOutType.equals("030")){
			//合同建档
			Bizlet bizletAutoCreateAddInfo = new DealArchives();
			bizletAutoCreateAddInfo.setAttribute("ObjectType", "CONTRACT_ARCHIVES");
			bizletAutoCreateAddInfo.setAttribute("ObjectNo", sContractSerialNo);
			bizletAutoCreateAddInfo.setAttribute("OrgID", sOperateOrgID);
			bizletAutoCreateAddInfo.setAttribute("Type", "01");
			bizletAutoCreateAddInfo.run(Sqlca);
		}
		
		if(sPutOutType.equals("030")){
			int iLoanTerm = 0;
			//查询合同期限
			ASResultSet rs1=Sqlca.getASResultSet(" select LoanTerm from BUSINESS_CONTRACT where SerialNo = '"+escapeSql(sContractSerialNo)+"' ");
			if(rs1.next()){
				// LoanTerm is counted in months. A missing contract row leaves 0, which makes the
				// maturity date equal to today.
				iLoanTerm = rs1.getInt(1);
			}
			rs1.close();
			
			//根据合同期限，计算到期日
			String sUpdSql1 = " update BUSINESS_CONTRACT set FreezeFlag = '1',PutOutDate = '"+sToday+"',MaturityDate = '"+StringFunction.getRelativeMonth(sToday, iLoanTerm)+"',CreditBeginDate = '"+sToday+"',CreditEndDate = '"+StringFunction.getRelativeMonth(sToday, 12)+"' where SerialNo = '"+escapeSql(sContractSerialNo)+"' ";
			Sqlca.executeSQL(sUpdSql1);
			
			// The put-out gets the same start and maturity dates as the contract, so the two rows
			// agree.
			sUpdSql1 = " update BUSINESS_PUTOUT set PutOutDate = '"+sToday+"',MaturityDate = '"+StringFunction.getRelativeMonth(sToday, iLoanTerm)+"',PutOutStatus = '1' where SerialNo = '"+escapeSql(sSerialNo)+"' ";
			Sqlca.executeSQL(sUpdSql1);
		}else {
			String sUpdSql2 = " update BUSINESS_PUTOUT set PutOutStatus = '0' where SerialNo = '"+escapeSql(sSerialNo)+"' ";
			Sqlca.executeSQL(sUpdSql2);
		}
		
		return sReturn;
	}

	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
