/*
 * Looks up the enterprise guarantors of a main contract and returns one of their details as a
 * "/"-separated list. The serial number links Contract_Relative rows of object type
 * GuarantyContract to Guaranty_Contract rows with VouchType 010, and the guarantor IDs found there
 * select ENT_INFO records. Guarantor types 02 and 03 are queried first. Types 01 and 04 are
 * queried only when the first query returns no row, so results from the two groups are never
 * mixed. ReturnType then picks which accumulated column is passed through FileList.removeOvers.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	Describe: 企业保证人信息
 * 	Inputpara: SerialNo 主合同流水号
 * 	           ReturnType 要返回的信息的类型
	Outputpara: 按ReturnType返回的保证人信息，多个以"/"分隔
 */

public class SelectCompanyAssureInfo extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception{
        // ReturnType gets no default; a null value matches none of the branches at the end, so the
        // blank string is returned.
        String sSerialNo = (String) this.getAttribute("SerialNo");//主合同流水号
        String sReturnType = (String) this.getAttribute("ReturnType");//要返回的信息的类型
        // A missing serial number becomes an empty string, so the queries compare CR.Serialno with
        // '' instead of failing in replace.
        if (sSerialNo == null) sSerialNo = "";//主合同流水号
        if (sSerialNo == null) sSerialNo = "";//主合同流水号		
        
        ASResultSet rs = null;//记录集
        String sTempEnterPriseName = "";//临时企业名称
        String sTempRegisterAdd = "";//临时注册地址
        String sTempFictitiousPerson = "";//临时法人代表
        String sTempOfficeTel = "";//办公电话
        String sReturnEnterPriseName = "";//返回企业名称
        String sReturnRegisterAdd = "";//返回注册地址
        String sReturnFictitiousPerson = "";//返回法人代表
        String sReturnOfficeTel = "";//返回办公电话
        String sReturnOfficeZip = "";//返回邮编
        String sReturnFictitiousHeadShip = "";//返回法人代表职务

        // Quotes in the serial number are doubled so the value stays inside one SQL string
        // literal. The two queries differ only in their GuarantorType list.
        String sSql = "select EnterPriseName, RegisterAdd, FictitiousPerson, OfficeTel, OfficeZip, FictitiousHeadShip "
			+ " from ENT_INFO "
			+ " where CustomerID in (select GuarantorID "
			+ " from Guaranty_Contract GC,Contract_Relative CR"
			+ " where GC.SerialNo = CR.Objectno"
			+ " and CR.Serialno = '" + sSerialNo.replace("'", "''") + "'"
			+ " and CR.Objecttype = 'GuarantyContract'"
			+ " and GC.GuarantorType in ('02','03')"
			+ " and GC.VouchType = '010')";
        String sSq2 = "select EnterPriseName, RegisterAdd, FictitiousPerson, OfficeTel, OfficeZip, FictitiousHeadShip "
			+ " from ENT_INFO "
			+ " where CustomerID in (select GuarantorID "
			+ " from Guaranty_Contract GC,Contract_Relative CR"
			+ " where GC.SerialNo = CR.Objectno"
			+ " and CR.Serialno = '" + sSerialNo.replace("'", "''") + "'"
			+ " and CR.Objecttype = 'GuarantyContract'"
			+ " and GC.GuarantorType in ('01','04')"
			+ " and GC.VouchType = '010')";
        rs = Sqlca.getResultSet(sSql);
        // next() both tests for rows and moves onto the first row, which is why the else branch
        // reads with do-while instead of while.
        if(!rs.next()){
            // The first statement is closed before rs is reassigned, because after that it could
            // no longer be reached for closing.
            rs.getStatement().close();
            rs = Sqlca.getResultSet(sSq2);
            while (rs.next())
                {
                // This body matches the one in the else branch, so a change to either should be
                // made in both.
                sTempEnterPriseName = rs.getString("EnterPriseName");
                sTempRegisterAdd = rs.getString("RegisterAdd");
                sTempFictitiousPerson = rs.getString("FictitiousPerson");
                sTempOfficeTel = rs.getString("OfficeTel");
                String sTempOfficeZip = rs.getString("OfficeZip");
                String sTempFictitiousHeadShip = rs.getString("FictitiousHeadShip");
                if (sTempEnterPriseName == null) sTempEnterPriseName = "";
                if (sTempRegisterAdd == null) sTempRegisterAdd = "";
                if (sTempFictitiousPerson == null) sTempFictitiousPerson = "";
                if (sTempOfficeTel == null) sTempOfficeTel = "";
                if (sTempOfficeZip == null) sTempOfficeZip = "";
                if (sTempFictitiousHeadShip == null) sTempFictitiousHeadShip = "";

                // Each non-empty value is added with a trailing slash; for example, names "A Co",
                // null and "B Co" give "A Co/B Co/". Empty values are skipped per column, so the
                // lists for different columns can have different lengths, and their positions need
                // not line up.
                if (!"".equals(sTempEnterPriseName)) sReturnEnterPriseName = sReturnEnterPriseName + sTempEnterPriseName+"/";
                if (!"".equals(sTempRegisterAdd)) sReturnRegisterAdd = sReturnRegisterAdd + sTempRegisterAdd+"/";
                if (!"".equals(sTempFictitiousPerson)) sReturnFictitiousPerson = sReturnFictitiousPerson + sTempFictitiousPerson+"/";
                if (!"".equals(sTempOfficeTel)) sReturnOfficeTel = sReturnOfficeTel + sTempOfficeTel+"/";
                if (!"".equals(sTempOfficeZip)) sReturnOfficeZip = sReturnOfficeZip + sTempOfficeZip+"/";
                if (!"".equals(sTempFictitiousHeadShip)) sReturnFictitiousHeadShip = sReturnFictitiousHeadShip + sTempFictitiousHeadShip+"/";
                }
        }else{
            // From the first query every row is used, starting with the row already read by
            // next().
            do {
            sTempEnterPriseName = rs.getString("EnterPriseName");
            sTempRegisterAdd = rs.getString("RegisterAdd");
            sTempFictitiousPerson = rs.getString("FictitiousPerson");
            sTempOfficeTel = rs.getString("OfficeTel");
            String sTempOfficeZip = rs.getString("OfficeZip");
            String sTempFictitiousHeadShip = rs.getString("FictitiousHeadShip");
            if (sTempEnterPriseName == null) sTempEnterPriseName = "";
            if (sTempRegisterAdd == null) sTempRegisterAdd = "";
            if (sTempFictitiousPerson == null) sTempFictitiousPerson = "";
            if (sTempOfficeTel == null) sTempOfficeTel = "";
            if (sTempOfficeZip == null) sTempOfficeZip = "";
            if (sTempFictitiousHeadShip == null) sTempFictitiousHeadShip = "";

            if (!"".equals(sTempEnterPriseName)) sReturnEnterPriseName = sReturnEnterPriseName + sTempEnterPriseName+"/";
            if (!"".equals(sTempRegisterAdd)) sReturnRegisterAdd = sReturnRegisterAdd + sTempRegisterAdd+"/";
            if (!"".equals(sTempFictitiousPerson)) sReturnFictitiousPerson = sReturnFictitiousPerson + sTempFictitiousPerson+"/";
            if (!"".equals(sTempOfficeTel)) sReturnOfficeTel = sReturnOfficeTel + sTempOfficeTel+"/";
            if (!"".equals(sTempOfficeZip)) sReturnOfficeZip = sReturnOfficeZip + sTempOfficeZip+"/";
            if (!"".equals(sTempFictitiousHeadShip)) sReturnFictitiousHeadShip = sReturnFictitiousHeadShip + sTempFictitiousHeadShip+"/";


            } while (rs.next());
        }
        // Closes whichever statement rs holds at this point, from the first query or the second.
        rs.getStatement().close();
		// Only the list named by ReturnType is returned, and only when it holds at least one
		// value. The keys are case-sensitive, for example "name", "add", "person" and "OfficeTel".
		if(sReturnEnterPriseName.length()>0&&"name".equals(sReturnType)){
			return FileList.removeOvers(sReturnEnterPriseName,"/");
		}
		else if(sReturnRegisterAdd.length()>0&&"add".equals(sReturnType)){
			return FileList.removeOvers(sReturnRegisterAdd,"/");
		}
		else if(sReturnFictitiousPerson.length()>0&&"person".equals(sReturnType)){
			return FileList.removeOvers(sReturnFictitiousPerson,"/");
		}
		else if(sReturnOfficeTel.length()>0&&"OfficeTel".equals(sReturnType)){
			return FileList.removeOvers(sReturnOfficeTel,"/");
		}
		else if(sReturnOfficeZip.length()>0&&"OfficeZip".equals(sReturnType)){
			return FileList.removeOvers(sReturnOfficeZip,"/");
		}
		else if(sReturnFictitiousHeadShip.length()>0&&"FictitiousHeadShip".equals(sReturnType)){
			return FileList.removeOvers(sReturnFictitiousHeadShip,"/");
		}
		else
		return "                ";
    }
}
