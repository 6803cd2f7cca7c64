/*
 * Gathers twelve counts for a contract or application so a print layout can size its sections.
 * These cover guaranty owners by guaranty type, applicants by role, guaranty contracts by
 * guarantor type, and joint contracts. Every query is built from the same SerialNo and ObjectType
 * and run through Sqlca.getString. Each text result is parsed with Integer.parseInt and stored in
 * a HashMap under a fixed key. If any result is not plain integer text, parseInt throws and no map
 * is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class GetContractPrintCount extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		HashMap map = new HashMap();
		if(sSerialNo == null) sSerialNo = "";
		
		// A missing ObjectType defaults to "CBContractApply"; a missing SerialNo becomes "" and
		// typically yields zero counts.
		if(sObjectType == null) sObjectType = "CBContractApply";
		// Both values are escaped once here and then concatenated unescaped into every query
		// below. Escaping them again would double the quotes twice.
		sSerialNo = sqlLiteral(sSerialNo);
		sObjectType = sqlLiteral(sObjectType);
		/***得到担保物及借款人等个数***/
		String sSql="";
		String sHouseCount ="";//抵押房产的个数
		String sGuarantyHCount ="";//所有房产的个数
		String sCarCount ="";//车辆的总个数
		String sMachineCount ="";//机器设备的个数
		String sCImpawnCount ="";//最高额质押的个数
		String sOtherCImpawnCount = "";//存单、仓单的个数
		String sIndividualCount ="";//借款人个数
		String sApplicantorCount ="";//担保人个人的个数
		String sConstituentCount ="";//共同借款人的个数
		String sCPApplicantorCount ="";//抵押人个数（法人单位）
		String sCooperativetCount ="";//担保人（法人单位）
		String sJointGuaranty = "";//共同担保合同
		
		// Counts Guaranty_Owner rows rather than guaranties, so a guaranty with two owners adds 2.
		// The IN subquery means a guaranty linked twice to the object is still counted once per
		// owner.
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType = '020010')";
		sHouseCount = Sqlca.getString(sSql);
		
		// The '02%' prefix covers '020010', '020030' and '020050'. Since each guaranty has one
		// type, GuarantyHCount is at least HouseCount + CarCount + MachineCount; for example, 2 +
		// 1 + 0 means at least 3.
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType like '02%')";
		sGuarantyHCount = Sqlca.getString(sSql);
		
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType = '020030')";
		sCarCount = Sqlca.getString(sSql);
		
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType = '020050')";
		sMachineCount = Sqlca.getString(sSql);
		
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType in ('030010','010010'))";
		sCImpawnCount = Sqlca.getString(sSql);
		
		// Excluding '030010' and '010010' keeps this count disjoint from CImpawnCount. '010010'
		// cannot match '030%' anyway.
		sSql = " select COUNT(*) from Guaranty_Owner GG"+
		" where GG.GuarantyID in (select GI.GuarantyID "+
		" from guaranty_info GI, Guaranty_Relative GR"+
		" where GR.ObjectType = '"+sObjectType+"' "+
		" and GR.ObjectNo = '"+sSerialNo+"'"+
		" AND GI.GUARANTYID = GR.GUARANTYID"+
		" and GI.GuarantyType like '030%' and GI.GuarantyType <> '030010' and GI.GuarantyType <> '010010')";
		sOtherCImpawnCount = Sqlca.getString(sSql);
		
		// For "SWContractApply", every borrower applicant row is counted directly. Other types
		// count IND_INFO customers that have a matching applicant row, so applicants without an
		// IND_INFO record are left out.
		if("SWContractApply".equals(sObjectType)){
			sSql="select count(BA.ApplicantID) as cnt "+
			" from Business_Applicant BA"+
			" where BA.ObjectType = '"+sObjectType+"'"+
			" and BA.ObjectNo = '"+sSerialNo+"'"+
			" and BA.ApplicantType = '030' ";
			sIndividualCount=Sqlca.getString(sSql);
		}else{
			sSql="select count(*) as cnt"+
			" from IND_INFO II"+
			" where exists (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"'"+
			" and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '030' "+
			" and BA.ApplicantID=II.CustomerID)";
			sIndividualCount=Sqlca.getString(sSql);
		}
		
		
		// Same EXISTS pattern as the borrower count, with ApplicantType '020'; the next query uses
		// '040'.
		sSql="select count(*) as cnt"+
		" from IND_INFO II"+
		" where exists (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"'"+
		" and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '020' "+
		" and BA.ApplicantID=II.CustomerID)";
		sApplicantorCount=Sqlca.getString(sSql);
		
		sSql="select count(*) as cnt"+
		" from IND_INFO II"+
		" where exists (select BA.ApplicantID from Business_Applicant BA where BA.ObjectType = '"+sObjectType+"'"+
		" and BA.ObjectNo = '"+sSerialNo+"' and BA.ApplicantType = '040' "+
		" and BA.ApplicantID=II.CustomerID)";
		sConstituentCount=Sqlca.getString(sSql);
		
		// These two queries match Contract_Relative.SerialNo only, so ObjectType does not restrict
		// them. Only VouchType '010' contracts are counted, split by GuarantorType '01'/'04' here
		// and '02'/'03' next.
		sSql="select Count(*) as cnt"+
		" from Guaranty_Contract GC"+
		" where  exists  (select 1 from Contract_Relative CR where CR.ObjectType  ='GuarantyContract'"+
		" and CR.SerialNo = '"+sSerialNo+"' and CR.Objectno = GC.Serialno) "+
		" and GuarantorType in ('01','04') and VouchType = '010'";
		sCPApplicantorCount=Sqlca.getString(sSql);
		
		
		sSql="select Count(*) as cnt"+
		" from Guaranty_Contract GC"+
		" where  exists  (select 1 from Contract_Relative CR where CR.ObjectType  ='GuarantyContract'"+
		" and CR.SerialNo = '"+sSerialNo+"' and CR.Objectno = GC.Serialno) "+
		" and GuarantorType in ('02','03') and VouchType = '010'";
		sCooperativetCount=Sqlca.getString(sSql);
		// Unlike the two guaranty-contract counts, joint contracts are matched on ObjectNo rather
		// than SerialNo.
		sSql="select Count(*) from Contract_Relative where objectType = 'JointContract' and ObjectNo = '"+sSerialNo+"'";
		sJointGuaranty=Sqlca.getString(sSql);
		
		// Parsing happens only after all queries have run, so one bad result aborts the whole map
		// rather than a single entry.
		int HouseCount=Integer.parseInt(sHouseCount);
		
		int CarCount=Integer.parseInt(sCarCount);
		
		int CImpawnCount=Integer.parseInt(sCImpawnCount);
		
		int IndividualCount=Integer.parseInt(sIndividualCount);
		
		int ApplicantorCount=Integer.parseInt(sApplicantorCount);
		
		int ConstituentCount=Integer.parseInt(sConstituentCount);
		
		int CPApplicantorCount=Integer.parseInt(sCPApplicantorCount);
		
		int CooperativetCount=Integer.parseInt(sCooperativetCount);
		
		int MachineCount = Integer.parseInt(sMachineCount);
		
		int OtherCImpawnCount = Integer.parseInt(sOtherCImpawnCount);
		
		int GuarantyHCount = Integer.parseInt(sGuarantyHCount);
		
		int JointGuaranty = Integer.parseInt(sJointGuaranty);
		
		// Values autobox to Integer; these exact key strings are what readers of the map must use.
		map.put("HouseCount", HouseCount);
		map.put("CarCount", CarCount);
		map.put("CImpawnCount", CImpawnCount);
		map.put("IndividualCount", IndividualCount);
		map.put("ApplicantorCount", ApplicantorCount);
		map.put("ConstituentCount", ConstituentCount);
		map.put("CPApplicantorCount", CPApplicantorCount);
		map.put("CooperativetCount", CooperativetCount);
		map.put("MachineCount", MachineCount);
		map.put("OtherCImpawnCount",OtherCImpawnCount );
		map.put("GuarantyHCount", GuarantyHCount);
		map.put("JointGuaranty", JointGuaranty);
		return map;
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
