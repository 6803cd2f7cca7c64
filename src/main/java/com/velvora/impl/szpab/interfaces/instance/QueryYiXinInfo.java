/*
 * Answers an external lookup of one person's loan records. It first checks that a customer name
 * and certificate number were sent, then logs and commits the query through InsertQueryYiXin_Info.
 * It then runs one SQL built from seven SELECTs joined by UNION ALL over Owner_Loan_History,
 * business_apply, business_putout and aheadwill_info. Each row comes back as a map under
 * loanRecords, with amounts as range labels and dates as yyyymm. Errors inside the try block come
 * back as a code/msg body rather than an exception.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryYiXinInfo implements IJSONExecuteUnit {

	/**
	 * Codes are 00 on success, 01 for an empty name, 02 for an empty certificate number and 03 for
	 * any exception in the try block. The name is checked first, so a request missing both values
	 * gets 01.
	 */
	@Override
	public JSONObject execute(JSONObject requestCompositeData,
			JSONTransaction transaction, Transaction sqlca) throws Exception {
		// org.json getString throws when the key is absent, and this runs before the try block. A
		// request without CustomerName or CertID therefore propagates a JSONException instead of
		// getting 01 or 02.
		String customerName=DataConvert.toString(requestCompositeData.getString("CustomerName"));
		String certId=DataConvert.toString(requestCompositeData.getString("CertID"));
		if (customerName == null) {
			customerName = "";
		}
		if (certId == null) {
			certId="";
		}
		System.out.println("-----宜信对外提供的借款记录查询接口---客户名称--------="+customerName);
		System.out.println("-----宜信对外提供的借款记录查询接口---证件号码-------="+certId);
		
		String curDeductDate="";
		List loanRecords = new ArrayList();
		Map<String, Object> bodyResult = new HashMap<String, Object>();
		// This is also read outside the try block, so a database error here propagates rather than
		// producing 03. The first SELECT returns only history rows whose inputdate equals this
		// value.
		curDeductDate = DataConvert.toString(sqlca
				.getString("select curdeductdate from PLOAN_SETUP"));
		try
		{
			if("".equals(customerName)){
				bodyResult.put("code", "01");
				bodyResult.put("msg", "参数异常:" + "客户名称为空，请联系管理员！");
				return new JSONObject(bodyResult);
			}
			if("".equals(certId)){
				bodyResult.put("code", "02");
				bodyResult.put("msg", "参数异常:" + "证件号码为空，请联系管理员！");
				return new JSONObject(bodyResult);
			}
			// The log row is committed before the lookup, so it stays even if the lookup fails.
			// Empty inputs have already returned and write no log.
			InsertQueryYiXin_Info(customerName,certId,sqlca);
			// 单引号转义后再拼入SQL
			String sqlCustomerName = customerName.replace("'", "''");
			// Doubling each apostrophe stops a quote in the value from ending the SQL literal,
			// e.g. a'b becomes a''b. Every branch embeds these escaped copies, not the raw inputs.
			String sqlCertId = certId.replace("'", "''");
	        // Only the first SELECT carries real status and overdue columns. The other six fix
	        // BusinessType to '21', set ApproveResult to '203' or '201' depending on the source
	        // row's state, and fill the remaining columns with empty strings.
	        String strSql="";

	        // BusinessSum is bucketed into half-open ranges: 1000 gives '(0,1000]' and 1000.01
	        // gives '(1000,5000]'. A null amount also gives '(0,1000]', while a negative one
	        // matches no WHEN and yields null. PayStatus '正常' or '0' maps to 301, '结清' or '80' to
	        // 303, '逾期' to 302, and anything else to null. OverDuebalance is blank for '正常', '0'
	        // and '结清', and '(0,1000]' for '逾期' with a zero or null balance. Any other row is
	        // bucketed by balance, so PayStatus '80' with zero balance gives null.
	        strSql="(select OLH.CustomerName  as CustomerName,"+
	        "OLH.CertID  as  CertID," +
		   "to_char(to_date(OLH.PutOutDate,'yyyy/mm/dd'),'yyyymm')  as  PutOutDate,"+
		   "OLH.LoanSterm as LoanSterm,"+    
		   "(case when  ((OLH.BusinessSum>=0  and OLH.BusinessSum<=1000)  or OLH.BusinessSum is null)  then  '(0,1000]'  " +
			  " when (OLH.BusinessSum>1000  and OLH.BusinessSum<=5000)  then  '(1000,5000]'   " +
			  " when   (OLH.BusinessSum>5000  and OLH.BusinessSum<=10000)   then   '(5000,10000]' " +
			  " when  (OLH.BusinessSum>10000  and OLH.BusinessSum<=20000)  then   '(10000,20000]'  " +
			  " when   (OLH.BusinessSum>20000  and OLH.BusinessSum<=50000)  then  '(20000,50000]'   "+
			  " when    (OLH.BusinessSum>50000  and OLH.BusinessSum<=100000)  then   '(50000,100000]'  "+
			  " when    OLH.BusinessSum>100000 then  '(100000,+)'  " +
			  "  end)    as   BusinessSum,"+
			" (case  when  OLH.BusinessType='信用'   then   '21' else  OLH.BusinessType  end)  as BusinessType,"+
			" (case  when  OLH.ApproveResult='批贷'   then   '202' else  OLH.ApproveResult  end)  as  ApproveResult,"+
			"(case  when  (OLH.PayStatus='正常'   or   OLH.PayStatus='0')  then   '301' when  (OLH.PayStatus='结清'  or OLH.PayStatus='80') then  '303' when   OLH.PayStatus='逾期'  then    '302'  end) as PayStatus,"+
			" (case when (OLH.PayStatus='正常'   or   OLH.PayStatus='0'  or  OLH.PayStatus='结清')  then    ''  when  (OLH.PayStatus='逾期'  and (OLH.OverDuebalance=0  or OLH.OverDuebalance is null))  then  '(0,1000]' " +
		  " when (OLH.OverDuebalance>0  and OLH.OverDuebalance<=1000)  then   '(0,1000]'  " +
		  " when (OLH.OverDuebalance>1000  and OLH.OverDuebalance<=5000)  then  '(1000,5000]'   " +
		  " when   (OLH.OverDuebalance>5000  and OLH.OverDuebalance<=10000)   then   '(5000,10000]' " +
		  " when  (OLH.OverDuebalance>10000  and OLH.OverDuebalance<=20000)  then   '(10000,20000]'  " +
		 "  when   (OLH.OverDuebalance>20000  and  OLH.OverDuebalance<=50000)  then  '(20000,50000]'   "+
		  " when    (OLH.OverDuebalance>50000  and  OLH.OverDuebalance<=100000)  then   '(50000,100000]' "+
		  " when    OLH.OverDuebalance>100000 then  '(100000,+)'  " +
		  "  end)    as   OverDuebalance,"+
		  "OLH.OverStauts as OverStauts ,"+
		  "OLH.OveryCount  as OveryCount,"+
		  "OLH.M3Count as M3Count,"+
		  "OLH.M6Count  as M6Count  "+
		  " from Owner_Loan_History  OLH  WHERE OLH.PayStatus   is  not  null   and  OLH.CUSTOMERNAME='"+sqlCustomerName+"'  AND   OLH.CERTID='"+sqlCertId+"'   and   inputdate='"+curDeductDate+"')";
			// UNION ALL keeps duplicates, so a loan present in several sources appears once per
			// source. Every branch must list the same columns in the same order, because the union
			// matches them by position.
			strSql=strSql+"  union all   ";
	        
			// Applications whose approveresult is 'R' are reported as '203'. The amount is
			// compared as to_char text against numbers, which Oracle converts back to numbers, so
			// the ranges match the first branch.
			strSql=strSql+"  (select ii.fullname  as CustomerName,"+
	        "ii.certid  as  CertID," +
		   "to_char(to_date(ba.inputdate,'yyyy/mm/dd'),'yyyymm') as  PutOutDate,"+
		   "to_char(ba.loanterm)  as LoanSterm,"+    
		   "(case when  ((to_char(ba.businesssum)>=0  and to_char(ba.businesssum)<=1000) or ba.businesssum is null)  then  '(0,1000]'  " +
		   " when (to_char(ba.businesssum)>1000  and to_char(ba.businesssum)<=5000)  then  '(1000,5000]'   " +
		   " when   (to_char(ba.businesssum)>5000  and to_char(ba.businesssum)<=10000)   then   '(5000,10000]' " +
		   " when  (to_char(ba.businesssum)>10000  and to_char(ba.businesssum)<=20000)  then   '(10000,20000]'  " +
		   " when   (to_char(ba.businesssum)>20000  and to_char(ba.businesssum)<=50000)  then  '(20000,50000]'   "+
		   " when    (to_char(ba.businesssum)>50000  and  to_char(ba.businesssum)<=100000)  then   '(50000,100000]' "+
		   " when    to_char(ba.businesssum)>100000 then  '(100000,+)'  " +
		   "  end)    as   BusinessSum,"+
		   "'21'  as  BusinessType,"+
		   "'203'   as  ApproveResult,"+
			"'' as PayStatus,"+
			"''  as   OverDuebalance,"+
		   "'' as OverStauts ,"+
		   "''  as OveryCount,"+
		   "'' as M3Count,"+
		   "''  as M6Count   "+
		  " from business_apply ba ,ind_info  ii   "+
		  " where   ii.customerid=ba.customerid  and    ba.approveresult='R' and   ii.fullname='"+sqlCustomerName+"'  and  ii.certid='"+sqlCertId+"')  ";
	        
			strSql=strSql+"  union all   ";

			// Put-outs with PutoutStatus '2' are likewise reported as '203'.
			strSql=strSql+"  (select ii.fullname  as CustomerName,"+
		   "ii.certid  as  CertID,"+
		   "to_char(to_date(bp.inputdate,'yyyy/mm/dd'),'yyyymm')  as  PutOutDate,"+ 
		   "to_char(bp.loanterm)  as LoanSterm,"+    
		  "(case when  ((to_char(bp.businesssum)>=0  and to_char(bp.businesssum)<=1000)  or bp.businesssum is null)  then  '(0,1000]'  "+
		  " when (to_char(bp.businesssum)>1000  and to_char(bp.businesssum)<=5000)  then  '(1000,5000]'   "+
		  " when   (to_char(bp.businesssum)>5000  and to_char(bp.businesssum)<=10000)   then   '(5000,10000]' "+
		  " when  (to_char(bp.businesssum)>10000  and to_char(bp.businesssum)<=20000)  then   '(10000,20000]'  "+
		  " when   (to_char(bp.businesssum)>20000  and to_char(bp.businesssum)<=50000)  then  '(20000,50000]'   "+
		  " when    (to_char(bp.businesssum)>50000  and  to_char(bp.businesssum)<=100000)  then   '(50000,100000]' "+
		  " when    to_char(bp.businesssum)>100000 then  '(100000,+)'  "+
		 " end)   as   BusinessSum, "+
		   "'21'  as  BusinessType,"+
		   "'203'   as  ApproveResult, "+
			 "'' as PayStatus, "+
		   "''  as   OverDuebalance,"+
		  "'' as OverStauts ,"+
		  "''  as OveryCount,"+
		  "'' as M3Count,"+
		  "''  as M6Count   "+
		  " from business_putout bp ,ind_info  ii   "+
		 " where   ii.customerid=bp.customerid  and    bp.PutoutStatus='2' and   ii.fullname='"+sqlCustomerName+"'  and  ii.certid='"+sqlCertId+"')   ";
	        
			strSql=strSql+"  union all   ";
			
			// aheadwill_info rows whose flag is in this set are '203'. PutOutDate falls back to
			// GRAPINPUTDATE when inputdate is null, then drops the slashes and keeps six
			// characters; Oracle treats substr position 0 as 1, so yyyy/mm/dd becomes yyyymm.
			strSql=strSql+"  (select CustomerName  as CustomerName,"+
	        "CertID as  CertID," +
		  " substr(replace((case when  inputdate is null  then  GRAPINPUTDATE  else  inputdate end),'/',''),0,6) as  PutOutDate,"+
		  "loanterm  as LoanSterm,"+ 
		  
		  "(case when  ((businesssum>=0  and businesssum<=1000)  or businesssum is null)  then  '(0,1000]'  " +
		  " when (businesssum>1000  and businesssum<=5000)  then  '(1000,5000]'   " +
		  " when   (businesssum>5000  and businesssum<=10000)   then   '(5000,10000]' " +
		  " when  (businesssum>10000  and businesssum<=20000)  then   '(10000,20000]'  " +
		 "  when   (businesssum>20000  and  businesssum<=50000)  then  '(20000,50000]'   "+
		  " when    (businesssum>50000  and  businesssum<=100000)  then   '(50000,100000]' "+
		  " when    businesssum>100000 then  '(100000,+)'  " +
		  "  end)    as   BusinessSum,"+
		  "'21'  as  BusinessType,"+
		  "'203'   as  ApproveResult," +
			"'' as PayStatus,"+
			"''  as   OverDuebalance,"+
		  "'' as OverStauts ,"+
		  "''  as OveryCount,"+
		  "'' as M3Count,"+
		  "''  as M6Count  "+
		  " from  aheadwill_info  where    flag in ('06','07','09','10','11','12','14','15')   and  CustomerName='"+sqlCustomerName+"'  and  CertID='"+sqlCertId+"')  ";
	        
			strSql=strSql+"  union all   ";

			// The complementary aheadwill_info set is reported as '201'. This list also excludes
			// '13', so flag '13' rows appear in neither branch. A null flag makes both IN and NOT
			// IN unknown, so such rows appear in neither branch either.
			strSql=strSql+"  (select CustomerName  as CustomerName,"+
		   "CertID as  CertID,"+
		   " substr(replace((case when  inputdate is null then  GRAPINPUTDATE  else  inputdate end),'/',''),0,6) as  PutOutDate,"+ 
		   "loanterm  as LoanSterm,"+  
		   
		   "(case when  ((businesssum>=0  and businesssum<=1000)  or  businesssum is null)  then  '(0,1000]'  " +
		  " when (businesssum>1000  and businesssum<=5000)  then  '(1000,5000]'   " +
		  " when   (businesssum>5000  and businesssum<=10000)   then   '(5000,10000]' " +
		  " when  (businesssum>10000  and businesssum<=20000)  then   '(10000,20000]'  " +
		 "  when   (businesssum>20000  and  businesssum<=50000)  then  '(20000,50000]'   "+
		  " when    (businesssum>50000  and  businesssum<=100000)  then   '(50000,100000]' "+
		   " when    businesssum>100000 then  '(100000,+)'  " +
		  "  end)    as   BusinessSum,"+
		 "'21'  as  BusinessType,"+
		 " '201'   as  ApproveResult,"+
			 "'' as PayStatus,"+
			 "''  as   OverDuebalance,"+
		  "'' as OverStauts ,"+
		  "''  as OveryCount,"+
		  "'' as M3Count,"+
		  "''  as M6Count  "+
		  " from  aheadwill_info  where    flag  not  in ('06','07','09','10','11','12','14','15','13')   and  CustomerName='"+sqlCustomerName+"'  and  CertID='"+sqlCertId+"')  ";
	        strSql=strSql+"  union all   ";

			// Applications with no approveresult yet are '201'. Any approveresult other than 'R'
			// or null is returned by no branch.
			strSql=strSql+"  (select ii.fullname  as CustomerName,"+
		   "ii.certid  as  CertID,"+
		   "to_char(to_date(ba.inputdate,'yyyy/mm/dd'),'yyyymm')  as  PutOutDate,"+
		   "to_char(ba.loanterm)  as LoanSterm,"+  
		   "(case when  ((to_char(ba.businesssum)>=0  and to_char(ba.businesssum)<=1000)  or ba.businesssum is null)  then  '(0,1000]'  " +
		   " when (to_char(ba.businesssum)>1000  and to_char(ba.businesssum)<=5000)  then  '(1000,5000]'   " +
		   " when   (to_char(ba.businesssum)>5000  and to_char(ba.businesssum)<=10000)   then   '(5000,10000]' " +
		   " when  (to_char(ba.businesssum)>10000  and to_char(ba.businesssum)<=20000)  then   '(10000,20000]'  " +
		   " when   (to_char(ba.businesssum)>20000  and to_char(ba.businesssum)<=50000)  then  '(20000,50000]'   "+
		   " when    (to_char(ba.businesssum)>50000  and  to_char(ba.businesssum)<=100000)  then   '(50000,100000]' "+
		   " when    to_char(ba.businesssum)>100000 then  '(100000,+)'  " +
		   "  end)    as   BusinessSum,"+
		  " '21'  as  BusinessType,"+
		  " '201'   as  ApproveResult," +
			"'' as PayStatus,"+
		  "''  as   OverDuebalance,"+
		  "'' as OverStauts ,"+
		  "''  as OveryCount,"+
		  "'' as M3Count,"+
		  "''  as M6Count   "+
		  " from business_apply ba ,ind_info  ii   "+
		  " where   ii.customerid=ba.customerid  and    ba.approveresult  is  null and   ii.fullname='"+sqlCustomerName+"'  and  ii.certid='"+sqlCertId+"')   ";
	        
			strSql=strSql+"  union all   ";

			// Put-outs with a status other than '1' or '2' are '201'. Rows with status '1' or a
			// null status are returned by no branch.
			strSql=strSql+"  (select ii.fullname  as CustomerName,"+
		   "ii.certid  as  CertID,"+
		   "to_char(to_date(bp.inputdate,'yyyy/mm/dd'),'yyyymm')  as  PutOutDate,"+
		   "to_char(bp.loanterm)  as LoanSterm,"+    
		  "(case when  ((to_char(bp.businesssum)>=0  and to_char(bp.businesssum)<=1000)  or bp.businesssum is null)  then  '(0,1000]'  "+
		  " when (to_char(bp.businesssum)>1000  and to_char(bp.businesssum)<=5000)  then  '(1000,5000]'   "+
		  " when   (to_char(bp.businesssum)>5000  and to_char(bp.businesssum)<=10000)   then   '(5000,10000]' "+
		  " when  (to_char(bp.businesssum)>10000  and to_char(bp.businesssum)<=20000)  then   '(10000,20000]'  "+
		  " when   (to_char(bp.businesssum)>20000  and to_char(bp.businesssum)<=50000)  then  '(20000,50000]'   "+
		  " when    (to_char(bp.businesssum)>50000  and  to_char(bp.businesssum)<=100000)  then   '(50000,100000]' "+
		  " when    to_char(bp.businesssum)>100000 then  '(100000,+)'  "+
		 " end)   as   BusinessSum, "+
		   "'21'  as  BusinessType,"+
		   "'201'   as  ApproveResult, "+
		  "'' as PayStatus,"+
		   "''  as   OverDuebalance,"+
		  "'' as OverStauts ,"+
		  "''  as OveryCount,"+
		  "'' as M3Count,"+
		  "''  as M6Count   "+
		  " from business_putout bp ,ind_info  ii   "+
		  " where   ii.customerid=bp.customerid  and    bp.PutoutStatus   not  in ('1','2')   and   ii.fullname='"+sqlCustomerName+"'  and  ii.certid='"+sqlCertId+"')   ";

			// The column labels read below are the first SELECT's aliases, which the union applies
			// to every row.
			ASResultSet aSResultSet = sqlca.getASResultSet(strSql);
			while(aSResultSet.next()){
				Map loanRecord = new HashMap();
				loanRecord.put("name", DataConvert.toString(aSResultSet.getString("CustomerName")));
				loanRecord.put("certNo", DataConvert.toString(aSResultSet.getString("CertID")));
				loanRecord.put("loanDate", DataConvert.toString(aSResultSet.getString("PutOutDate")));
				loanRecord.put("periods", DataConvert.toString(aSResultSet.getString("LoanSterm")));
				loanRecord.put("loanAmount", DataConvert.toString(aSResultSet.getString("BusinessSum")));
				loanRecord.put("loanTypeCode", DataConvert.toString(aSResultSet.getString("BusinessType")));
				loanRecord.put("approvalStatusCode", DataConvert.toString(aSResultSet.getString("ApproveResult")));
				loanRecord.put("loanStatusCode", DataConvert.toString(aSResultSet.getString("PayStatus")));
				loanRecord.put("overdueAmount", DataConvert.toString(aSResultSet.getString("OverDuebalance")));
				loanRecord.put("overdueStatus", DataConvert.toString(aSResultSet.getString("OverStauts")));
				loanRecord.put("overdueTotal", DataConvert.toString(aSResultSet.getString("OveryCount")));
				loanRecord.put("overdueM3", DataConvert.toString(aSResultSet.getString("M3Count")));
				loanRecord.put("overdueM6", DataConvert.toString(aSResultSet.getString("M6Count")));
				loanRecords.add(loanRecord);
			}
			
			aSResultSet.close();
			//返回消息
			bodyResult.put("code", "00");
			bodyResult.put("msg", "成功");
			bodyResult.put("loanRecords", loanRecords); 
			return new JSONObject(bodyResult);
			
		}catch(Exception e){
			// Failures from the log insert or the query land here, and the exception message is
			// put into msg with code 03.
			e.printStackTrace();
			bodyResult.put("code", "03");
			bodyResult.put("msg", "系统异常:" + e.getMessage()+"，请稍后尝试！");
			
			return new JSONObject(bodyResult);
		}
		
	}

	
	/**
	 * Writes one row per accepted query, with a serial number from DBFunction.getSerialNo and the
	 * current date and time joined by a space. It commits on the shared sqlca connection, which
	 * also commits any other pending work on it.
	 */
	public void InsertQueryYiXin_Info(String customerName,String certId,Transaction sqlca) throws Exception{
		String serialno=DBFunction.getSerialNo("QueryYiXin_Info","SerialNo",sqlca);
		
		String sql ="insert into QueryYiXin_Info ("+
					"SERIALNO, "+
					"CUSTOMERNAME, "+
					"CERTID, "+
					"DATETIME"+
					") values ("+
					"'"+serialno+"', "+
					"'"+customerName.replace("'", "''")+"', "+
					"'"+certId.replace("'", "''")+"', "+
					"'"+StringFunction.getToday()+" "+StringFunction.getNow()+"' "+
					")";
		sqlca.executeSQL(sql);	
		sqlca.conn.commit();
	}
}
