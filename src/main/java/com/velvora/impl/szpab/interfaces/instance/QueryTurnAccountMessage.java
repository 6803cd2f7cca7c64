/*
 * Looks up the accounts a business contract's loan is paid out to and returns them as an ESB
 * response. execute passes the map built by getDataClause, together with the connection, to the
 * transaction's response builder. getDataClause reads the contract number and checks the project
 * contract's payment mode to pick one of two account tables. It then turns each row into a record
 * under RES_925_ACCT_ARRAY, choosing columns by the account-side flag. The outcome goes into the
 * transaction's constantsList through esbTransactionPut: S/000000 on success, F/001001 with the
 * exception message on any failure.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryTurnAccountMessage implements IExecuteUnit{

	/**
	 * Set on each call to getDataClause, so the instance carries the last request's contract
	 * number between calls.
	 */
	private String sContractNo;  //业务流水号
	
	@Override
	public CompositeData execute(CompositeData reqData,
			ESBTransaction esbTransaction, Transaction Sqlca) throws Exception {
		// getDataClause runs first; on failure its map has no RES_925_ACCT_ARRAY entry, and the F
		// status is already in constantsList.
		return esbTransaction.getResponseCompositeData(getDataClause(reqData, esbTransaction, Sqlca),Sqlca.conn);
    }
	
	/**
	 * Returns the SQL unchanged.
	 */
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
        // Each call overwrites all three keys, so only the last status written in a request stays.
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
    	// Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
    	// becomes O''Neil; null stays null.
    	return value == null ? null : value.replace("'", "''");
    }

	/**
	 * 查询合同的放款账户信息
	 * @param reqData
	 * @param esbTransaction
	 * @param Sqlca
	 * @return Map
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData reqData,ESBTransaction esbTransaction,Transaction Sqlca){
		
		HashMap resMap = new HashMap();
		ArrayList<HashMap<String, Object>> resArray = new ArrayList<HashMap<String, Object>>();
		ASResultSet rs = null;
	
		try{
			 sContractNo = DataConvert.toString((String) ESBInstance.getValue(reqData, "CONTRACT_NO"));
			 
			 // The exception is caught below, so the caller gets F/001001 with this message and an
			 // empty map.
			 if ("".equals(sContractNo)){
				 throw new Exception("传入数据不完整");
			 }
			 
			 String sSql = "";
			 
			 if(!"".equals(sContractNo)){
					sSql = " select pc.IsPaymentMode from project_contract pc,business_contract bc "+
							" where bc.projectno =pc.projectno and bc.serialno ='"+escapeSql(sContractNo)+"' ";
					// An IsPaymentMode of "1" selects the project-contract accounts; any other
					// value, including an empty one when no row matches, takes the else branch.
					String IsPaymentMode = DataConvert.toString(Sqlca.getString(sSql));  //是否用款模式提款1:项目合同；2：业务合同
					if("1".equals(IsPaymentMode)){   //用款提款到信托来款账户
						// Joins through project_contract on projectno and RELATIVESERIALNO and
						// keeps only rows whose tempflag is '1' or null.
						sSql = " select pta.serialno,pta.ACCOUNTINFLAG, pta.ACCOUNTINNAME, "+  //转入账户方标志,转入账户名称
								" pta.ACCOUNTINNO,pta.ACCOUNTINBANK,pta.PAYEENAME, "+               //转入账户号码,开户支行,转入账户名称（用款）
								" pta.PAYEEACCOUNT,  "+                                             //转入账户号码（用款）
								" pta.ACCOUNTINSUBBANK, pta.ACCOUNTINSUBBANKID "+                   //开户支行,分行码
								" from PROJECT_PUTOUT_ACCOUNT pta,business_contract  bc,project_contract  pc "+
								" where  bc.projectno = pc.projectno "+
								" and pc. RELATIVESERIALNO = pta. RELATIVESERIALNO "+
								" and (pta.tempflag = '1' or pta.tempflag is null)  "+
								" and bc.serialno = '"+escapeSql(sContractNo)+"'";   //合同流水号
								
					}else{    //款项提款到借款人相应账户
						// Picks putout_tradeaccount rows that share the contract's
						// relativeserialno, with the same tempflag rule.
						sSql = " select pta.serialno, pta.ACCOUNTINFLAG, pta.ACCOUNTINNAME, "+  //转入账户方标志,转入账户名称
								" pta.ACCOUNTINNO, pta.ACCOUNTINBANK, "+                            //转入账户号码,开户支行
								" pta.PAYEENAME, pta.PAYEEACCOUNT, "+                               //转入账户名称,转入账户号码（用款） 
								" pta.ACCOUNTINSUBBANK, "+                                          //开户支行
								" pta.ACCOUNTINSUBBANKID from putout_tradeaccount  pta "+           // 开户支行分行码
								" where (pta.tempflag = '1' or pta.tempflag is null)  "+
								" and  relativeserialno = (select relativeserialno from business_contract where serialno = '"+escapeSql(sContractNo)+"')";
					}
					rs = Sqlca.getASResultSet(sSql);
					// One record per row; when nothing matches, an empty array is still returned
					// with success status.
					while(rs.next()){
						HashMap hashMap = new HashMap();
						String ACCOUNTINFLAG = DataConvert.toString(rs.getString("ACCOUNTINFLAG"));   //转入账户方标志
						String ACCOUNTINNAME = "";     //转入账户名称
						String ACCOUNTINNO = "";       //转入账户号码
						String ACCOUNTINBANK = "" ;    //开户支行
						String ACCOUNTINSUBBANKID = "" ; //分行码
						// Flag "1" takes the ACCOUNTIN* columns and "0" takes PAYEENAME,
						// PAYEEACCOUNT and ACCOUNTINSUBBANK; any other flag leaves the four values
						// empty, but the row is still added.
						if("1".equals(ACCOUNTINFLAG)){    //转入账户方标志【1成员银行,0信托】
							ACCOUNTINNAME = DataConvert.toString(rs.getString("ACCOUNTINNAME")); 
							ACCOUNTINNO = DataConvert.toString(rs.getString("ACCOUNTINNO")); 
							ACCOUNTINBANK = DataConvert.toString(rs.getString("ACCOUNTINBANK")); 
							ACCOUNTINSUBBANKID = DataConvert.toString(rs.getString("ACCOUNTINSUBBANKID")); 
						}else if("0".equals(ACCOUNTINFLAG)){
							ACCOUNTINNAME = DataConvert.toString(rs.getString("PAYEENAME")); 
							ACCOUNTINNO = DataConvert.toString(rs.getString("PAYEEACCOUNT")); 
							ACCOUNTINBANK = DataConvert.toString(rs.getString("ACCOUNTINSUBBANK")); 
							ACCOUNTINSUBBANKID = DataConvert.toString(rs.getString("ACCOUNTINSUBBANKID")); 
						}
						hashMap.put("SEQ_NO", DataConvert.toString(rs.getString("serialno")));   //序号
						hashMap.put("ACCT_NAME", ACCOUNTINNAME);        //转账支付-拨付信息拨付账户户名
						hashMap.put("ACCT_NO", ACCOUNTINNO);            //转账支付-拨付信息拨付账户账号
						hashMap.put("ACCT_OPEN_BRANCH_NAME", ACCOUNTINBANK);  //转账支付-拨付信息拨付账户开户行
						hashMap.put("RECEIVE_BRANCH_ID", ACCOUNTINSUBBANKID);  //转账支付-拨付信息拨付账户分行码
						hashMap.put("FLAG", ACCOUNTINFLAG);          
						
						resArray.add(hashMap);
					}
					rs.close();
					resMap.put("RES_925_ACCT_ARRAY", resArray);
				   // Reached only after every row has been read, so success never stands next to a
				   // partial array.
				   esbTransactionPut(esbTransaction, "交易成功", "S", "000000");	
			 }	
		}catch(Exception e){
        esbTransactionPut(esbTransaction, e.getMessage(), "F", "001001");
	   }
		return resMap;
	}
}
