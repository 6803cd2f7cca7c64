/*
 * Builds text fragments for a loan change agreement. run reads the attributes SerialNo,
 * ChangeSerialNo, Flag, Flag1, ContractFlag and DueNo, picks one helper by the exact Flag value
 * and returns that helper's string, or an empty string when no Flag matches. Most helpers build
 * SQL by splicing escapeLiteral-quoted values into query text and read Loan_Change plus contract,
 * applicant, guarantor and customer tables through the shared Transaction. The list-building
 * helpers start from the contract's parties, leave out those matched by one Loan_Change type, add
 * those matched by another, and join the names with slashes. Empty results mostly come back as
 * runs of spaces rather than empty strings, and getAssurer reuses getIndividualAssure three times.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Declares no fields, so every call works only from the attributes set before run and the
 * Transaction passed in.
 */
public class SelectIndividualAgreement extends Bizlet {

	/**
	 * The Flag checks are exact and case-sensitive, so a Flag such as "borrower" falls through to
	 * the empty-string return at the end.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		String sFlag1 = (String) this.getAttribute("Flag1");
		String sContractFlag = (String) this.getAttribute("ContractFlag");
		String sDueNo = (String) this.getAttribute("DueNo");
		
		// DueNo is the only attribute not defaulted, so a missing DueNo reaches escapeLiteral as
		// null and becomes the text null inside the SQL.
		if(sSerialNo == null) sSerialNo = "";
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sContractFlag == null) sContractFlag = "";
		if(sFlag1 == null) sFlag1 = "";
		
		// Passed as null to the helpers that take it; each one assigns its own result set to its
		// parameter copy before use, so nothing flows back here.
		ASResultSet rs = null;
		
		if("Borrower".equals(sFlag)){
			return getBorrowerChange(Sqlca,rs,sSerialNo,sChangeSerialNo);
		}else
		if("CompanyChange".equals(sFlag)){
			// Flag1 is the sub-selector for the guarantor helpers: getAssurer accepts
			// EnterpriseName, RegisterAdd or CertID, and getIndividualAssure accepts FullName,
			// FamilyAdd or CertID.
			return getAssurer(Sqlca,rs,sSerialNo,sChangeSerialNo,sFlag1);
		}else
		if("CompanyReduce".equals(sFlag)){
			return getCompanyReduce(Sqlca,rs,sChangeSerialNo);	
		}else
		if("IndividualAssure".equals(sFlag)){
			return getIndividualAssure(Sqlca,rs,sSerialNo,sChangeSerialNo,sFlag1);
		}else
		if("BorrowerReduce".equals(sFlag)){
			return getBorrowerReduce(Sqlca,rs,sChangeSerialNo);
		}else
		if("GuarantyReduce".equals(sFlag)){
			return getGuarantyReduce(Sqlca,rs,sChangeSerialNo);
		}else
		if("MainContractName".equals(sFlag)){
			return getMainContractName(Sqlca,rs,sSerialNo,sContractFlag,sDueNo);
		}else
		if("Trem".equals(sFlag)){
			return getTrem(Sqlca,rs,sSerialNo,sChangeSerialNo,sDueNo);
		}else
		if("ReturnType".equals(sFlag)){
			return getReturnType(Sqlca,rs,sSerialNo,sChangeSerialNo,sDueNo);
		}else
		if("ExecuteRate".equals(sFlag)){
			return getExecuteRate(Sqlca,rs,sSerialNo,sChangeSerialNo,sDueNo);
		}else
		if("RateAdjustType".equals(sFlag)){
			return getRateAdjustType(Sqlca,rs,sSerialNo,sChangeSerialNo,sDueNo);
		}else
		if("Exhibition".equals(sFlag)){
			return getExhibition(Sqlca,rs,sSerialNo,sChangeSerialNo,sDueNo);
		}else
		if("ContractSerialNo".equals(sFlag)){
			// The only branch that runs no query; Sqlca is not used.
			return getContractSerialNo(sSerialNo);
		}
		else if("OldDeductAccNo".equals(sFlag))
		{
			return getOldDeductAccNo(Sqlca,sChangeSerialNo,sDueNo);
		}
		else if("NewDeductAccNo".equals(sFlag))
		{
			return getNewDeductAccNo(Sqlca,sChangeSerialNo,sDueNo);
		}
		else if("OldPaydate".equals(sFlag))
		{
			return getOldPaydate(Sqlca,sChangeSerialNo);
		}
		else if("NewPaydate".equals(sFlag))
		{
			return getNewPaydate(Sqlca,sChangeSerialNo);
		}
		else if("RateFloat".equals(sFlag))
		{
			return getRateFloat(Sqlca,sChangeSerialNo);
		}
		// Reached for an empty or unrecognised Flag.
		return "";
	}
	
	/**
	 * Doubles every single quote so the value stays inside the quoted SQL literal it is spliced
	 * into, e.g. ab'c becomes ab''c; String.valueOf turns a null argument into the text null
	 * instead of throwing.
	 */
	private static String escapeLiteral(String sValue)
	{
		return String.valueOf(sValue).replace("'", "''");
	}
	
	/**
	 * Labels the RateFloat new value by sign after Math.abs: 1.5 gives 上浮1.5, -0.5 gives 下浮0.5,
	 * and 0 gives 上浮0.0 because zero takes the first branch. The row is matched on CHANGESERIALNO,
	 * unlike the RelativeSerialNo and ObjectNo match in getExecuteRate.
	 */
	public String getRateFloat(Transaction Sqlca,String pChangeSerialNo) throws Exception
	{
		double lValue = DataConvert.toDouble(Sqlca.getString("SELECT LC.NEWVALUE FROM LOAN_CHANGE LC WHERE LC.CHANGETYPE='040' AND LC.COLNAME='RateFloat' AND LC.CHANGESERIALNO='"+escapeLiteral(pChangeSerialNo)+"'"));
		if(lValue>=0)
			return "上浮"+Math.abs(lValue);
		else
			return "下浮"+Math.abs(lValue);
	}
	
	/**
	 * 获得原付款日
	 * @param Sqlca
	 * @param pChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getOldPaydate(Transaction Sqlca,String pChangeSerialNo) throws Exception
	{
		// The old value is read from LOAN_CHANGE_LOG while getNewPaydate reads LOAN_CHANGE, so the
		// two halves of a pay date change come from different tables; a missing row yields an
		// empty string, not padding.
		String sOldValue = Sqlca.getString("SELECT LCL.OLDVALUE FROM LOAN_CHANGE_LOG LCL WHERE LCL.CHANGETYPE='080' AND LCL.COLNAME='BEGINDATE' AND LCL.CHANGESERIALNO='"+escapeLiteral(pChangeSerialNo)+"'");
		if(sOldValue == null) sOldValue = "";
		return sOldValue;
	}
	
	/**
	 * 获得新付款日
	 * @param Sqlca
	 * @param pChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getNewPaydate(Transaction Sqlca,String pChangeSerialNo) throws Exception
	{
		String sNewValue = Sqlca.getString("SELECT LC.NEWVALUE FROM LOAN_CHANGE LC WHERE LC.CHANGETYPE='080' AND LC.COLNAME='BEGINDATE' AND LC.CHANGESERIALNO='"+escapeLiteral(pChangeSerialNo)+"'");
		if(sNewValue == null) sNewValue = "";
		return sNewValue;
	}

	/**
	 * 获得原扣款账号
	 * @param Sqlca
	 * @param pChangeSerialNo 借据变更信息流水号
	 * @param pDuebillNo 借据号
	 * @return
	 * @throws Exception
	 */
	public String getOldDeductAccNo(Transaction Sqlca,String pChangeSerialNo,String pDuebillNo) throws Exception
	{
		// The change record supplies the account number; the holder name is looked up separately
		// by the due bill number against LOAN_BALANCE.PUTOUTNO.
		String sSQL = "SELECT LC.OLDVALUE FROM LOAN_CHANGE LC WHERE LC.CHANGETYPE='210' AND LC.COLNAME='DeductAccNo' AND LC.CHANGESERIALNO='"+escapeLiteral(pChangeSerialNo)+"'";
		String sOldDeductAccNo = Sqlca.getString(sSQL);
		// A found account gets the label, the name and three trailing spaces; an absent or empty
		// account gets a fixed template of spaces around the label, so the caller always receives
		// the label text.
		if(sOldDeductAccNo!=null && !"".equals(sOldDeductAccNo))
		{
			sSQL = "SELECT LB.CUSTOMERNAME FROM LOAN_BALANCE LB WHERE LB.PUTOUTNO='"+escapeLiteral(pDuebillNo)+"'";
			sOldDeductAccNo = sOldDeductAccNo+"，户名为："+Sqlca.getString(sSQL)+"   ";
		}
		else
			sOldDeductAccNo = "     ，户名为：      ";
		return sOldDeductAccNo;
	}
	/**
	 * 获得新扣款账号
	 * @param Sqlca
	 * @param pChangeSerialNo 借据变更信息流水号
	 * @param pDuebillNo 借据号
	 * @return
	 * @throws Exception
	 */
	public String getNewDeductAccNo(Transaction Sqlca,String pChangeSerialNo,String pDuebillNo) throws Exception
	{
		// Mirrors getOldDeductAccNo, reading NEWVALUE of the same type '210' row instead of
		// OLDVALUE.
		String sSQL = "SELECT LC.NEWVALUE FROM LOAN_CHANGE LC WHERE LC.CHANGETYPE='210' AND LC.COLNAME='DeductAccNo' AND LC.CHANGESERIALNO='"+escapeLiteral(pChangeSerialNo)+"'";
		String sNewDeductAccNo = Sqlca.getString(sSQL);
		if(sNewDeductAccNo!=null && !"".equals(sNewDeductAccNo))
		{
			sSQL = "SELECT LB.CUSTOMERNAME FROM LOAN_BALANCE LB WHERE LB.PUTOUTNO='"+escapeLiteral(pDuebillNo)+"'";
			sNewDeductAccNo = sNewDeductAccNo+"，户名为："+Sqlca.getString(sSQL)+"   ";
		}
		else
			sNewDeductAccNo = "     ，户名为：      ";
		return sNewDeductAccNo;
	}
	
	/**
	 * 根据合同流水号以及当前日期拼接合同号码带“-”
	 * @param sSerialNo 合同流水号
	 * @return
	 */
	public String getContractSerialNo(String sSerialNo){
		// Any slashes in the getToday text are stripped and the result is appended after a hyphen,
		// keeping the serial number unchanged in front.
		String sDate = StringFunction.getToday();
		// Only an empty date skips replaceAll, and the result then ends with a bare hyphen.
		if(sDate.length()>0){
			sDate = sDate.replaceAll("/", "");
		}
		sSerialNo = sSerialNo+"-"+sDate;
		return sSerialNo;
	}
	
	/**
	 * 获取变更后的借款人
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getBorrowerChange(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo) throws Exception
	{
		//获取业务合同中原始的借款人，处理为空的问题
		String sName ="";
		// The contract's own customer name goes first; a null or empty name is left out entirely,
		// so no leading slash appears.
		String sInfo = "select CustomerName from Business_Contract where SerialNo = '"+escapeLiteral(sSerialNo)+"'";
		String sBusinessName = Sqlca.getString(sInfo);
		if(sBusinessName == null) sBusinessName = "";
		if(!"".equals(sBusinessName)) sBusinessName +="/";
		
		// Keeps type '020' applicants on the contract application unless a status '2' type '340'
		// Loan_Change under this change serial points at that applicant row.
		sInfo = "select ApplicantName from Business_Applicant BA where "+
		" BA.ObjectType = 'CBContractApply' and BA.ObjectNo = '"+escapeLiteral(sSerialNo)+"' "+
		" and ApplicantType = '020' and"+
		" not exists (select 1 from Loan_Change LC where "+
		" LC.ObjectType = 'BusinessApplicant' and LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' "+
		" and LC.ChangeType = '340' and LC.ObjectNo = BA.SerialNo and LC.Status = '2')";
		
		rs=  Sqlca.getResultSet(sInfo);
		while(rs.next()){//获得不变原借款人
			sName = rs.getString("ApplicantName");
			if(sName == null) sName = "";
			if(!"".equals(sName)){
				sBusinessName    += sName+"/";
			}
		}
		
		// Each statement is closed before rs is reassigned, because the next getResultSet call
		// replaces the only reference to it.
		rs.getStatement().close();
		
		// Unlike the query above, this one is not tied to the contract serial number: any type
		// '020' applicant named by a status '2' type '330' change under this change serial is
		// added.
		sInfo = "select BA.ApplicantName "+
		" from Business_Applicant BA where exists "+
		" (select 1 from Loan_Change  LC where "+
		" LC.ObjectType = 'BusinessApplicant' and LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' "+
		" and LC.ChangeType = '330' and LC.ObjectNo = BA.SerialNo and LC.Status = '2')"+
		" and ApplicantType = '020'";
		rs=  Sqlca.getResultSet(sInfo);//获得变更后新增加的借款人
		while(rs.next()){
			sName  = rs.getString("ApplicantName");
			if(sName == null) sName = "";
			if(!"".equals(sName)){
				sBusinessName    += sName+"/";
			}
		}
		rs.getStatement().close();
		
		// Example: customer A, unchanged applicant B and added applicant C build A/B/C/, which is
		// passed to FileList.removeOvers with the slash separator.
		return FileList.removeOvers(sBusinessName,"/");
	}
	
	/**
	 * 获取由于变更而减少的借款人
	 * @param Sqlca
	 * @param rs
	 * @param sChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getBorrowerReduce(Transaction Sqlca,ASResultSet rs,String sChangeSerialNo) throws Exception
	{
		String sName ="";
		String sInfo = "";
		String sBorrowerName = "";
		// Lists the type '020' applicants that a status '2' type '340' change under this change
		// serial points at, the same set getBorrowerChange leaves out.
		sInfo= "select BA.ApplicantName from Business_Applicant BA where Exists(select 1 from Loan_Change LC where "+
		" LC.ObjectType = 'BusinessApplicant' " +
		" and LC.ChangeType = '340' and LC.Status = '2' and LC.RelativeSerialNo = '"+ escapeLiteral(sChangeSerialNo)+
		"' and LC.ObjectNo = BA.SerialNo) and ApplicantType = '020'";

		rs = Sqlca.getResultSet(sInfo);//获得变更后减少的借款人信息
		
		while(rs.next()){
			sName  = rs.getString("ApplicantName");
			if(sName == null) sName = "";
			// Unlike the other loops, a null or empty name is still appended, adding a bare slash
			// to the list.
			sBorrowerName +=sName+"/";
		}
		rs.getStatement().close();
		
		sInfo = FileList.removeOvers(sBorrowerName,"/");
		// An empty list becomes eleven spaces so the caller never receives an empty string.
		if(sInfo.length() == 0){
			sInfo = "           ";
		}
		return sInfo;
	}
	
	/**
	 * 获取企业担保机构
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sFlag
	 */
	public String getAssurer(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sFlag) throws Exception
	{
		String sName= "";
		String sAdd = "";
		String sInfo = "";
		String sBusinessName = "";
		String sRegister_Add = "";
		
		// First pass: enterprise guarantors of the contract application with guarantor type '01'
		// or '04' and vouch type '010', leaving out guarantee contracts named by a status '2' type
		// '301' change under this change serial.
		sInfo = 	" select EnterpriseName,RegisterAdd from ENT_INFO "+
		" where CustomerID in( "+
		" select GuarantorID from Guaranty_Contract GC, Guaranty_Relative GR WHERE "+
		" GC.SERIALNO = GR.CONTRACTNO and GR.ObjectType = 'CBContractApply' "+
		" and GR.ObjectNo = '"+escapeLiteral(sSerialNo)+"' "+
		" AND GC.GuarantorType in ('01','04') "+
		" and VouchType = '010' " +
		" and NOT Exists (SELECT 1 FROM Loan_Change LC  "+
		" WHERE LC.OBJECTNO = GC.SERIALNO AND LC.ObjectType = 'BusinessContract' and LC.RelativeSerialNo = '"+
		escapeLiteral(sChangeSerialNo)+"' and LC.ChangeType = '301' and LC.Status = '2'))";
		
		rs = Sqlca.getResultSet(sInfo);//查询除变更减少的担保人
		
		while(rs.next()){
			sName  = rs.getString("EnterpriseName");
			sAdd   = rs.getString("RegisterAdd");
			if(sName == null) sName = "";
			if(sAdd == null) sAdd = "";
			// Names and addresses are skipped independently when empty, so the nth name and the
			// nth address need not come from the same guarantor.
			if(!"".equals(sName)){
				sBusinessName    += sName+"/";
			}
			if(!"".equals(sAdd)){
				sRegister_Add += sAdd+"/";
			}
		}
		rs.getStatement().close();
		
		// Second pass adds guarantors of contracts named by a status '2' type '300' change; it
		// filters on vouch type only, not on guarantor type or contract serial.
		sInfo = "select EnterpriseName,RegisterAdd from ENT_INFO where CustomerID in"+
		"(select GuarantorID from Guaranty_Contract GC where exists  "+
		" ( select 1 from loan_change LC where LC.ObjectType = 'BusinessContract' "+
		" and LC.Status = '2' and LC.changeType = '300' and  LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' "+
		" and LC.ObjectNo = GC.SerialNo) and GC.VouchType = '010')";
		
		rs = Sqlca.getResultSet(sInfo);//查询后来增加的担保人
		while(rs.next()){
			sName    = rs.getString("EnterpriseName");
			sAdd= rs.getString("RegisterAdd");
			if(sName == null) sName = "";
			if(sAdd == null) sAdd = "";
			if(!"".equals(sName)){
				sBusinessName    += sName+"/";
			}
			if(!"".equals(sAdd)){
				sRegister_Add += sAdd+"/";
			}
		}
		rs.getStatement().close();
		
		sBusinessName = FileList.removeOvers(sBusinessName,"/");
		sRegister_Add = FileList.removeOvers(sRegister_Add,"/");
		// Each call reruns both queries of getIndividualAssure; trim turns its all-space
		// placeholders back into empty strings so the emptiness checks below work.
		String sFullName = getIndividualAssure(Sqlca, rs, sSerialNo, sChangeSerialNo, "FullName").trim();
		String sFamilyAdd = getIndividualAssure(Sqlca, rs, sSerialNo, sChangeSerialNo, "FamilyAdd").trim();
		String sCertID = getIndividualAssure(Sqlca, rs, sSerialNo, sChangeSerialNo, "CertID").trim();
		String sName_1= "";
		String sAdd_1 = "";
		
		// Enterprise names come first: X with an empty individual list gives X, empty with Y gives
		// Y, X with Y gives X/Y, and both empty leaves an empty string.
		if("".equals(sBusinessName)){
			sName_1   = sFullName;
		}
		if("".equals(sFullName)){
			sName_1   = sBusinessName;
		}
		if(!"".equals(sBusinessName)&&!"".equals(sFullName)){
			sName_1   = sBusinessName+"/"+sFullName;
		}
		// Addresses are merged the same way, enterprise addresses first; the odd placement of the
		// third if does not change the order of the checks.
		if("".equals(sRegister_Add)){
			sAdd_1  = sFamilyAdd;
		}
		if("".equals(sFamilyAdd)){
			sAdd_1  = sRegister_Add;
		}if(!"".equals(sRegister_Add)&&!"".equals(sFamilyAdd)){
			sAdd_1  = sRegister_Add+"/"+sFamilyAdd;
		}
		// Certificate numbers come only from individual guarantors and are padded to eleven spaces
		// when empty, while an empty merged name or address is returned as an empty string.
		if("".equals(sCertID)){
			sCertID = "           ";
		}
		// Any other sub-flag returns nineteen spaces.
		if("EnterpriseName".equals(sFlag)){
			return sName_1;
		}else
		if("RegisterAdd".equals(sFlag)){
			return sAdd_1;
		}else
		if("CertID".equals(sFlag)){
			return sCertID;
		}else
			return "                   ";
	}
	
	/**
	 * 获取变更后减少的企业担保机构
	 * @param Sqlca
	 * @param rs
	 * @param sChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getCompanyReduce(Transaction Sqlca,ASResultSet rs,String sChangeSerialNo) throws Exception
	{
		String sName ="";
		String sInfo = "";
		String sGuarantorName = "";
		// Takes the name stored on Guaranty_Contract itself, not the ENT_INFO name getAssurer
		// uses, for contracts named by a status '2' type '301' change, with the same guarantor and
		// vouch type filters as getAssurer's first pass.
		sInfo = 	" select GC.GuarantorName from Guaranty_Contract GC where "+
		" Exists( select 1 from Loan_Change LC where LC.ObjectType = 'BusinessContract' " +
		" and LC.ChangeType = '301' and LC.Status = '2' and LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"'" +
		" and LC.ObjectNo = GC.SerialNo) "+
		" and GC.GuarantorType in ('01','04') "+
		" and GC.VouchType = '010'";
		
		rs = Sqlca.getResultSet(sInfo);//获取变更时减少的担保人信息
		while(rs.next()){
			sName = rs.getString("GuarantorName");
			if(sName == null) sName = "";
			if(!"".equals(sName)){
				sGuarantorName +=sName+"/";
			}
		}
		rs.getStatement().close();
		
		sInfo = FileList.removeOvers(sGuarantorName,"/");
		if(sInfo.length() == 0){
			sInfo = "           ";
		}
		return sInfo;
	}
	
	/**
	 * 获取个人担保机构
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getIndividualAssure(Transaction
			Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sFlag) 
			throws Exception
			{
				String sInfo = "";
				String sName= "";
				String sAdd = "";
				String sID = "";
				
				String sBusinessName = "";
				String sFamilyAdd = "";
				String sCertID = "";
				
				// First pass: IND_INFO rows for type '030' applicants with status '1' on the
				// contract application, excluding applicant rows named by a status '2' type '360'
				// change under this change serial.
				sInfo = 	" select FullName,FamilyAdd,CertID "+
				" from IND_INFO where CustomerID in "+
				" ( select  ApplicantID from Business_Applicant BA  "+
				" where BA.ObjectNo = '"+escapeLiteral(sSerialNo)+"'"+
				" and BA.ObjectType = 'CBContractApply' and BA.ApplicantType = '030' and BA.STATUS='1' "+
				" and "+//查询除变更减少的担保人
				" not exists( select 1 from Loan_Change LC  "+
				" where LC.ObjectType = 'BusinessApplicant' "+
				" and LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' "+
				" and LC.ChangeType = '360' "+
				" and LC.ObjectNo = BA.SerialNo "+
				" and LC.Status = '2') )";
				
				rs = Sqlca.getResultSet(sInfo);
				while(rs.next()){
					sName    = rs.getString("FullName");
					sAdd = rs.getString("FamilyAdd");
					sID  = rs.getString("CertID");
					if(sName == null) sName = "";
					if(sAdd == null) sAdd = "";
					if(sID == null) sID = "";
					if(!"".equals(sName)){
						sBusinessName    += sName+"/";
					}
					if(!"".equals(sAdd)){
						sFamilyAdd += sAdd+"/";
					}
					if(!"".equals(sID)){
						sCertID += sID+"/";
					}
				}
				rs.getStatement().close();
				
				// Second pass joins applicant, change and customer rows for status '2' type '350'
				// changes; it checks neither the applicant's own status nor the contract serial.
				sInfo = "select II.FullName, II.CertID, II.FamilyAdd " +//查询后来增加的担保人
				" from Business_Applicant BA ,loan_change LC,IND_INFO II where " +
				" LC.ObjectType = 'BusinessApplicant' "+
				" and LC.Status = '2' and LC.ChangeType = '350' and BA.SerialNo = LC.ObjectNo " +
				" and BA.ApplicantType = '030' " +
				"  and II.CustomerID = BA.ApplicantID and LC.RelativeSerialno = '"+escapeLiteral(sChangeSerialNo)+"'";
				rs = Sqlca.getResultSet(sInfo);
				
				while(rs.next()){
					sName = rs.getString("FullName");
					sAdd  = rs.getString("FamilyAdd");
					sID   = rs.getString("CertID");
					if(sName == null) sName = "";
					if(sAdd == null) sAdd = "";
					if(sID == null) sID = "";
					if(!"".equals(sName)){
						sBusinessName    += sName+"/";
					}
					if(!"".equals(sAdd)){
						sFamilyAdd += sAdd+"/";
					}
					if(!"".equals(sID)){
						sCertID += sID+"/";
					}
				}
				rs.getStatement().close();
				
				sBusinessName = FileList.removeOvers(sBusinessName,"/");
				sFamilyAdd    = FileList.removeOvers(sFamilyAdd,"/");
				sCertID = FileList.removeOvers(sCertID,"/");
				
				// Each list is padded to sixteen spaces when empty, and an unknown sub-flag yields
				// fifteen spaces; getAssurer trims these back to empty.
				if("".equals(sBusinessName)){
					sBusinessName   = "                ";
				}
				if("".equals(sFamilyAdd)){
					sFamilyAdd    = "                ";
				}
				if("".equals(sCertID)){
					sCertID = "                ";
				}
				if("FullName".equals(sFlag)){
					return sBusinessName;
				}
				else if("FamilyAdd".equals(sFlag)){
					return sFamilyAdd;
				}
				else if("CertID".equals(sFlag)){
					return sCertID;
				}
				else
					return "               ";
			}
	
	/**
	 * 获取主合同名称
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sContractFlag
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getMainContractName(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sContractFlag,String sDueNo) throws Exception
	{
		String sContractName = "";
		
		// The base name is the run result of SelectMainContractFullName called with Flag general.
		SelectMainContractFullName smc = new SelectMainContractFullName();
		smc.setAttribute("SerialNo", sSerialNo);
		smc.setAttribute("Flag", "general");
		sContractName = (String)smc.run(Sqlca);
		// Only contract flag 020 gets the due bill suffix; the due number is inserted as given, so
		// a missing DueNo shows as null here.
		if("020".equals(sContractFlag)){
			sContractName = sContractName+" 项下出账确认书编号为 "+sDueNo+" 的单笔借款";
		}
		return sContractName;
	}
	
	/**
	 * 获取借款期限及到期日
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getTrem(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sDueNo) throws Exception
	{
		String sInfo = "";
		
		// Reads the AllMonth new value of a type '030' change for this due bill, accepting status
		// '1' or '2'.
		sInfo = "select NewValue from Loan_Change where ObjectType = 'LoanBalance' and ChangeType  ='030' " +
				" and Status in('1','2') and RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' and ObjectNo = '"+escapeLiteral(sDueNo)+"' "+
				" and ColName = 'AllMonth'";
		String sMonth = Sqlca.getString(sInfo);
		String sDate = "";
		String sLastDate = "";
		if(sMonth == null) sMonth = "";
		
		// With a month count, the contract PutOutDate (empty if missing) and the month count go to
		// GetCreditDate as InpuDate and Month, and its result is used as the end date: a count of
		// 12 and a result D give 12个月,自 D止.
		if(!"".equals(sMonth)){
			sInfo = "select PutOutDate from Business_Contract where SerialNo = '"+escapeLiteral(sSerialNo)+"'";
			sDate = Sqlca.getString(sInfo);
			if(sDate == null) sDate = "";
			GetCreditDate gcd = new GetCreditDate();
			gcd.setAttribute("InpuDate", sDate);
			gcd.setAttribute("Month", sMonth);
			sLastDate = (String)gcd.run(Sqlca);
			sInfo = sMonth+"个月,自 "+sLastDate+"止";
		}else{
			sInfo = "";
		}
		// An absent month count yields eleven spaces.
		if("".equals(sInfo)){
			sInfo = "           ";
		}
		return sInfo;
	}
	
	/**
	 * 获取还款方式
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getReturnType(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sDueNo) throws Exception
	{
		String sInfo = "";
		
		// NewValue is passed through the SQL function getItemName with MainReturnMethod inside the
		// query, so the method returns that function's output rather than the raw stored value.
		sInfo = "select getItemName('MainReturnMethod',NewValue) as NewValue from Loan_Change where ObjectType = 'LoanBalance' and ChangeType  ='010' " +
				" and Status in('1','2') and RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' and ObjectNo = '"+escapeLiteral(sDueNo)+"' "+
				" and ColName = 'ReturnType'";
		String sReturnType = Sqlca.getString(sInfo);
		if(sReturnType == null) sReturnType = "";
		if("".equals(sReturnType)){
			sReturnType = "           ";
		}
		return sReturnType;
	}
	
	/**
	 * 获取借款利率
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getExecuteRate(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sDueNo) throws Exception
	{
		String sInfo = "";
		
		// Returns the raw NewValue of the type '040' ExecuteRate change with no formatting, or
		// eleven spaces when absent.
		sInfo = "select NewValue from Loan_Change where ObjectType = 'LoanBalance' and ChangeType  ='040' " +
				" and Status in('1','2') and RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' and ObjectNo = '"+escapeLiteral(sDueNo)+"' "+
				" and ColName = 'ExecuteRate'";
		String sExecuteRate = Sqlca.getString(sInfo);
		if(sExecuteRate == null) sExecuteRate = "";
		
		if("".equals(sExecuteRate)){
			sExecuteRate = "           ";
		}
		return sExecuteRate;
	}
	
	/**
	 * 获取利率调整类型
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getRateAdjustType(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sDueNo) throws Exception
	{
		String sInfo = "";
		// Same pattern as getReturnType, with change type '050' and RateAdjType passed to
		// getItemName.
		sInfo = "select getItemName('RateAdjType',NewValue) as NewValue from Loan_Change where ObjectType = 'LoanBalance' and ChangeType  ='050' " +
				" and Status in('1','2') and RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' and ObjectNo = '"+escapeLiteral(sDueNo)+"' "+
				" and ColName = 'RateAdjustType'";
		String sRateAdjustType = Sqlca.getString(sInfo);
		if(sRateAdjustType == null) sRateAdjustType = "";
		if("".equals(sRateAdjustType)){
			sRateAdjustType = "           ";
		}
		return sRateAdjustType;
	}
	
	/**
	 * 获取展期信息
	 * @param Sqlca
	 * @param rs
	 * @param sSerialNo
	 * @param sChangeSerialNo
	 * @param sDueNo
	 * @return
	 * @throws Exception
	 */
	public String getExhibition(Transaction Sqlca,ASResultSet rs,String sSerialNo,String sChangeSerialNo,String sDueNo) throws Exception
	{
		String sInfo = "";
		
		// Same month lookup as getTrem but for change type '035'; the date, rate, balance and
		// currency queries run only when a month count exists.
		sInfo = "select NewValue from Loan_Change where ObjectType = 'LoanBalance' and ChangeType  ='035' " +
				" and Status in('1','2') and RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"' and ObjectNo = '"+escapeLiteral(sDueNo)+"' "+
				" and ColName = 'AllMonth'";
		String sMonth = Sqlca.getString(sInfo);
		String sDate = "";
		String sLastDate = "";
		if(sMonth == null) sMonth = "";
		if(!"".equals(sMonth)){
			sInfo = "select PutOutDate from Business_Contract where SerialNo = '"+escapeLiteral(sSerialNo)+"'";
			sDate = Sqlca.getString(sInfo);
			if(sDate == null) sDate = "";
			GetCreditDate gcd = new GetCreditDate();
			gcd.setAttribute("InpuDate", sDate);
			gcd.setAttribute("Month", sMonth);
			sLastDate = (String)gcd.run(Sqlca);
			
			// The rate text comes from GetBaseRate with Flag BusinessRate and is printed followed
			// by a percent sign.
			GetBaseRate gbr = new GetBaseRate();
			gbr.setAttribute("SerialNo", sSerialNo);
			gbr.setAttribute("Flag", "BusinessRate");
			String sBaseRate = (String)gbr.run(Sqlca);
			String sBalance_En = "";
			String sBalance_Ch = "";
			sInfo = "select Balance from Business_Contract where SerialNo = '"+escapeLiteral(sSerialNo)+"'";
			// The contract Balance goes through StringFunction.numberToChinese into sBalance_En,
			// while sBalance_Ch receives the currency name from getitemname; a null currency
			// becomes four spaces.
			double dBalance = Sqlca.getDouble(sInfo);
			sBalance_En = StringFunction.numberToChinese(dBalance);
			sInfo = "select getitemname('Currency',Currency) as Currency from Business_Contract where SerialNo = '"+escapeLiteral(sSerialNo)+"'";
			sBalance_Ch = Sqlca.getString(sInfo);
			if(sBalance_Ch == null) sBalance_Ch = "    ";
			// Amount, rate and term appear in that order, joined by commas into one sentence.
			sInfo = "展期金额:"+sBalance_Ch+"(大写)"+sBalance_En+","+
			"展期利率:"+sBaseRate+"%,"+"展期期限:"+sMonth+" 个月,自 "+sLastDate+"止";
		}else{
			sInfo = "";
		}
		// No month count yields nineteen spaces.
		if("".equals(sInfo)){
			sInfo = "                   ";
		}
		return sInfo;
	}
	
	/**
	 * 获取变更减少的担保品
	 * @param Sqlca
	 * @param rs
	 * @param sChangeSerialNo
	 * @return
	 * @throws Exception
	 */
	public String getGuarantyReduce(Transaction Sqlca,ASResultSet rs,String sChangeSerialNo) throws Exception
	{
		//获取减少的担保品名称
		String sName ="";
		String sInfo = "";
		String sGuarantyType = "";
		String sGuarantyName = "";
		// Unlike the other reduce queries, status '1' changes count as well as '2', and rows are
		// matched on GuarantyID rather than a serial number.
		sInfo = 	" select GuarantyName,GuarantyType from Guaranty_Info GI where "+
		" Exists( select 1 from Loan_Change LC where LC.ChangeType = '320' "+
		" and LC.ObjectType = 'GuarantyInfo' and LC.Status in ('1','2') and LC.RelativeSerialNo = '"+escapeLiteral(sChangeSerialNo)+"'" +
		" and LC.ObjectNo = GI.GuarantyID)";

		rs = Sqlca.getResultSet(sInfo);
		
		while(rs.next()){//逐条获得减少的担保信息
			sGuarantyType = rs.getString("GuarantyType");
			if(sGuarantyType == null) sGuarantyType = "";
			sGuarantyName = rs.getString("GuarantyName");
			if(sGuarantyName == null) sGuarantyName = "";
			// Only three guaranty types contribute: '020010' adds its own name when non-empty,
			// '030010' and '020030' add a fixed label whatever the name, and every other type is
			// skipped.
			if("020010".equals(sGuarantyType)&&!"".equals(sGuarantyName)){
				sName += sGuarantyName+"/";
			}else 
			if("030010".equals(sGuarantyType)){
				sName += "存单"+"/";
			}else
			if("020030".equals(sGuarantyType)){
				sName += "车辆"+"/";
			}
		}
		rs.getStatement().close();
		
		sName = FileList.removeOvers(sName,"/");
		
		// An empty list becomes ten spaces.
		if(sName.length() == 0){
			sName = "          ";
		}
		return sName;
	}
	
}
