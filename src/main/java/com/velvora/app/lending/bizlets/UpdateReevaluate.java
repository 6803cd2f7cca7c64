/*
 * After a collateral review, reads the GUARANTY_CHANGE record for SerialNo and pushes its
 * confirmed value and rate onto the collateral, its contract and the change record. All of the
 * writes run in one transaction with auto-commit turned off, and the earlier auto-commit setting
 * is put back afterwards. It returns "S" after a commit, or "F" when any step in the transaction
 * fails and is rolled back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 抵质押物品复核之后，重新测算抵押物金额
 *
 */	
public class UpdateReevaluate extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 定义变量，获取传入参数：审批流水号
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		//转义单引号，防止拼接SQL时被注入
		if(sSerialNo != null) sSerialNo = sSerialNo.replace("'", "''");
		
		double dInputConfirmValue = 0.0;
		double dGuarantyRate = 0.0;
		String sGuarantyID = "";
		String sUpdateUerID = "";//入库人
		String sChangeDate = "";//登记日期
		double dWholeConfirmValue=0.0;//抵押物复核后总价
		
		String sSql = ""; 
		ASResultSet rs = null; 
		
		String sReturn = "F" ;
		
		//先根据审批流水号获取相关信息
		sSql = " select ChangeDate,GuarantyID, InputConfirmValue,NewGuarantyRate,WholeConfirmValue,InputUserID from GUARANTY_CHANGE where SerialNo ='"+sSerialNo+"'";
		rs = Sqlca.getASResultSet(sSql);
		// With no matching change row the values stay 0.0 and "", and the later updates still run
		// with them.
		if(rs.next()){
			dInputConfirmValue = rs.getDouble("InputConfirmValue");
			dGuarantyRate = rs.getDouble("NewGuarantyRate");
			sGuarantyID = DataConvert.toString(rs.getString("GuarantyID"));
			sUpdateUerID = DataConvert.toString(rs.getString("InputUserID"));
			sChangeDate = DataConvert.toString(rs.getString("ChangeDate"));
			dWholeConfirmValue = rs.getDouble("WholeConfirmValue");
		} 
		rs.getStatement().close();
		sGuarantyID = quoteEscape(sGuarantyID);
		sUpdateUerID = quoteEscape(sUpdateUerID);
		sChangeDate = quoteEscape(sChangeDate);
		
		//获取合同编号
		sSql = " select ObjectNo from GUARANTY_RELATIVE where ObjectType='CBContractApply' and GuarantyID='"+sGuarantyID+"'";//根据抵押品ID获取对象编号
		// The contract number is the ObjectNo of the collateral's CBContractApply link; it is
		// escaped because it is pasted into later SQL.
		String sObjectNo = quoteEscape(Sqlca.getString(sSql));
		
		//准备事务处理
		boolean bOld = Sqlca.getConnection().getAutoCommit();
		Sqlca.getConnection().setAutoCommit(false);
		
		// The collateral's UpdateDate comes from PLOAN_SETUP's CurDeductDate, not the review's
		// ChangeDate.
		String sUpdateDate = quoteEscape(Sqlca.getString(" select CurDeductDate from PLOAN_SETUP "));
		
		try{
			//先更新GUARANTY_INFO表相关变更信息项
			sSql = " update GUARANTY_INFO set ReevaluateValue ='"+dInputConfirmValue+"'," +
					" GuarantyRate="+dGuarantyRate+",UpdateDate='"+sUpdateDate+"'," +
					" UpdateUserID='"+sUpdateUerID+"' where GuarantyID = '"+sGuarantyID+"'";
			Sqlca.executeSQL(sSql);
			
			//更新合同中抵押物总价--先计算合同下所有抵押物复核价之和
			sSql = " select sum( nvl(GI.ReevaluateValue,0) ) from GUARANTY_INFO GI,  GUARANTY_RELATIVE GR, BUSINESS_CONTRACT BC " +
					" where GI.GuarantyID = GR.GuarantyID and GR.ObjectType = 'CBContractApply' and GI.GuarantyType in ('020010','020030') " +
					" and GR.ObjectNo = BC.SerialNo and BC.SerialNo ='"+sObjectNo+"' and GI.GuarantyID <> '"+sGuarantyID+"'";
			double dOtherValue = DataConvert.toDouble(Sqlca.getString(sSql));

			double dNewWholeConfirmValue = dOtherValue + dInputConfirmValue;
			
			sSql = " update BUSINESS_CONTRACT set WholeConfirmValue = "+dNewWholeConfirmValue+" where SerialNo='"+sObjectNo+"'";
			Sqlca.executeSQL(sSql);
			
			//将抵押物变更记录Status改为1，表示抵押物复核完成
			sSql = " update GUARANTY_CHANGE set Status ='1',WholeConfirmValue="+dWholeConfirmValue+",NewGuarantyRate="+dGuarantyRate+" where ChangeDate='"+sChangeDate+"' and GuarantyID ='"+sGuarantyID+"'";
			Sqlca.executeSQL(sSql);
			
			//当合同有多个抵押物时，更新抵押率信息：
			sSql = " update GUARANTY_INFO set GuarantyRate="+dGuarantyRate+" where GuarantyID in (" +
					" select GuarantyID from GUARANTY_RELATIVE where ObjectType='CBContractApply' and ObjectNo='"+sObjectNo+"')";
			Sqlca.executeSQL(sSql);
			
			Sqlca.commit();
			sReturn = "S";
		}catch(Exception e){
			Sqlca.rollback();
		}finally{
			Sqlca.getConnection().setAutoCommit(bOld);
		}
 	
		return sReturn;
	}

	/**
	 * Doubles single quotes for SQL string literals and passes null through unchanged.
	 */
	private static String quoteEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
