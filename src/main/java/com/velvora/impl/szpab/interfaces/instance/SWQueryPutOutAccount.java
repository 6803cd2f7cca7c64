/*
 * Checks that a SEQ_NO has at least one PutOut_Account row of account type 01, 02, 03 or 20, and
 * if so hands that where clause to the ESB transaction to render. Status goes through the
 * transaction's constants list. When no row is found, null reaches execute; when validation fails,
 * an empty map does.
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

public class SWQueryPutOutAccount implements IExecuteUnit {

	public CompositeData execute(CompositeData esbRequest,ESBTransaction vTransaction, Transaction sqlca) throws Exception {
		
		Map dataClause = getDataClause(esbRequest, vTransaction, sqlca);
		// 执行报文交易
		CompositeData result = vTransaction.getResponseCompositeData( dataClause, sqlca.conn );
		
		return result;
	
	}
	
	public void esbTransactionPut(ESBTransaction vTransaction,String vMsg,String returnStatus, String returnCode){
		vTransaction.constantsList.put("RET_MSG", vMsg);
		vTransaction.constantsList.put("RET_STATUS", returnStatus);
		vTransaction.constantsList.put("RET_CODE", returnCode);
	}

	/**
	 * 获取查询条件
	 * @throws Exception 
	 */
	public Map getDataClause(CompositeData esbRequest,ESBTransaction vTransaction, Transaction sqlca) throws Exception {

		Map dataClause = new HashMap();
		
		String SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "SEQ_NO"));//出账编号
		String CHANNEL_TYPE = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "CHANNEL_TYPE"));//渠道类型
		String CUST_MANAGER_UM_NO = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "CUST_MANAGER_UM_NO"));//客户经理UM号
		
		// Fields are checked in the order SEQ_NO, channel, then manager UM number. Only the first
		// missing one is reported, with code 1111.
		try {
			if("".equals(SEQ_NO)){
				throw new Exception("出账编号不能为空");
			}else if("".equals(CHANNEL_TYPE)){
				throw new Exception("渠道代码不能为空");
			}else if("".equals(CUST_MANAGER_UM_NO)){
				throw new Exception("客户经理UM不能为空");
			}else{
				String sWhere = new StringBuilder(" where AccountType in('01','02','03','20') and RelativeSerialNo = '")
						.append(escapeSql(SEQ_NO)).append("'").toString();//查询条件
				String sSql = new StringBuilder("Select 1 from PutOut_Account ").append(sWhere).toString();
				// Any matching row makes this value "1". Anything else, including no row, records
				// F with code 2222 and returns null.
				String sValue = sqlca.getString(sSql);//出账账户标识
				if(!"1".equals(sValue)){
					esbTransactionPut(vTransaction, "未查询到记录", "F", "2222");
					return null;
				}
				// The map carries only the where clause, beginning with " where", rather than a
				// full statement. It is the same text that passed the existence check.
				dataClause.put("ASMAIN_1200_ARRAY",sWhere);
				esbTransactionPut(vTransaction,"查询成功","S","0000");
			}
		} catch (Exception e) {
			esbTransactionPut(vTransaction,e.getMessage(),"F","1111");
		}
		return dataClause;
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubles each single quote so SEQ_NO stays inside its quoted literal; a null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
