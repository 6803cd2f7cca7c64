/*
 * Works out how many extra print pages a contract needs from its scheme number and the print type,
 * both read from the SerialNo and PrintType attributes. The scheme "002" always adds one page.
 * Types "010" and "030" each run the same three nationality checks in turn (borrower, co-borrower,
 * guarantor) and add at most one page for them. Type "030" can add one more page when guaranty
 * relations exist. Type "020" adds the count of applicants of type "030". Any other type adds
 * nothing beyond the scheme page.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：获取一个文本里指定对象模型展示信息的页数，综合后台维护的模型信息和对象的个数
 */
public class GetPrintPageCount extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
		// Missing attributes become empty strings so the quoted SQL still runs; an empty serial
		// number simply matches no contract.
		String sSerialNo  = (String)this.getAttribute("SerialNo");//流水号
		String sPrintType = (String)this.getAttribute("PrintType");//打印方式

		//参数处理
		if(sSerialNo==null) sSerialNo = "";
		if(sPrintType==null) sPrintType = "";

		int PageCount = 0;
		
		//查询合同的方案号
		String sSchemeNo = Sqlca.getString("select SchemeNo from Business_Contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'");
		// A contract that is not found gives null here, which is treated as having no scheme, so
		// no scheme page is added.
		if(sSchemeNo==null) sSchemeNo = "";
		//方案号为002时单独计一页
		if("002".equals(sSchemeNo)) PageCount +=1;
		
		//授信合同或者额度协议
		if("010".equals(sPrintType)){
			// The checks are chained with else-if, so this type adds one page even when all three
			// parties qualify, and the later queries run only while the earlier ones return false.
			// Example: scheme "002" plus a non-CHN borrower gives 2.
			if(getBorrower(Sqlca,sSerialNo)){
				PageCount +=1;
			}else if(getTogetherBorrower(Sqlca,sSerialNo)){
				PageCount +=1;
			}else if(getGuarantor(Sqlca,sSerialNo)){
				PageCount +=1;
			}
		}else if("020".equals(sPrintType)){//综合评审或者登记审批表
			// No nationality checks apply to this type; the page count grows by one per applicant
			// row of type "030".
			PageCount +=getCountAssure(Sqlca,sSerialNo);
		}else if("030".equals(sPrintType)){//业务担保合同
			if(getBorrower(Sqlca,sSerialNo)){//普通借款人个人
				PageCount +=1;
			}else if(getTogetherBorrower(Sqlca,sSerialNo)){//共同借款人个人
				PageCount +=1;
			}else if(getGuarantor(Sqlca,sSerialNo)){//保证人个人
				PageCount +=1;
			}
			// This check is independent of the nationality chain above, so type "030" with scheme
			// "002" can reach 3 pages.
			if(isExistGuaranty(Sqlca,sSerialNo)){
				PageCount +=1;
			}
		}
		
		
		return PageCount;
	}
	
	//判断借款人是否不是中国国籍
	public boolean getBorrower(Transaction Sqlca,String sSerialNo) throws Exception{
		// The country is read through the contract's CustomerID. A missing row or a null country
		// becomes "", which is not "CHN", so that case also returns true.
		String Country = Sqlca.getString("select Country from Ind_Info where CustomerID = (select CustomerID from Business_Contract where SerialNo = '"+String.valueOf(sSerialNo).replace("'", "''")+"')");
		 if(Country==null) Country = "";
		 if(!"CHN".equals(Country)){//借款人不是中国国籍
			return true;
		 }
		return false;
	}
	
	//判断是否有共同借款人个人
	public boolean getTogetherBorrower(Transaction Sqlca,String sSerialNo) throws Exception{
		ASResultSet rs =null;
		String sSql="";
		String Country="";
		
		// The query selects the individual-info countries of applicants of type '020' on the
		// contract apply with this serial number.
		sSql = "select Country from IND_INFO II where exists (select 1 from Business_Applicant BA where BA.ObjectType = 'CBContractApply'"+
			   "and BA.ObjectNo = '" + String.valueOf(sSerialNo).replace("'", "''") +"' and II.Customerid = BA.Applicantid  and BA.ApplicantType = '020')";		   
		rs = Sqlca.getResultSet(sSql);
		// The method returns true on the first row whose country is not "CHN", including a null
		// country. The remaining rows are not read.
		while (rs.next()){
			Country = rs.getString("Country");
			if(!"CHN".equals(Country)){//共同借款人是个人且不是中国国籍
				return true;
			}
		}
		rs.close();
		return false;
	}
	
	//判断保证人个人不是中国国籍
	public boolean getGuarantor(Transaction Sqlca,String sSerialNo) throws Exception{
		String BCertType="";
		String BCertID="";
		String BCountry="";
		String CCertType="";
		String CCertID="";
		ASResultSet rs =null;
		String sSql="";
		//先获取借款人国籍及证件
		sSql =" select Country,CertType,CertID from IND_INFO where  CustomerID=(select CustomerID from Business_Contract where SerialNo = '"+String.valueOf(sSerialNo).replace("'", "''")+"')";
		// Only the first borrower row is used. With no row, the certificate type, certificate id
		// and country all stay blank.
		rs = Sqlca.getResultSet(sSql);
		if(rs.next()){
			BCertType = rs.getString("CertType");
			BCertID = rs.getString("CertID");
			BCountry = rs.getString("Country");
		}
		if(BCertType==null) BCertType = "";
		if(BCertID==null) BCertID = "";
		if(BCountry==null) BCountry = "";
		
		rs.close();
		//再获取保证人个人
		sSql = " select CertType,CertID from Guaranty_Owner GG  where GG.GUARANTYID IN("
		     + "select GI.GUARANTYID from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+String.valueOf(sSerialNo).replace("'", "''")
		     + "' AND GI.GUARANTYID = GR.GUARANTYID and GI.GuarantyType in ('020010','020030'))";
		
			// The query selects the owners of guaranties linked to the contract apply whose
			// guaranty type is '020010' or '020030'.
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()){
				CCertType = rs.getString("CertType");
				CCertID = rs.getString("CertID");
				if(CCertType==null) CCertType = "";
				if(CCertID==null) CCertID = "";
				//与借款人证件相同、证件为护照且借款人为中国籍时跳过
				if(BCertType.equals(CCertType) && BCertID.equals(CCertID)
						&& "Ind03".equals(CCertType) && "CHN".equals(BCountry)){
					// Such a row can never trigger the true result below, and the loop moves on to
					// check the other owners.
					continue;
				}
				// The method returns true on the first owner holding one of these four certificate
				// types. If no owner holds one, it falls through to false.
				if("Ind03".equals(CCertType) || "Ind06".equals(CCertType)//护照，港澳台，外国人永久
						|| "Ind07".equals(CCertType)||  "Ind09".equals(CCertType) ){
					return true;
				}
			}
		rs.close();
		return false;
	}
	
	//获取申请人类型为030的人数
	public int getCountAssure(Transaction Sqlca,String sSerialNo) throws Exception{
		// The count comes back as text from getString and is parsed to int, so zero matching
		// applicants adds 0 pages.
		String Count = Sqlca.getString("select count(*) as cnt from  Business_Applicant  where ObjectType = 'CBContractApply'  and ObjectNo = '"+String.valueOf(sSerialNo).replace("'", "''")+"' and ApplicantType = '030'");
		return Integer.parseInt(Count);
	}
	
	//判断是否有抵质押物
	public boolean isExistGuaranty(Transaction Sqlca,String sSerialNo) throws Exception{
		String Count = "";
		// This uses the same serial number but with object type 'GuarantyContract', not the
		// 'CBContractApply' used by the other queries.
		Count = Sqlca.getString("select count(GuarantyID) as cnt  from Guaranty_Relative where ObjectType = 'GuarantyContract' and ObjectNo = '"+String.valueOf(sSerialNo).replace("'", "''")+"'");	
		// The count is compared as text, so any value other than "0" counts as having collateral.
		if(!"0".equals(Count)) return true;
		return false;
	}
}
