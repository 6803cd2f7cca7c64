/*
 * Lists the Ledger_Detail accounting entries recorded under one BillNo, one map per entry, and
 * returns them under LedgerDetailList with a return code and message. The select resolves currency
 * and subject names through database functions and fills BankCodeName with a correlated subquery
 * on cl_info_p, so each entry carries codes and names side by side. A failing query yields F00000
 * and an empty string in place of the list.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryBusinessDetail implements IJSONExecuteUnit {

	public JSONObject execute(JSONObject args, JSONTransaction jt,	Transaction Sqlca) throws Exception {
		ASResultSet rs =null;
		
		List ledgerDetailManageList = new ArrayList();
		Map data = new HashMap();
		
		// BillNo goes through DataConvert.toRealString rather than toString; a missing key makes
		// getString throw JSONException before the try, so execute throws.
		String billNo = DataConvert.toRealString(args.getString("BillNo"));
		billNo = (billNo != null?billNo:"");
		// Currency is aliased to its looked-up name, so the reply's Currency key holds the name,
		// not the code. The BankCodeName subquery must return at most one cl_info_p row per
		// lineid, or the database rejects the query and the reply is F00000.
		String sql = " select PutOutNo,BillNo,TransID,OccurTime,OccurDate,getItemName('Currency',Currency) as Currency,SubjectNo,getSubjectName(SubjectNo) as SubjectName,CreditAmt,DebitAmt,HandStatus,OrgID,SerialNo,BankCodeNo,(select  cltypename  from  cl_info_p "+
			"where lineid = BankCodeNo) as BankCodeName,AccountSet from  Ledger_Detail where BillNo='"+billNo.replace("'", "''")+"'";
		
		try{
			rs = Sqlca.getASResultSet(sql);
			while(rs.next()){
				Map ledgerDetailManageMap = new HashMap();
			    ledgerDetailManageMap.put("PutOutNo",  DataConvert.toString(rs.getString("PutOutNo")));//借据编号
			    ledgerDetailManageMap.put("BillNo",  DataConvert.toString(rs.getString("BillNo")));//发票编号
			    ledgerDetailManageMap.put("TransID",  DataConvert.toString(rs.getString("TransID")));//交易编码
			    ledgerDetailManageMap.put("OccurTime",  DataConvert.toString(rs.getString("OccurTime")));//发生时间HH:mm:ss
			    // Slashes in the stored date become dashes, giving the yyyy-MM-dd form.
			    ledgerDetailManageMap.put("OccurDate", DataConvert.toString(rs.getString("OccurDate")).replace("/", "-"));//发生日期yyyy-MM-dd 
			    ledgerDetailManageMap.put("Currency",  DataConvert.toString(rs.getString("Currency")));//币种
			    ledgerDetailManageMap.put("SubjectNo",  DataConvert.toString(rs.getString("SubjectNo")));//科目号
			    ledgerDetailManageMap.put("SubjectName",  DataConvert.toString(rs.getString("SubjectName")));//科目名称
			    ledgerDetailManageMap.put("CreditAmt",  DataConvert.toString(rs.getString("CreditAmt")));//贷方发生额
			    ledgerDetailManageMap.put("DebitAmt",  DataConvert.toString(rs.getString("DebitAmt")));//借方余额
			    ledgerDetailManageMap.put("HandStatus",  DataConvert.toString(rs.getString("HandStatus")));//交易进度
			    ledgerDetailManageMap.put("OrgID", DataConvert.toString(rs.getString("OrgID")));//机构ID
			    ledgerDetailManageMap.put("SerialNo", DataConvert.toString(rs.getString("SerialNo")));//发票编号
			    ledgerDetailManageMap.put("BankCodeNo", DataConvert.toString(rs.getString("BankCodeNo")));//保证金账号
			    ledgerDetailManageMap.put("BankCodeName", DataConvert.toString(rs.getString("BankCodeName")));//保证金账号名称
			    ledgerDetailManageMap.put("AccountSet", DataConvert.toString(rs.getString("AccountSet")));//科目套
			    ledgerDetailManageList.add(ledgerDetailManageMap);
			   
			}
			// An unknown BillNo still yields SUC000, with an empty list.
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "successed");
			data.put("LedgerDetailList", ledgerDetailManageList);
		} catch (Exception e) {
			data.put("RetCode", "F00000");
			data.put("RetMsg", "failed");
			data.put("LedgerDetailList", "");
		}finally{
			if(rs!=null)rs.close();
		}
		return new JSONObject(data);
	}

}
