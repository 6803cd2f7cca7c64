/*
 * Answers a credit-change query over the ESB in two passes that share one ESBTransaction.
 * getDataClause checks OBJECT_TYPE and SERIAL_NO, builds a where clause on loan_change, writes the
 * return message, status and code into esbTransaction.constantsList, and passes the clause under
 * ASMAIN_1450_OBJECT_ARRAY to getResponseCompositeData, whose reply holds CHANGE_ARRAY. setADDATM
 * then runs one more lookup per record, with a clause under ASMAIN_1450_INFO_ARRAY, and attaches
 * the resulting INFO_ARRAY to that record in place. The first reply, enriched this way, is what
 * the caller gets back.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.util.HashMap;

/**
 * @desc 授信变更信息查询
 */
public class QueryChangeInfo implements IExecuteUnit {
	
	/**
	 * The steps must run in this order: the clause and the return constants from getDataClause
	 * feed the first lookup, and setADDATM only edits that lookup's reply.
	 */
	public CompositeData execute(CompositeData input, ESBTransaction esbTransaction, Transaction transaction) throws Exception {
		//获取入参解析
		HashMap param = getDataClause(input, esbTransaction, transaction);
		//获取数据库连接
        Connection cdsConn = transaction.conn;
        //传递变量
        CompositeData com = esbTransaction.getResponseCompositeData(param, cdsConn); 
      //获取出参
        CompositeData retCom = setADDATM(com, esbTransaction, transaction);
		return retCom;
	}


	/**
	 * 将返回代码放入esbTransaction中
	 * @param RET_MSG
	 * @param RET_STATUS
	 * @param RET_CODE
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		// Each call overwrites all three keys, so the last call before the reply decides what is
		// reported.
		esbTransaction.constantsList.put("RET_MSG", RET_MSG);//返回信息
		esbTransaction.constantsList.put("RET_STATUS", RET_STATUS);//交易状态
		esbTransaction.constantsList.put("RET_CODE", RET_CODE);//返回代码
	}
	
	/**
	 * 从入参拼查询条件
	 * @param input
	 * @param esbTransaction
	 * @param transaction
	 * @return HashMap入参
	 * @throws Exception
	 */
	public HashMap getDataClause(CompositeData input,ESBTransaction esbTransaction, Transaction transaction) throws Exception {
		HashMap result = new HashMap();		
		
		String OBJECT_TYPE = DataConvert.toString((String)ESBInstance.getValue(input, "OBJECT_TYPE"));//对象类型
		String SERIAL_NO = DataConvert.toString((String)ESBInstance.getValue(input, "SERIAL_NO"));//对象编号
		String CHANGE_DATE = DataConvert.toString((String)ESBInstance.getValue(input, "CHANGE_DATE"));//变更日期

		
		//拼字符串
		String clause1_1 = " where 1=1 ";
		// CHANGE_DATE is optional, but a blank type or number throws. This check sits outside the
		// try below, so the exception leaves execute.
		if("".equals(OBJECT_TYPE) || "".equals(SERIAL_NO)){
			throw new Exception("对象类型和对象编号不能为空");
		}
		
		//单引号转义后再拼入SQL
		OBJECT_TYPE = OBJECT_TYPE.replace("'", "''");
		SERIAL_NO = SERIAL_NO.replace("'", "''");
		CHANGE_DATE = CHANGE_DATE.replace("'", "''");
		
		//客户信息按mfcustomerid换取customerid
		if("CustomerInfo".equals(OBJECT_TYPE)){
			// For CustomerInfo the incoming number is an mfcustomerid and is swapped for the
			// matching customerid before filtering.
			SERIAL_NO = transaction.getString(" select customerid from customer_info where mfcustomerid = '"+SERIAL_NO+"' ");
			if(SERIAL_NO != null){
				SERIAL_NO = SERIAL_NO.replace("'", "''");
			}
		}
		
		// With type "CreditApply" and number "123" this yields " where 1=1  and lc.objecttype =
		// 'CreditApply' and lc.objectno = '123' ".
		clause1_1 = clause1_1 + " and lc.objecttype = '"+OBJECT_TYPE +"' and lc.objectno = '"+SERIAL_NO+"' ";
		
		if(!"".equals(CHANGE_DATE)){
			clause1_1 = clause1_1 + " and lc.changedate = '"+CHANGE_DATE+"'";
		}
		
		
		try {
			result.put("ASMAIN_1450_OBJECT_ARRAY", clause1_1);
			// The count is compared as text. Zero rows still report status S with code 0000, only
			// with a different message.
			String count = transaction.getString("select count(*) from loan_change lc "+clause1_1);				
			if("0".equals(count)){
				esbTransactionPut(esbTransaction,"所选范围无变更记录","S","0000");			
			}else{
				esbTransactionPut(esbTransaction,"查询成功","S","0000");			
			}
			
		} catch (Exception e) {		
			// If the count query fails, " where 1=2" matches no rows, so the ESB lookup returns
			// nothing, and the failure is reported as F with code 1111.
			result.put("ASMAIN_1450_OBJECT_ARRAY", " where 1=2");
			esbTransactionPut(esbTransaction,e.getMessage(),"F","1111");
		}
			
		return result;
	}


	/**
	 * 通过查询结果拆分成出参
	 * @param input 交易返回的CompositeData
	 * @param esbTransaction
	 * @param transaction
	 * @return CompositeData 出参
	 * @throws Exception
	 */
	public CompositeData setADDATM(CompositeData input,ESBTransaction esbTransaction, Transaction transaction) throws Exception {


		//最终返回报文封装
		Array array  = (Array)ESBInstance.getValue(input, "CHANGE_ARRAY");//变更记录
		System.out.println(array == null ? 0 : array.size());
		CompositeData tmpCom = null;
		Array tmpArray = null;
		String CREDIT_CHANGE_TYPE="";
		String itemname="";
		String INFO_ARRAY="";

		// Testing for null in the loop condition means a reply with no CHANGE_ARRAY is returned
		// unchanged.
		for(int i=0;array != null && i<array.size();i++){
			CompositeData comp = array.getStruct(i);		
			String OBJECT_TYPE = DataConvert.toString((String)ESBInstance.getValue(comp, "OBJECT_TYPE"));
			String SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(comp, "SEQ_NO"));
			String SERIAL_NO = DataConvert.toString((String)ESBInstance.getValue(comp, "SERIAL_NO"));
			String CHANGE_DATE = DataConvert.toString((String)ESBInstance.getValue(comp, "CHANGE_DATE"));
			String CHANGE_TYPE = DataConvert.toString((String)ESBInstance.getValue(comp, "CHANGE_TYPE"));
			String STATUS_CODE = DataConvert.toString((String)ESBInstance.getValue(comp, "STATUS_CODE"));
			
			//单引号转义后再拼入SQL
			OBJECT_TYPE = OBJECT_TYPE.replace("'", "''");
			SEQ_NO = SEQ_NO.replace("'", "''");
			SERIAL_NO = SERIAL_NO.replace("'", "''");
			CHANGE_DATE = CHANGE_DATE.replace("'", "''");
			CHANGE_TYPE = CHANGE_TYPE.replace("'", "''");
			STATUS_CODE = STATUS_CODE.replace("'", "''");
			
			HashMap param = new HashMap();
			// The base clause joins each change's type to its CreditChangeType code entry. Each
			// non-blank field of the record adds one AND filter; if all are blank, only the join
			// remains.
			String clause1_2 = "where lc.changetype = cl.itemno and cl.codeno = 'CreditChangeType' ";
			if(!"".equals(OBJECT_TYPE)){
				clause1_2 = clause1_2 + " and lc.ObjectType = '"+OBJECT_TYPE+"'";  //对象类型
			}
			if(!"".equals(SEQ_NO)){
				clause1_2 = clause1_2 + " and lc.ChangeSerialNo = '"+SEQ_NO+"'";  //变更流水号
			}
			if(!"".equals(SERIAL_NO)){
				clause1_2 = clause1_2 + " and lc.ObjectNo = '"+SERIAL_NO+"'";  //客户号码/授信流水号
			}
			if(!"".equals(CHANGE_DATE)){
				clause1_2 = clause1_2 + " and lc.changedate = '"+CHANGE_DATE+"'";  //变更日期
			}
			if(!"".equals(CHANGE_TYPE)){
				clause1_2 = clause1_2 + " and lc.ChangeType = '"+CHANGE_TYPE+"'";  //变更类型
			}
			if(!"".equals(STATUS_CODE)){
				clause1_2 = clause1_2 + " and lc.Status = '"+STATUS_CODE+"'";  //状态码
			}
			
			param.put("ASMAIN_1450_INFO_ARRAY", clause1_2);

			
			// Runs one ESB lookup per change record, so the number of lookups grows with the
			// number of records.
			CompositeData com = esbTransaction.getResponseCompositeData(param, transaction.conn);
			
			tmpArray = (Array)ESBInstance.getValue(com, "CHANGE_ARRAY");
			
			if(tmpArray != null){
				// Takes INFO_ARRAY from only the first struct of the returned CHANGE_ARRAY. When
				// nothing comes back, an empty Array still keeps the INFO_ARRAY field on the
				// record.
				comp.addArray("INFO_ARRAY", tmpArray.getStruct(0).getArray("INFO_ARRAY"));
			}else{
				comp.addArray("INFO_ARRAY", new Array());
			}
			
		}

		// Returns the same input object, with every record now carrying an INFO_ARRAY.
		return input;
		
	}
	
}
