/*
 * Looks up the individual applicants named in an approved applicant change (change type 350) and
 * returns one of their details: name, home address, certificate type name, certificate number,
 * work phone or mobile. The Flag attribute chooses which. The query reaches individual customer
 * records through Business_Applicant rows that an approved change record points to. Each detail is
 * collected into its own "/"-joined list, trimmed, and selected by a chain of Flag tests that
 * falls back to a run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeInfo  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {

		
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo"); 
		String sFlag = (String) this.getAttribute("Flag");
	
		
		// A null serial becomes "" so replace below cannot throw; Flag is defaulted the same way
		// so the equals tests are always safe to run.
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		ASResultSet rs = null;
		if(sFlag == null) sFlag = "";
		String sReturnIndividualName = "";        //个人名称
		String sTempIndividualName = "";          //临时个人名称
		
		String sReturnIndividualAdd = "";        //住所地址
		String sTempIndividualAdd = "";         //临时住所地址
		
		String sReturnIndividualCertType = "";        //证件类型
		String sTempIndividualCertType = "";         //临时证件类型
		
		String sReturnIndividualCertID = "";        //证件号码
		String sTempIndividualCertID = "";         //临时证件号码
		
		String sReturnIndividualWorkTel = "";        //办公电话
		String sTempIndividualWorkTel = "";         //临时办公电话
		String sReturnIndividualPhone = "";        //手机号码
		String sTempIndividualPhone = "";         //临时手机号码
		
		//查询申请人名称 ，住所地址,证件类型，证件号码，办公电话,手机号码
		
		String sSql= " select FullName,FamilyAdd,getItemName('CertType',CertType)as CertType,CertID,WorkTel,MobileTelephone from IND_INFO  CI where exists (select 1 from Business_Applicant BA" +
				     " where BA.ObjectType = 'CBContractApply' " +
				     " and BA.applicantType = '030'" +
				     " and BA.ApplicantID = CI.CustomerID" +
				     " and  Exists ( select 1" +
				     " from loan_change LC" +
				     " where  LC.Relativeserialno = '"+sChangeSerialNo.replace("'", "''")+"' and LC.Changetype = '350'" +
				     " and Status = '2' and ObjectType = 'BusinessApplicant'"+
				     " and LC.ObjectNo = BA.SerialNo))";
				
		// The serial number is quote-doubled inside the literal. Each row is one individual
		// applicant whose Business_Applicant record is the object of a matching change.
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempIndividualName = rs.getString("FullName");
			
			sTempIndividualAdd =rs.getString("FamilyAdd");
			
			sTempIndividualCertType = rs.getString("CertType");
			sTempIndividualCertID =rs.getString("CertID");
			
			sTempIndividualWorkTel = rs.getString("WorkTel");
			sTempIndividualPhone = rs.getString("MobileTelephone");
		
			// getString returns null for NULL columns; each of the six values is mapped to "" so
			// it is skipped rather than appended as "null".
			if(sTempIndividualName == null) sTempIndividualName="";
			if(sTempIndividualAdd == null) sTempIndividualAdd ="";
			if(sTempIndividualCertType == null) sTempIndividualCertType = "";
			if(sTempIndividualCertID == null) sTempIndividualCertID ="";
			if(sTempIndividualWorkTel == null) sTempIndividualWorkTel ="";
			if(sTempIndividualPhone == null) sTempIndividualPhone ="";
			// Non-empty values are appended with a trailing "/", so applicants "Li" and "Wang"
			// give "Li/Wang/". An applicant with no mobile adds nothing to that list, so its
			// entries can fall out of step with the name list.
			if(!"".equals(sTempIndividualName)) sReturnIndividualName += sTempIndividualName+"/";
			if(!"".equals(sTempIndividualAdd)) sReturnIndividualAdd +=sTempIndividualAdd+"/";
			if(!"".equals(sTempIndividualCertType)) sReturnIndividualCertType += sTempIndividualCertType+"/";
			if(!"".equals(sTempIndividualCertID)) sReturnIndividualCertID += sTempIndividualCertID+"/";
			if(!"".equals(sTempIndividualWorkTel)) sReturnIndividualWorkTel +=sTempIndividualWorkTel+"/";
			if(!"".equals(sTempIndividualPhone)) sReturnIndividualPhone +=sTempIndividualPhone+"/";
		}
		rs.getStatement().close();

				
		//删除字符串最后的"/"字符
		sReturnIndividualName = FileList.removeOvers(sReturnIndividualName,"/");
		// Every list is trimmed of the trailing "/" the loop leaves before its length is tested
		// below.
		sReturnIndividualAdd = FileList.removeOvers(sReturnIndividualAdd,"/");
		sReturnIndividualCertType = FileList.removeOvers(sReturnIndividualCertType,"/");
		sReturnIndividualCertID = FileList.removeOvers(sReturnIndividualCertID,"/");
		sReturnIndividualWorkTel = FileList.removeOvers(sReturnIndividualWorkTel,"/");
		sReturnIndividualPhone = FileList.removeOvers(sReturnIndividualPhone,"/");
		
		
    	// Each Flag has two branches: a non-empty list is returned as is, and an empty one gives
    	// the fixed run of spaces.
    	if("ApplicantName".equals(sFlag) && sReturnIndividualName.length()>0  )
        {
            return sReturnIndividualName;
        }else if("ApplicantName".equals(sFlag) && sReturnIndividualName.length()==0){
        	
             return "                 " ;
                     
        }else if("FamilyAdd".equals(sFlag) && sReturnIndividualAdd.length()>0  )
        {
            return sReturnIndividualAdd;
        }else if("FamilyAdd".equals(sFlag) && sReturnIndividualAdd.length()==0){
        	
           return "                 " ;
                   
        } else if("ApplicantCertType".equals(sFlag) && sReturnIndividualCertType.length()>0  )
        {
            return sReturnIndividualCertType;
        }else if("ApplicantCertType".equals(sFlag) && sReturnIndividualCertType.length()==0){
        	
           return "                 " ;
                   
        }else if("ApplicantCertID".equals(sFlag) && sReturnIndividualCertID.length()>0  )
        {
            return sReturnIndividualCertID;
        }else if("ApplicantCertID".equals(sFlag) && sReturnIndividualCertID.length()==0){
        	
           return "                 " ;
                   
        }else if("WorkTel".equals(sFlag) && sReturnIndividualWorkTel.length()>0  )
        {
            return sReturnIndividualWorkTel;
        }else if("WorkTel".equals(sFlag) && sReturnIndividualWorkTel.length()==0){
        	
           return "                 " ;
                   
        }else if("MobileTelephone".equals(sFlag) && sReturnIndividualPhone.length()>0  )
        {
            return sReturnIndividualPhone;
        }else if("MobileTelephone".equals(sFlag) && sReturnIndividualPhone.length()==0){
        	
           return "                 " ;
                   
        }else{
        	
        	// Any Flag not listed above, including the "" default, also yields the run of spaces.
        	return "                 " ;
        	
        }
          
	}
}
