/*
 * Gathers an applicant's details for an external query and returns its response as JSON text. It
 * maps the apply serial number to a customer through business_apply, reads personal and spouse
 * data from ind_info, and collects two contact lists from ind_relative. The query through
 * HttpPostClient runs only when the ThirdPartyData switch in code_library is "1" and no flow task
 * of the application is in phase 1000 or 2000. Otherwise the empty object "{}" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.interfaces.HttpPostClient;

import java.util.ArrayList;
import java.util.List;

public class HandleTongDunQuery extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//流水号
		// The quote-doubled copy is only for SQL; the unescaped serial is what the query call
		// receives.
		String sSqlSerialNo = sSerialNo.replace("'", "''");
		String sSearchType = DataConvert.toString((String)this.getAttribute("SearchType"));//查询类型
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));//登录人
		ASResultSet rs = null; 
		String sSql="";
		String sCustomerID="";
		String sFullName="";
		String sCertID="";
		String sMobileTele="";
		String sSpouseName="";
		String sSpouseID="";
		String sSpousePhone="";
		String sWorkCorp="";
		String sEmailAdd="";
		String sQQAccountNo="";
		sSql = "select CustomerID from business_apply where SerialNo = '"+sSqlSerialNo+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sCustomerID = DataConvert.toString(rs.getString("CustomerID"));

		}rs.close();

		// If business_apply has no row, the customer ID stays "" and every personal field stays
		// "".
		sSql = "select FullName,CertID,MobileTelephone,SpouseName,SpouseID,SpousePhone,WorkCorp,EmailAdd,QQAccountNo from ind_info where  CustomerID = '"+sCustomerID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sFullName = DataConvert.toString(rs.getString("FullName"));
			sCertID = DataConvert.toString(rs.getString("CertID"));
			sMobileTele = DataConvert.toString(rs.getString("MobileTelephone"));
			sSpouseName = DataConvert.toString(rs.getString("SpouseName"));
			sSpouseID = DataConvert.toString(rs.getString("SpouseID"));
			sSpousePhone = DataConvert.toString(rs.getString("SpousePhone"));
			sWorkCorp = DataConvert.toString(rs.getString("WorkCorp"));
			sEmailAdd = DataConvert.toString(rs.getString("EmailAdd"));
			sQQAccountNo = DataConvert.toString(rs.getString("QQAccountNo"));
		}rs.close();
		
		// Each entry is a list of name, mobile and relationship, in serialno order; type_relative
		// "01" fills this list and "02" the next one.
		List<List> sName_relative1 = new ArrayList<List>();
		sSql = "select name_relative,mobiletelephone,relationship from ind_relative where objectno = '"+sSqlSerialNo+"' and type_relative = '01' order by serialno";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			List sTemp =new ArrayList();
			sTemp.add(DataConvert.toString(rs.getString("name_relative")));
			sTemp.add(DataConvert.toString(rs.getString("mobiletelephone")));
			sTemp.add(DataConvert.toString(rs.getString("relationship")));
			sName_relative1.add(sTemp);
		}rs.close();
		
		List<List> sName_relative2 = new ArrayList<List>();
		sSql = "select name_relative,mobiletelephone,relationship from ind_relative where objectno = '"+sSqlSerialNo+"' and type_relative = '02' order by serialno";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			List sTemp =new ArrayList();
			sTemp.add(DataConvert.toString(rs.getString("name_relative")));
			sTemp.add(DataConvert.toString(rs.getString("mobiletelephone")));
			sTemp.add(DataConvert.toString(rs.getString("relationship")));
			sName_relative2.add(sTemp);
		}rs.close();

		String sRealVal ="";

		// IsInUse of item 1 under ThirdPartyData acts as the on/off switch.
		sSql = "select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sRealVal = DataConvert.toString(rs.getString("IsInUse"));
		}rs.close();

		String sCount="";
		sSql = "select count(*) From flow_task where objectno = '"+sSqlSerialNo+"' and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')";
		// count(*) comes back as text, so only the exact string "0" passes the check below.
		sCount = Sqlca.getString(sSql);
		System.out.println("count----------->>"+sCount);
		JSONObject requestJson = new JSONObject();
		// When either condition fails, no branch below runs and requestJson stays the empty object
		// created above.
		if("1".equals(sRealVal) && "0".equals(sCount)){
			String sName1 = "";
			String Sphone1 = "";
			String srelationship1 = "";
			String sName2="";
			String sphone2="";
			String srelationship2="";
			String sName3="";
			String sphone3="";
			String srelationship3="";
			String sName4="";
			String sphone4="";
			String srelationship4="";
			// Contact values are filled only when each list has at least two entries: the first
			// two of list one fill slots 1-2 and the first two of list two fill slots 3-4.
			if(sName_relative1.size()>1){
			if(sName_relative2.size()>1){
				sName1 = sName_relative1.get(0).get(0).toString();
				Sphone1 = sName_relative1.get(0).get(1).toString();
				srelationship1 = sName_relative1.get(0).get(2).toString();
				sName2=sName_relative1.get(1).get(0).toString();
				sphone2=sName_relative1.get(1).get(1).toString();
				srelationship2=sName_relative1.get(1).get(2).toString();
				sName3=sName_relative2.get(0).get(0).toString();
				sphone3=sName_relative2.get(0).get(1).toString();
				srelationship3=sName_relative2.get(0).get(2).toString();
				sName4=sName_relative2.get(1).get(0).toString();
				sphone4=sName_relative2.get(1).get(1).toString();
				srelationship4=sName_relative2.get(1).get(2).toString();
				requestJson = HttpPostClient.getTongDunInfoHandle(sSerialNo,sSearchType,sUserID,sFullName, sCertID, sMobileTele, sSpouseName, sSpouseID, sSpousePhone, sWorkCorp, sEmailAdd, sQQAccountNo,sName1,sName2,sName3,sName4,Sphone1,sphone2,sphone3,sphone4,srelationship1,srelationship2,srelationship3,srelationship4);
			}else {
				// With fewer than two entries in the second list, every contact value passed is
				// still the empty string set above.
				requestJson = HttpPostClient.getTongDunInfoHandle(sSerialNo,sSearchType,sUserID,sFullName, sCertID, sMobileTele, sSpouseName, sSpouseID, sSpousePhone, sWorkCorp, sEmailAdd, sQQAccountNo,sName1,Sphone1,srelationship1,sName2,sphone2,srelationship2,sName3,sphone3,srelationship3,sName4,sphone4,srelationship4);
			}

		}else{
			// Reached when the first list has fewer than two entries; again every contact value
			// passed is empty.
			requestJson = HttpPostClient.getTongDunInfoHandle(sSerialNo,sSearchType,sUserID,sFullName, sCertID, sMobileTele, sSpouseName, sSpouseID, sSpousePhone, sWorkCorp, sEmailAdd, sQQAccountNo,sName1,Sphone1,srelationship1,sName2,sphone2,srelationship2,sName3,sphone3,srelationship3,sName4,sphone4,srelationship4);
		}}


		return requestJson.toString();
	}
}
