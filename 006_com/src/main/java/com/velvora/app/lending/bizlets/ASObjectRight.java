/*
 * Decides whether a user gets full ("All") or read-only ("ReadOnly") access to a lending object.
 * run reads MethodName, ObjectNo, ViewID and UserID from the bizlet attributes and dispatches on
 * MethodName to one rule method; any other name falls back to rightOfViewId. The application and
 * put-out rules grant "All" only on view "001" and only when a FLOW_OBJECT row shows the object in
 * one of a fixed set of phases. The customer rule instead checks ownership, the user's roles and
 * the customer type. Every value placed inside SQL text passes through escapeSql first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class ASObjectRight extends Bizlet{

	// 转义单引号，避免值中的引号破坏SQL语句
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays one SQL literal, e.g. O'Neil becomes
		// O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 根据方法名判断对象的权限
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		// 权限
		String returnStr = "";
		
		// 参数
		String sMethodName = (String) this.getAttribute("MethodName");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sViewID = (String) this.getAttribute("ViewID");
		String sUserID = (String) this.getAttribute("UserID");

		// Customer objects get their rights from the customer rule.
		if(sMethodName.equals("rightOfCustomer")){
			returnStr = rightOfCustomer(Sqlca,sObjectNo,sViewID,sUserID);
		}else if(sMethodName.equals("rightOfCBApply")){
			returnStr = rightOfCBApply(Sqlca,sObjectNo,sViewID,sUserID);
		}else if(sMethodName.equals("rightOfCBContract")){
			returnStr = rightOfCBContract(Sqlca,sObjectNo,sViewID,sUserID);
		}else if(sMethodName.equals("rightOfCBPutOut")){
			returnStr = rightOfCBPutOut(Sqlca,sObjectNo,sViewID,sUserID);
		}else if(sMethodName.equals("rightOfSWPutOut")){
			returnStr = rightOfSWPutOut(Sqlca,sObjectNo,sViewID,sUserID);
		}else{
			// Any unrecognised method name gets the view-only rule, which makes no database call.
			returnStr = rightOfViewId(sObjectNo,sViewID,sUserID);
		}
		System.out.println("判断权限"+returnStr);
		return returnStr;
		
	}
	
	
	/**
	 * @param sObjectNo
	 * @param sViewID
	 * @param sUserID
	 * @return
	 */
	public String rightOfViewId(String sObjectNo,String sViewID,String sUserID) {
		String returnStr = "";
		// Only view ID "001" yields "All"; every other view ID yields "ReadOnly", whatever the
		// object or user.
		if(sViewID.equals("001")){
			returnStr = "All";
		}else{
			returnStr = "ReadOnly";
		}
		
		return returnStr;
	}
	
	/**
	 * @param sObjectNo
	 * @param sViewID
	 * @return
	 * @throws Exception 
	 */
	public String rightOfCustomer(Transaction Sqlca,String sObjectNo,String sViewID,String sUserID) throws Exception {
		
		// 权限值
		String returnStr = "ReadOnly";
		
		ASResultSet rs  = null;
		// 获取客户信息
		ASUser asuser = new ASUser(sUserID,Sqlca);
		// The customer type is read before the other checks because the later prefix test on it
		// decides the migrated-customer case.
		String sCustomerType  = DataConvert.toString(Sqlca.getString("select ci.customertype from customer_info ci where ci.customerid='"+escapeSql(sObjectNo)+"' "));
		rs = Sqlca.getASResultSet("select * from customer_belong  where customerid='"+escapeSql(sObjectNo)+"' and userid='"+escapeSql(sUserID)+"'");
		// Only the first ownership row for this customer and user is checked. When its
		// BELONGATTRIBUTE2 is "1", the method returns "All" at once, before rs.close runs.
		if(rs.next()){
			if(rs.getString("BELONGATTRIBUTE2").equals("1")){
				return "All";
			}
		}
		rs.close();
		
		//如果该角色在客户中，给予所有权限
		if(asuser.hasRole("D10") || asuser.hasRole("TH01") || asuser.hasRole("A40") || asuser.hasRole("M06") || asuser.hasRole("SW9999") || asuser.hasRole("SW9000")){
			return "All";
		}
		
		//来自数据迁移的客户 给予所有权限
		if(sCustomerType.startsWith("06")){
			return "All";
		}
		//拥有超级用户角色，给予所有权限
		if(asuser.hasRole("000")){
			return "All";
		}
		
		// Both branches return "ReadOnly", so a user who gets this far is read-only on every view.
		if(sViewID.equals("001")){
			return returnStr ;
		}
		return returnStr;
	}

	
	/**
	 * @param sObjectNo
	 * @param sViewID
	 * @return
	 * @throws Exception 
	 */
	public String rightOfCBApply(Transaction Sqlca,String sObjectNo,String sViewID,String sUserID) throws Exception {
		
		String returnStr = "ReadOnly";
		ASUser asuser = new ASUser(sUserID,Sqlca);
		//不是第一个栏位 只读
		if(!sViewID.equals("001")){
			return returnStr ;
		}
		ASResultSet rs = null;
		
		//流程处于指定阶段时给予所有权限
		rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+escapeSql(sObjectNo)+"' and ObjectType='CBCreditApply' and " +
		" PhaseNo in('0010','0030','0040','0050','0055','0058','0060','0070','0080') ");
		// One matching row is enough: a CBCreditApply flow in any listed phase gives "All", and no
		// row leaves "ReadOnly".
		if(rs.next()){
			returnStr = "All";
		}
		rs.getStatement().close();
		return returnStr;
	}
		
	
	/**
	 * 判断业务权限--合同
	 * @param Sqlca
	 * @param sObjectNo
	 * @return
	 * @throws Exception
	 */
	public String rightOfCBContract(Transaction Sqlca,String sObjectNo,String sViewID,String sUserID) throws Exception {
		
		// 权限值
		String returnStr = "ReadOnly";
		
		// Contracts need no lookup: view "001" gets "All" and every other view gets "ReadOnly".
		if(!sViewID.equals("001")){
			return returnStr ;
		}
		return "All";
		
		
	}	
	
	
	/**
	 * 判断业务权限--出账
	 * @param Sqlca
	 * @param sObjectNo
	 * @return
	 * @throws Exception 
	 */
	public String rightOfCBPutOut(Transaction Sqlca,String sObjectNo,String sViewID,String sUserID) throws Exception {
		// 权限值
		String returnStr = "ReadOnly";
		
		if(!sViewID.equals("001")){
			return returnStr ;
		}
		ASResultSet rs = null;
		//打包出账或者审批通过的才有权限删除
		rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+escapeSql(sObjectNo)+"' and ObjectType='CBPutOutApply'" +
		" and (PhaseNo='0930' or PhaseNo='0970')");
		// Only phase 0930 or 0970 of the CBPutOutApply flow grants "All" on view "001".
		if(rs.next()){
			returnStr = "All";
		}
		rs.getStatement().close();
		
		return returnStr;
	}
	
	/**
	 * 判断业务权限--商务出账
	 * @param Sqlca
	 * @param sObjectNo
	 * @return
	 * @throws Exception 
	 */
	public String rightOfSWPutOut(Transaction Sqlca,String sObjectNo,String sViewID,String sUserID) throws Exception {
		// 权限值
		String returnStr = "ReadOnly";
		
		if(!sViewID.equals("001")){
			return returnStr ;
		}	
		ASResultSet rs = null;
		//打包出账或者审批通过的才有权限删除
		rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+escapeSql(sObjectNo)+"' and ObjectType='SWPutOutApply'" +
		" and PhaseNo IN('0930','0940')");
		// Only phase 0930 or 0940 of the SWPutOutApply flow grants "All" on view "001".
		if(rs.next()){
			returnStr = "All";
		}
		rs.getStatement().close();
		
		return returnStr;
	}
	
	
	
}
