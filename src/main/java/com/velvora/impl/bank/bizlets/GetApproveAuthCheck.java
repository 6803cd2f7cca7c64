/*
 * Returns Y when the submitted phase action is a review rejection (审核拒绝) or a review return
 * (审核退回), and N for any other action, including a missing one. Only PhaseAction affects the
 * result; the other attributes are read and defaulted to blank.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
	Describe: --判断审批结果是否与提交是相符，即判断是否为拒绝或者退回
               
 */
public class GetApproveAuthCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号
		String sUserId = (String) this.getAttribute("UserId");//用户ID
		String sPhaseNo = (String) this.getAttribute("PhaseNo");//阶段
		String sPhaseAction = (String) this.getAttribute("PhaseAction");//阶段审批动作
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sSerialNo == null) sSerialNo = "";
		if (sUserId == null) sUserId = "";
		if (sPhaseNo == null) sPhaseNo = "";
		if (sPhaseAction == null) sPhaseAction = "";
		
		//申明一些变量
		String sReturn = "N";	//--返回的结果
		String sSql = null; //--Sql语句
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		//判断是否为拒绝或者退回		
		if("审核拒绝".equals(sPhaseAction))
		{
			sReturn = "Y";
		}else if("审核退回".equals(sPhaseAction))
		{
			sReturn = "Y";
		}

		sReturn = sReturn.toUpperCase();
		return sReturn;
	}
		
}
