/*
 * Decides, as the string "true" or "false", whether the contract number may be edited by hand. It
 * reads approved FLOW_OPINION rows for the object, newest first. If the newest opinion has
 * ConditionFlag3 "1", its Condition3 is compared, after trimming, with that of a reference
 * opinion, and a difference gives "true". The reference is the previous row when the newest is in
 * phase 0060, and otherwise the first older row in phase 0060. A newest flag other than "1" gives
 * "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckContractFlag extends Bizlet {
	/**
	 *根据相关信息检查合同编号是否可手动修改
	*/
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo=(String)this.getAttribute("ObjectNo");
		String sObjectType=(String)this.getAttribute("ObjectType");
		if (sObjectNo == null) sObjectNo = "";
		if (sObjectType == null) sObjectType = "";
		
		ASResultSet rs = null;
		String sSql = "",sReturn = "false";
		String sOldSerialNo = "",sNewSerialNo = "";
		String sOldPhaseNo = "",sNewPhaseNo = "";
		String sOldCondition3 = "",sNewCondition3 = "";
		String sOldConditionFlag3 = "",sNewConditionFlag3 = "";
		String sOldApprovePhaseNo = "",sNewApprovePhaseNo="";
		
		sSql =	" select SerialNo,Condition3,ConditionFlag3,ApprovePhaseNo "+
				" from FLOW_OPINION where ObjectNo = :ObjectNo and ObjectType = :ObjectType "+
				" and ApproveFlag = '1' order by OpinionNo desc ";
		// Only approved opinions are read, ordered by OpinionNo descending, so the first row is
		// the latest approval.
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("ObjectNo", sObjectNo).setParameter("ObjectType", sObjectType));
		//取最新一条审批意见
		if(rs.next()){
			sNewSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sNewCondition3 = DataConvert.toString(rs.getString("Condition3"));
			sNewConditionFlag3 = DataConvert.toString(rs.getString("ConditionFlag3"));
			sNewApprovePhaseNo = DataConvert.toString(rs.getString("ApprovePhaseNo"));
		}
		//最新意见处于0060审批阶段
		if(sNewApprovePhaseNo.equals("0060")&&sNewConditionFlag3.equals("1")){
			//与上一条意见比较是否有变化
			if(rs.next()){
				sOldSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				sOldCondition3 = DataConvert.toString(rs.getString("Condition3"));
				sOldConditionFlag3 = DataConvert.toString(rs.getString("ConditionFlag3"));
				sOldApprovePhaseNo = DataConvert.toString(rs.getString("ApprovePhaseNo"));
			}
			if(sOldCondition3.trim().equals(sNewCondition3.trim())){
				sReturn = "false";
			}else{
				sReturn = "true";
			}
		}else{
			if(sNewConditionFlag3.equals("1")){
				// sOldApprovePhaseNo is overwritten on each row, and the loop stops at the first
				// older opinion in phase 0060. If none exists, the last phase read (or "" when no
				// rows remain) fails the test below and gives "true".
				while(rs.next()){
					sOldApprovePhaseNo = DataConvert.toString(rs.getString("ApprovePhaseNo"));
					if(sOldApprovePhaseNo.equals("0060")){
						sOldSerialNo = DataConvert.toString(rs.getString("SerialNo"));
						sOldCondition3 = DataConvert.toString(rs.getString("Condition3"));
						sOldConditionFlag3 = DataConvert.toString(rs.getString("ConditionFlag3"));
						break;
					}
				}						
				if(!sOldApprovePhaseNo.equals("0060")){
					sReturn = "true";
				}else{
					if(sOldCondition3.trim().equals(sNewCondition3.trim())){
						sReturn = "false";
					}else{
						sReturn = "true";
					}
				}
			}else{
				// With no approved opinion at all, every new value is empty, so this branch
				// returns "false".
				sReturn = "false";
			}
		}
		rs.close();
		return sReturn;
	}
}
