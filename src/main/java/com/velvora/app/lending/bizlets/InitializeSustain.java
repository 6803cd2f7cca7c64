/*
 * Creates check records in CHECKUP_INFO for a contract in three passes, run in order: guaranty
 * contracts linked to the contract through CONTRACT_RELATIVE, then two sets of checklist items
 * found through the contract's RelativeSerialNo in CKLST_DATA. Each candidate becomes one row with
 * EventType 03, TaskStatus 02 and RoleID C01, tagged with EventType1 010, 020 or 030 by pass. A
 * candidate is skipped when a row with that EventType1 already names the same RelativeSerialNo.
 * The method returns "1" once all passes finish.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class InitializeSustain extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sContractType = (String)this.getAttribute("ContractType");
		String sContractNo = (String)this.getAttribute("ContractNo");
		String sUserID = (String)this.getAttribute("UserID");
		// Missing attributes become empty strings, so the concatenated SQL below never embeds the
		// literal text null.
		if(sContractNo == null) sContractNo = "";
		if(sContractType == null) sContractType = "";
		if(sUserID == null) sUserID = "";
		
		ASUser CurInfo = new ASUser(sUserID,Sqlca); // 用户信息
		ASResultSet rs = null;
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);
		// Both the input date and the start time come from the system business date rather than
		// the calendar date; sNow is that date followed by the current clock time.
		String sNow = sToday+" "+StringFunction.getNow();
		// The flag is fixed at true, so all three guarded passes run.
		Boolean bEnabled = true;
		
		// 出帐支持-担保合同
		if(bEnabled){
			// Only guaranty contracts with VouchType 010 and GuarantorType 01 or 04 that are
			// listed in CONTRACT_RELATIVE under this contract qualify.
			rs = Sqlca.getASResultSet(" select SerialNo from GUARANTY_CONTRACT "
					+ " where VouchType = '010' and GuarantorType in('01','04') "
					+ " and SerialNo in(select ObjectNo from CONTRACT_RELATIVE where SerialNo = '"+sContractNo+"' and ObjectType = 'GuarantyContract') ");
			while(rs.next()){
				String sGuarantyContractSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				
				// 如果已填写 则不新增
				ASResultSet rsSub = Sqlca.getASResultSet(" select 'X' as cnt from CHECKUP_INFO "
						+ " where EventType = '03' and EventType1 = '010' and RelativeSerialNo = '"+sGuarantyContractSerialNo+"'");
				// The existing-row check is keyed on EventType1 and RelativeSerialNo only, not on
				// the contract, so a guaranty contract already recorded under any contract is
				// skipped here.
				if(rsSub.next()){
					rsSub.getStatement().close();
					continue;
				}
				
				// 不存在，新增记录
				String sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				String sSql = " insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"
					+" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) ";
				sSql += "values('02','"+sContractNo+"','出账支持-担保合同','"+sToday+"','"+sContractType+"','"+sSerialNo+"',"
					+" '"+CurInfo.OrgID+"','010','"+CurInfo.UserID+"','03','"+sGuarantyContractSerialNo+"','C01','"+sNow+"') ";
				
				Sqlca.executeSQL(sSql);
				rsSub.getStatement().close();
			}
			rs.getStatement().close(); 
		}
		
		// The contract's RelativeSerialNo is the key used to find its CBCreditApply checklist
		// rows; it stays empty when BUSINESS_CONTRACT has no row for the contract.
		String sFreezeSerialNo = "";
		// 出帐支持-授信合同
		ASResultSet rsSub = Sqlca.getASResultSet(" select RelativeSerialNo from BUSINESS_CONTRACT where SerialNo = '"+sContractNo+"' ");
		if(rsSub.next()){
			sFreezeSerialNo = DataConvert.toString(rsSub.getString("RelativeSerialNo"));
		}
		rsSub.close();
		
		// 出帐支持-评估报告
		String sObjectType = "CBCreditApply";
		if(bEnabled){
			// Checklist rows with ModelItem 0015 supply the related objects recorded under
			// EventType1 020; a blank RelObjectNo is skipped without any insert.
			rs = Sqlca.getASResultSet(" select RelObjectNo from CKLST_DATA "
					+ " where ObjectNo = '"+sFreezeSerialNo+"' and ObjectType = '"+sObjectType+"' "
					+ "  and ModelItem = '0015' ");
			while(rs.next()){
				String sRelObjectNo = DataConvert.toString(rs.getString("RelObjectNo"));
				if(sRelObjectNo.equals("")) continue;
				
				// 如果已填写 则不新增
				rsSub = Sqlca.getASResultSet(" select 'X' as cnt from CHECKUP_INFO "
						+ " where EventType = '03' and EventType1 = '020' and RelativeSerialNo = '"+sRelObjectNo+"'");
				if(rsSub.next()){
					rsSub.close();
					continue;
				}
				
				// 不存在，新增记录
				String sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				String sSql = " insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"
					+" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) ";
				sSql += "values('02','"+sContractNo+"','出账支持-评估报告','"+sToday+"','"+sContractType+"','"+sSerialNo+"',"
					+" '"+CurInfo.OrgID+"','020','"+CurInfo.UserID+"','03','"+sRelObjectNo+"','C01','"+sNow+"') ";
				
				Sqlca.executeSQL(sSql);
				rsSub.getStatement().close();
			}
			rs.close();
		}
		
		// 出帐支持-保单
		if(bEnabled){
			// This pass takes rows with ModelItem 0030, or with list CKLIST_FC08 and document type
			// FC0240, and records them under EventType1 030.
			rs = Sqlca.getASResultSet(" select RelObjectNo from CKLST_DATA "
					+ " where ObjectNo = '"+sFreezeSerialNo+"' and ObjectType = '"+sObjectType+"' "
					+ " and (ModelItem = '0030' or (ListID = 'CKLIST_FC08' and DocType = 'FC0240')) ");
			while(rs.next()){
				String sRelObjectNo = DataConvert.toString(rs.getString("RelObjectNo"));
				if(sRelObjectNo.equals("")) continue;
				
				// 如果已填写 则不新增
				rsSub = Sqlca.getASResultSet(" select 'X' as cnt from CHECKUP_INFO "
						+ " where EventType = '03' and EventType1 = '030' and RelativeSerialNo = '"+sRelObjectNo+"'");
				if(rsSub.next()){
					rsSub.getStatement().close();
					continue;
				}
				
				// 不存在，新增记录
				String sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				String sSql = " insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"
					+" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) ";
				sSql += "values('02','"+sContractNo+"','出账支持-保单','"+sToday+"','"+sContractType+"','"+sSerialNo+"',"
					+" '"+CurInfo.OrgID+"','030','"+CurInfo.UserID+"','03','"+sRelObjectNo+"','C01','"+sNow+"') ";
				
				Sqlca.executeSQL(sSql);
				rsSub.getStatement().close();
			}
			rs.close();
		}
		
		return "1";
	}
}
