/*
 * Looks up enterprise details for the guarantors linked to one contract serial number and returns
 * one chosen field as a slash-joined string. The first query covers guaranty contracts whose
 * GuarantorType is '02' or '03'. The second query, with types '01' or '04', runs only when the
 * first returns no row. Values from the chosen rows are gathered into six slash-terminated
 * strings. ReturnType picks which string is passed through FileList.removeOvers with "/" and
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectCompanyAssureInfo extends Bizlet{

	/**
	 * ReturnType is matched against name, add, person, OfficeTel, OfficeZip or FictitiousHeadShip.
	 * Any other value, including null, falls through to the blank result at the end.
	 */
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sReturnType = (String)this.getAttribute("ReturnType");
		
		// A missing serial number becomes empty, so both queries still run with CR.Serialno
		// compared to an empty string.
		if(sSerialNo == null) sSerialNo = "";
		if(sSerialNo == null) sSerialNo = "";
		// 转义单引号，防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");
		ASResultSet rs = null;
		String sCorpID="";
		String sRegisterAdd="";
		String sFictitiousPerson="";
		String sOfficeTel="";
		String sOfficeZip="";
		String sFictitiousHeadShip=""; 
		// These six accumulators collect each non-empty value followed by a slash; for example,
		// names A and B give A/B/.
		String sEnt_Info_CORPIDZiaoH="";
		String sEnt_Info_RegisterAdd="";
		String sEnt_Info_FictitiousPerson="";
		String sEnt_Info_OfficeTel="";
		String sEnt_Info_OfficeZip="";
		String sEnt_Info_FictitiousHeadShip="";
		
		String sSQL1 = 	" select EnterPriseName, RegisterAdd, FictitiousPerson, OfficeTel, OfficeZip, FictitiousHeadShip "+
						" from ENT_INFO  where CustomerID in "+
						" (select GuarantorID  from Guaranty_Contract GC,Contract_Relative CR where GC.SerialNo = CR.Objectno"+
						" and CR.Serialno = '"+sSerialNo+"'"+
					 	" and CR.Objecttype = 'GuarantyContract' and GC.GuarantorType in ('02','03') and GC.VouchType = '010')";
		
		// This query uses the same columns and join as sSQL1; only the GuarantorType set differs.
		String sSQL2 = 	" select EnterPriseName, RegisterAdd, FictitiousPerson, OfficeTel, OfficeZip, FictitiousHeadShip "+
						" from ENT_INFO  where CustomerID in "+
						" (select GuarantorID  from Guaranty_Contract GC,Contract_Relative CR where GC.SerialNo = CR.Objectno"+
						" and CR.Serialno = '"+sSerialNo+"'"+
					 	" and CR.Objecttype = 'GuarantyContract' and GC.GuarantorType in ('01','04') and GC.VouchType = '010')";
		
		rs = Sqlca.getResultSet(sSQL1);
		// When the first query has a row, only that first row is read, even if more rows match.
		// Otherwise every row of the second query is collected.
		if(!rs.next()){
			ASResultSet rs2 = Sqlca.getResultSet(sSQL2);
			while(rs2.next()){
				sCorpID = rs2.getString("EnterPriseName");
				sRegisterAdd = rs2.getString("RegisterAdd");
				sFictitiousPerson = rs2.getString("FictitiousPerson");
				sOfficeTel = rs2.getString("OfficeTel");
				sOfficeZip = rs2.getString("OfficeZip");
				sFictitiousHeadShip = rs2.getString("FictitiousHeadShip");
				
				// Null columns become empty strings, so the checks below skip them instead of
				// appending a lone slash.
				if(sCorpID == null) sCorpID = "";
				if(sRegisterAdd == null) sRegisterAdd = "";
				if(sFictitiousPerson == null) sFictitiousPerson = "";
				if(sOfficeTel == null) sOfficeTel = "";
				if(sOfficeZip == null) sOfficeZip = "";
				if(sFictitiousHeadShip == null) sFictitiousHeadShip = "";
				if(!"".equals(sCorpID)){
					sEnt_Info_CORPIDZiaoH += sCorpID+"/";
				}
				if(!"".equals(sRegisterAdd)){
					sEnt_Info_RegisterAdd += sRegisterAdd+"/";
				}
				if(!"".equals(sFictitiousPerson)){
					sEnt_Info_FictitiousPerson +=sFictitiousPerson+"/";
				}
				if(!"".equals(sOfficeTel)){
					sEnt_Info_OfficeTel += sOfficeTel+"/";
				}
				if(!"".equals(sOfficeZip)){
					sEnt_Info_OfficeZip += sOfficeZip+"/";
				}
				if(!"".equals(sFictitiousHeadShip)){
					sEnt_Info_FictitiousHeadShip +=sFictitiousHeadShip+"/";
				}
		
			}
			rs2.close();
		}else{
			sCorpID = rs.getString("EnterPriseName");
			sRegisterAdd = rs.getString("RegisterAdd");
			sFictitiousPerson = rs.getString("FictitiousPerson");
			sOfficeTel = rs.getString("OfficeTel");
			sOfficeZip = rs.getString("OfficeZip");
			sFictitiousHeadShip = rs.getString("FictitiousHeadShip");
			
			if(sCorpID == null) sCorpID = "";
			if(sRegisterAdd == null) sRegisterAdd = "";
			if(sFictitiousPerson == null) sFictitiousPerson = "";
			if(sOfficeTel == null) sOfficeTel = "";
			if(sOfficeZip == null) sOfficeZip = "";
			if(sFictitiousHeadShip == null) sFictitiousHeadShip = "";
	
			if(!"".equals(sCorpID)){
				sEnt_Info_CORPIDZiaoH += sCorpID+"/";
			}
			if(!"".equals(sRegisterAdd)){
				sEnt_Info_RegisterAdd += sRegisterAdd+"/";
			}
			if(!"".equals(sFictitiousPerson)){
				sEnt_Info_FictitiousPerson +=sFictitiousPerson+"/";
			}
			if(!"".equals(sOfficeTel)){
				sEnt_Info_OfficeTel += sOfficeTel+"/";
			}
			if(!"".equals(sOfficeZip)){
				sEnt_Info_OfficeZip += sOfficeZip+"/";
			}
			if(!"".equals(sFictitiousHeadShip)){
				sEnt_Info_FictitiousHeadShip +=sFictitiousHeadShip+"/";
			}
		}
		// rs is closed on both branches, while rs2 is closed inside the fallback branch only.
		rs.close();
		

		// Each branch needs both the matching ReturnType and a non-empty accumulator. A requested
		// field with no values therefore also ends at the blank result.
		if(sEnt_Info_CORPIDZiaoH.length()>0&&"name".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_CORPIDZiaoH, "/");
		}else if(sEnt_Info_RegisterAdd.length()>0&&"add".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_RegisterAdd, "/");
		}else if(sEnt_Info_FictitiousPerson.length()>0&&"person".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_FictitiousPerson, "/");
		}else if(sEnt_Info_OfficeTel.length()>0&&"OfficeTel".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_OfficeTel, "/");
		}else if(sEnt_Info_OfficeZip.length()>0&&"OfficeZip".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_OfficeZip, "/");
		}else if(sEnt_Info_FictitiousHeadShip.length()>0&&"FictitiousHeadShip".equals(sReturnType)){
			return com.velvora.app.edoc.FileList.removeOvers(sEnt_Info_FictitiousHeadShip, "/");
		}else{
			// The fallback value is a fixed run of spaces, not an empty string or null.
			return"                ";
		}
	}

}
