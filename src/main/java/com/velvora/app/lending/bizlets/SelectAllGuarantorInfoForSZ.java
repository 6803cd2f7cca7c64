/*
 * Looks up one field of a guarantor for a contract and returns it as text. run first finds the
 * guarantor ID from guaranty_contract rows linked to the contract serial number through
 * contract_relative with objecttype 'GuarantyContract', contractstatus '010' and guarantortype
 * '02'. It then reads the ent_info column chosen by Flag for that customer ID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllGuarantorInfoForSZ extends Bizlet{
	    public Object run(Transaction Sqlca) throws Exception{
        String sSerialNo = (String)this.getAttribute("SerialNo");
        String sFlag = (String)this.getAttribute("Flag");
        String sGuarantyType = (String)this.getAttribute("GuarantyType");   

        // Missing attributes become empty strings before they are used in comparisons and SQL
        // text.
        if(sSerialNo == null) sSerialNo = "";
        if(sFlag == null) sFlag = "";
        if(sGuarantyType == null) sGuarantyType = "";
        // escape quotes before building SQL text
        sSerialNo = sSerialNo.replace("'", "''");
        
        String sSql = "";
        sSql ="select guarantorid from guaranty_contract where serialno in (select objectno from contract_relative where serialno='"+sSerialNo+"' and objecttype='GuarantyContract') and contractstatus='010' and guarantortype='02'";
        String sGuarantorID = "";
        // The ID read from the database is escaped as well, because it is spliced into the
        // ent_info queries below.
        sGuarantorID =   DataConvert.toString(Sqlca.getString(sSql));
        sGuarantorID = sGuarantorID.replace("'", "''");
        String sValue = "";
        if("ApplicantName".equals(sFlag)){//客户名称(企业客户)
        	sSql ="select ei.Enterprisename from ent_info ei where customerid='"+sGuarantorID+"'";
        	sValue = DataConvert.toString(Sqlca.getString(sSql));
			// An empty value for a known flag is replaced by the '  /  ' placeholder; an unknown
			// flag matches no branch and returns an empty string.
			if("".equals(sValue)){
				sValue = "  /  ";
			}
        }else if("ApplicantPerson".equals(sFlag)){//法人代表人(企业客户)
        	sSql ="select ei.FictitiousPerson from ent_info ei where customerid='"+sGuarantorID+"'";
        	sValue = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sValue)){
				sValue = "  /  ";
			}
        }else if("ApplicantPersonCertID".equals(sFlag)){//法人代表证件编号(企业客户)
        	sSql ="select ei.FictitiousPersonID from ent_info ei where customerid='"+sGuarantorID+"'";
        	sValue = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sValue)){
				sValue = "  /  ";
			}
        }else if("ApplicantAdd".equals(sFlag)){//注册地址(企业客户)
        	sSql ="select ei.RegisterAdd from ent_info ei where customerid='"+sGuarantorID+"'";
        	sValue = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sValue)){
				sValue = "  /  ";
			}
        }else if("ApplicantTel".equals(sFlag)){//办公电话(企业客户)
        	sSql ="select ei.OfficeTel from ent_info ei where customerid='"+sGuarantorID+"'";
        	sValue = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sValue)){
				sValue = "  /  ";
			}
        }
     
        
        return sValue;
    }
	   
}
