/*
 * Lists the owners of the collateral tied to an approved collateral change, together with each
 * owner's certificate type name and certificate number, and returns one of these as a "/"-joined
 * string picked by Flag. The query walks from the change record to the guaranty record, restricted
 * to one GuarantyType code, and then to its owners. getItemName turns the stored certificate code
 * into display text in the database.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeGuarantor  extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo"); 
		String sFlag = (String) this.getAttribute("Flag");

		if(sChangeSerialNo == null) sChangeSerialNo = "";
		ASResultSet rs = null;
		if(sFlag == null) sFlag = "";
		String sReturnGuarantorName = "";         //抵押人或质押人
		String sTempGuarantorName = "";           //临时抵押人或质押人
		
		String sReturnGuarantorCertType = "";           //证件类型
		String sTempGuarantorCertType = "";             //临时证件类型
		
		String sReturnGuarantorCertID = "";           //证件号码 
		String sTempGuarantorCertID = "";             //临时证件号码
		
		//查询抵押人或质押人，证件类型，证件号码
				
		String sSql =" select GW.OwnerName,getItemName('CertType',GW.CertType) as CertType,GW.CertID" +
					" from Guaranty_Owner GW" +
					" where Exists " +
					" ( select 1" +
					" from Guaranty_Info GI" +
					" where " +
					" exists(select 1" +
					" from loan_change LC" +
					" where LC.Relativeserialno = '"+sChangeSerialNo.replace("'", "''")+"'" + 
					" and LC.Changetype = '310'" +
					" and Status = '2'" +
					" and ObjectType = 'GuarantyInfo' and GI.GuarantyID = LC.ObjectNo )" +
					" and GuarantyType='020010' " +
					" and GI.GuarantyID = GW.GuarantyID )";
		
		// The change serial number is quote-doubled inside the literal; each row is one owner of a
		// matching guaranty item.
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempGuarantorName = rs.getString("OwnerName");
			
			sTempGuarantorCertType= rs.getString("CertType");
			sTempGuarantorCertID = rs.getString("CertID");
			
			
		
			// Null columns become "" so they are skipped rather than appended as the text "null".
			if(sTempGuarantorName == null) sTempGuarantorName="";
			if(sTempGuarantorCertType==null) sTempGuarantorCertType="";
			if(sTempGuarantorCertID ==null) sTempGuarantorCertID="";
			
			// Values are appended with a trailing "/" and empty ones are dropped, so two owners
			// "X" and "Y" give "X/Y/" and the three lists can differ in length.
			if(!"".equals(sTempGuarantorName)) sReturnGuarantorName +=sTempGuarantorName+"/";
			if(!"".equals(sTempGuarantorCertType)) sReturnGuarantorCertType +=sTempGuarantorCertType+"/";
			if(!"".equals(sTempGuarantorCertID)) sReturnGuarantorCertID +=sTempGuarantorCertID+"/";
			
		}
		rs.getStatement().close();

				
		//删除字符串最后的"/"字符
		sReturnGuarantorName= FileList.removeOvers(sReturnGuarantorName,"/");
		// The trailing "/" left by the loop is removed before the length checks below use these
		// strings.
		sReturnGuarantorCertType= FileList.removeOvers(sReturnGuarantorCertType,"/");
		sReturnGuarantorCertID= FileList.removeOvers(sReturnGuarantorCertID,"/");
		

    	// Known Flags return their list; an empty list, or an unrecognised Flag, returns the fixed
    	// run of spaces.
    	if("GuarantorName".equals(sFlag) && sReturnGuarantorName.length()>0  )
        {
            return sReturnGuarantorName;
        }else if("GuarantorName".equals(sFlag) && sReturnGuarantorName.length()==0){
        	
             return "                 " ;
                     
        }else if("GuarantorCertType".equals(sFlag) && sReturnGuarantorCertType.length()>0  )
        {
            return sReturnGuarantorCertType;
        }else if("GuarantorCertType".equals(sFlag) && sReturnGuarantorCertType.length()==0){
        	
             return "                 " ;
                     
        }else if("GuarantorCertID".equals(sFlag) && sReturnGuarantorCertID.length()>0  )
        {
            return sReturnGuarantorCertID;
        }else if("GuarantorCertID".equals(sFlag) && sReturnGuarantorCertID.length()==0){
        	
             return "                 " ;
                     
        }else{
        	
        	return "                 " ;
        	
        }
          
	}
}
