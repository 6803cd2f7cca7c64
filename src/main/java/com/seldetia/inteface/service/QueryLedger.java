/*
 * Lists the Ledger_General balance rows for one PutOutNo, one map per row, under
 * LedgerGeneralList, with BankCodeName filled by a correlated subquery on cl_info_p. The return
 * codes SUC000 and F00000 are the same as the other units here, but RetMsg is in Chinese rather
 * than English.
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

public class QueryLedger implements IJSONExecuteUnit {

	public JSONObject execute(JSONObject args, JSONTransaction jt,	Transaction Sqlca) throws Exception {
		ASResultSet rs =null;		
		List LedgerGeneralList = new ArrayList();
		Map data = new HashMap();
		// getString throws JSONException before the try if PutOutNo is absent; a value that is
		// present passes through toRealString, and null becomes the empty string.
		String PutOutNo = DataConvert.toRealString(args.getString("PutOutNo"));//受托支付编号
		PutOutNo = (PutOutNo != null?PutOutNo:"");
		
		// Currency and SubjectName are read as stored columns, not through lookup functions.
		// Single quotes in PutOutNo are doubled to stay inside the literal, and the subquery must
		// match at most one cl_info_p row per lineid.
		String sql = " select PutOutNo,Currency,SubjectNo,SubjectName,CreditBalance,DebitBalance,OrgID,BankCodeNo,(select cltypename "+
				"from cl_info_p where lineid = BankCodeNo) as BankCodeName,AccountSet,Direction from Ledger_General where PutOutNO = '"+PutOutNo.replace("'", "''")+"'";
		
		
		try{
			rs = Sqlca.getASResultSet(sql);
			while(rs.next()){
				Map sourcetempMap = new HashMap();
			    sourcetempMap.put("PutOutNo", DataConvert.toString(rs.getString("PutOutNo")));//借据编号
			    sourcetempMap.put("Currency", DataConvert.toString(rs.getString("Currency")));//币种
			    sourcetempMap.put("SubjectNo", DataConvert.toString(rs.getString("SubjectNo")));//科目号
			    sourcetempMap.put("SubjectName", DataConvert.toString(rs.getString("SubjectName")));//科目名称
			    sourcetempMap.put("CreditBalance", DataConvert.toString(rs.getString("CreditBalance")));//贷方余额
			    sourcetempMap.put("DebitBalance", DataConvert.toString(rs.getString("DebitBalance")));//借方余额
			    sourcetempMap.put("OrgID", DataConvert.toString(rs.getString("OrgID")));//机构ID
			    sourcetempMap.put("BankCodeNo", DataConvert.toString(rs.getString("BankCodeNo")));//保证金编号
			    sourcetempMap.put("BankCodeName", DataConvert.toString(rs.getString("BankCodeName")));//保证金账号名称
			    sourcetempMap.put("AccountSet", DataConvert.toString(rs.getString("AccountSet")));//科目套
			    sourcetempMap.put("Direction", DataConvert.toString(rs.getString("Direction")));//方向
			    LedgerGeneralList.add(sourcetempMap);			
			}
			// SUC000 is returned even when no row matched, with an empty list.
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "处理成功");
			data.put("LedgerGeneralList", LedgerGeneralList);
		} catch (Exception e) {
			// On failure the list key holds an empty string, and the exception is dropped.
			data.put("RetCode", "F00000");
			data.put("RetMsg", "处理失败");
			data.put("LedgerGeneralList", "");
		}finally{
			if(rs!=null)rs.close();
		}
		return new JSONObject(data);
	}

}
