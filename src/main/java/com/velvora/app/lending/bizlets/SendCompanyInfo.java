/*
 * Gathers an applicant's employer, phones, household registration, identity and spouse details
 * from aheadwill_info, plus two contact phones from Ind_Relative. It posts them through
 * JSONRequest.sendCompanyInfo and, on a successful reply, stores the returned company ID and flag
 * back in aheadwill_Info. Every exit, including any caught exception, returns the string "sucess".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *	单位等信息 核实 （针对主动授信）
 */
public class SendCompanyInfo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) {
		try{
			String sReturn = "sucess"; // 处理的结果
			String sCompanyID="";        //单位名称
			String sCorpPhoneArea="";    //单位电话区号
			String sCorpPhone="";        //单位电话号码
			String sMobiletelePhone="";  //主借款人客户电话
			String sHRZone="";           //主借款人户籍地
			String sMobiletelePhone_1="";//家庭联系人手机号
			String sIndCustomerName="";  //主借款人姓名
			String sIndCertIDNumber ="";  //主借款人身份证号码
			String sSpouser="";          //配偶姓名
			String sSpouserIDNumber="";  //配偶身份证号码
			String sSerialno = (String) this.getAttribute("SerialNo"); // 申请编号
			if(sSerialno==null) sSerialno="";
			String sSqlSerialno = sSerialno.replace("'", "''"); // 转义单引号后用于拼接SQL
			ASResultSet rs = null;
			String sql = " select WorkCorp,CorpArea,WorkTel,MobileTelephone,HRZone,CustomerName,CertID,SpouseName,SpouseID from aheadwill_info where SerialNo = '"+sSqlSerialno+"' ";
			rs = Sqlca.getASResultSet(sql);
			// Only the first row is read; with no row every field stays empty, including
			// sCorpPhone. Otherwise sCorpPhone is area code, dash, number: 0755 and 1234567 give
			// "0755-1234567". Names and the employer are URL-encoded as UTF-8.
			if(rs.next()){
				sCompanyID = URLEncoder.encode(DataConvert.toString(rs.getString("WorkCorp")), "UTF-8");
				sCorpPhoneArea = DataConvert.toString(rs.getString("CorpArea"));
				sCorpPhone =sCorpPhoneArea+"-"+ DataConvert.toString(rs.getString("WorkTel"));
				sMobiletelePhone = DataConvert.toString(rs.getString("MobileTelephone"));
				sHRZone = DataConvert.toString(rs.getString("HRZone"));
				sIndCustomerName = URLEncoder.encode(DataConvert.toString(rs.getString("CustomerName")), "UTF-8");
				sIndCertIDNumber = DataConvert.toString(rs.getString("CertID"));
				sSpouser = URLEncoder.encode(DataConvert.toString(rs.getString("SpouseName")), "UTF-8");
				sSpouserIDNumber = DataConvert.toString(rs.getString("SpouseID"));
			}
			rs.close();
			//查询家庭联系人手机号
			sql = "select mobiletelephone as mobiletelephone_1 from Ind_Relative where SerialNo = (select min(serialno) from ind_relative where objectno = '"+sSqlSerialno+"' and type_relative = '01')";
			// The subquery picks the lowest serialno among this application's type 01 relatives,
			// so with several family contacts only that one's phone is sent.
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				sMobiletelePhone_1 = DataConvert.toString(rs.getString("mobiletelephone_1"));
			}
			rs.close();
			//查询非家庭联系人手机号
			sql = "select mobiletelephone as mobiletelephone_2 from Ind_Relative where SerialNo = (select min(serialno) from ind_relative where objectno = '"+sSqlSerialno+"' and type_relative = '02')";
			// The same rule applies to type 02 relatives, the non-family contact.
			rs = Sqlca.getASResultSet(sql);
			String mobiletelephone_2="";
			if(rs.next()){
				mobiletelephone_2 = DataConvert.toString(rs.getString("mobiletelephone_2"));
			}
			rs.close();
			JSONObject jasonReturn =null;
		    	// Arguments are positional: the family phone sits between the borrower's mobile
		    	// and HRZone, and the non-family phone comes right after HRZone.
		    	jasonReturn = new JSONRequest().sendCompanyInfo(sSerialno, sCompanyID, sCorpPhone, sMobiletelePhone, sMobiletelePhone_1, sHRZone, mobiletelephone_2, sIndCustomerName, sIndCertIDNumber, sSpouser, sSpouserIDNumber);
		    System.out.println("requestReturn----------------------------------->>"+jasonReturn);
		    //处理client返回的结果，并且更新aheadwill_Info
			String sReturnCompanyId ="";
			String sReturnFlag="";
			sReturnCompanyId=JSONVAL.getString("data", jasonReturn);//返回的单位ID
			sReturnFlag=JSONVAL.getString("is_success", jasonReturn);//是否成功
			// Only the literal "true" in is_success triggers the update; any other reply leaves
			// aheadwill_Info unchanged, and the method still returns the same string.
			if("true".equals(sReturnFlag)){
				 Sqlca.executeSQL("update aheadwill_Info set "+
			      			" ReturnCompanyId='"+(sReturnCompanyId == null ? null : sReturnCompanyId.replace("'", "''"))+"'," +
			      			" ReturnFlag='"+sReturnFlag+"'" +	
			      			" where Serialno='"+sSqlSerialno+"'");
			}
			return sReturn;
		}catch(Exception e)
		{
			 // Any failure in the queries, the encoding, the request or the update is swallowed
			 // and reported with the same string as success.
			 return "sucess";
		}
	}

}
