/*
 * Applies an approval outcome to the object named by the ObjectType and ObjectNo attributes, with
 * one of three branches chosen by type. A change apply only gets its approve flag set. A credit
 * apply has its open flow task run through GetFlowPool, then reassigned to OPS in flow_task and
 * FLOW_OBJECT before an explicit commit. Any other type marks the contract approved and prepares
 * linked guaranties for archiving.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;

import java.util.Date;

public class UpdateConResult extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String objectType = (String) this.getAttribute("ObjectType");
		String objectNo = (String) this.getAttribute("ObjectNo");
		String finallResult = "";
		ASResultSet rsLoan = null;
		// Missing attributes become empty strings, so the equals and replace calls below never see
		// null.
		if(objectType == null)
			objectType = "";
		if(objectNo == null)
			objectNo = "";     

		// 拼入SQL前转义单引号
		String sqlObjectType = objectType.replace("'", "''");
		String sqlObjectNo = objectNo.replace("'", "''");
		
		if(objectType.equals("CBChangeApply")){
			String sUpdateChangeResult = "update Loan_ChangeApply set ApproveFlag='010' where ChangeSerialNo = '"+sqlObjectNo+"'";
			Sqlca.executeSQL(sUpdateChangeResult);
		}else if(objectType.equals("CBQDCreditApply")) {
			// Only the task with no endTime, meaning the one still open, is selected for this
			// credit apply.
			String sFlowTaskNo = DataConvert
					.toString(Sqlca
							.getString(" select SerialNo from flow_task where ObjectNo = '"+sqlObjectNo+"' and ObjectType = 'CBCreditApply' and endTime is null "));
			Bizlet getFlowPool = new GetFlowPool();
			getFlowPool.setAttribute("ObjectType", "CBCreditApply");
			getFlowPool.setAttribute("ObjectNo", objectNo);
			getFlowPool.setAttribute("SerialNo", sFlowTaskNo);
			getFlowPool.setAttribute("Role", "A02");
			// GetFlowPool runs on the same transaction and before the task's user is overwritten
			// below.
			getFlowPool.run(Sqlca);
			String sUpdateApplyResult = "update business_apply set SigningMode='004' where serialno = '"+sqlObjectNo+"'";
			Sqlca.executeSQL(sUpdateApplyResult);
			int irowcount = Sqlca
					.executeSQL("update flow_task set UserID='OPS',UserName='OPS' where SerialNo = '"+sFlowTaskNo.replace("'", "''")+"'");

			// 更新流程实例表，更新当前处理人信息
			if (irowcount > 0) {
				String updateFlowObjectSql = "update FLOW_OBJECT set CurUserID='OPS',CurUserName='OPS'"
						+ " where ObjectNo = '" + sqlObjectNo + "' and ObjectType='CBCreditApply'";
				Sqlca.executeSQL(updateFlowObjectSql);
			}
			// Only this branch commits the connection itself; the other branches leave committing
			// to the caller.
			Sqlca.conn.commit();
		}else{
			String sUpdatedContractResult = "update business_contract set ApproveResult='020',ApproveDate='"+StringFunction.getToday()+"' where serialno = '"+sqlObjectNo+"'";
			Sqlca.executeSQL(sUpdatedContractResult);
			
			//生成归档流水号
			String sGuarantys = " and GuarantyID in (select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sqlObjectNo+"' and ObjectType = '"+sqlObjectType+"') ";
			String sManStatus = " and (ManStatus is null  or  ManStatus not in('01','02','03','04','05'))";
			// Setting ManStatus to 01 makes sManStatus skip these rows on a later run.
			if(!"CBContractApply".equals(objectType)){
				Sqlca.executeSQL(" update GUARANTY_INFO set ManStatus = '01',taskgentime = '"+StringFunction.getTodayNow()+"' where GuarantyType like '020%'"+sGuarantys +sManStatus);
			}
			//获得担保品信息
			rsLoan = Sqlca.getASResultSet(" select GuarantyID,GuarantyType,InputOrgID from GUARANTY_INFO where GuarantyType like '030%' "+sGuarantys);
			while(rsLoan.next()){
				String sGuarantyID = DataConvert.toString(rsLoan.getString("GuarantyID"));
				String sInputOrgID = DataConvert.toString(rsLoan.getString("InputOrgID"));
				String sGuarantyType = "04";
				
				//获取所属三级机构ID,若无则使用录入机构。primaryOrgID用于拼接归档编号
				String sPrimaryOrgID = Sqlca.getString(" select OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = '"+sInputOrgID.replace("'", "''")+"') and OrgLevel = '3' ");
				if(sPrimaryOrgID == null || sPrimaryOrgID.equals("")){
					sPrimaryOrgID = sInputOrgID;
				}
				String sNo =  DBFunction.getSerialNo("GUARANTY_INFO","PigeonholeNo","yyyyMMdd","000000",new Date(),Sqlca);
				// With org 1001 and serial S, the result is "PAGY100104" followed by S.
				String sPigeonholeNo = "PAGY"+ sPrimaryOrgID + sGuarantyType + sNo ;
				
				String sUpdateGuarantyInfo = " update GUARANTY_INFO set Status = '01',PigeonholeNo = '"+sPigeonholeNo.replace("'", "''")+"' where GuarantyID = '"+sGuarantyID.replace("'", "''")+"' ";
				Sqlca.executeSQL(sUpdateGuarantyInfo);
			}
			// The statement is closed only when the loop ends without an exception.
			rsLoan.getStatement().close();
		}
		return "true";
	}
}
