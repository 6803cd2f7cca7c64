/*
 * Checks whether the client given by CLIENT_NO has any row in finacing_account and reports the
 * result as ESB return codes. execute hands the message to getDataClause, which resolves the ECIF
 * client number to a customer ID through CommonUnit.getCustomerID, probes finacing_account with
 * that ID, and returns a map. execute then builds the response from that map and the transaction's
 * connection. Every outcome writes RET_MSG, RET_STATUS and RET_CODE into
 * esbTransaction.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明:查询客户是否签订理财协议书
 */
public class QueryFinacingSignStatus implements IExecuteUnit {

	//客户号 CLIENT_NO
	private String sCleient_No ="";
	
	public CompositeData execute(CompositeData compositeData,ESBTransaction esbTransaction, Transaction transaction) throws Exception {
		
		//处理逻辑
		Map map = getDataClause(compositeData,esbTransaction ,transaction);
		return esbTransaction.getResponseCompositeData(map,transaction.conn);
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String item) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null stays null.
		return item == null ? null : item.replace("'", "''");
	}

	//设置系统返回码
	public void esbTransactionPut(ESBTransaction esbTransaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		esbTransaction.constantsList.put("RET_MSG", RET_MSG);
		esbTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		esbTransaction.constantsList.put("RET_CODE", RET_CODE);
	}

	public Map getDataClause(CompositeData compositeData,ESBTransaction esbTransaction, Transaction transaction) throws Exception {
		Map map = new HashMap();
		
		//获取报文数据	
		sCleient_No	= DataConvert.toString((String) ESBInstance
				.getValue(compositeData, "CLIENT_NO"));

		String sWhereClause = "";
		String sCSql = " where 1=1";
		
		if ("".equals(sCleient_No)) {
			// A where clause no row can satisfy, stored under ASMAIN_1960 for the response.
			map.put("ASMAIN_1960", " where 1=2");
			esbTransactionPut(esbTransaction, "交易失败，ECIF客户号为必输项", "F", "000001");
		} else {
			String CustomerID = CommonUnit.getCustomerID("", "", sCleient_No);
			if (CustomerID == null || "".equals(CustomerID)) {
				map.put("ASMAIN_1960", " where 1=2");
				esbTransactionPut(esbTransaction, "交易失败，未查询到对应的个贷客户编号", "F", "000002");
			} else {
				sWhereClause += sCSql;
				// With customer ID C001 the clause becomes " where 1=1 and CustomerID ='C001'".
				sWhereClause += " and " + "CustomerID" + " ='" + escapeSql(CustomerID) + "'";
				ASResultSet rs = transaction
						.getASResultSet("select 1 from finacing_account "
								+ sWhereClause);
				if (rs.next()) {
					map.put("ASMAIN_1960", sWhereClause);
					esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
				} else {
					esbTransactionPut(esbTransaction, "交易失败，未查询到相关记录", "F",
							"000003");
				}
				rs.close();
			}
		}
		return map;
	}

}
