/*
 * Reverses an earlier operation by running SQL stored in data_backup under the reversal serial
 * number from the request. getUMMessage checks that the merging ECIF number, the merged ECIF
 * number and the reversal serial are all present. It then loads SQLRECORD for that serial and
 * executes it. The outcome is written into constantsList as status, code and message, and execute
 * builds the response from those entries.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 冲正
 */
public class BackEcifRequest implements IExecuteUnit {
	/**
	 * Cleared by any failed presence check in getUMMessage, which then skips the reversal.
	 */
	private boolean sTemp = true;
	ASResultSet rs =null;
	String sSql = "";
	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		CompositeData response = new CompositeData();
		 getUMMessage(request,esbTransaction,transaction);
		
		 response = esbTransaction.getResponseCompositeData(null, transaction.conn);
		

		return response;
	}
	
	public void esbTransactionPut(ESBTransaction esbTransaction,String sReturnMsg,String sReturnStatus,String sReturnCode){
		esbTransaction.constantsList.put("RET_MSG",sReturnMsg);
		esbTransaction.constantsList.put("RET_STATUS", sReturnStatus);
		esbTransaction.constantsList.put("RET_CODE",sReturnCode);
		
		return;
	}
	
	public void getUMMessage(CompositeData request,
			ESBTransaction esbTransaction, Transaction transaction) throws Exception{		

		String sClientNo = DataConvert.toString((String) ESBInstance.getValue(request, "CLIENT_NO"));// 合并的ECIF号
		String sClientNo1 = DataConvert.toString((String) ESBInstance.getValue(request, "CLIENT_NO1"));// 被合并的ECIF号
		DataConvert.toString((String) ESBInstance.getValue(request, "SEQ_NO"));// 业务流水号
		String sConsumerSeqNo = DataConvert.toString((String) ESBInstance.getValue(request, "CONSUMER_SEQ_NO"));// 冲正的流水号
		
		// Each missing field writes its own F/10002 result. When several are missing, the last one
		// checked is the last put.
		if("".equals(sClientNo)){
			esbTransactionPut(esbTransaction,"合并的ECIF号为空","F","10002");
			sTemp =false;
		}
		if("".equals(sClientNo1)){
			esbTransactionPut(esbTransaction,"被合并的ECIF号为空","F","10002");
			sTemp =false;
		}
		if("".equals(sConsumerSeqNo)){
			esbTransactionPut(esbTransaction,"冲正的流水号为空！","F","10002");
			sTemp =false;
		}
		if(sTemp){
			//取出备份的SQL并执行以冲正
			sSql = "select SQLRECORD from data_backup where ObjectNo = '" +sConsumerSeqNo.replace("'", "''")+ "' ";
			try {
				rs= transaction.getASResultSet(sSql);
				// Only the first matching row's SQL is executed. When no row matches, nothing runs
				// and success is still reported.
				if(rs.next()){
					transaction.executeSQL(rs.getString("SQLRECORD"));
				}
				rs.getStatement().close();
				esbTransactionPut(esbTransaction,"交易成功","S","000000");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the lookup or in the stored SQL is reported as F with code
				// 000001.
				esbTransactionPut(esbTransaction,"冲正失败","F","000001");
			}
		}
		return;
	}


}
