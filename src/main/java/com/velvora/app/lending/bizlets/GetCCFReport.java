/*
 * Fetches a credit report for the customer of a business application unless a recent one exists,
 * answering "S" or "F". Customer, certificate, manager and bar code come from one join of
 * business_apply and customer_info. chekISvalid runs before CCFTools.insertCCF and again after a
 * report is found, so "S" from that path means a report inside the control-day window is on
 * record.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.CCFTools;

/**
 * 该接口用于客户征信调用。
 * 主要返回是否调用征信成功标志
 */
public class GetCCFReport extends Bizlet
{
	public Object run(com.velvora.are.sql.Transaction Sqlca) throws Exception
	{
		String sCustomerNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));//业务申请流水号
		// parseInt throws on empty or non-numeric IControlDays before any query runs.
		int iControlDays = Integer.parseInt(DataConvert.toString((String)this.getAttribute("IControlDays")));//征信报告有效天数
		String sCCFType = DataConvert.toString((String)this.getAttribute("CCFType"));  //征信类型
		String sQueryResult = DataConvert.toString((String)this.getAttribute("QueryResult"));//查询结果
		
		String sCustomerName 	= "";//客户名称
		String sCertType 		= "";//客户证件类型
		String sCertID 			= "";//客户证件号码	
		String sInputUserID 	= "";//客户经理
		String sOperateOrgID 	= "";//所属机构
		String sSaleChannel  	= "";//销售渠道ID
		String sSaleManagerName = "";//销售经理名称
		String sSaleManager 	= "";//销售经理id									
		String sBarCodeNo 		= ""; //查询条码
		
		//查询客户信息
		String sSql = "select ba.bar_code_no,ba.CustomerName,ba.inputuserid,ba.operateorgid,ba.SALETEAMID,getusername(ba.inputuserid) as ManagerName,ci.certtype,ci.certid from business_apply ba,customer_info ci where ba.customerid = ci.customerid and ba.serialno='"+escapeSql(sCustomerNo)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		String sEiReturnMsg = "";
		if(rs.next()){
			sBarCodeNo = DataConvert.toString(rs.getString("bar_code_no"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sCertType = DataConvert.toString(rs.getString("certtype"));
			sCertID  = DataConvert.toString(rs.getString("certid"));
			sInputUserID  = DataConvert.toString(rs.getString("InputUserID"));	
			sOperateOrgID  = DataConvert.toString(rs.getString("OperateOrgID"));	
			// Sales channel and sales manager reuse the operating org and input user columns, so
			// insertCCF gets the same values twice.
			sSaleChannel  	= DataConvert.toString(rs.getString("OperateOrgID"));	//销售渠道ID
			sSaleManager 	= DataConvert.toString(rs.getString("InputUserID"));  //销售经理id
			sSaleManagerName = DataConvert.toString(rs.getString("ManagerName"));//销售经理名称
			rs.close();
			rs = null;
			
			//判断是否已经获取征信
			if(chekISvalid(Sqlca, iControlDays , sCustomerName, sCertType, sCertID))
				return "S";
			
			//查询征信配置
			String sCCFName = Sqlca.getString("select trim(attribute1) from code_library where codeno = 'CCFType' and itemno = '"+escapeSql(sCCFType)+"'");
			//征信配置中的因子编码
			String sCCFFactorID = Sqlca.getString("select trim(attribute2) from code_library where codeno = 'CCFType' and itemno = '"+escapeSql(sCCFType)+"'");
			try
			{	
				CCFTools ccfTools = new CCFTools(Sqlca);
				sEiReturnMsg = ccfTools.insertCCF(sCCFType, sCustomerName, sCertType, sCertID,
						sCCFName, sCCFFactorID, sQueryResult, sOperateOrgID, sInputUserID, Sqlca, false,
						"",sSaleChannel, sSaleManagerName, sSaleManager, iControlDays,"",sBarCodeNo,"");
				// The returned message only feeds the log; success is judged by whether the tool
				// found the report in the database or on NAS.
				if(ccfTools.isReportFoundInDB() || ccfTools.isReportFoundOnNAS())
				{
					//如果找到报告，证明插入征信接口获取征信报告成功
					//再次判断是否存在有效报告
					if(chekISvalid(Sqlca, iControlDays , sCustomerName, sCertType, sCertID))
						return "S";
					// A found report still outside the window counts as failure.
					return "F";
				}else
				{
					//如果没找到报告，提示出错误信息
					System.out.println("获取征信报告失败，请稍后重试。详细信息："+sEiReturnMsg);
					return "F";
				}
			}catch(Exception ex)
			{
				// Exceptions from the report request are logged and become "F" instead of
				// propagating.
				ex.printStackTrace();
				return "F";
			}
		}else{
				rs.close();
				rs = null;
		}		
		// No application row, or no matching customer_info row, also answers "S".
		return "S";
	}
	
	
	/*
	 *是否存在历史有效报告。
	 */
	private boolean  chekISvalid(Transaction Sqlca , int iControlDays ,String CustomerName,
			String CertType,String CertID) throws Exception{
		// Counts reports for this certificate number, name and type whose query date lies within
		// iControlDays of now; QUERYTIME's first ten characters with dots removed are read as
		// yyyymmdd. Example: with a window of 30, reports 12 and 40 days old give a count of 1, so
		// true.
		String sSql = "SELECT NVL(SUM(CASE WHEN SYSDATE - TO_DATE(REPLACE(SUBSTR(R.QUERYTIME,0,10),'.',''), 'yyyymmdd') <= "+iControlDays+" THEN 1 ELSE 0 END), 0) AS CNT "
				+ "FROM ccf_ccfreport r WHERE r.queryedidno = '"+escapeSql(CertID)+"' "
				+ "AND r.queryedname = '"+escapeSql(CustomerName)+"' AND r.queryedidtype = '"+escapeSql(CertType)+"'";	
		if(Integer.parseInt(Sqlca.getString(sSql))>0)
			return true;
		return false;
	 }
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
