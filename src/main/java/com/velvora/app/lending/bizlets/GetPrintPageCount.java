/*
 * Counts the extra pages to print for a contract from its SerialNo and PrintType by adding the
 * results of independent checks. SchemeNo "002" adds one page for every print type. Type "010"
 * adds at most one page for a non-CHN borrower, a non-CHN co-borrower or a qualifying guarantor.
 * "020" adds one page per applicant of type '030'. "030" applies the "010" check and adds one more
 * page when guaranty contracts are linked. Every helper queries through the caller's Sqlca
 * connection.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取打印页数
 */


public class GetPrintPageCount extends Bizlet {
	/**
	 * 获取打印页数
	 */
	 @Override
	 public Object run(Transaction Sqlca) throws Exception {

		 //从上下文获取参数
		 String sSerialNo = (String)getAttribute("SerialNo");
    	 String sPrintType = (String)getAttribute("PrintType");
    	 if(sSerialNo==null) sSerialNo = "";
    	 if(sPrintType==null) sPrintType = "";
    	 int sReurnCount = 0;
    	 String sSchemeNo = queryString(Sqlca, "select SchemeNo from Business_Contract where SerialNo = ?", sSerialNo);
    	 if(sSchemeNo== null) sSchemeNo = "";
    	 // This increment does not depend on PrintType. For example, scheme "002" with type "030",
    	 // a non-CHN borrower and a linked guaranty contract gives 3.
    	 if("002".equals(sSchemeNo)){
    		 sReurnCount++;}
    	 if("010".equals(sPrintType))
    	 {   	 
	    	 // The else-if chain stops at the first true check, so this block adds at most one
	    	 // page even when the borrower, a co-borrower and a guarantor all qualify.
	    	 if(getBorrower(Sqlca,sSerialNo))
	    	 {
	    		 sReurnCount++;
	    	 }else if(getTogetherBorrower(Sqlca,sSerialNo))//共同借款人
	    	 {
	    		 sReurnCount++;
	    	 }else if(getGuarantor(Sqlca,sSerialNo))//保证人
	    	 {
	    		 sReurnCount++;}
    	 }
    	 
    	 if("020".equals(sPrintType))//代偿人
    	 {
    		 // The applicant count is added as it is. For example, two applicants of type '030'
    		 // add 2, and none adds 0.
    		 int sCount = getCountAssure(Sqlca,sSerialNo);
    		 sReurnCount+=sCount;
    	 }
    	 if("030".equals(sPrintType))//抵押人
    	 {
    		 if(getBorrower(Sqlca,sSerialNo))//判断借款人是否为非中国籍
        	 {
        		 sReurnCount++;
        	 }else if(getTogetherBorrower(Sqlca,sSerialNo))//共同借款人
        	 {
        		 sReurnCount++;
        	 }else if(getGuarantor(Sqlca,sSerialNo))//保证人
        	 {
        		 sReurnCount++;
        	 }
    		 if(isExistGuaranty(Sqlca,sSerialNo))//是否关联担保合同
    		 {
    			 sReurnCount++;
    		 }
    	 }
    	return sReurnCount;
    }
	//判断借款人国籍是否不为中国
	 public boolean getBorrower(Transaction Sqlca,String SerialNo) throws Exception
	 {
		 String sCountry = "";
		 String sSql = "select Country from Ind_Info where CustomerID = (select CustomerID from Business_Contract where SerialNo = ?)";
		 sCountry = queryString(Sqlca, sSql, SerialNo);
		 if(sCountry== null) sCountry = "";
    	// A missing Ind_Info row or a null Country is treated as non-CHN, so this method also
    	// returns true when the borrower has no country on record.
    	if(!"CHN".equals(sCountry)) 
    	{
    		return true;
    	}else{
    		return false;
    	}
	 }
	 
	 //判断是否存在国籍不为中国的共同借款人
	 public boolean getTogetherBorrower(Transaction Sqlca,String SerialNo)throws Exception
	 {
		 String sCountry = "";
		 // Co-borrowers are Business_Applicant rows of type '020' under 'CBContractApply' whose
		 // ObjectNo is the contract SerialNo. A null Country also counts as non-CHN.
		 String sSql = "select Country from IND_INFO II"
	    		 	+" where exists (select 1 from Business_Applicant BA"
	    		 	+" where BA.ObjectType = 'CBContractApply'"
	    		 	+" and BA.ObjectNo = ? "
	    		 	+" and II.Customerid = BA.Applicantid "
	    		 	+" and BA.ApplicantType = '020')";
	    try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql))
	    {
	    	ps.setString(1, SerialNo);
	    	try(ResultSet rs = ps.executeQuery())
	    	{
	    		while(rs.next())
	    		{
	    			sCountry = rs.getString("Country");
	    			// The method returns as soon as one co-borrower qualifies, and the remaining
	    			// rows are not read.
	    			if(!"CHN".equals(sCountry)){
	    				return true;
	    			}
	    		}
	    	}
	    }
	    return false;
	 }
	 
	//判断是否存在需打印的保证人
	 public boolean getGuarantor(Transaction Sqlca,String SerialNo)throws Exception
	 {
		 String sCertType ="", sCertID ="", sCountry="" ;
		 String sTempCertType ="", sTempCertID ="";
		 // The borrower's certificate and country are read only so that the borrower can be left
		 // out when they also appear as a guarantor.
		 String sSql1 = "select Country,CertType,CertID from IND_INFO where  CustomerID=(select CustomerID from Business_Contract where SerialNo = ?)"; //借款人身份
		 try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql1))
		 {
			ps.setString(1, SerialNo);
			try(ResultSet rs = ps.executeQuery())
			{
				if(rs.next())
				{
					sCertType = rs.getString("CertType");
					sCertID = rs.getString("CertID");
					sCountry = rs.getString("Country");
				}
			}
		 }
		 // Nulls become "" so that the equals comparisons in the loop cannot throw.
		 if(sCertType== null) sCertType = "";
		 if(sCertID== null) sCertID = "";
		 if(sCountry== null) sCountry = "";
		 // Guarantor owners are collected from every guaranty of type '020010' or '020030' linked
		 // to the contract through Guaranty_Relative under 'CBContractApply'.
		 String sSql ="select CertType,CertID from Guaranty_Owner GG"
		 			+" where GG.GUARANTYID IN("
		 			+"select GI.GUARANTYID from guaranty_info GI,"
		 			+" Guaranty_Relative GR"
		 			+" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = ? AND GI.GUARANTYID = GR.GUARANTYID and GI.GuarantyType in ('020010','020030'))"; //保证人身份
		 try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql))
		 {
		 ps.setString(1, SerialNo);
		 try(ResultSet rs = ps.executeQuery())
		 {
		 while(rs.next())
		 {
			sTempCertType = rs.getString("CertType");
			sTempCertID = rs.getString("CertID");
			// Null certificate fields become "", so such an owner never matches the borrower and
			// never passes the type test below.
			if(sTempCertType== null) sTempCertType = "";
			if(sTempCertID== null) sTempCertID = "";
			//保证人即为中国籍借款人本人时跳过
			if(sCertType.equals(sTempCertType)&&sCertID.equals(sTempCertID)&&"Ind03".equals(sTempCertType)&&"CHN".equals(sCountry))
				continue;
			// Any remaining owner with one of these four certificate types makes the method true,
			// and owners with other types are skipped.
			if("Ind03".equals(sTempCertType)||"Ind06".equals(sTempCertType)||"Ind07".equals(sTempCertType)||"Ind09".equals(sTempCertType))
				return true;
		 }
		 }
		 }
		    return false;
	 }
	 
	 //获取代偿人个数   
	 public int getCountAssure(Transaction Sqlca,String SerialNo)throws Exception{

	    	String sSql = "select count(*) as cnt from "
	 		+" Business_Applicant "
	 		+" where ObjectType = 'CBContractApply' "
	 		+" and ObjectNo = ? "
	 		+" and ApplicantType = '030'";
	    	String  sCount = queryString(Sqlca, sSql, SerialNo);
	 		// count(*) always returns one non-null row, so sCount is a digit string that parseInt
	 		// accepts.
	 		return Integer.parseInt(sCount);
	    }
	 
	 //判断是否存在关联担保合同
	 public boolean isExistGuaranty(Transaction Sqlca,String SerialNo) throws Exception
	 {
		 String sCount = queryString(Sqlca, "select count(GuarantyID) as cnt  from Guaranty_Relative where ObjectType = 'GuarantyContract' and ObjectNo = ?", SerialNo);
		 // Any count other than "0" means at least one GuarantyID row under 'GuarantyContract' has
		 // this SerialNo as ObjectNo.
		 if(!"0".equals(sCount))
		 {
			 return true;
		 }else{
			 return false;
		 }
	 }

	 /**
	  * Binds the one parameter and returns the first column of the first row, or null when there
	  * is no row. Statement and result set are closed by try-with-resources.
	  */
	 private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception
	 {
		 try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql))
		 {
			 ps.setString(1, sParam);
			 try(ResultSet rs = ps.executeQuery())
			 {
				 return rs.next() ? rs.getString(1) : null;
			 }
		 }
	 }
}
