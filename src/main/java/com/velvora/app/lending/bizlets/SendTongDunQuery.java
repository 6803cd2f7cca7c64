/*
 * Gathers an applicant's personal data and relative contacts for a loan application, may submit
 * them to an external risk query through HttpPostClient, and always returns the stored query
 * record for the application as a string. The data comes from business_apply for the customer ID,
 * then ind_info for the customer, then ind_relative for type 01 and type 02 contacts. Each contact
 * row is packed as a three-element list. The outbound call happens only when a code_library switch
 * is on and the application has no flow task in phase 1000 or 2000. SQL errors reach the caller,
 * since run declares Exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.interfaces.HttpPostClient;

import java.util.ArrayList;
import java.util.List;

public class SendTongDunQuery extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 申请流水号
		String ObjectNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String SearchType = DataConvert.toString((String) this.getAttribute("SearchType"));
		String UserID = DataConvert.toString((String) this.getAttribute("UserID"));
		// 拼入SQL时转义单引号
		String sSqlObjectNo = ObjectNo == null ? null : ObjectNo.replace("'", "''");
		
		String sApplySerialNo = null;
		String sCustomerId = "";
		
		String sFullName = "";
		String sCertID = "";
		String sSpouseName = "";
		String sSpouseID = "";
		
		String sMobileNO = "";
		String sSpousePhone = "";
		String sWorkCorp = "";
		String sEmail = "";
		String sQQAccountNo = "";
		
		ASResultSet rs = null;
		//查询申请对应的客户号
		sApplySerialNo = "select CustomerID from business_apply where SerialNo = '"+sSqlObjectNo+"' ";
		rs = Sqlca.getASResultSet(sApplySerialNo);
		if(rs.next()){
			sCustomerId = DataConvert.toString(rs.getString("CustomerID"));
		}
		rs.close();
		
		
		// 查询客户信息
		String sCusomerId = "select FullName,CertID,MobileTelephone,SpouseName,SpouseID,SpousePhone,WorkCorp,EmailAdd,QQAccountNo from ind_info "
			+" where  CustomerID = '"+sCustomerId+"' ";

		rs = Sqlca.getASResultSet(sCusomerId);
		if(rs.next()){
			sFullName = DataConvert.toString(rs.getString("FullName"));
			sCertID = DataConvert.toString(rs.getString("CertID"));
			sMobileNO = DataConvert.toString(rs.getString("MobileTelephone"));
			sSpouseName = DataConvert.toString(rs.getString("SpouseName"));
			sSpouseID = DataConvert.toString(rs.getString("SpouseID"));
			sSpousePhone = DataConvert.toString(rs.getString("SpousePhone"));
			sWorkCorp = DataConvert.toString(rs.getString("WorkCorp"));
			sEmail = DataConvert.toString(rs.getString("EmailAdd"));
			sQQAccountNo = DataConvert.toString(rs.getString("QQAccountNo"));
		}
		rs.close();
		
		//查询第一联系人
		List FComInfo= new ArrayList();
		String sFirstRelative = "select name_relative,mobiletelephone,relationship from ind_relative where objectno = '"+sSqlObjectNo+"' and type_relative = '01' order by serialno";
		rs = Sqlca.getASResultSet(sFirstRelative);
		while(rs.next()){
			List FComInfoSub= new ArrayList();
			String sFIrstName = DataConvert.toString(rs.getString("name_relative"));
			String sFIrstPhone = DataConvert.toString(rs.getString("mobiletelephone"));
			String sFIrstRelationship = DataConvert.toString(rs.getString("relationship"));
			
			FComInfoSub.add(sFIrstName);
			FComInfoSub.add(sFIrstPhone);
			FComInfoSub.add(sFIrstRelationship);
			FComInfo.add(FComInfoSub);
		}
		rs.close();
		//查询第二联系人
		List SComInfo= new ArrayList();
		String sSecondRelative = "select name_relative,mobiletelephone,relationship from ind_relative where objectno = '"+sSqlObjectNo+"' and type_relative = '02' order by serialno";
		rs = Sqlca.getASResultSet(sSecondRelative);
		while(rs.next()){
			List SComInfoSub = new ArrayList();
			String sSIrstName = DataConvert.toString(rs.getString("name_relative"));
			String sSIrstPhone = DataConvert.toString(rs.getString("mobiletelephone"));
			String sSIrstRelationship = DataConvert.toString(rs.getString("relationship"));
			
			SComInfoSub.add(sSIrstName);
			SComInfoSub.add(sSIrstPhone);
			SComInfoSub.add(sSIrstRelationship);
			SComInfo.add(SComInfoSub);
		}
		rs.close();
		
		String sFlag = "";
		//判断是否允许同盾接口调用{编号为1，表为code_library}
		String sIsIntfFlag = "select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ";
		rs = Sqlca.getASResultSet(sIsIntfFlag);
		if(rs.next()){
			sFlag = DataConvert.toString(rs.getString("IsInUse"));
		}
		rs.close();
		
		// getString returns the count as text, so it is compared with the string 0; an application
		// that already has a task in phase 1000 or 2000 gets no new outbound call.
		String sCount = Sqlca.getString("select count(*) From flow_task where objectno = '"+sSqlObjectNo+"'"
				+" and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')");
		System.out.println("count----------->>"+sCount);
		
		JSONRequest jsonRequest = new JSONRequest();
		if("1".equals(sFlag) && "0".equals(sCount)){
			//调用同盾接口
			String sFirstComapnyName = "";
			String sFIrstCompanyTel = "";
			String sFIrstCompanyAddress = "";
		
			String sSecondCompanyName = "";
			String sSecondCompanyTel = "";
			String sSecondCompanyAddress = "";
			
			String sFIrstCompany = "";
			String sFIrstCompanyPhone = "";
			String sFIrstRelationship = "";
			
			String sSecondCompany = "";
			String sSecondCompanyPhone = "";
			String sSecondRelationship = "";
			
			// Both lists need at least two rows, or the else branch runs instead. The two type 01
			// rows fill the CompanyName, CompanyTel and CompanyAddress variables, and the two type
			// 02 rows fill Company, CompanyPhone and Relationship, each value taken by its list
			// position.
			if(FComInfo.size() > 1 && SComInfo.size() > 1){
				sFirstComapnyName = (String) ((List)FComInfo.get(0)).get(0);
				sFIrstCompanyTel = (String) ((List)FComInfo.get(0)).get(1);
				sFIrstCompanyAddress = (String) ((List)FComInfo.get(0)).get(2);
				
				sSecondCompanyName = (String) ((List)FComInfo.get(1)).get(0);
				sSecondCompanyTel = (String) ((List)FComInfo.get(1)).get(1);
				sSecondCompanyAddress = (String) ((List)FComInfo.get(1)).get(2);
				
				 sFIrstCompany = (String) ((List)SComInfo.get(0)).get(0);
				 sFIrstCompanyPhone = (String) ((List)SComInfo.get(0)).get(1);
				 sFIrstRelationship = (String) ((List)SComInfo.get(0)).get(2);
				
				 sSecondCompany = (String) ((List)SComInfo.get(1)).get(0);
				 sSecondCompanyPhone = (String) ((List)SComInfo.get(1)).get(1);
				 sSecondRelationship = (String) ((List)SComInfo.get(1)).get(2);
				 
				 // Customer and spouse fields are passed first, then the contact values grouped by
				 // field rather than by contact.
				 HttpPostClient.getTongDunInfo(ObjectNo,SearchType,UserID, sFullName, sCertID, sMobileNO,
						sSpouseName, sSpouseID, sSpousePhone, sWorkCorp, sEmail, sQQAccountNo, sFirstComapnyName,
						sSecondCompanyName, sFIrstCompany, sSecondCompany, sFIrstCompanyTel, sSecondCompanyTel,
						sFIrstCompanyPhone, sSecondCompanyPhone, sFIrstCompanyAddress, sSecondCompanyAddress,
						sFIrstRelationship, sSecondRelationship);
			
			}else{
				// Every contact variable still holds its empty initial value here, so only the
				// customer and spouse fields carry data, whatever the argument order.
				HttpPostClient.getTongDunInfo(ObjectNo,SearchType,UserID, sFullName, sCertID, sMobileNO,
						sSpouseName, sSpouseID, sSpousePhone, sWorkCorp, sEmail, sQQAccountNo, sFirstComapnyName,
						sSecondCompanyName, sFIrstCompanyPhone, sSecondCompanyTel, sFIrstCompanyTel, sSecondCompanyPhone,
						sSecondCompanyAddress, sFIrstCompanyAddress, sSecondRelationship, sFIrstRelationship, sFIrstRelationship,
						sSecondRelationship);
			}
		}
		
		// 查询同盾记录值，返回前端页面
		return jsonRequest.getTongDunInfoRecord(ObjectNo).toString();
	}
}
