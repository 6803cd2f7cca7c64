/*
 * Looks up the loan rate for an application in the fee library. It matches on cooperating party,
 * business type, the city of the appointed department, and the bands that the term and amount fall
 * in. Term and amount come from the ApproveTerm and ApproveSum attributes when they are positive,
 * otherwise from the approval opinion row for SerialNo. If either is still unset, the query uses
 * the application's own stored LoanTerm and BusinessSum instead. The rate is returned as a numeric
 * string.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetApproveRate extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		double dApproveSum = DataConvert.toDouble((String)this.getAttribute("ApproveSum"));
		int iApproveTerm = DataConvert.toInt((String)this.getAttribute("ApproveTerm"));
		String sSql = "";
		ASResultSet rs = null;
		double dBusinessSum = 0.00;
		int iLoanTerm = 0;
		String sApproveRate = "";
		
		// A zero or negative attribute leaves the field at 0, so the opinion row below can supply
		// it.
		if (dApproveSum > 0)
			dBusinessSum = dApproveSum;
		if (iApproveTerm > 0)
			iLoanTerm = iApproveTerm;
		//处理同意时的临时的审批金额和审批期限
		sSql = " Select ApproveSum,ApproveTerm From Icr_Opinioninfo Where SerialNo = '"+sSerialNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Each field is taken from the opinion row only if it is still unset. For example,
		// ApproveSum 0 and ApproveTerm 12 with a row of 50000/24 give sum 50000 and term 12.
		if(rs.next()){
			if (dBusinessSum <= 0){
				dBusinessSum = DataConvert.toDouble(rs.getString("ApproveSum"));
			}
			if (iLoanTerm <= 0){
				iLoanTerm = DataConvert.toInt(rs.getString("ApproveTerm"));
			}
		}
		rs.getStatement().close();
		// If either value is still not positive, both bands are matched against the application's
		// stored figures, so sources are never mixed.
		if ((dBusinessSum <= 0)||(iLoanTerm <= 0)){
			sSql = " Select Distinct(LoanRate) From Acct_Business_Fee_Library Abfl "+
			" Where Exists(Select 1 From Business_Apply Ba Where ComPany = Abfl.CooperateSide And "+
			" Exists((Select 1 From Code_Library Where CodeNo = 'FeeTerm' "+
			" And ((to_Number(Attribute1) < Ba.LoanTerm And to_Number(Attribute2) > Ba.LoanTerm) "+
			" Or to_Number(Attribute2) = Ba.LoanTerm) "+
			" And ItemNo = Abfl.FeeTerm)) And Exists(Select 1 From Code_Library Where CodeNo = 'FeeSum' "+
			" And (((to_Number(Attribute1) < Ba.BusinessSum And to_Number(Attribute2) > Ba.BusinessSum) "+
			" Or to_Number(Attribute2) = Ba.BusinessSum) And ItemNo = Abfl.FeeSum))  And BusinessType = Abfl.TypeNo "+
			" And Exists(Select 1 From Org_Info Where OrgID = Ba.Appointed_Dept And RelativeOrgID = Abfl.City) "+
			" And SerialNo = '"+sObjectNo.replace("'", "''")+"')";
		}else{
			// A band matches when Attribute1 < value < Attribute2 or value equals Attribute2, so
			// the upper bound is inclusive and the lower exclusive: term 24 fits a 12 to 24 band,
			// term 12 does not.
			sSql = " Select Distinct(LoanRate) From Acct_Business_Fee_Library Abfl "+
			" Where Exists(Select 1 From Business_Apply Ba Where ComPany = Abfl.CooperateSide And "+
			" Exists((Select 1 From Code_Library Where CodeNo = 'FeeTerm' "+
			" And ((to_Number(Attribute1) < "+iLoanTerm+" And to_Number(Attribute2) > "+iLoanTerm+") "+
			" Or to_Number(Attribute2) = "+iLoanTerm+") "+
			" And ItemNo = Abfl.FeeTerm)) And Exists(Select 1 From Code_Library Where CodeNo = 'FeeSum' "+
			" And (((to_Number(Attribute1) < "+dBusinessSum+" And to_Number(Attribute2) > "+dBusinessSum+") "+
			" Or to_Number(Attribute2) = "+dBusinessSum+") And ItemNo = Abfl.FeeSum))  And BusinessType = Abfl.TypeNo "+
			" And Exists(Select 1 From Org_Info Where OrgID = Ba.Appointed_Dept And RelativeOrgID = Abfl.City) "+
			" And SerialNo = '"+sObjectNo.replace("'", "''")+"')";
		}
		sApproveRate = DataConvert.toString(DataConvert.toDouble(Sqlca.getString(sSql)));
		return sApproveRate;
	}

}
