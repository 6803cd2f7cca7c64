/*
 * Reads the approved FLOW_OPINION rows for an object, newest opinion first, and returns "true" or
 * "false" depending on whether Condition3 changed. It returns "true" when the latest opinion has
 * ConditionFlag3 "1" and its Condition3 differs from the 0060 phase opinion's Condition3, or when
 * no later 0060 opinion is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 比较最新审批意见与审查环节（0060）意见中的合同条件，条件有变化时返回true
 */
public class CheckContractFlag extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		ASResultSet rs = null;
		String result="false";
		String sConditionThree = "";//审查通过，审查的合同树
		String sConditionThreeHandle="";
		String sConditionFlagThree = "";//审查是否打回
		String sApprovePhaseNo="";	
		String sApprovePhaseNo11 = "";
		
		
			rs=Sqlca.getASResultSet(" select SerialNo,Condition3,ConditionFlag3,ApprovePhaseNo from FLOW_OPINION where ObjectNo = '"+sObjectNo.replace("'", "''")+"' and ObjectType = '"+sObjectType.replace("'", "''")+"' and ApproveFlag = '1' order by OpinionNo desc ");
			// The first row is the latest approved opinion. Its Condition3 becomes the value to
			// compare against.
			if(rs.next()){
				DataConvert.toString(rs.getString("SerialNo"));				
				sConditionThreeHandle = DataConvert.toString(rs.getString("Condition3"));
				sConditionFlagThree = DataConvert.toString(rs.getString("ConditionFlag3"));
				sApprovePhaseNo=DataConvert.toString(rs.getString("ApprovePhaseNo"));
			}
			if(sApprovePhaseNo.equals("0060")){
				if(sConditionFlagThree.equals("1")){
					// When the latest opinion is itself from 0060, it is compared with the next
					// older opinion. If none exists, sConditionThree stays "" and any non-blank
					// latest condition gives "true".
					if(rs.next()){
						DataConvert.toString(rs.getString("SerialNo"));
						sConditionThree = DataConvert.toString(rs.getString("Condition3"));
						DataConvert.toString(rs.getString("ConditionFlag3"));
						DataConvert.toString(rs.getString("ApprovePhaseNo"));
					}
					
					sConditionThree=sConditionThree.trim();
					sConditionThreeHandle=sConditionThreeHandle.trim();
					
					if(sConditionThree.equals(sConditionThreeHandle)){
						result="false";
					}else{
						result="true";
					}
				}else{
					result="false";
				}
			}else{
				if(sConditionFlagThree.equals("1")){
					// Scans older opinions for the first 0060 one. After the loop,
					// sApprovePhaseNo11 holds the phase of the last row read, so it equals "0060"
					// only when the break was taken.
					while(rs.next()){
						sApprovePhaseNo11 = DataConvert.toString(rs.getString("ApprovePhaseNo"));
						if(sApprovePhaseNo11.equals("0060")){
							DataConvert.toString(rs.getString("SerialNo"));
							sConditionThree = DataConvert.toString(rs.getString("Condition3"));								
							DataConvert.toString(rs.getString("ConditionFlag3"));							
							break;
						}
					}
					// Example: no older rows leaves sApprovePhaseNo11 as "", and the result is
					// "true".
					if(!sApprovePhaseNo11.equals("0060")){
						result="true";
					}else{
						sConditionThree=sConditionThree.trim();
						sConditionThreeHandle=sConditionThreeHandle.trim();
						
						if(sConditionThree.equals(sConditionThreeHandle)){
							result="false";
						}else{
							result="true";
						}
					}
				}else{
					result="false";
				}
			}
		rs.close();
		return result;
	}
}
