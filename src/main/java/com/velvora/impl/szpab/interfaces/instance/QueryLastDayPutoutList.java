/*
 * Returns an SQL condition for loans paid out on one date, not the loan data itself. execute
 * checks that QueryDate has the form yyyy/MM/dd and puts a LIKE condition under
 * LastDayPutoutList_Array with code SUC000.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查询发放贷款的情况
 */
public class QueryLastDayPutoutList implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject reqJSONObject,JSONTransaction transaction, Transaction sqlca) throws Exception{
		
		String sWhere = "";
		// org.json's getString throws when QueryDate is absent, so the empty check below covers
		// only a present but empty value.
		String sQueryDate = DataConvert.toString(reqJSONObject.getString("QueryDate"));	
		
		if("".equals(sQueryDate)){
			throw new Exception("查询日期不能为空");
		}else if(!sQueryDate.matches("\\d{4}/\\d{2}/\\d{2}")){
			throw new Exception("查询日期格式不正确");
		}
		if(!"".equals(sQueryDate)){
			// The receipt entry date is matched when present, and the loan's payout date
			// otherwise.
			sWhere = " and (case when bp.receiptentrydate is null then lb.putoutdate else bp.receiptentrydate end) like '" + sQueryDate + "%'";//以回执入账日期为准，为空时取放款日期
		}
		//返回报文数据
		HashMap<String, String> returnData = new HashMap<String, String>();
		returnData.put("LastDayPutoutList_Array",sWhere);
        
        transaction.constantsList.put("code", "SUC000");
        transaction.constantsList.put("msg", "成功");
		return transaction.getResponseCompositeData(returnData, sqlca.conn);
	}
}
