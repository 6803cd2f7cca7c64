/*
 * Counts records of one loan change request, found by ChangeSerialNo, and of its original
 * contract. It returns a map of five counts plus the flag TempFlsg. The flag is "1" when a
 * co-borrower was added. It is also "1" when the original contract has co-borrowers or guarantee
 * contracts and any of several further change kinds is present; otherwise it is "0". Six of the
 * counts only feed the flag and are not put into the map.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class GetChangeContractCount extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		
		// Nulls become empty strings before escaping, since every query filters on these values.
		if(sChangeSerialNo==null) sChangeSerialNo="";
		if(sContractSerialNo == null) sContractSerialNo="";
		sChangeSerialNo = escapeQuotes(sChangeSerialNo);
		sContractSerialNo = escapeQuotes(sContractSerialNo);
		
		String sTempFlsg="0";
		
		// Holds the count strings exactly as Sqlca.getString returns them, plus the flag.
		HashMap map=new HashMap();
		
		String sSql = "select count(*) from Loan_Change where RelativeSerialNo = '"+sChangeSerialNo+"'";
		
		String sSql1 = "";
		
		// Counts approved changes (Status 2) of type 350 on BusinessApplicant.
		sSql1 = sSql+" and ChangeType ='350' and Status = '2' and ObjectType = 'BusinessApplicant'";
		String sIndividualtAssure = Sqlca.getString(sSql1);
		//公司类担保合同数量
		sSql1 = sSql+"and ChangeType ='300' and Status = '2' and ObjectType = 'BusinessContract'";
		String sCompanyAssure = Sqlca.getString(sSql1);
		
		// Counts Guaranty_Info rows of type 030010 that have a type 310 change in this request;
		// the next query does the same for type 020010.
		sSql1 = "Select count(*) from Guaranty_Info GI where Exists (select 1 from Loan_Change LC where LC.ObjectType = 'GuarantyInfo' and RelativeSerialNo = '"+sChangeSerialNo+"'"+" and LC.ChangeType = '310' and LC.ObjectNo = GI.GuarantyID) and GuarantyType ='030010'";
		String sCImpawnCount = Sqlca.getString(sSql1);
		sSql1 = "Select count(*) from Guaranty_Info GI where Exists (select 1 from Loan_Change LC where LC.ObjectType = 'GuarantyInfo' and RelativeSerialNo = '"+sChangeSerialNo+"'"+" and LC.ChangeType = '310' and LC.ObjectNo = GI.GuarantyID) and GuarantyType = '020010'";
		String sGuarantyCount = Sqlca.getString(sSql1);
		// distinct ObjectNo counts several changes to one loan balance only once; both status 1
		// and status 2 are included.
		String sSchemeCount = Sqlca.getString("select count(distinct ObjectNo) as cnt from loan_change where RelativeSerialNo = '"+sChangeSerialNo+"' and ObjectType = 'LoanBalance' and Status in ('1','2')");
		//新增共同借款人
		String sAddttherBorrower = Sqlca.getString(" select count(*) as cnt from Loan_Change LC where LC.RelativeSerialNo = '"+sChangeSerialNo+"'"+"  and LC.ObjectType = 'BusinessApplicant' and LC.Status = '2' and LC.ChangeType ='330'");
		//变更共同借款人
		String sTogetherBorrower = Sqlca.getString(" select count(*) as cnt from Loan_Change LC where LC.RelativeSerialNo = '"+sChangeSerialNo+"'"+"  and LC.ObjectType = 'BusinessApplicant' and LC.Status = '2' and LC.ChangeType ='340'");
		// Existing co-borrowers on the original contract are applicant type 030 with status 1.
		String sOldApplicantorCount = Sqlca.getString("select Count(*) as cnt from Business_Applicant where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply' and ApplicantType = '030' and Status = '1'");
		String sNowApplicantorReduce = Sqlca.getString("select Count(*) as cnt from loan_change where ChangeType = '360' and RelativeSerialNo = '"+sChangeSerialNo+"' and ObjectType = 'BusinessApplicant' and Status = '2'");
		// Original guarantee contracts are linked through Guaranty_Relative and limited to
		// guarantor type 01 or 04, vouch type 010, and contract status 010 or 020.
		String sOldCompanyAuusreCount = Sqlca.getString("select Count(*) as cnt from Guaranty_Contract where SerialNo in( select ContractNo from Guaranty_Relative where ObjectType = 'CBContractApply' and ObjectNo = '"+sContractSerialNo+"') and GuarantorType in ('01','04') and VouchType = '010' and contractStatus in('010','020')");
		String sNowCompanyAuusreCount = Sqlca.getString("select Count(*) as cnt from Loan_Change where ChangeType = '301' and RelativeSerialNo = '"+sChangeSerialNo+"' and ObjectType = 'BusinessContract' and Status = '2'");
		String sGuarantyCountReduce = Sqlca.getString("select Count(*) as cnt from Loan_Change where ChangeType = '320' and RelativeSerialNo = '"+sChangeSerialNo+"' and ObjectType = 'GuarantyInfo' and Status = '2'");

		// Integer.parseInt throws if a count comes back null or non-numeric, and that ends the run
		// with an exception.
		if(Integer.parseInt(sAddttherBorrower) > 0) {
			sTempFlsg = "1";
		}
		//存在原借款人或原担保合同时，检查其余各项变更
		if(Integer.parseInt(sOldApplicantorCount)+Integer.parseInt(sOldCompanyAuusreCount) > 0 ){
			if(Integer.parseInt(sTogetherBorrower) > 0 ){
				sTempFlsg = "1";
			}
			if(Integer.parseInt(sNowApplicantorReduce) > 0) {
				sTempFlsg = "1";
			}
			if(Integer.parseInt(sSchemeCount) > 0) {
				sTempFlsg = "1";
			}
			if(Integer.parseInt(sNowCompanyAuusreCount) > 0 ){
				sTempFlsg = "1";
			}
			if(Integer.parseInt(sGuarantyCountReduce) > 0 ) {
				sTempFlsg = "1";
			}
		}
		
		// All values stay strings; the counts are not parsed before storing.
		map.put("IndividualtAssure", sIndividualtAssure);
		map.put("CompanyAssure", sCompanyAssure);//公司类合同
		map.put("CImpawnCount", sCImpawnCount);
		map.put("GuarantyCount", sGuarantyCount);
		map.put("SchemeCount", sSchemeCount);
		map.put("TempFlsg", sTempFlsg);
		
		return map;
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
