/*
 * Returns the PDF URL of a customer's newest report built in the last 30 days. It first counts
 * matching reports. When the count is zero, it calls the external education interface and returns
 * "fail" unless that call answers "Success". Otherwise, and after a successful call, it reads the
 * newest matching record's URL, or returns "" if none is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.py.PYReportInvoking;

/**
 * 调用信息报告接口--查询征信
 */
public class PYZXQuery extends Bizlet{
		 
	public PYZXQuery(){
		 
	}
	/**
	 * 调用鹏元征信接口--近30天内没有报告时调用一次教育学历接口，返回报告文件的url
	 */
	public Object run(Transaction Sqlca) throws Exception{
		ASResultSet ars = null;
		String Url = "";  //pdf文件的url
		
		String  sCertId = DataConvert.toString((String)this.getAttribute("CertID"));		//身份证号码
	    String  sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName")); //客户名称
		// The business date comes from system configuration, not from a request attribute.
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);	//系统业务日期
		System.out.println("----------------系统业务时间----------------------="+sBusinessDate);
		// The cutoff is 30 days back, with slashes turned into dashes to match the Buildendtime
		// strings it is compared with.
		String sBusinessEndDate = DateTools.getRelativeDate(sBusinessDate, "D", 0-30);
		sBusinessEndDate = sBusinessEndDate.replaceAll("/", "-");
		
		//先查询近30天内是否已有报告
		String Records = DataConvert.toString(Sqlca.getString("select count(*) from PY_QUERY_RECORD PR,PY_REPORT_HEADER PH " +
				"where PR.SerialNo = PH.Refid and PR.Name = '"+escapeSql(sCustomerName)+"' " +
				"and PR.Certid = '" +escapeSql(sCertId)+ "' " +
				"and PH.Buildendtime >= '"+sBusinessEndDate+"'"));
		// The count is compared as text, so only a returned "0" triggers the external call.
		if("0".equals(Records)){
			//调用接口  查询客户征信
			PYReportInvoking reprotInvoking = new PYReportInvoking();
    		//鹏元接口调用环境初始化
    		System.out.println("----------------------开始调用鹏元接口  初始化开始--------------------------");
    		reprotInvoking.init();	
    		System.out.println("----------------------开始调用鹏元接口   初始化结束--------------------------");
    		//查询鹏元教育学历接口
    		System.out.println("----------------------开始查询鹏元教育学历信息 ----------------------------");
    		String sEducationCode = reprotInvoking.executeEducation(sCertId, sCustomerName, Sqlca);
    		System.out.println("调用鹏元征信接口状态："+sEducationCode);
    		
    		// Any status other than "Success" ends the call before the database is read again.
    		if(!"Success".equals(sEducationCode)){
    			return "fail";
    		}
    		
    		
    		//插入数据库中的查询
        	ars = Sqlca.getASResultSet("select PR.PdffileUrl  from PY_QUERY_RECORD PR,PY_REPORT_HEADER PH " +
    				"where PR.SerialNo = PH.Refid and PR.Name = '"+escapeSql(sCustomerName)+"' " +
    				"and PR.Certid = '" +escapeSql(sCertId)+ "' " +
    				"and PH.Buildendtime >= '"+sBusinessEndDate+"' " +
    				"order by " +
    				"Buildendtime DESC");
        	// Rows are ordered by Buildendtime descending, so only the newest URL is taken.
        	if(ars.next()){
        		Url = DataConvert.toString(ars.getString("PdffileUrl"));        	
        	}
        	ars.close();
		}else{
			//插入数据库中的查询
        	ars = Sqlca.getASResultSet("select PR.PdffileUrl  from PY_QUERY_RECORD PR,PY_REPORT_HEADER PH " +
    				"where PR.SerialNo = PH.Refid and PR.Name = '"+escapeSql(sCustomerName)+"' " +
    				"and PR.Certid = '" +escapeSql(sCertId)+ "' " +
    				"and PH.Buildendtime >= '"+sBusinessEndDate+"' " +
    				"order by " +
    				"Buildendtime DESC");
        	if(ars.next()){
        		Url = DataConvert.toString(ars.getString("PdffileUrl"));
        	}
        	ars.close();
		}
		
		return Url;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles single quotes so names and IDs stay inside their SQL string literals; null
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
