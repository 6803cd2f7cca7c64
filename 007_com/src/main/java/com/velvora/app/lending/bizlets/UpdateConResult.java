/*
 * Records an approval result for a contract and moves the collateral linked to it forward; for
 * change applications it only flags the change request. For any other object type it stamps
 * business_contract with result '020' and today's date. It then marks linked '020'-type collateral
 * with ManStatus '01' and a task time. Next it walks the linked '030'-type collateral, giving each
 * row Status '01' and a newly built pigeonhole number. Every statement runs on the caller's
 * Transaction, and both paths return "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Date;

public class UpdateConResult extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		
		String sSql = "";
		ASResultSet rs = null;
		// Missing attributes become empty strings, so the equals checks and replace calls below do
		// not throw on null.
		if (sObjectType == null)sObjectType = "";
		if (sObjectNo == null)sObjectNo = "";
		// 转义单引号，防止SQL注入
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		
		// Any type other than exactly "CBChangeApply", including an empty one, takes the contract
		// path.
		if (!sObjectType.equals("CBChangeApply")) 
		{
			// 更新合同审批结果及日期
			sSql = " update business_contract set ApproveResult='020',ApproveDate='"+StringFunction.getToday()+"' where serialno = '"+sObjectNo+"'";
			Sqlca.executeSQL(sSql);
			
			// This shared filter limits GUARANTY_INFO rows to collateral that GUARANTY_RELATIVE
			// ties to this object number and type.
			String sWhereClause = " and GuarantyID in (select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"') ";
			// Rows whose ManStatus is already 01–05 are skipped, so running the step again does
			// not overwrite a status in that range.
			String sWhereClause1 = " and (ManStatus is null  or  ManStatus not in('01','02','03','04','05'))";
			
			// 更改020类押品状态
			sSql = " update GUARANTY_INFO set ManStatus = '01',taskgentime = '"+StringFunction.getTodayNow()+"' where GuarantyType like '020%'" + 
			       sWhereClause + 
			       sWhereClause1;
			Sqlca.executeSQL(sSql);
			
			// 为030类押品生成档案编号并更新状态
			sSql = " select GuarantyID,GuarantyType,InputOrgID from GUARANTY_INFO where GuarantyType like '030%' "+sWhereClause;
			rs = Sqlca.getASResultSet(sSql);
			// Each matching row costs one org lookup, one new serial number and one update.
			while (rs.next()) 
			{
				String sGuarantyID = DataConvert.toString(rs.getString("GuarantyID"));
				String sInputOrgID = DataConvert.toString(rs.getString("InputOrgID"));
				
				// This fixed segment sits between the org ID and the serial in the pigeonhole
				// number.
				String sType = "04";
				// 获取三级机构ID
				sSql = " select OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = '"+sInputOrgID.replace("'", "''")+"') and OrgLevel = '3' ";
				// The lookup looks for a level-3 org among the orgs that ORG_BELONG lists under
				// the input org; if it returns null or empty, the input org ID itself is used
				// below.
				String sOrgID = Sqlca.getString(sSql);
				
				if (sOrgID == null || sOrgID.equals("")) {
					sOrgID = sInputOrgID;
				}
				
				// The serial comes from DBKeyHelp, keyed by table and column, formatted by a date
				// pattern and a number pattern, and drawn through the same transaction.
				String sPigeNo = DBKeyHelp.getSerialNo("GUARANTY_INFO", "PigeonholeNo", "yyyyMMdd", "000000",
															new Date(), Sqlca);
				// For example, org "A12" gives "PAGYA1204" followed by the generated serial.
				String sPigeonholeNo = "PAGY" + sOrgID + sType + sPigeNo;
				
				sSql = " update GUARANTY_INFO set Status = '01',"
					 + " PigeonholeNo = '"+sPigeonholeNo.replace("'", "''")+"'"
					 + " where GuarantyID = '"+sGuarantyID.replace("'", "''")+"' ";
				Sqlca.executeSQL(sSql);
			}

			rs.getStatement().close();
			return "true";
		}
		else
		{
			// 更新变更申请审批标志
			Sqlca.executeSQL("update Loan_ChangeApply set ApproveFlag='010' where ChangeSerialNo = '"+sObjectNo+"'");
			
			return "true";
		}
	}
}
