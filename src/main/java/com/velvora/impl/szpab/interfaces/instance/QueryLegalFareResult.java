/*
 * Answers a status query for one check serial number taken from SEQ_NO. dealUtil counts and then
 * reads the matching ACCOUNT_RECEIVABLE rows and records status, code and message in
 * esbTrans.constantsList. execute then builds the response from esbTrans with no query parameters,
 * so the constants must be set before getResponseCompositeData runs.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import org.apache.commons.lang.StringEscapeUtils;

public class QueryLegalFareResult implements IExecuteUnit {
	private boolean sTemp = true;
	public CompositeData execute(CompositeData request, ESBTransaction esbTrans,Transaction transaction) throws Exception {
		CompositeData lsStructDataResult = new CompositeData();
		//交易
		dealUtil(request, esbTrans, transaction);
		lsStructDataResult = esbTrans.getResponseCompositeData(null, transaction.conn);
		return lsStructDataResult;
	}
	
	/**
	 * 对esbTransaction.constantsList赋值
	 * @param esbTrans
	 * @param sRetMessage 返回信息
	 * @param sRetStatus 返回状态
	 * @param sRetCode 返回代码
	 */
	public void esbTransactionPut(ESBTransaction esbTrans,String sRetMessage, String sRetStatus, String sRetCode){
		esbTrans.constantsList.put("RET_STATUS", sRetStatus);
		esbTrans.constantsList.put("RET_CODE", sRetCode);
		esbTrans.constantsList.put("RET_MSG", sRetMessage);
		// SUCCESS_FLAG and REASON carry the same values as RET_STATUS and RET_MSG under a second
		// pair of keys.
		esbTrans.constantsList.put("SUCCESS_FLAG", sRetStatus);
		esbTrans.constantsList.put("REASON", sRetMessage);
	}
	
	public void dealUtil(CompositeData request, ESBTransaction esbTrans,Transaction transaction)throws Exception{
		
		String sSeqNo = DataConvert.toString((String)ESBInstance.getValue(request, "SEQ_NO"));
		String sSql = "select  count(*) from ACCOUNT_RECEIVABLE where CHECKSERIALNO = '"+StringEscapeUtils.escapeSql(sSeqNo)+"'";
		String CacctAmt = transaction.getString(sSql);
		// The count comes back as text, so zero matching rows is the string "0"; that case answers
		// F/502 and clears sTemp so the status lookup below is skipped.
		if("0".equals(CacctAmt)){
			//不存在满足条件的查询
			esbTransactionPut(esbTrans, "不存在满足条件的查询", "F", "502");
			sTemp = false;
		}
		if(sTemp == true){
			String sqlString = "select distinct CHECKSTATUS from account_receivable where CHECKSERIALNO = '"+StringEscapeUtils.escapeSql(sSeqNo)+"'";
			String sCHECKSTATUS = transaction.getString(sqlString);
			// Status 0 maps to F/000002 (new, awaiting review), 1 to F/000001 (review failed) and
			// 2 to S/000000 (review passed); any other value, including null, falls back to F/502.
			if("0".equals(sCHECKSTATUS)){
				//新增待复核
				esbTransactionPut(esbTrans, "新增待复核","F","000002");
			}else if("1".equals(sCHECKSTATUS)){
				//复核失败
				esbTransactionPut(esbTrans, "复核失败","F","000001");
			}else if("2".equals(sCHECKSTATUS)){
				//复核通过
				esbTransactionPut(esbTrans, "复核通过","S","000000");
			}else{
				//不存在满足条件的查询
				esbTransactionPut(esbTrans, "不存在满足条件的查询", "F", "502");
			}
		}
	
	}
	
}
