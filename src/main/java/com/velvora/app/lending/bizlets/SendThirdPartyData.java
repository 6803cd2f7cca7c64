/*
 * Looks up the customer behind a loan application serial number and reads that customer's and
 * spouse's names and ID numbers from ind_info. It sends special-list checks for both through
 * JSONRequest, plus a fuzzy employer check when the employee type is 060. Every exception is
 * swallowed, so the bizlet returns "success" even when a lookup or send fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

public class SendThirdPartyData extends Bizlet {  
	
	@Override
	public Object run(Transaction Sqlca) {
		try{
			// 申请流水号
			String serialNo = (String)this.getAttribute("SerialNo");
			// A missing SerialNo becomes an empty string, so the query matches no application and
			// the customer ID stays empty.
			if(serialNo==null) serialNo = "";
			
			String sApplySerialNo = null;
			String sCustomerId = "";
			ASResultSet rs = null;
			//查询申请对应的客户号
			sApplySerialNo = "select CustomerID from business_apply where SerialNo = '"+serialNo.replace("'", "''")+"' ";
			rs = Sqlca.getASResultSet(sApplySerialNo);
			if(rs.next()){
				sCustomerId = DataConvert.toString(rs.getString("CustomerID"));
			}
			rs.close();
			
			String sFullName = "";
			String sCertID = "";
			String sSpouseName = "";
			String sSpouseID = "";
			String sUserType = "";
			String sWorkCorp = "";
			
			// 查询客户信息
			String sCusomerId = "select FullName,CertID,SpouseName,SpouseID,EmployeeType,WorkCorp from ind_info "
				+" where  CustomerID = '"+sCustomerId+"' ";

			rs = Sqlca.getASResultSet(sCusomerId);
			if(rs.next()){
				sFullName = DataConvert.toString(rs.getString("FullName"));
				sCertID = DataConvert.toString(rs.getString("CertID"));
				sSpouseName = DataConvert.toString(rs.getString("SpouseName"));
				sSpouseID = DataConvert.toString(rs.getString("SpouseID"));
				sUserType = DataConvert.toString(rs.getString("EmployeeType"));
				sWorkCorp = DataConvert.toString(rs.getString("WorkCorp"));
			}
			rs.close();

			// If no customer row was found, both checks are still sent, with empty name and ID
			// strings.
			JSONRequest jsonRequest = new JSONRequest();
			//客户本人特殊名单调用及结果查询
			jsonRequest.sendLawXinInfo(sFullName, sCertID, serialNo);
			//配偶特殊名单调用及结果查询
			jsonRequest.sendLawXinInfo(sSpouseName, sSpouseID, serialNo);
			//特殊名单模糊查询（仅限职业类型为060的客户）
			if("060".equals(sUserType)){
				jsonRequest.sendLawXinVagueInfo(sWorkCorp, serialNo);
			}
		}catch(Exception e){
			// 忽略异常
		}
		
		return "success";
	}
}
