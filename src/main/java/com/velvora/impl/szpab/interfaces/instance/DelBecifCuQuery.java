/*
 * Decides whether two ECIF client numbers can be merged, and records the pair. After a login check
 * it validates the inputs and maps each number to a core customer ID. If one or both IDs are
 * missing, the answer is Y. When exactly one is missing, a ComCustomer row for the pair is also
 * saved or updated with status 7. When both exist, the pair is saved with status 1 and the answer
 * is H. The outcome is written into the transaction's constantsList, and execute then builds the
 * response from it.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

public class DelBecifCuQuery implements IExecuteUnit {

	/**
	 * The login check gates all work. On failure, "F" goes to COMBINE_SERIAL and "N" goes to FLAG.
	 */
	public CompositeData execute(CompositeData reqCd, ESBTransaction txn, Transaction sqlCon) throws Exception {
		CompositeData rspCd = new CompositeData();	
		if (CommonUnit.checkLogin(sqlCon)) {
			dealCancelFinacingAccount(reqCd, txn, sqlCon);
		}
		else {
			esbTransactionPut(txn, "F", "N", "系统繁忙，请稍后处理");
		}
		rspCd = txn.getResponseCompositeData(null, sqlCon.conn);
		return rspCd;
	}
	
	/**
	 * Parameter names do not match the keys they fill: the first string goes to COMBINE_SERIAL,
	 * the second to FLAG and the third to REMARK.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction, 
			String flag, String status, String msg) {
		esbTransaction.constantsList.put("COMBINE_SERIAL",flag);
		esbTransaction.constantsList.put("FLAG", status);
		esbTransaction.constantsList.put("REMARK",msg);
	}
	
	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String value) {
		// Example: a'b becomes a''b. The value must be non-null, since replace is called on it.
		return value.replace("'", "''");
	}
	
	public void dealCancelFinacingAccount(CompositeData reqCd, ESBTransaction txn,Transaction sqlCon) throws Exception{
		String seqNo 			= (String)ESBInstance.getValue(reqCd, "SEQ_NO"); //流水号
		String clientNo    		= (String)ESBInstance.getValue(reqCd, "CLIENT_NO"); //客户号
		String clientNo1        = (String)ESBInstance.getValue(reqCd, "CLIENT_NO1");
		if(seqNo==null){
			seqNo = "";
		}
		if(clientNo==null){
			clientNo = "";
		}
		if(clientNo1==null){
			clientNo1 = "";
		}
		String flag = "N";
		String remark = "";
		String sMfAccount = "";
		String sCoAccount = "";
		// These lookups run outside the try, so an exception from them leaves without writing any
		// result constants.
		String sMfCustomerID = CommonUnit.getCustomerID("","",clientNo);//核心客户号
		String sCoCustomerID = CommonUnit.getCustomerID("","",clientNo1);//核心客户号
		if(sMfCustomerID == null){
			sMfCustomerID = "";
		}
		if(sCoCustomerID == null){
			sCoCustomerID = "";
		}
		boolean sTempFlag = true;
		try{
			// Each rule clears sTempFlag, so only the first rule that applies sets flag and
			// remark.
			if("".equals(seqNo) || "".equals(clientNo) || "".equals(clientNo1)){
				sTempFlag = false;
				remark = "必输项为空";
			}
			if(sTempFlag){
				if(clientNo.equals(clientNo1)){
					sTempFlag = false;
					remark = "传入的ECIF客户号为同一客户";
				}
			}
			if(sTempFlag){
				if("".equals(sMfCustomerID) && "".equals(sCoCustomerID)){
					flag = "Y";
					remark = "可以合并<注:两客户不存在>";
					sTempFlag = false;
				}
			}
			if(sTempFlag){
				// Reached only when exactly one ID is empty, because the case where both are empty
				// was handled above.
				if("".equals(sMfCustomerID) || "".equals(sCoCustomerID)){
					flag = "Y";
					remark = "可以合并<注:其中一个客户号个贷不存在>";
					sTempFlag = false;
					// The IN lists match a stored pair in either order. A null result makes the
					// code draw a new serial and insert a row with status 7.
					String sSerialNo = sqlCon.getString("select SerialNo  from ComCustomer where MFECIFID in ('"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"') and COECIFID in ('"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"')");
					if(sSerialNo==null){
						sSerialNo = DBFunction.getSerialNo("COMCUSTOMER", "SERIALNO", sqlCon);
						String sSql = "insert into ComCustomer(SerialNo,MfEcifID,CoEcifID,CustomerID,CoCustomerID,MFSerialNo,Status) "+
							      		" values('"+escapeSql(sSerialNo)+"','"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"','"+escapeSql(sMfCustomerID)+"','"+escapeSql(sCoCustomerID)+"','"+escapeSql(seqNo)+"','7')";
						sqlCon.executeSQL(sSql);
					}else{
						sqlCon.executeSQL("update ComCustomer set Status = '7' where SerialNo = '"+escapeSql(sSerialNo)+"'");
					}
				}
			}

			if(sTempFlag){
				String sSerialNo = sqlCon.getString("select SerialNo  from ComCustomer where MFECIFID in ('"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"') and COECIFID in ('"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"')");
				if(sSerialNo==null){
					String sSql = "";
					sSerialNo = DBFunction.getSerialNo("COMCUSTOMER", "SERIALNO", sqlCon);
					sSql = "insert into ComCustomer(SerialNo,MfEcifID,CoEcifID,CustomerID,CoCustomerID,MFSerialNo,Status) "+
				      		" values('"+escapeSql(sSerialNo)+"','"+escapeSql(clientNo)+"','"+escapeSql(clientNo1)+"','"+escapeSql(sMfCustomerID)+"','"+escapeSql(sCoCustomerID)+"','"+escapeSql(seqNo)+"','1')";
					sqlCon.executeSQL(sSql);
				}else{
					String updateSql = "update ComCustomer set Status = '1' where SerialNo = '"+escapeSql(sSerialNo)+"'";
					sqlCon.executeSQL(updateSql);
				}
				flag = "H";
				remark = "挂起成功";
			}
			
		}catch(Exception e){
			e.printStackTrace();
			flag = "N";
			remark = "个贷业务挂起出错";
		}
		
		// The sequence number is sent as the COMBINE_SERIAL value.
		esbTransactionPut(txn,seqNo,flag, remark);
	}
}
