/*
 * Checks that a loan product exists in business_define and fills that product's repayment, rate
 * and purpose settings into each entry of the response's LOAN_MSG_ARRAY. execute calls
 * getWhereClause, which stores LOAN_TYPE and FLAG in fields and returns a WHERE fragment to the
 * response builder. It then calls setADDATM on the built response. setADDATM reads those same
 * fields, so getWhereClause must run first on the same instance. Each step writes its status into
 * constantsList, and a later write replaces an earlier one.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class QueryUnderCreditInfo implements IExecuteUnit{
	
	 /**
	  * Filled from LOAN_TYPE in getWhereClause and read again in setADDATM.
	  */
	 private String sBusinessType = "";    //产品编号
	 private String sFlag = "";    //批次标记
	
	/* (non-Javadoc)
	 * @see com.velvora.impl.szpab.interfaces.IExecuteUnit#execute(com.dc.eai.data.CompositeData, com.velvora.impl.szpab.esb.ESBTransaction, com.velvora.are.sql.Transaction)
	 */
	@Override
	public CompositeData execute(CompositeData reqData,
			ESBTransaction esbTransaction, Transaction Sqlca) throws Exception {
		 
		CompositeData resData = esbTransaction.getResponseCompositeData(getWhereClause(reqData,esbTransaction,Sqlca),Sqlca.conn);
		resData = setADDATM(resData,esbTransaction,Sqlca);   //根据产品编号查询产品信息，把查询的信息赋值给对应response报文字段返回给调用方
		return resData;
	}

    public String myTrans(String sql){
    	//oracle方言转换调用
    	return sql;
    }
	/**
     * 拼装txlog的ret_code、ret_status、ret_msg
     * @param esbTransaction
     * @param ret_msg  
     * @param ret_status
     * @param ret_code
     */
    public void esbTransactionPut(ESBTransaction esbTransaction,String ret_msg,String ret_status,String ret_code){
        esbTransaction.constantsList.put("RET_MSG", ret_msg);
        esbTransaction.constantsList.put("RET_STATUS", ret_status);
        esbTransaction.constantsList.put("RET_CODE", ret_code);
    }

    /**
     * 转义sql字符串常量中的单引号
     * @param value
     * @return String
     */
    private String escapeSql(String value){
    	return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 
     * @param reqData
     * @param esbTransaction
     * @param Sqlca
     * @return Map
     */
    public Map getWhereClause(CompositeData reqData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception{
    	Map<String, Object> rtnMap = new HashMap<String, Object>();
    	
    	sBusinessType = DataConvert.toString((String) ESBInstance.getValue(reqData, "LOAN_TYPE"));
    	sFlag = DataConvert.toString((String) ESBInstance.getValue(reqData, "FLAG"));
    	
    	String sSQL = "";
    	
		try{
			
			// Both LOAN_TYPE and FLAG must be non-empty.
			if ("".equals(sBusinessType)||"".equals(sFlag)){
				throw new Exception("传入数据不完整");
			}
			
			sSQL = "where typeno='"+escapeSql(sBusinessType)+"' and orgid='1'";
			// Counts rows with this typeno under orgid '1'; the count comes back as a string,
			// hence the compare with "0".
			String count = Sqlca.getString("select count(*) from business_define "+myTrans(sSQL));
			
			if ("0".equals(count)){
				throw new Exception("未查询到数据");
			}
			
			esbTransactionPut(esbTransaction, "交易成功", "S", "000000");	
			// The map holds a SQL fragment, not rows; the response builder receives it under this
			// key.
			rtnMap.put("RES_933_LOAN_MSG_ARRAY",sSQL);
		
		}catch(Exception e){
			   // A clause no row can satisfy, used for every failure, so the query built from it
			   // yields nothing.
			   rtnMap.put("RES_933_LOAN_MSG_ARRAY"," where 1=2");   
	           esbTransactionPut(esbTransaction, e.getMessage(), "F", "001001");
		}
		
		return rtnMap; 
	
    }
    

	/**
	 * 根据产品编号查询产品信息并写入响应报文
	 * @param rsData
	 * @return CompositeData
	 */
	public CompositeData setADDATM(CompositeData rsData,ESBTransaction esbTransaction,Transaction Sqlca){
		Array datarrary=(Array)ESBInstance.getValue(rsData,"LOAN_MSG_ARRAY");		
	
		ASResultSet rs = null;
			
		// A missing LOAN_MSG_ARRAY skips the loop and returns the response unchanged.
		for(int i=0;datarrary!=null&&i<datarrary.size();i++){
			CompositeData data=datarrary.getStruct(i);
			String BUSS_TYPE_NO = "";      //产品编号
			String LOAN_REPAY_TYPE =""  ;  //贷款还款方式
			String FLUCTUATION_MODE = "";  //利率浮动方式
			String LOAN_PURPUSE_CODE = ""; //贷款用途
			String datas="";
			
			String sql="";
			// FLAG "1" selects an empty literal as the first column, so BUSS_TYPE_NO is left
			// blank; FLAG "2" reads the columns with suffix 1; any other FLAG leaves sql empty.
			if("1".equals(sFlag)){
				sql = "select '',returnmethodenable,rateadjusttype,purposeenable from business_define where typeno='"+escapeSql(sBusinessType)+"' and orgid='1'";
			}else if("2".equals(sFlag)){
				sql = "select BUSINESSTYPEENABLE,returnmethodenable1,rateadjusttype1,purposeenable1 from business_define where typeno='"+escapeSql(sBusinessType)+"' and orgid='1'";
			}
			try{
				rs = Sqlca.getASResultSet(sql);
				// With several matching rows the last one's values are kept; with none, all four
				// fields stay empty strings.
				while (rs.next()){
					BUSS_TYPE_NO = rs.getString(1);
					LOAN_REPAY_TYPE = rs.getString(2);
					FLUCTUATION_MODE = rs.getString(3);
					LOAN_PURPUSE_CODE = rs.getString(4);
					
				}
				rs.close();
				
				data.getField("BUSS_TYPE_NO").setValue(BUSS_TYPE_NO);
				data.getField("LOAN_REPAY_TYPE").setValue(LOAN_REPAY_TYPE); 
				data.getField("FLUCTUATION_MODE").setValue(FLUCTUATION_MODE); 
				data.getField("LOAN_PURPUSE_CODE").setValue(LOAN_PURPUSE_CODE); 
				// Written once per entry, so the last entry's outcome replaces earlier ones and
				// the status from getWhereClause.
				esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
				}catch(Exception e){
		            esbTransactionPut(esbTransaction, e.getMessage(), "F", "001001");
			}
		}
		return rsData;
	 }
	
}
