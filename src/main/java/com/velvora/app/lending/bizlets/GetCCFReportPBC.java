/*
 * Requests a credit report for a customer given directly by name and certificate, answering
 * "S@..." or "F@..." with a message after "@". A report already inside the IControlDays window
 * returns "S" before other attributes are read; otherwise CCFTools.insertCCF runs, and success
 * depends on whether the tool then finds the report in the database or on NAS.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.CCFTools;

public class GetCCFReportPBC extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String CustomerName 	= DataConvert.toString((String)this.getAttribute("CustomerName"));//客户名称
		String CertType 		= DataConvert.toString((String)this.getAttribute("CertType"));//客户证件类型
		String CertID 			= DataConvert.toString((String)this.getAttribute("CertID"));//客户证件号码	
		String sControlDays 	= DataConvert.toString((String)this.getAttribute("IControlDays"));    //授权书限定有效时间
		String bar_code_no 		= DataConvert.toString((String)this.getAttribute("bar_code_no"));	//查询条码
		// parseInt throws on empty or non-numeric IControlDays, so that attribute is required.
		int iControlDays = Integer.parseInt(sControlDays);
		
		//判断是否已有报告
		String sSql = "SELECT NVL(SUM(CASE WHEN SYSDATE - TO_DATE(REPLACE(SUBSTR(R.QUERYTIME,0,10),'.',''), 'yyyymmdd') <= "+iControlDays+" THEN 1 ELSE 0 END), 0) AS CNT "
				+ "FROM ccf_ccfreport r WHERE r.queryedidno = '"+escapeSql(CertID)+"' "
				+ "AND r.queryedname = '"+escapeSql(CustomerName)+"' AND r.queryedidtype = '"+escapeSql(CertType)+"'";	
		if(Integer.parseInt(Sqlca.getString(sSql))>0)
			return "S@报告已存在";
		
		String sCCFType 		= DataConvert.toString((String)this.getAttribute("CCFType"));  //征信类型
		String sInputUserID 	= DataConvert.toString((String)this.getAttribute("InputUserID"));   //登记人员
		String sOperateOrgID 	= DataConvert.toString((String)this.getAttribute("OperateOrgID")); //所属机构
		String sQueryResult 	= DataConvert.toString((String)this.getAttribute("QueryResult"));  //查询原因
		
		String EXT1 	= DataConvert.toString((String)this.getAttribute("SaleChannel"));//销售渠道ID
		String EXT2 	= DataConvert.toString((String)this.getAttribute("SaleManager"));//销售经理id
		String EXT3 	= DataConvert.toString((String)this.getAttribute("SaleManagerName"));//销售经理名称
		
		//查询征信配置
		String sCCFName = Sqlca.getString("select trim(attribute1) from code_library where codeno = 'CCFType' and itemno = '"+escapeSql(sCCFType)+"'");
		//征信配置中的因子编码
		String sCCFFactorID = Sqlca.getString("select trim(attribute2) from code_library where codeno = 'CCFType' and itemno = '"+escapeSql(sCCFType)+"'");
		try
		{
			CCFTools ccfTools = new CCFTools(Sqlca);
			// The arguments pass SaleChannel, SaleManagerName and SaleManager in that order, not
			// the order they were read.
			String sEiReturnMsg = ccfTools.insertCCF(sCCFType, CustomerName, CertType, CertID,
					sCCFName, sCCFFactorID, sQueryResult, sOperateOrgID, sInputUserID, Sqlca, false,
					"",EXT1, EXT3, EXT2, iControlDays,"",bar_code_no,"");
			if(ccfTools.isReportFoundInDB() || ccfTools.isReportFoundOnNAS())
			{
				//如果找到报告，证明插入征信接口获取征信报告成功
				return "S@报告获取成功";
			}else
			{
				//如果没找到报告，提示出错误信息
				return "F@获取征信报告失败，请稍后重试。详细信息："+sEiReturnMsg;
			}
		}catch(Exception ex)
		{
			// Exceptions become an "F@" answer instead of propagating.
			ex.printStackTrace();
			return "F@获取征信报告时个贷系统发生内部错误，请核实客户信息后重试";
		}
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
