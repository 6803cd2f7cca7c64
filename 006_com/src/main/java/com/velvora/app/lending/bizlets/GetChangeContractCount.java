/*
 * Builds several count queries from one change serial number and one contract serial number, and
 * runs each through Sqlca.getString. It returns a HashMap holding five of the counts, plus a flag
 * under key "TempFlsg". The flag is "1" when the interest-reduction count is positive. It is also
 * "1" when the contract has a main applicant or a guaranty contract in the listed states and any
 * of five further change counts is positive; otherwise it stays "0". Every count is parsed with
 * Integer.parseInt, so each query must return a numeric string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * 账户不良资产转让已执行合同变更--判断该账户下是否有可做变更的合同
 * 1--有
 * 0--无
 * */
public class GetChangeContractCount extends Bizlet
{

	/**
	 * Both ChangeSerialNo and ContractSerialNo must be set as attributes before run is called; the
	 * Transaction supplies every query.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		// A missing attribute becomes an empty string, so the queries compare against '' instead
		// of concatenating the text "null".
		if( sChangeSerialNo==null) sChangeSerialNo="";
		if( sContractSerialNo==null) sContractSerialNo="";
		//转义单引号，防止SQL注入
		sChangeSerialNo = sChangeSerialNo.replace("'", "''");
		// Doubling single quotes keeps each value inside its quoted SQL literal, because the
		// values are concatenated straight into the statements.
		sContractSerialNo = sContractSerialNo.replace("'", "''");
		// The flag starts at "0" and later steps only ever raise it to "1".
		String sTempFlag = "0";
		HashMap mTempMapValue = new HashMap();
		// This prefix is reused only by the next two queries; the later queries build their full
		// text themselves.
		String sPrepareSql = "select count(*) from Loan_Change where RelativeSerialNo = '" + sChangeSerialNo + "'";
		String sBizSql = "";
		//根据贷款账户编号获取该贷款账户编号下所涉及到的合同数量 
		//getsql-- 解除法人担保
		sBizSql = sPrepareSql + " and ChangeType ='350'" + " and Status = '2'" + " and ObjectType = 'BusinessApplicant'";
		String IndividualtAssure = Sqlca.getString(sBizSql);
		//解除自然人担保
		sBizSql = sPrepareSql + "and ChangeType ='300'" + " and Status = '2'" + " and ObjectType = 'BusinessContract'";
		String CompanyAssure = Sqlca.getString(sBizSql);
		//解除抵押
		sBizSql = "Select count(*) from Guaranty_Info GI where Exists (" + "select 1 from Loan_Change LC where " + "LC.ObjectType = 'GuarantyInfo' and RelativeSerialNo = '" + sChangeSerialNo + "'" +
				" and LC.ChangeType = '310' and LC.ObjectNo = GI.GuarantyID)" + " and GuarantyType ='030010'";
		String CImpawnCount = Sqlca.getString(sBizSql);
		//解押
		sBizSql = "Select count(*) from Guaranty_Info GI where Exists (" + "select 1 from Loan_Change LC where " + "LC.ObjectType = 'GuarantyInfo' and RelativeSerialNo = '" + sChangeSerialNo + "'" +
				" and LC.ChangeType = '310' and LC.ObjectNo = GI.GuarantyID)" + " and GuarantyType = '020010'";
		// This query repeats the previous one and differs only in the GuarantyType filter.
		String GuarantyCount = Sqlca.getString(sBizSql);
		//调整还款计划
		sBizSql = "select count(distinct ObjectNo) as cnt from loan_change " + "where RelativeSerialNo = '" + sChangeSerialNo + "' and ObjectType = 'LoanBalance' "
				+ "and Status in ('1','2')";
		// Counts distinct ObjectNo values, so three change rows on one object count as 1, and
		// Status may be '1' or '2'.
		String SchemeCount = Sqlca.getString(sBizSql);
		//减免费用
		sBizSql = " select count(*) as cnt from Loan_Change LC where LC.RelativeSerialNo = '" + sChangeSerialNo + "'" + "  and LC.ObjectType = 'BusinessApplicant'"
				+ " and LC.Status = '2'" + " and LC.ChangeType ='340'";
		String BApplicantCount = Sqlca.getString(sBizSql);
		//减免利息
		sBizSql = " select count(*) as cnt from Loan_Change LC where LC.RelativeSerialNo = '" + sChangeSerialNo + "'" + "  and LC.ObjectType = 'BusinessApplicant'"
				+ " and LC.Status = '2'" + " and LC.ChangeType ='330'";
		String ApplicantCount = Sqlca.getString(sBizSql);
		//获取该贷款账户编号下所涉及到的主借款人信息
		sBizSql = "select Count(*) as cnt from Business_Applicant " + "where ObjectNo = '" + sContractSerialNo + "' and ObjectType = 'CBContractApply' and ApplicantType = '030' and Status = '1'";
		// Filters on the contract serial number rather than the change serial number, as does the
		// guaranty-contract query below.
		String MainBApplicantCount = Sqlca.getString(sBizSql);
		//终止账户最高额合同
		sBizSql = "select Count(*) as cnt from loan_change where ChangeType = '360'" + " and RelativeSerialNo = '" + sChangeSerialNo + "' and ObjectType = 'BusinessApplicant'"
				+ " and Status = '2'";
		String TerminalApplicantCount = Sqlca.getString(sBizSql);
		//在保证合同
		sBizSql = "select Count(*) as cnt from Guaranty_Contract " + "where SerialNo in( select ContractNo from Guaranty_Relative "
				+ "where ObjectType = 'CBContractApply' and ObjectNo = '" + sContractSerialNo + "') and GuarantorType in ('01','04') and VouchType = '010' "
				+ "and contractStatus in('010','020')";
		String GuarantyContractCount = Sqlca.getString(sBizSql);
		//展期
		sBizSql = "select Count(*) as cnt from Loan_Change where ChangeType = '301'" + " and RelativeSerialNo = '" + sChangeSerialNo + "' and ObjectType = 'BusinessContract'"
				+ " and Status = '2'";
		String ChangingContractCount = Sqlca.getString(sBizSql);
		//债务转让
		sBizSql = "select Count(*) as cnt from Loan_Change where ChangeType = '320'" + " and RelativeSerialNo = '" + sChangeSerialNo + "' and ObjectType = 'GuarantyInfo'"
				+ " and Status = '2'";
		String GuarantorCount = Sqlca.getString(sBizSql);
		// This count alone can raise the flag, whatever the contract-level counts are.
		if(Integer.parseInt(ApplicantCount) > 0){
			sTempFlag = "1";
		}
		// Works as a gate. For example, MainBApplicantCount "0" and GuarantyContractCount "2" give
		// 2 > 0, so a SchemeCount of "1" sets the flag. When both are "0", the five inner counts
		// are ignored.
		if(Integer.parseInt(MainBApplicantCount) + Integer.parseInt(GuarantyContractCount) > 0){
			if(Integer.parseInt(BApplicantCount) > 0){
				sTempFlag = "1";
			}
			if(Integer.parseInt(TerminalApplicantCount) > 0){
				sTempFlag = "1";
			}
			if(Integer.parseInt(SchemeCount) > 0){
				sTempFlag = "1";
			}
			if(Integer.parseInt(ChangingContractCount) > 0){
				sTempFlag = "1";
			}
			if(Integer.parseInt(GuarantorCount) > 0){
				sTempFlag = "1";
			}
		}
		// The inner counts, ApplicantCount, MainBApplicantCount and GuarantyContractCount only
		// feed the flag and are not put in the map.
		mTempMapValue.put("IndividualtAssure", IndividualtAssure);
		mTempMapValue.put("CompanyAssure", CompanyAssure);
		mTempMapValue.put("CImpawnCount", CImpawnCount);
		mTempMapValue.put("GuarantyCount", GuarantyCount);
		mTempMapValue.put("SchemeCount", SchemeCount);
		// Callers must read the flag under exactly this key.
		mTempMapValue.put("TempFlsg", sTempFlag);
		return mTempMapValue;
	}

}
