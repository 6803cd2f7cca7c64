package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

/**
 * 评估记录(EVALUATE_RECORD)操作工具类
 */

public class BHEvaluate 
{
	
	/**
	 * 判断评估记录是否已存在
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sAccountMonth 所属期数
	 * @param sModelNo 模型编号
	 * @return 存在返回true
	 */
	public static boolean existEvaluate(String sObjectType,String sObjectNo,String sAccountMonth,
			String sModelNo,Transaction Sqlca) throws Exception
	{
		boolean b = false;
		String sSql = "select 1 from EVALUATE_RECORD"+
					  " where ObjectType='"+ sObjectType + "' and ObjectNo='"+sObjectNo+"'"+
					  " and AccountMonth='"+sAccountMonth+"' and ModelNo ='"+sModelNo+"'";
		ASResultSet rs = Sqlca.getResultSet(sSql);
		if(rs.next()){
			b = true;
		}
		rs.getStatement().close();
		return b;
	}
	
	/**
	 * 新建一条评估记录
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sParentSerialNo 关联流水号
	 * @param sAccountMonth 所属期数
	 * @param sModelNo 模型编号
	 * @param sEvaluateDate 评估日期
	 * @param sOrgID 机构
	 * @param sUserID 用户
	 * @return String 新记录流水号
	 */
	public static String newEvaluate(String sObjectType,String sObjectNo,String sParentSerialNo,String sAccountMonth,
			String sModelNo,String sEvaluateDate,String sOrgID,String sUserID,Transaction Sqlca) throws Exception
	{
		String sSerialNo = "";
		
		sSerialNo = DBFunction.getSerialNo("EVALUATE_RECORD","SerialNo",Sqlca);
		String sSql = "insert into EVALUATE_RECORD ("+
					  " ObjectType,ObjectNo,SerialNo,RelativeSerialNo,"+
					  "AccountMonth,ModelNo,EvaluateDate,OrgID,UserID,EvaluatePeriod) "+
					  " values("+
					  " '"+sObjectType+"','"+sObjectNo+"','"+sSerialNo+"','"+sParentSerialNo+"','"+
					  sAccountMonth+"','"+sModelNo+"','"+sEvaluateDate+"','"+sOrgID+"','"+sUserID+"','01')";
	
		Sqlca.executeSQL(sSql);
		
		return sSerialNo;
	}
	
	/**
	 * 按流水号删除评估记录
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sSerialNo 记录流水号
	 */
	public static void deleteEvaluate(String sObjectType,String sObjectNo,String sSerialNo,Transaction Sqlca) throws Exception
	{
		String sSql = "delete from EVALUATE_RECORD"+
					  " where ObjectType='"+sObjectType+"' and ObjectNo='"+sObjectNo+"'"+
					  " and SerialNo='"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);
	}
	
	/**
	 * 按期数和模型删除评估记录
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sAccountMonth 所属期数
	 * @param sModelNo 模型编号
	 */
	public static void deleteEvaluate(String sObjectType,String sObjectNo,String sAccountMonth,
			String sModelNo,Transaction Sqlca) throws Exception
	{
		String sSql = "delete from EVALUATE_RECORD"+
					  " where ObjectType='"+ sObjectType + "' and ObjectNo='"+sObjectNo+"'"+
					  " and AccountMonth='"+sAccountMonth+"' and ModelNo ='"+sModelNo+"'";
		Sqlca.executeSQL(sSql);
	}
	
}
