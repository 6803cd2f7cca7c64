/*
 * Dispatches credit-line (CRD) work by the MethodName attribute. getCRD evaluates a rule group
 * within the script scenario tied to the application's flow. checkCRD tests whether the
 * application fits the amount and count limits of its own credit line and of that line's parent.
 * An unknown method name returns an empty string, and each lookup takes only the first matching
 * row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.ASException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CRDCheck extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//参数获取
		String sMethod = (String)this.getAttribute("MethodName");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sSerialNo = (String)getAttribute("SerialNo");
		
		if(sMethod==null) sMethod="";
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sSerialNo==null) sSerialNo="";
		
		String sResult = "";//结果
		
		//执行比较
		if(sMethod.equals("getCRD")){//调用CRD规则计算
			sResult = getCRD(Sqlca,sObjectType,sObjectNo,sSerialNo);
		}
		else if(sMethod.equals("checkCRD")){//校验CRD
			sResult = checkCRD(Sqlca,sObjectType,sObjectNo,sSerialNo);
		}
	
		return sResult;
	}
	
	/**
	 * 通过调用规则获取授信额度规则组
	 * @param sObjectNo
	 * @param sSerialNo
	 * @param Sqlca
	 */
	public String getCRD(Transaction Sqlca,String sObjectType,String sObjectNo,String sSerialNo) throws Exception{
		String sResult = "";
		String sSql = "";//--存储临时SQL语句
		
		String sScriptGroup = "!规则组.执行(CRD_CB)";
		
		//--获取业务申请对象流程编号
		sSql = "select FlowNo from FLOW_OBJECT where ObjectNo = ?";
		// If the object has no flow row, null is passed on and the scenario lookup finds nothing.
		String sFoFlowNo = queryString(Sqlca, sSql, sObjectNo);
		//--获取业务申请流程单元日程替代请求编号
		sSql = "select ScriptScenario from FLOW_CATALOG "+
			   "where FlowNo=?";
		String sScenario = queryString(Sqlca, sSql, sFoFlowNo);
		
		AmarInterpreter ai = new AmarInterpreter();
		// The interpreter memory must be set up with the scenario and task number before explain
		// runs, and commitBinding afterwards writes its bindings through the same transaction.
		ai.initMemory(Sqlca, sScenario, "TaskNo="+sSerialNo);
		sResult = ai.explain(Sqlca,sScriptGroup).toStringValue();
		
		ai.commitBinding(Sqlca);
		System.out.println("-------------------getCRD Result:"+sResult);
		
		return sResult;
	}
	
	/**
	 * 检查授信余额是否超出可用余额
	 * @param Sqlca
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sSerialNo
	 */
	public String checkCRD(Transaction Sqlca,String sObjectType,String sObjectNo,String sSerialNo) throws Exception{
		String sSql = "";//--存储临时SQL
		String sResult = "TRUE";//--检查结果
		String sResultFalse="FALSE";
		
		String sParamString = "";//--参数字符串
		Object[] objParam = null;//--公共方法参数
		
		// This date string is compared directly with TestStart and TestEnd in both limit queries.
		String sCurDate = StringFunction.getToday();//--系统当前日期
		String sCrdId = "";//--CRD编号
		
		//--获取授信额度编号
		sSql = "select CRDID from BUSINESS_APPLY where SerialNo = ?";
		sCrdId = queryString(Sqlca, sSql, sObjectNo);
		if(sCrdId == null) sCrdId = "";
		
		//--授信不是必输项
		if(sCrdId.equals("")){
			// An application without a credit line passes the check.
			return sResult;
		}
		//--获取上层编号
		sSql = "select ParentID from POL_DEF where PolicyType = 'SUBCRD' and PolicyID = ?";
		String sParentId = queryString(Sqlca, sSql, sCrdId);
		if(sParentId == null) sParentId = "";
		
		if(sParentId.equals("")){
			new ASException("CRD定义错误，CRD编号"+sCrdId+"没有对应的父编号！");
		}
		
		double dTotalSum = 0;//--总量上限
		int    iTotalNum = 0;//--总笔数上限
		
		double dRestSum = 0;//--剩余可用总量
		int    iRestNum = 0;//--剩余可用笔数
		
		//--获取贷款总量控制条件
		sSql = "select nvl(ApproveSum,0) as Sum, nvl(ApproveNumber,0) as Num from POL_DEF"+
			 " where TestStart <= ? and TestEnd >= ?"+
			 " and EffStatus = '1' "+
			 "and PolicyID = ? ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		// Only a policy whose test window contains today and whose EffStatus is '1' supplies
		// limits. Without one, both limits stay 0, so any positive amount or count later fails the
		// own-limit test.
		ps.setString(1, sCurDate);
		ps.setString(2, sCurDate);
		ps.setString(3, sCrdId);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			dTotalSum = rs.getDouble("Sum");
			iTotalNum = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		
		//--获取总量和笔数上限
		double dParentTotalSum = 0;//--总量上限
		int    iParentTotalNum = 0;//--总笔数上限
		
		sSql = "select nvl(ApproveSum,0) as Sum, nvl(ApproveNumber,0) as Num from POL_DEF"+
			 " where TestStart <= ? and TestEnd >= ?"+
			 " and EffStatus = '1' "+
			 "and PolicyID = ?";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sCurDate);
		ps.setString(2, sCurDate);
		// Same query for the parent policy, which gives the limits shared by all its child lines.
		ps.setString(3, sParentId);
		rs = ps.executeQuery();
		if(rs.next()){
			dParentTotalSum = rs.getDouble("Sum");
			iParentTotalNum = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		
		//--当前授信类剩余可用和 计算
		sSql = "select getCRDApproveSum(?) as Sum, getCRDApproveNum(?) as Num from DUAL ";
		// The remaining amount and count for this credit line come from the database functions
		// getCRDApproveSum and getCRDApproveNum.
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sCrdId);
		ps.setString(2, sCrdId);
		rs = ps.executeQuery();
		if(rs.next()){
			dRestSum = rs.getDouble("Sum");
			iRestNum = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		
		//--上层所在的其他授信类已用额度
		double dParentRestSum = 0;
		int    iParentRestNum = 0;
		
		//--当前授信类已用额度
		double dRestOtherSum = 0;
		int    iRestOtherNum = 0;
		
		//--获取上层已用额度
		sSql = "select sum(getCBApproveSum(SerialNo)) as Sum, count(*) as Num from BUSINESS_APPLY"+
			 " where ApplyType = 'CBCreditApply' and ApproveResult like 'P%'"+
			 " and CRDID in (select PolicyID from POL_DEF where ParentID = ?) ";
		// Sums approved amounts (ApproveResult starting with P) over CBCreditApply applications
		// whose credit line is any child of the parent, and counts them. An aggregate always
		// returns one row, and a null sum reads as 0.
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sParentId);
		rs = ps.executeQuery();
		if(rs.next()){
			dParentRestSum = rs.getDouble("Sum");
			iParentRestNum = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		
		//--获取当前授信类已用额度
		sSql = "select sum(getCBApproveSum(SerialNo)) as Sum, count(*) as Num from BUSINESS_APPLY"+
		 	 " where SerialNo = ? ";
		// Totals only this application, so the count is 1 when its row exists and 0 otherwise.
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sObjectNo);
		rs = ps.executeQuery();
		if(rs.next()){
			dRestOtherSum = rs.getDouble("Sum");
			iRestOtherNum = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		
		//--流动资金类校验
		boolean bRestCB = false;
		// Parent check: this application plus everything already approved under the parent must
		// fit the parent's limits. With limits of 1,000,000 and 10, a used 800,000 over 7
		// applications and this application of 150,000 give 950,000 and 8, which passes.
		if((dRestOtherSum+dParentRestSum)<=dParentTotalSum&&(iRestOtherNum+iParentRestNum)<=iParentTotalNum){
			bRestCB = true;
		}
		
		//--流动资金类校验
		boolean bRestOther = false;
		// Also tests this application plus the line's remaining figures against the parent's
		// limits.
		if((dRestOtherSum+dRestSum)<=dParentTotalSum&&(iRestOtherNum+iRestNum)<=iParentTotalNum){
			bRestOther = true;
		}
		//--总量校验
		boolean bRestSum = false;
		// Own-line check: the same sums measured against this line's own limits.
		if((dRestOtherSum+dRestSum)<=dTotalSum&&(iRestOtherNum+iRestNum)<=iTotalNum){
			bRestSum = true;
		}
		
		//--综合校验
		if(bRestCB&&bRestOther&&bRestSum){
			return sResult;
		}
		
		return sResultFalse;
	}
	
	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
