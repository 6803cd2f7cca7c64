/*
 * Answers a loan query keyed by agreement number and a FLAG. With flag "1" it counts open
 * type-1130050 loans on the contract and sets FLAG1 to "Y" or "N". With flag "2" it checks that
 * any loan exists, then hands on a WHERE-clause string under "RES_ASMAIN0660_ARRAY"; that value is
 * a condition, not rows. Every failure path, including exceptions, stores " where 1=2 ", which no
 * row can satisfy. execute then removes the body fields that the chosen flag does not use.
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

/**功能：查询贷款信息
 */
public class QueryDBLoanMessage implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData incomingCompositeData,ESBTransaction currextTransaction, Transaction sqlTransaction) throws Exception {
		CompositeData cOut = null;
		cOut = currextTransaction.getResponseCompositeData(getWhereClause(incomingCompositeData,currextTransaction,sqlTransaction), sqlTransaction.conn);
		String sFlag1 = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"FLAG"));
		// Flag "1" drops LOAN_ARRAY. Any other value, including empty, drops the three amount
		// fields instead.
		if("1".equals(sFlag1)){
			// 去掉返回报文中不需要的字段
			cOut.getStruct("BODY").removeObject("LOAN_ARRAY");
		}else{
			// 去掉返回报文中不需要的字段
			cOut.getStruct("BODY").removeObject("PAID_AMT");
			cOut.getStruct("BODY").removeObject("TOTAL_CORPUS");
			cOut.getStruct("BODY").removeObject("ACCT_CLOSE_BALANCE");
		}
		return cOut;
	}
	
	public Map<String,Object> getWhereClause(CompositeData incomingCompositeData,ESBTransaction currentTransaction, Transaction sqlTransaction) throws Exception {

		String sPlaceHolder = "";
		Map<String,Object> resultMap = new HashMap<String,Object>();
		/**
		 * 传入参数解析
		 */
		String sAgreetmentNo = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"AGREETMENT_NO"));
		String sFlag = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"FLAG"));
		/**
		 * 定义ESBTransation返回字段
		 */
		double dOverdueSum = 0;
		double dBalance = 0;
		double dAcctCloseBalance = 0;
		String sFlag1 = "";
		
		try{
			// Both inputs are required; if either is missing the reply gets code 00004.
			if("".equals(sAgreetmentNo) || "".equals(sFlag)){
				resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(" where 1=2 "));
				esbTransactionPut(currentTransaction,"输入参数有误","F","00004");
				
			}else{
				/**
				 * 构造返回数据
				 */
				if("1".equals(sFlag)){
					resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(" where 1=2 "));
					// 设置returnBody返回字段
					currentTransaction.constantsList.put("AGREETMENT_NO", sAgreetmentNo);
					// These amounts are never changed from their declared 0, so the reply always
					// carries "0.0" for them.
					currentTransaction.constantsList.put("PAID_AMT", String.valueOf(dOverdueSum));
					currentTransaction.constantsList.put("TOTAL_CORPUS", String.valueOf(dBalance));
					currentTransaction.constantsList.put("ACCT_CLOSE_BALANCE", String.valueOf(dAcctCloseBalance));
					
					// Loan statuses 0, 1, 4 and 5 count as not settled. The alias "cuont" must
					// match the name read back below.
					String sSql = "select count(*) as cuont from loan_balance lb,business_contract bc where lb.contractserialno = bc.serialno and lb.loanstatus in ('0','1','4','5') and lb.businesstype='1130050' and bc.artificialno='"+escapeSql(sAgreetmentNo)+"'";
					// 判断是否有未结清的自动循环贷款,返回自动循环的结清标志位
					ASResultSet rs = sqlTransaction.getASResultSet(sSql);
					if(rs.next()){
						int iCount = rs.getInt("cuont");
						// No unsettled revolving loan means FLAG1 is "Y"; one or more means "N".
						if(iCount==0){
							sFlag1 = "Y";
						}else{
							sFlag1 = "N";
						}
						currentTransaction.constantsList.put("FLAG1",sFlag1);
					}
					esbTransactionPut(currentTransaction,"交易成功","S","000000");
					rs.close();
				}else if("2".equals(sFlag)){
					// The same join clause serves both the existence check and the value handed to
					// the response builder, so the two cannot disagree.
					String sWhere = " where bc.serialno = lb.contractserialno and bc.artificialno='"+escapeSql(sAgreetmentNo)+"'";
					ASResultSet rs = sqlTransaction.getASResultSet("select 1 from loan_balance lb,business_contract bc"+sWhere);
					// 判断是否存在满足条件的贷款
					if(!rs.next()){
						resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(" where 1=2 "));					
						esbTransactionPut(currentTransaction,"没有满足条件的贷款信息","F","00002");
					}else{
						resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(sWhere));
						// 设置returnBody返回字段
						currentTransaction.constantsList.put("AGREETMENT_NO", sAgreetmentNo);
						esbTransactionPut(currentTransaction,"交易成功","S","000000");
					}
					rs.close();
				}else{
					resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(" where 1=2 "));
					esbTransactionPut(currentTransaction,"不正确的查询标志:"+sFlag,"F","00003");
				}			
			}	
		}catch(Exception e){
			// The exception is caught and blank placeholders are written, so execute still builds
			// a failure reply with code 00006.
			resultMap.put("RES_ASMAIN0660_ARRAY", myTrans(" where 1=2 "));
			currentTransaction.constantsList.put("AGREETMENT_NO", sPlaceHolder);
			currentTransaction.constantsList.put("PAID_AMT", sPlaceHolder);
			currentTransaction.constantsList.put("TOTAL_CORPUS", sPlaceHolder);
			currentTransaction.constantsList.put("ACCT_CLOSE_BALANCE", sPlaceHolder);
			esbTransactionPut(currentTransaction,"处理出现异常","F","00006");
			e.printStackTrace();
		}
		return resultMap;
	
	}
	
	//ESB返回信息
	public void esbTransactionPut(ESBTransaction currentTransaction,String msg, String status,String code){
		currentTransaction.constantsList.put("RET_MSG", msg);
		currentTransaction.constantsList.put("RET_STATUS", status);
		currentTransaction.constantsList.put("RET_CODE", code);
	}
	
	/**
	 * The clause is returned unchanged.
	 */
	public String myTrans(String sSql){
		return sSql;
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
