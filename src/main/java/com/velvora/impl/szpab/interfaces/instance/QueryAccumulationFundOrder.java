/*
 * Handles an accumulation-fund instruction by finding the contract from the fund serial number and
 * acting on FUNCTION_TYPE. Type 1 flags the contract for release and disburses each pending putout
 * through poutouAccount; type 2 flags the contract as settled. Results are written to
 * constantsList through esbTransactionPut, and execute then builds the response with a null map.
 * poutouAccount copies the putout's accounts into KH-prefixed transitional rows, posts the loan
 * with LoanAccountWrite, deletes those rows and sends one transfer per remaining account row.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 功能描述：处理公积金放款/结清指令
 * 
 */
public class QueryAccumulationFundOrder implements IExecuteUnit {
	/**
	 * Copied into every ESBInstance before a transfer is sent; none of the code here assigns it a
	 * value other than "".
	 */
	private String BIZ_SEQ_NO = "";
	/**
	 * 接口执行程序入口
	 * @param esbCD
	 * @param ESB_transaction
	 * @param transaction
	 * @return
	 * @throws Exception
	 */
	public CompositeData execute(CompositeData esbCD, ESBTransaction ESB_transaction, Transaction transaction) throws Exception {
		// getWhereClause reports its outcome only through the RET_* entries in constantsList,
		// which is why the response is built with a null map.
		getWhereClause(esbCD, ESB_transaction, transaction);
	    return ESB_transaction.getResponseCompositeData(null, transaction.conn);
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public void getWhereClause(CompositeData esbCD, ESBTransaction ESB_transaction, Transaction transaction) throws Exception{
		String BatchID = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"CONTRACT_NO")));
		String FunctionType = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"FUNCTION_TYPE")));//指令类型1-放款 2-结清
		String AreaCode = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"AREA_CODE")));//地区编码
		boolean hasData=false;
		if("".equals(BatchID)||"".equals(FunctionType))
			esbTransactionPut(ESB_transaction,"存在必输项未输入","F","000006");
		else{
			// An empty ContractNo is treated as "no record found" and reported as F/000005.
			String ContractNo = DataConvert.toString(transaction.getString("select distinct ContractNo from Accumulation_Apply where FundSerialNo = '"+escapeSql(BatchID)+"'"));
			if(!"".equals(ContractNo)){
				if("1".equals(FunctionType)){//放款
					try{
						// The flag is committed before any disbursement, so it stays set even if a
						// later disbursement fails.
						transaction.executeSQL("update business_contract set ACCUMULATIONPUTFLAG ='1' where serialno='"+escapeSql(ContractNo)+"'");
						transaction.conn.commit();
						ASResultSet rs1 = transaction.getASResultSet("select serialno from  business_putout where contractserialno='"+escapeSql(ContractNo)+"' and errorreason = '1' and (PutOutStatus is null or PutOutStatus='0')");
						// Each putout overwrites the RET_* entries, so only the last putout's
						// result is returned. For example, if the first putout fails and the
						// second succeeds, the response reports success.
						while(rs1.next()){
							hasData = true;
							String PutoutSerialNo = DataConvert.toString(rs1.getString("serialno"));
						    transaction.conn.setAutoCommit(false);
						    String ret = poutouAccount(PutoutSerialNo,transaction);
						    if(ret.startsWith("S")){
						    	System.out.println("------深圳公积金放款成功-------");
						    	esbTransactionPut(ESB_transaction,"放款成功","S","000000");
						    }else{
						    	//返回错误信息
						    	String sret[] = ret.split("@");
						    	esbTransactionPut(ESB_transaction,"放款失败："+sret[1],"F","000001");
						    }
						}
						rs1.close();
						// When no putout matched, the instruction is still acknowledged with
						// S/000000.
						if(!hasData){
							esbTransactionPut(ESB_transaction,"成功接收指令待个贷出帐完成","S","000000");
						}
					}catch(Exception e){
						e.printStackTrace();
						esbTransactionPut(ESB_transaction,"放款处理异常："+ e.getMessage(),"F","000002");
					}
				}else if("2".equals(FunctionType)){
					try{
						transaction.executeSQL("update business_contract set ACCUMULATIONFINISHFLAG ='2' where serialno='"+escapeSql(ContractNo)+"'");
						transaction.conn.commit();
						esbTransactionPut(ESB_transaction,"结清标识更新成功","S","000000");
					}catch(Exception e){
						e.printStackTrace();
						esbTransactionPut(ESB_transaction,"结清标识更新失败"+ e.getMessage(),"F","000003");
					}
				}else{
					esbTransactionPut(ESB_transaction,"指令输入有误","F","000004");
				}
			}else{
				esbTransactionPut(ESB_transaction,"未查询到相关记录,请核实公积金合同号是否正确","F","000005");
			}
		}
	}
	//放款出账信息,发送转账请求产生流水
	private String poutouAccount(String RelativeSerialNo,Transaction transaction)throws Exception{
		String ret = "";
		try{
			//数据准备：复制放款账户信息
			String sSql = "insert into PUTOUT_ACCOUNT (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,"+
							"AccountOutName,AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,"+
							"ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate) "+
							"(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,ApproveOutStatus,"+
							"ApproveOutOpinion,fromaccountno,'个贷转账账户','示例合作机构',ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate "+
							"from PUTOUT_ACCOUNT where RelativeSerialNo = '"+escapeSql(RelativeSerialNo)+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1'))";
			// Each account row of the putout that is not flagged 1/1 is copied into a new row
			// whose serial number has a KH prefix. The copy is flagged 1/1, its in-account is set
			// to fromaccountno, and its amount is Sum+TurnFee. The copies are committed before the
			// loan is posted.
			transaction.executeSQL(sSql);
			transaction.conn.commit();
			transaction.conn.setAutoCommit(false);
			LoanAccountWrite law = new LoanAccountWrite();
			// A result that starts with "S" counts as success; any other result is returned for
			// the caller to split on "@".
			ret = law.loanAccountWrite(RelativeSerialNo, transaction);
			if(ret.startsWith("S")){
				//删除复制产生的过渡账户
				transaction.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(RelativeSerialNo)+"'");
				transaction.conn.commit();
				//发送入账请求获取流水
				try{
					// A transfer that throws or is answered with a failure turns ret into a failure result.
					ASResultSet rs = transaction.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+escapeSql(RelativeSerialNo)+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
					// Sends one transfer for each remaining account row. A failed transfer
					// overwrites ret, a later success does not reset it, and the message of the
					// last failure is the one returned.
					while (rs.next()) {
						String sSerialNo = DataConvert.toString(rs.getString(1));
						ESBInstance esbi = new ESBInstance();
						esbi.BIZ_SEQ_NO = BIZ_SEQ_NO;
						CompositeData cd = esbi.strideBankTransfer("001","SZGJJ",sSerialNo);
						if(!"S".equals(ESBInstance.getValue(cd, "RET_STATUS"))){
							ret = "F@转账请求失败："+ESBInstance.getValue(cd, "RET_MSG");
						}
					}
					rs.close();
				}catch(Exception e){
					e.printStackTrace();
					ret = "F@转账请求失败："+e.getMessage();
				}
			}else{
				// Rolls back the loan posting before deleting the KH copies, which were committed
				// earlier.
				transaction.conn.rollback();
				//删除复制产生的过渡账户
				transaction.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(RelativeSerialNo)+"'");
				transaction.conn.commit();
			}
		}catch(Exception e){
			// Deletes the KH copies and rethrows the exception. The caller then reports it as
			// F/000002.
			transaction.conn.rollback();
			//删除复制产生的过渡账户
			transaction.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(RelativeSerialNo)+"'");
			transaction.conn.commit();
			throw e;
		}
		return ret;
	}
	
	/**修改报文信息
	 * @param esb_transaction
	 */
	public void esbTransactionPut(ESBTransaction esb_transaction,String msg,String status,String code){
		esb_transaction.constantsList.put("RET_MSG",msg);//返回信息
		esb_transaction.constantsList.put("RET_STATUS",status);//返回状态 S 成功 F 失败
		esb_transaction.constantsList.put("RET_CODE", code);
	}
}
