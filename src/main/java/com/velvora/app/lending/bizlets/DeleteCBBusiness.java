/*
 * Deletes the database rows behind a lending workflow object, choosing a fixed cleanup sequence
 * from the ObjectType and DeleteType attributes. run dispatches on those two values and calls
 * private helpers. Each helper issues one or more DELETE statements on the Transaction's
 * connection, with the object number bound as a parameter. For CBCreditApply, CBContractApply and
 * CBPutOutApply, getRelativeTable must run first, because it loads table names from
 * OBJECTTYPE_CATALOG into two instance fields that later helpers read. Several sequences delete
 * child rows before the rows their subqueries select from, and run returns "1" whatever was
 * deleted.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DeleteCBBusiness extends Bizlet
{
	/**
	 * Object table name copied from OBJECTTYPE_CATALOG by getRelativeTable; it starts empty and
	 * keeps its previous value when the catalog has no row for the type.
	 */
	private String sObjectTable = "";
	/**
	 * Relative table name from the same catalog row, read by deleteGuarantyContract's subquery and
	 * by deleteRelativeInfo.
	 */
	private String sRelativeTable = "";

	/**
	 * Runs every branch whose type literal matches, and since the literals differ, at most one
	 * branch per delete type executes. Statements run one after another, and an exception from any
	 * of them stops the remaining steps.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sDeleteType = (String)this.getAttribute("DeleteType");
		if(sObjectType == null) sObjectType="";
		if(sObjectNo == null) sObjectNo="";
		// Null attributes become empty strings, so the equals calls below cannot throw; a missing
		// DeleteType matches neither branch and nothing is deleted.
		if(sDeleteType == null) sDeleteType="";
		
		//删除申请提交前的记录
		if(sDeleteType.equals("DeleteTask"))
		{
			// Full cleanup for credit and contract applications: applicant, insurance, collateral,
			// checklist, document, relative and object rows, then the workflow rows.
			if(sObjectType.equals("CBCreditApply")||sObjectType.equals("CBContractApply"))
			{
				// Must precede the helpers below that read sObjectTable and sRelativeTable; for
				// CBCreditApply both fields take the ObjectTable and RelativeTable values of that
				// type's catalog row.
				getRelativeTable(sObjectType,Sqlca);
				//删除完整的企业申请提交前的数据
				deleteBusinessApplicant(sObjectType,sObjectNo,Sqlca);
				deleteTableData("INSURANCE_INFO",sObjectType,sObjectNo,Sqlca);
				// Runs before deleteGuarantyRelative because its subquery selects GuarantyIDs from
				// GUARANTY_RELATIVE; reversing the two would leave the collateral rows in place.
				deleteGuarantyInfo(sObjectType,sObjectNo,Sqlca);
				deleteGuarantyRelative(sObjectType,sObjectNo,Sqlca);
				// Ordered before deleteRelativeInfo, which removes the relative-table rows this
				// subquery uses to find guarantee contract serial numbers.
				deleteGuarantyContract(sObjectType,sObjectNo,sRelativeTable,Sqlca);
				deleteEvaluateRecord(sObjectType,sObjectNo,Sqlca);
				deleteFormatdocData(sObjectType,sObjectNo,Sqlca);		
				deleteDocInfo(sObjectType,sObjectNo,Sqlca);
				deleteRelativeInfo(sRelativeTable,sObjectNo,Sqlca);
				deleteObjectInfo(sObjectTable,sObjectNo,Sqlca);
				//删除流程数据
				deleteFlowObject(sObjectType,sObjectNo,Sqlca);
				deleteFlowTask(sObjectType,sObjectNo,Sqlca);
			}
			// These two types only have their workflow rows removed; no business table is touched.
			if(sObjectType.equals("CBLendApply") || "SWPayFeeApply".equals(sObjectType))
			{
				deleteFlowObject(sObjectType,sObjectNo,Sqlca);
				deleteFlowTask(sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("CBPutOutApply"))
			{
				// Loads the catalog row for this type so that deleteObjectInfo targets its object
				// table.
				getRelativeTable(sObjectType,Sqlca);
				deleteObjectInfo(sObjectTable,sObjectNo,Sqlca);
				deleteFlowObject(sObjectType,sObjectNo,Sqlca);
				deleteFlowTask(sObjectType,sObjectNo,Sqlca);	
				//删除需要放款账号
				deletePutOutAccount(sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("CBCreditChangeApply"))
			{	
				// Change status rows are keyed by changeserialno, which here is the object number.
				PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("DELETE FROM loanchange_status WHERE changeserialno = ?");
				pstmt.setString(1, sObjectNo);
				pstmt.execute();
				pstmt.close();
				deleteFlowObject(sObjectType,sObjectNo,Sqlca);
				deleteFlowTask(sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("CBNonChangeApply"))
			{
				PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("DELETE FROM NONCHANGE_INFO WHERE SerialNo = ?");
				pstmt.setString(1, sObjectNo);
				pstmt.execute();
				pstmt.close();
				deleteFlowObject(sObjectType,sObjectNo,Sqlca);
				deleteFlowTask(sObjectType,sObjectNo,Sqlca);
			}
			// This branch and several below use deleteTableData on the FLOW_ tables, which also
			// clears FLOW_OPINION rows, unlike deleteFlowObject and deleteFlowTask.
			if(sObjectType.equals("ReEvaluateApply"))	
			{
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("DHBackApply"))	
			{
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("InAccountApply"))
			{
				// Removes the pams_asset_info row whose SerialNo equals the object number.
				deleteRelativeInfo("pams_asset_info", sObjectNo,Sqlca);
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);	
			}
			if(sObjectType.equals("OtherApply"))
			{
				// Stays null when loan_bill has no row for the bill, so the DZ1050 check below is
				// then false.
				String sTransId = null;
				// The TransId lookup must happen before deletePDAInfo removes the same loan_bill
				// row, or it would find nothing.
				PreparedStatement pstmtTrans = Sqlca.getConnection().prepareStatement("select TransId from loan_bill where BillNo=?");
				pstmtTrans.setString(1, sObjectNo);
				ResultSet rsTrans = pstmtTrans.executeQuery();
				if(rsTrans.next()) sTransId = rsTrans.getString(1);
				rsTrans.close();
				pstmtTrans.close();
				//删除PDA相关表
				deletePDAInfo("Loan_Bill", sObjectNo, Sqlca);
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);
				//交易码为DZ1050时同时删除对应的放款账户
				if("DZ1050".equals(sTransId)){
					// Account rows are matched by object number plus the fixed relativeSerialNo
					// 'AssetInfo', not by object type.
					PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("DELETE FROM putout_account WHERE ObjectNo = ? and relativeSerialNo='AssetInfo'");
					pstmt.setString(1, sObjectNo);
					pstmt.execute();
					pstmt.close();
				}
			}
			if(sObjectType.equals("SWCreditApply"))	
			{
				// This type uses the fixed business_apply table instead of a catalog lookup.
				deleteObjectInfo("business_apply",sObjectNo,Sqlca);
				//删除流程数据
				deleteFlowObject(sObjectType, sObjectNo,Sqlca);
				deleteFlowTask(sObjectType, sObjectNo,Sqlca);
				//删除押品及其关联信息
				deleteGuarantyInfoNoNew(sObjectType,sObjectNo,Sqlca);
				// Follows deleteGuarantyInfoNoNew so that helper's subquery can still read these
				// relation rows.
				deleteGuarantyRelative(sObjectType,sObjectNo,Sqlca);
				deleteBailInfo(sObjectType, sObjectNo,Sqlca);
				deleteAcctFeeInfo(sObjectType, sObjectNo,Sqlca);
				deleteDocInfo(sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("SWClassifyApply"))
			{
				// Classification applications keep their record in APPLY_INFO, removed by
				// SerialNo.
				deleteObjectInfo("APPLY_INFO",sObjectNo,Sqlca);
				//删除流程数据
				deleteFlowObject(sObjectType, sObjectNo,Sqlca);
				deleteFlowTask(sObjectType, sObjectNo,Sqlca);
			}
			if(sObjectType.equals("SWFeeApply"))
			{
				deleteFlowObject(sObjectType, sObjectNo,Sqlca);
				deleteFlowTask(sObjectType, sObjectNo,Sqlca);
			}
			if(sObjectType.equals("LoanOffFinishApply") || sObjectType.equals("LoanOffDKApply"))
			{
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("DepositLoanRelation"))
			{
				deleteTableData("FLOW_TASK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OBJECT",sObjectType,sObjectNo,Sqlca);
				deleteTableData("FLOW_OPINION",sObjectType,sObjectNo,Sqlca);
				// BUSINESS_PUTOUT_RELATIVE rows are matched by ObjectNo alone, without an object
				// type.
				PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("Delete from BUSINESS_PUTOUT_RELATIVE where ObjectNo=?");
				pstmt.setString(1, sObjectNo);
				pstmt.execute();
				pstmt.close();
			}
			// Joint credit cleanup removes applicant and collateral rows only; workflow rows are
			// left in place.
			if(sObjectType.equals("JointCreditApply"))	
			{
				deleteBusinessApplicant(sObjectType,sObjectNo,Sqlca);
				deleteGuarantyInfoNoNew(sObjectType,sObjectNo,Sqlca);
				deleteGuarantyRelative(sObjectType,sObjectNo,Sqlca);
			}
			if("PACBCreditApply".equals(sObjectType))	
			{
				deleteBAEmergency(sObjectType,sObjectNo,Sqlca);
				deleteFlowObject(sObjectType, sObjectNo,Sqlca);
				deleteFlowTask(sObjectType, sObjectNo,Sqlca);
				
				// The apply, customer and fee deletions are handed to InitializePACBApplyFlow,
				// which is given the connection of the same Transaction.
				InitializePACBApplyFlow initializePACBApplyFlow=new InitializePACBApplyFlow();				
				initializePACBApplyFlow.deleteApplyInfo(sObjectType, sObjectNo, Sqlca.getConnection());
				initializePACBApplyFlow.deleteCustomer(sObjectType, sObjectNo, Sqlca.getConnection());
				initializePACBApplyFlow.deleteApplyFeeInfo(sObjectType, sObjectNo, Sqlca.getConnection());
				
			}
		}
		// Checked independently of DeleteTask, but one string cannot equal both values.
		if(sDeleteType.equals("DeleteBusiness"))
		{
			// LAWCASE_RELATIVE is cleared by SerialNo, and the other lawcase, cost and asset
			// tables by ObjectType and ObjectNo, along with documents.
			if(sObjectType.equals("LawcaseInfo"))
			{
				deleteRelativeInfo("LAWCASE_RELATIVE",sObjectNo,Sqlca);
				deleteTableData("LAWCASE_PERSONS",sObjectType,sObjectNo,Sqlca);
				deleteDocInfo(sObjectType,sObjectNo,Sqlca);
				deleteTableData("LAWCASE_BOOK",sObjectType,sObjectNo,Sqlca);
				deleteTableData("LAWCASE_COGNIZANCE",sObjectType,sObjectNo,Sqlca);
				//删除后台信息
				deleteTableData("COST_INFO",sObjectType,sObjectNo,Sqlca);
				deleteTableData("ASSET_INFO",sObjectType,sObjectNo,Sqlca);
			}
			if(sObjectType.equals("AssetInfo"))
			{
				// ASSET_CONTRACT rows are matched on SerialNo against the asset number.
				deleteAssetContract(sObjectNo,Sqlca);
				deleteTableData("INSURANCE_INFO",sObjectType,sObjectNo,Sqlca);
				deleteTableData("EVALUATE_INFO",sObjectType,sObjectNo,Sqlca);
				deleteTableData("OTHERCHANGE_INFO",sObjectType,sObjectNo,Sqlca);
				deleteDocInfo(sObjectType,sObjectNo,Sqlca);
	
			}
		}
		
		// Returned for every input, including unknown types where no statement ran.
		return "1";
	}
	
	/**
	 * Queries OBJECTTYPE_CATALOG for the type and copies the two table names from the first row
	 * only into the fields.
	 */
	private void getRelativeTable(String sObjectType,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		ASResultSet rs = null;
		sSql = "select ObjectTable,RelativeTable from OBJECTTYPE_CATALOG where ObjectType='"+sObjectType+"'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next())
		{
			sObjectTable = rs.getString("ObjectTable");
			sRelativeTable = rs.getString("RelativeTable");
		}
		// Closing the statement behind the result set also releases the result set.
		rs.getStatement().close();
	}		
	
	/**
	 * 删除BusinessApplicant表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteBusinessApplicant(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from BUSINESS_APPLICANT where ObjectType = ? "+
				" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除guaranty_info表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteGuarantyInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Removes only collateral linked through relation rows with Channel 'New' and type 'Add',
		// and only while its Status is '01'; other linked collateral stays.
		String sSql = "";
		sSql = " delete from GUARANTY_INFO where GuarantyID in (select GuarantyID  from GUARANTY_RELATIVE where ObjectType = ? "+
		" and ObjectNo = ? and Channel = 'New' and type = 'Add') "+
		" and Status = '01' ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	// 删除关联的押品信息，不按渠道和状态过滤
	private void deleteGuarantyInfoNoNew(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Unlike deleteGuarantyInfo, removes every GUARANTY_INFO row linked to the object,
		// whatever its channel, type or status.
		String sSql = "";
		sSql = " delete from GUARANTY_INFO where GuarantyID in (select GuarantyID  from GUARANTY_RELATIVE where ObjectType = ? "+
		" and ObjectNo = ?) ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除Guaranty_Relative表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteGuarantyRelative(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from GUARANTY_RELATIVE where ObjectType = ? "+
		" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除Guaranty_Contract表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sRelativeTable
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteGuarantyContract(String sObjectType,String sObjectNo,String sRelativeTable,Transaction Sqlca) throws Exception 
	{
		// Serials come from rows of the given relative table whose SerialNo is the object number
		// and whose ObjectType is 'GuarantyContract'. The table name is placed into the SQL text,
		// so it must be a plain table identifier; sObjectType is not used.
		String sSql = "";
		sSql = " delete from GUARANTY_CONTRACT  where SerialNo in (select ObjectNo  from "+sRelativeTable+" "+
		" where ObjectType = 'GuarantyContract' "+" and SerialNo = ?) ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除Apply_RiskPara表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteApplyRiskPara(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from APPLY_RISKPARA where ObjectType = ? "+
		" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * Clears CKLST_RECORD rows for the object, while deleteFormatdocData clears CKLST_DATA.
	 */
	private void deleteEvaluateRecord(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from CKLST_RECORD where ObjectType = ? "+
		" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除CKLST_DATA表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteFormatdocData(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from CKLST_DATA where ObjectType = ? "+
		" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除Asset_Contract表
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteAssetContract(String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from ASSET_CONTRACT where SerialNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除Doc_Attachment、Doc_Library、Doc_Relative表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteDocInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Attachments and library entries are found through DOC_RELATIVE, so DOC_RELATIVE is
		// deleted last; deleting it first would empty both subqueries.
		String sSql = "";
		PreparedStatement pstmt = null;
		sSql = " delete from DOC_ATTACHMENT  where DocNo in (select DocNo  from DOC_RELATIVE where ObjectType = ? "+
			" and ObjectNo = ?) ";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
		
		sSql = " delete from DOC_LIBRARY where DocNo in (select DocNo  from DOC_RELATIVE where ObjectType = ? "+
		" and ObjectNo = ?) ";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
		
		sSql = " delete from DOC_RELATIVE where ObjectType = ? "+
			" and ObjectNo = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除表
	 * @param sRelativeTable
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteRelativeInfo(String sRelativeTable,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// The table name is concatenated into the statement and only the serial number is bound;
		// callers pass catalog values or fixed names.
		String sSql = "";
		
		sSql = " delete from "+sRelativeTable+" where SerialNo = ? ";
			PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sObjectNo);
			pstmt.execute();
			pstmt.close();
	}
	/**
	 * 删除PDA表(Loan_Bill)
	 * @param sRelativeTable
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deletePDAInfo(String sRelativeTable,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Same shape as deleteRelativeInfo but matches on BILLNo; run passes Loan_Bill.
		String sSql = "";
		
		sSql = " delete from "+sRelativeTable+" where BILLNo = ? ";
			PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sObjectNo);
			pstmt.execute();
			pstmt.close();
	}
	/**
	 * 删除对象表记录
	 * @param sObjectTable
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteObjectInfo(String sObjectTable,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Removes the object's main row by SerialNo from whichever table name is passed.
		String sSql = "";
		sSql = " delete from "+sObjectTable+" where SerialNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * 
	 * @Description 删除贷款结构
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteReturnPlan(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from Defineapply_Returnplan where ObjectType = ? " +
				" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除ApplyAssist_Info表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteCBBindInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from ApplyAssist_Info where ObjectType = ? " +
				" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * 删除JionLoan_Info表
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void deleteJionloan(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		sSql = " delete from JionLoan_Info where ObjectType = ? " +
				" and ObjectNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	private void deleteBailInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Binds the object number first and the type second, matching this WHERE clause, which
		// lists the columns in the reverse order of the other helpers.
		String sSql = "";
		sSql = "delete from Bail_Info where objectno = ? and objecttype = ?";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.setString(2, sObjectType);
		pstmt.execute();
		pstmt.close();
	}
	
	private void deleteAcctFeeInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Uses the same number-then-type binding order as deleteBailInfo.
		String sSql = "";
		sSql = "delete from Acct_Fee_Info where  objectno = ? and objecttype = ?";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.setString(2, sObjectType);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 删除放款账号信息
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 */
	private void deletePutOutAccount(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception
	{
		// Matches RelativeSerialNo only, with sObjectType unused, so account rows with this serial
		// are removed whatever their type.
		String sSql = "";
		sSql = " delete from PUTOUT_ACCOUNT where RelativeSerialNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	
	
	// 删除一些紧缺业务的功能
	private void deleteBAEmergency(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Removes the emergency apply row keyed by SerialNo; sObjectType is not used.
		String sSql = "";
		sSql = " delete from Business_Apply_Emergency where SerialNo = ?";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	private void deleteTableData(String sTableName,String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Generic delete by ObjectType and ObjectNo for any table that has both columns, with the
		// table name placed into the SQL text.
		String sSql = "";
		sSql = " delete from "+sTableName+" where ObjectType = ? and ObjectNo= ?";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	private void deleteFlowObject(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Removes workflow object rows for the pair; run always calls it together with
		// deleteFlowTask.
		String sSql = "";
		sSql = " delete from Flow_Object where ObjectType = ? and ObjectNo= ?";
		
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
	
	private void deleteFlowTask(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception 
	{
		// Removes workflow task rows for the same ObjectType and ObjectNo pair.
		String sSql = "";
		sSql = " delete from Flow_Task where ObjectType = ? and ObjectNo= ?";
		 
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sObjectNo);
		pstmt.execute();
		pstmt.close();
	}
}
