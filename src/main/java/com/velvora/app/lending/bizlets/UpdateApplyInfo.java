/*
 * Overwrites the sales, ownership and commission fields of one business application with the
 * request attributes, then returns "S". Each absent attribute is written as an empty string, or as
 * "0" for the four commission ratios. Single quotes in the values are doubled before they go into
 * the SQL.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateApplyInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//申请流水合同编号
		// The attribute keys do not always match the column names. IntID fills IntroducerID,
		// SaleID fills SaleChannelID, PreID fills PreApproverID, SupAUserID and SupBUserID fill
		// SupportAUserID and SupportBUserID, and IntRatio, OpRatio, HRatio and PreRatio fill the
		// ratio columns.
		String sIntroducerID = (String)this.getAttribute("IntID");//介绍人
		String sCustomerID = (String)this.getAttribute("CustomerID");//客户编号
		String sCustomerName = (String)this.getAttribute("CustomerName");//客户名称
		String sPutOutType = (String)this.getAttribute("PutOutType");//放款类型
		String sDesFlag = (String)this.getAttribute("DesFlag");//折标识
		String sOperateUserID = (String)this.getAttribute("OperateUserID");//客户经理编号                 
		String sSaleTeamID = (String)this.getAttribute("SaleTeamID");//销售团队编号 
		String sChannel = (String)this.getAttribute("Channel");//进件渠道      
		String sSaleID = (String)this.getAttribute("SaleID");//销售编号               
		String sPreID = (String)this.getAttribute("PreID");//预审批提交人编号        
		// This key and bankflag are read in lower case, unlike the other keys.
		String sSignedplace = (String)this.getAttribute("signedplace");//客户签约地点        
		String sBankFlag = (String)this.getAttribute("bankflag");//是否银团贷款   
		String sHandUserID = (String)this.getAttribute("HandUserID");//办理人编号       
		String sSupportAUserID = (String)this.getAttribute("SupAUserID");//C类支持人    
		String sSupportBUserID = (String)this.getAttribute("SupBUserID");//D类支持人    
		String sBusinessType = (String)this.getAttribute("BusinessType"); //业务类型     
		String sIntroducerRatio = (String)this.getAttribute("IntRatio");//介绍人分佣比例 
		String sOperateRatio = (String)this.getAttribute("OpRatio");//客户经理分佣比例       
		String sHandRatio = (String)this.getAttribute("HRatio");//支持人分佣比例         
		String sPreApproveRatio = (String)this.getAttribute("PreRatio");//预审批提交人分佣比例  
		String sCustomerType = (String)this.getAttribute("CustomerType");//新增客户类型    
		String sOperateOrgID = (String)this.getAttribute("OperateOrgID");//客户经理归属机构   
		//处理参数为空的情况
		if(sSerialNo==null) sSerialNo="";
		if(sIntroducerID==null) sIntroducerID="";
		if(sCustomerID==null) sCustomerID="";
		if(sCustomerName==null) sCustomerName="";
		if(sPutOutType==null) sPutOutType="";
		if(sDesFlag==null) sDesFlag="";
		if(sOperateUserID==null) sOperateUserID="";
		if(sSaleTeamID==null) sSaleTeamID="";
		if(sChannel==null) sChannel="";
		if(sSaleID==null) sSaleID="";
		if(sPreID==null) sPreID="";
		if(sSignedplace==null) sSignedplace="";
		if(sBankFlag==null) sBankFlag="";
		if(sHandUserID==null) sHandUserID="";
		if(sSupportAUserID==null) sSupportAUserID="";
		if(sSupportBUserID==null) sSupportBUserID="";
		if(sBusinessType==null) sBusinessType="";
		// The ratios default to "0" rather than "", so an omitted ratio stores zero. They are
		// still written as quoted text.
		if(sIntroducerRatio==null) sIntroducerRatio="0";
		if(sOperateRatio==null) sOperateRatio="0";
		if(sHandRatio==null) sHandRatio="0";
		if(sPreApproveRatio==null) sPreApproveRatio="0";
		if(sCustomerType==null) sCustomerType="";
		if(sOperateOrgID==null) sOperateOrgID="";
		//更新申请信息
		String sSqlBa = "update BUSINESS_APPLY set IntroducerID='"+quote(sIntroducerID)+"',"
				  +"CustomerID='"+quote(sCustomerID)+"',"
				  +"CustomerName='"+quote(sCustomerName)+"',"
				  +"PutOutType='"+quote(sPutOutType)+"',"
				  +"DesFlag='"+quote(sDesFlag)+"',"
				  +"OperateUserID='"+quote(sOperateUserID)+"',"
				  +"SaleTeamID='"+quote(sSaleTeamID)+"',"
				  +"Channel='"+quote(sChannel)+"',"
				  +"SaleChannelID='"+quote(sSaleID)+"',"
				  +"PreApproverID='"+quote(sPreID)+"',"
				  +"SignedPlace='"+quote(sSignedplace)+"',"
				  +"BankFlag='"+quote(sBankFlag)+"',"
				  +"HandUserID='"+quote(sHandUserID)+"',"
				  +"SupportAUserID='"+quote(sSupportAUserID)+"',"
				  +"SupportBUserID='"+quote(sSupportBUserID)+"',"
				  +"BusinessType='"+quote(sBusinessType)+"',"
				  +"IntroducerRatio='"+quote(sIntroducerRatio)+"',"
				  +"OperateRatio='"+quote(sOperateRatio)+"',"
				  +"HandRatio='"+quote(sHandRatio)+"',"
				  +"PreApproveRatio='"+quote(sPreApproveRatio)+"',"
				  +"CustomerType='"+quote(sCustomerType)+"',"
				  +"OperateOrgID='"+quote(sOperateOrgID)+"' "
				  +" where SerialNo='"+quote(sSerialNo)+"'";				  
		// The row count is not checked, so a serial that matches no application still returns "S".
		Sqlca.executeSQL(sSqlBa);
		
		return "S";
	}

	/**
	 * Requires a non-null value. Every input is defaulted before it is used here.
	 */
	private static String quote(String s) {
		return s.replace("'", "''");
	}

}
