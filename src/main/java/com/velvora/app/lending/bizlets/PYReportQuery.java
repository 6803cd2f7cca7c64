/*
 * Returns where a customer's credit report PDF lives. Type "View" looks up PdffileUrl by report
 * serial number. Type "Query" reuses the newest report built in the last 30 days, and otherwise
 * calls the external report interface and returns its save path. Any exception yields "F"; any
 * other type yields "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.py.PYReportInvoking;

/**
 * 调用信息报告接口
 */
public class PYReportQuery extends Bizlet{
		 
	public PYReportQuery(){
		 
	}
	/**
	 * 调用鹏元征信接口
	 */
	public Object run(Transaction Sqlca) throws Exception{
		String sType = DataConvert.toString((String)this.getAttribute("Type"));	//查看、查询
		String  sReportNo = DataConvert.toString((String)this.getAttribute("ReportNo"));	//鹏元征信编号
		String  sCertId = DataConvert.toString((String)this.getAttribute("CertID"));		//身份证号码
	    String  sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName")); //客户名称
	    String 	sBusinessDate = DataConvert.toString((String)this.getAttribute("BusinessDate"));//系统业务日期
		String sMsg = "";
		try{
			if("View".equals(sType)){
				sMsg = DataConvert.toString(Sqlca.getString("select PdffileUrl from PY_QUERY_RECORD where SerialNo = '"+escapeSql(sReportNo)+"'"));
			}
			if("Query".equals(sType)){
				//根据客户名称，身份证号码，发起查询报告的时间(30天有效) 在报告头表中去寻找是否以前发起过查询请求；
				String sBusinessEndDate = DateTools.getRelativeDate(sBusinessDate, "D", 0-30);
				sBusinessEndDate = sBusinessEndDate.replaceAll("/", "-");
				// Ordered newest first, so the first value read is the most recent report's URL.
				sMsg = DataConvert.toString(Sqlca.getString("select PdffileUrl from PY_QUERY_RECORD PR,PY_REPORT_HEADER PH " +
						"where PR.SerialNo = PH.Refid and PR.Name = '"+escapeSql(sCustomerName)+"' " +
						"and PR.Certid = '" +escapeSql(sCertId)+ "' " +
						"and PH.Buildendtime >= '"+sBusinessEndDate+"' " +
						"order by " +
						"Buildendtime DESC"));
				// The external call happens only when no report within the cutoff exists.
				if("".equals(sMsg)){
		    		PYReportInvoking reprotInvoking = new PYReportInvoking();
		    		//鹏元接口调用环境初始化
		    		System.out.println("----------------------开始调用鹏元接口  初始化开始-----------------------------");
		    		reprotInvoking.init();	
		    		System.out.println("----------------------开始调用鹏元接口   初始化结束- ----------------------------");
		    		// The status code is only printed; the save path is returned whatever the code
		    		// says.
		    		String sCode = reprotInvoking.executeMicroLoan(sCertId,sCustomerName,Sqlca);
		    		System.out.println("调用鹏元征信接口状态："+sCode);
		    		System.out.println("调用鹏元征信接口文件存放路径："+reprotInvoking.getSavePath());
		    		sMsg = reprotInvoking.getSavePath();
		    	}
			}
			
		}catch(Exception e){
			sMsg = "F";
		}
		return sMsg;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
