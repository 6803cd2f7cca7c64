/*
 * Saves one phone credit-check record by inserting a single row into ICR_PHONEINFO from the page
 * attributes. Ten of the text fields are turned from null into empty strings before the insert.
 * The method returns "true" once the insert call returns.
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：电话征信代办操作保存
 */
public class TelephoneCreditAgency extends Bizlet {
  public Object run(Transaction Sqlca) throws Exception {
    //传入参数:SerialNo:<string>SerialNo</string>
    //传出参数:返回是否成功
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sMobileTelephone = (String)this.getAttribute("MobileTelephone");//电话
		String sBeginTime = (String)this.getAttribute("BeginTime");//联系开始时间
		String sEndTime = (String)this.getAttribute("EndTime");//联系结束时间
		String sStatus = (String)this.getAttribute("Status");//联系状态
		String sRemark = (String)this.getAttribute("Remark");//备注
		String sTirdInfo = (String)this.getAttribute("TirdInfo");//第三方信息
		String sApproveOpinion = (String)this.getAttribute("ApproveOpinion");//结论
		String sIcrResult = (String)this.getAttribute("IcrResult");//征信结论 
		String sReason = (String)this.getAttribute("Reason");//原因
		String sRemark1 = (String)this.getAttribute("Remark1");//备注
		String sInputUserID = (String)this.getAttribute("InputUserID");//创建人
		String sInputOrgID = (String)this.getAttribute("InputOrgID");//创建机构
		String sInputDate = (String)this.getAttribute("InputDate");//创建时间
		System.out.println(sSerialNo + ":" + sMobileTelephone + ":" + sBeginTime+ ":" + sEndTime
				+ ":" +sStatus + ":" +sTirdInfo+":"+ sRemark+":"+sApproveOpinion+":"+sIcrResult
				+ sReason+ ":"+ sRemark1
				+"====================================================");
		
		// Only these ten fields are defaulted. SerialNo, ObjectType, ObjectNo, InputUserID,
		// InputOrgID and InputDate are bound exactly as received, so they can still be null.
		if(sMobileTelephone == null) sMobileTelephone = "";
		if(sBeginTime == null) sBeginTime = "";
		if(sEndTime == null) sEndTime = "";
		if(sStatus == null) sStatus = "";
		if(sRemark == null) sRemark = "";
		if(sTirdInfo == null) sTirdInfo = "";
		if(sApproveOpinion == null) sApproveOpinion = "";
		if(sIcrResult == null) sIcrResult = "";
		if(sReason == null) sReason = "";
		if(sRemark1 == null) sRemark1 = "";
		
		String sReturn = "true";
		String sSql = null;
		// The insert has no column list, so the placeholder order must match ICR_PHONEINFO's
		// column order exactly. IcrResult and Reason come before ApproveOpinion, and TirdInfo
		// comes last, unlike the order in which the attributes are read. Reordering table columns
		// or placeholders would store values in the wrong columns.
		sSql = " insert into ICR_PHONEINFO values (:SerialNo,:ObjectType,:ObjectNo,:MobileTelephone"+
			",:BeginTime,:EndTime,:Status,:Remark,:IcrResult,:Reason"+
			",:ApproveOpinion,:Remark1,:InputUserID,:InputOrgID,:InputDate,:TirdInfo)";
		Sqlca.executeSQL(new SqlObject(sSql).setParameter("SerialNo", sSerialNo)
			.setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo)
			.setParameter("MobileTelephone", sMobileTelephone).setParameter("BeginTime", sBeginTime)
			.setParameter("EndTime", sEndTime).setParameter("Status", sStatus)
			.setParameter("Remark", sRemark).setParameter("IcrResult", sIcrResult)
			.setParameter("Reason", sReason).setParameter("ApproveOpinion", sApproveOpinion)
			.setParameter("Remark1", sRemark1).setParameter("InputUserID", sInputUserID)
			.setParameter("InputOrgID", sInputOrgID).setParameter("InputDate", sInputDate)
			.setParameter("TirdInfo", sTirdInfo));

		// The value is never changed from "true". A failed insert can only show up as an exception
		// thrown out of executeSQL.
		return sReturn;
  }
}
