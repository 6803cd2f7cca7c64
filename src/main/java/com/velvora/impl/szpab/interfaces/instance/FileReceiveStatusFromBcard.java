/*
 * Handles a file receive status callback from the bank card system, reading FILE_PATH, RESULT,
 * SEQ_ID and CONSUMER_ID from the ESB message. getWhereClause picks an outcome from those values
 * and writes RET_STATUS, RET_CODE, RET_MSG and DESCRIBE into the transaction's constantsList.
 * execute then builds the response from that state, passing a map that is always empty.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**

 * 
 * ClassName	：FileReceiveStatusFromBcard
 * Description 	：银行卡系统反馈的文件接收状态
 * 
 */

public class FileReceiveStatusFromBcard implements IExecuteUnit{

	public CompositeData execute(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {

		return jsonTransaction.getResponseCompositeData(getWhereClause(input,jsonTransaction,sqlca),sqlca.conn);
	}

	public Map getWhereClause(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		String describe="";
		Map map = new HashMap();
		String filePath = DataConvert.toString((String)ESBInstance.getValue(input,"FILE_PATH"));
		String result = DataConvert.toString((String)ESBInstance.getValue(input,"RESULT"));
		String batchNo = DataConvert.toString((String)ESBInstance.getValue(input,"SEQ_ID"));
		String subSysNo = DataConvert.toString((String)ESBInstance.getValue(input,"CONSUMER_ID"));
		// There are three cases. If all four fields are present and RESULT is not '0', the status
		// is S and DESCRIBE is the file path. If RESULT is not '0' but another field is empty, the
		// status is F with code 000 and DESCRIBE is RESULT. If RESULT is '0', the status is F with
		// code 000 and DESCRIBE is not set. For example, RESULT '1' with an empty SEQ_ID lands in
		// the second case.
		if(!"".equals(filePath) && !"0".equals(result) && !"".equals(batchNo) && !"".equals(subSysNo)){
			describe = filePath;
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","S");
			jsonTransaction.constantsList.put("RET_CODE","000000");
			jsonTransaction.constantsList.put("RET_MSG","\u9646\u7984\u812a\u8133\u9c81\u8121\u9e7f\u5a04");
		}else if(!"0".equals(result)){

			describe=result;
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","F");
			String retCode = "000";
			String retMsg = "\u9a74\u7bd3\u9646\u7984\u812a\u8133\u8127\u788c\u8125\u9c81\u8120\u9686\u8126\u811b\u5f55\u9541\u8122\u6402\u63b3\u813a\u62e2\u9686";
			jsonTransaction.constantsList.put("RET_CODE",retCode);
			jsonTransaction.constantsList.put("RET_MSG",retMsg);
		}else{
			jsonTransaction.constantsList.put("RET_STATUS","F");
			String retCode = "000";
			String retMsg = "\u9e93\u82a6\u8120\u6bdb\u8122\u5a92\u622e\u813b\u864f\u7984\u8125\u951a\u812e\u6ca1\u62e2\u9686";
			jsonTransaction.constantsList.put("RET_CODE",retCode);
			jsonTransaction.constantsList.put("RET_MSG",retMsg);
		}
		return map;
	}
}
