/*
 * Accepts a request to release the pledge on a wealth-management product and returns the two
 * identifiers it was given. getDataClause reads AccOrderId and ContractNo and rejects either one
 * if it is empty. It returns a map holding both with status S/0000. On failure it returns null
 * with F/9999 and the exception message. execute hands that map to the transaction's response
 * builder.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class QueryUnfinancialApply implements IExecuteUnit{

	private String sAccOrderId = "";    //理财产品编号
	private String sContractNo = "";    //合同编号
	private String sEndDate ="";        //业务最晚解除质押时间
	private int sPage = 0;              //查询起始页
	private int sCount = 0;             //查询条数
	private String sFlag = "";          //批次标记
	
	/* (non-Javadoc)
	 * @see com.velvora.impl.szpab.interfaces.IExecuteUnit#execute(com.dc.eai.data.CompositeData, com.velvora.impl.szpab.esb.ESBTransaction, com.velvora.are.sql.Transaction)
	 */
	@Override
	public CompositeData execute(CompositeData reqData,
			ESBTransaction esbTransaction, Transaction Sqlca) throws Exception {
		 
		CompositeData rsData = esbTransaction.getResponseCompositeData(getDataClause(reqData,esbTransaction,Sqlca),Sqlca.conn);
		return rsData;
		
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
     * 
     * @param reqData
     * @param esbTransaction
     * @param Sqlca
     * @return Map
     */
    public Map getDataClause(CompositeData reqData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception{
    	// Stays null unless both checks pass, so the response builder gets null on failure.
    	Map<String, Object> rtnMap = null;
    	
    	Map<String,Object> map = new HashMap<String,Object>();
    	
		FCRESBInstance fcrESB = null;
	
		// Stored in fields, so the instance holds the last request's values.
		sAccOrderId = DataConvert.toString((String) ESBInstance.getValue(reqData, "AccOrderId"));
		sContractNo = DataConvert.toString((String) ESBInstance.getValue(reqData, "ContractNo"));
		
		try{
			if ("".equals(sAccOrderId)){
				throw new Exception("理财产品编号不能为空");
			}
			if ("".equals(sContractNo)){
				throw new Exception("合同编号不能为空");
			}
			
			fcrESB = new FCRESBInstance();
			
			map.put("AccOrderId", sAccOrderId);
			map.put("ContractNo", sContractNo);
			rtnMap = map;
			// Uses four-digit codes (0000/9999), unlike the six-digit codes in the other handlers.
			esbTransactionPut(esbTransaction, "质押解除已被受理", "S", "0000");
		}catch(Exception e){
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "9999");
		}
		return rtnMap;
    }
    
}
