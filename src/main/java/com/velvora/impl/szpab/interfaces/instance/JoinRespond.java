/*
 * Handles an ESB request that writes FLAG, REMARK and CLIENT_NO onto the CIF_RELEVANCE row whose
 * MFSERIALNO equals SEQ_NO. It then records success codes in the shared constantsList and returns
 * the ESB response.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;

/**
 * 客户关联结果反馈，更新CIF_RELEVANCE状态
 */
public class JoinRespond implements IExecuteUnit{

	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbTransaction, Transaction Sqlca) throws Exception {
		
		// dealUtil runs before the response is built, so the RET_* entries are already in
		// constantsList. An exception from dealUtil propagates out of execute and no response is
		// built here.
		CompositeData returnCD = new CompositeData();
		dealUtil(request, esbTransaction, Sqlca);
		returnCD = esbTransaction.getResponseCompositeData(null,Sqlca.conn);
		return returnCD;
	}//out of execute

	
	/**主处理程序*/
	public void dealUtil(CompositeData request,
		ESBTransaction esbTransaction, Transaction Sqlca) throws Exception{
		
		String SEQ_NO = "";
		String FLAG = "";
		String CLIENT_NO = "";
		String REMARK = "";
		String updateSql = "";
		PreparedStatement ps ;
		
		
		
		//从request中获取数据
		SEQ_NO = (String)ESBInstance.getValue(request, "SEQ_NO");
		FLAG = (String)ESBInstance.getValue(request, "FLAG");
		CLIENT_NO = (String)ESBInstance.getValue(request, "CLIENT_NO");
		REMARK = (String)ESBInstance.getValue(request, "REMARK");
		
		// All four values are bound as parameters. This method does not commit.
		updateSql = "update CIF_RELEVANCE set STATUS=?,REMARK=?,CLIENTNO=? where MFSERIALNO=?";
		ps=Sqlca.conn.prepareStatement(updateSql);
		ps.setString(1,FLAG);
		ps.setString(2,REMARK);
		ps.setString(3,CLIENT_NO);
		ps.setString(4,SEQ_NO);
		ps.executeUpdate();
		ps.close();
		
		
		// The success codes are set whether the update matched one row, several or none. They are
		// reached only if no exception was thrown.
		esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
	}
	
	/**
	 * Writes the three return fields into the transaction's shared constantsList; a later call
	 * overwrites them.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String message,String status,String errorCode){
		//返回信息
		esbTransaction.constantsList.put("RET_MSG", message);
		esbTransaction.constantsList.put("RET_STATUS", status);
		esbTransaction.constantsList.put("RET_CODE", errorCode);
	}//out of esbTransactionPut
}
