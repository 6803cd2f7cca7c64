/*
 * Gathers twelve record counts for one application or contract and returns them as a HashMap under
 * fixed keys such as HouseCount and JointGuaranty. The collateral counts add up Guaranty_Owner
 * rows for guaranties linked through Guaranty_Relative to the given ObjectType and SerialNo, split
 * by GuarantyType. The applicant counts come from Business_Applicant by ApplicantType. The
 * guarantor counts come from Guaranty_Contract rows linked through Contract_Relative. Each query
 * returns text, and all of it is parsed to int only after every query has run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class GetContractPrintCount extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		// Raw HashMap whose values are autoboxed Integer counts, stored under the twelve keys put
		// at the end.
		HashMap PrintedTimes  = new HashMap();                              //定义返回对象
		
		String sSql = null ;                                               //定义sql
		String sHouseCount		= "0";
		String sCarCount		= "0";
		String sCImpawnCount	= "0";
		String sIndividualCount	= "0";
		String sApplicantorCount= "0";
		String sConstituentCount= "0";
		String sCPApplicantorCount = "0";
		String sCooperativetCount  = "0";
		String sMachineCount       = "0";
		String sOtherCImpawnCount  = "0";
		String sGuarantyHCount     = "0";
		String sJointGuaranty      = "0";
		
		if(sSerialNo == null) sSerialNo = "";
		// A missing ObjectType defaults to CBContractApply, so a caller that passes only SerialNo
		// gets counts for that object type.
		if(sObjectType == null) sObjectType = "CBContractApply";
		// Quotes are doubled once here, and every query below reuses these escaped values.
		sSerialNo = sSerialNo.replace("'", "''");
		sObjectType = sObjectType.replace("'", "''");
		
		//抵押物调查报告打印次数
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID"+
				" and GI.GuarantyType = '020010')";
		// This counts owners, not guaranties: a guaranty of type 020010 with two owners adds 2 to
		// HouseCount.
		sHouseCount = Sqlca.getString(sSql);
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID"+
				" and GI.GuarantyType like '02%')";
		// The '02%' prefix also matches the 020010, 020030 and 020050 types counted separately, so
		// GuarantyHCount includes HouseCount, CarCount and MachineCount.
		sGuarantyHCount = Sqlca.getString(sSql);
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID"+
				" and GI.GuarantyType = '020030')";
		sCarCount = Sqlca.getString(sSql);
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID"+
				" and GI.GuarantyType = '020050')";
		sMachineCount = Sqlca.getString(sSql);
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID" +
				" and GI.GuarantyType in ('030010','010010','030020'))";
		// CImpawnCount takes the three listed types, and the next query takes the other
		// 030-prefixed types, so these two counts never overlap.
		sCImpawnCount = Sqlca.getString(sSql);
		sSql = " select COUNT(*) from Guaranty_Owner GG where GG.GuarantyID in (select GI.GuarantyID "+
				" from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = '"+sObjectType+"' "+
				" and GR.ObjectNo = '"+sSerialNo+"' AND GI.GUARANTYID = GR.GUARANTYID" +
				" and GI.GuarantyType like '030%' and (GI.GuarantyType <> '030010' and GI.GuarantyType <> '030020') and GI.GuarantyType <> '010010')";
		sOtherCImpawnCount = Sqlca.getString(sSql);
		//个人征信(授信\担保)记录查询授权书打印
		if("SWContractApply".equals(sObjectType))
		{//离岸业务
			// For SWContractApply, applicant rows of type 030 are counted directly, with no need
			// for a matching IND_INFO customer.
			sSql =  "select count(BA.ApplicantID) as cnt "+
					" from Business_Applicant BA "+
					"where BA.ObjectType = '"+sObjectType+"' and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '030' ";
			sIndividualCount = Sqlca.getString(sSql);
		}else
		{//一般业务
			// For other object types, IND_INFO customers are counted through EXISTS. A customer
			// listed twice as a 030 applicant counts once, and an applicant with no IND_INFO row
			// counts zero.
			sSql =  "select count(*) as cnt from IND_INFO II where exists"+
					" (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"' and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '030' "+
					" and BA.ApplicantID=II.CustomerID)";
			sIndividualCount = Sqlca.getString(sSql);
		} 
				
		// The same EXISTS pattern is used for applicant types 020 and 040, which feed
		// ApplicantorCount and ConstituentCount.
		sSql =  "select count(*) as cnt from IND_INFO II where exists"+
				" (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"' and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '020' "+
				" and BA.ApplicantID=II.CustomerID)";
		sApplicantorCount = Sqlca.getString(sSql);		
		sSql =  "select count(*) as cnt from IND_INFO II where exists"+
				" (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"' and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '040' "+
				" and BA.ApplicantID=II.CustomerID)";
		sConstituentCount = Sqlca.getString(sSql);
		//个人主要成员征信授权书打印
		sSql =  "select Count(*) as cnt from Guaranty_Contract GC where "+
				" exists  "+
				"(select 1 from Contract_Relative CR where CR.ObjectType  ='GuarantyContract' and CR.SerialNo = '"+sSerialNo+"' and CR.Objectno = GC.Serialno) "+
				" and GuarantorType in ('01','04') and VouchType = '010'";
		// The guarantor counts ignore ObjectType and match Contract_Relative.SerialNo to SerialNo,
		// counting GuarantyContract links with VouchType 010. GuarantorType 01 or 04 goes to
		// CPApplicantorCount, and 02 or 03 goes to CooperativetCount below.
		sCPApplicantorCount = Sqlca.getString(sSql);
		//合作方征信授权书打印
		sSql =  "select Count(*) as cnt from Guaranty_Contract GC where "+
				" exists  (select 1 from Contract_Relative CR where CR.ObjectType  ='GuarantyContract' and CR.SerialNo = '"+sSerialNo+"' and CR.Objectno = GC.Serialno) "+
				" and GuarantorType in ('02','03') and VouchType = '010'";
		sCooperativetCount = Sqlca.getString(sSql);
		//授权书打印 
		sSql =  "select Count(*) from Contract_Relative where objectType = 'JointContract' and ObjectNo = '"+sSerialNo+"'";
		// JointGuaranty counts JointContract relations whose ObjectNo, rather than SerialNo,
		// equals the given serial.
		sJointGuaranty = Sqlca.getString(sSql);
		
		// A COUNT query returns one row, so each string is expected to be numeric. A null or
		// non-numeric value would make parseInt throw NumberFormatException, and no map would be
		// returned.
		int nHouseCount = Integer.parseInt(sHouseCount);
		int nCarCount = Integer.parseInt(sCarCount);
		int nCImpawnCount = Integer.parseInt(sCImpawnCount);
		int nIndividualCount = Integer.parseInt(sIndividualCount);
		int nApplicantorCount = Integer.parseInt(sApplicantorCount);
		int nConstituentCount = Integer.parseInt(sConstituentCount);
		int nCPApplicantorCount = Integer.parseInt(sCPApplicantorCount);
		int nCooperativetCount = Integer.parseInt(sCooperativetCount);
		int nMachineCount = Integer.parseInt(sMachineCount);
		int nOtherCImpawnCount = Integer.parseInt(sOtherCImpawnCount);
		int nsGuarantyHCount = Integer.parseInt(sGuarantyHCount);
		int nsJointGuaranty = Integer.parseInt(sJointGuaranty);
		
		PrintedTimes.put("HouseCount", nHouseCount);
		PrintedTimes.put("CarCount", nCarCount);
		PrintedTimes.put("CImpawnCount", nCImpawnCount);
		PrintedTimes.put("IndividualCount", nIndividualCount);
		PrintedTimes.put("ApplicantorCount", nApplicantorCount);
		PrintedTimes.put("ConstituentCount", nConstituentCount);
		PrintedTimes.put("CPApplicantorCount", nCPApplicantorCount);
		PrintedTimes.put("CooperativetCount", nCooperativetCount);
		PrintedTimes.put("MachineCount", nMachineCount);
		PrintedTimes.put("OtherCImpawnCount", nOtherCImpawnCount);
		PrintedTimes.put("GuarantyHCount", nsGuarantyHCount);
		PrintedTimes.put("JointGuaranty", nsJointGuaranty);
		return PrintedTimes;
	}
}
