/*
 * Releases a pledged collateral for a contract. An ESB request is validated, the pledge and the
 * contract are checked in the database, and an external unfreeze service is called; if it
 * succeeds, the guaranty, application and contract rows are updated. execute delegates to
 * dealDataQueryRequest, which records RET_STATUS, RET_CODE and RET_MSG on the ESB transaction
 * through esbTransactionPut. The reply is then built from that transaction. checkGoldFinancial
 * runs before the unfreeze call, so a contract with open loans or no accepted pledge never reaches
 * the external service, and every failure is caught in dealDataQueryRequest.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

public class GoldFinancialUnFreeze implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData paramCompositeData, ESBTransaction paramESBTransaction, Transaction paramTransaction)
			throws Exception {
		// The CompositeData returned here is discarded; the reply is read from
		// paramESBTransaction, where the outcome fields were recorded.
		dealDataQueryRequest(paramCompositeData,paramESBTransaction,paramTransaction);
		return paramESBTransaction.getResponseCompositeData(null, paramTransaction.conn);
	}
	/**
	 * Handles two pledge types: 030160 looks up a freeze number and calls FinancialUnFreeze by
	 * product number, while 030010 calls freezeAndUnfreeze by account and deposit number. A TYPE
	 * matching neither passes the common checks, enters no branch, sets no outcome fields and
	 * returns null.
	 */
	public CompositeData dealDataQueryRequest(CompositeData paramCompositeData, ESBTransaction paramESBTransaction, Transaction paramTransaction) throws Exception{
		CompositeData cd = null;
		try{
			//外部传入参数
			String sType = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "TYPE"));//质押类型
			String sAcctNo = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "ACCT_NO"));//账号
			String sDepositNo = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "DEPOSIT_NO"));//存单号
			String sContractNo = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "CONTRACT_NO"));//合同编号
			String sBizSeqNo = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "BIZ_SEQ_NO"));//流水号
			// Read up front so that the same business date is written as finishdate when the
			// release succeeds.
			String businessDate = SystemConfig.getBusinessDate(paramTransaction.conn);//获取当前营业日期
			String sBuildBankId = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "ACCT_OPEN_BRANCH_ID"));//开卡行号
			HashMap<String,String> map = new HashMap();
			
			if("".equals(DataConvert.toString(sType))){
				throw new Exception("质押类型不能为空");
			}
			if("".equals(DataConvert.toString(sContractNo))){
				throw new Exception("合同号不能为空");
			}
			// Only type 030160 needs the opening branch, because it travels as BuildBankId in the
			// map passed to FinancialUnFreeze.
			if("030160".equals(sType) && "".equals(DataConvert.toString(sBuildBankId))){
				throw new Exception("开卡行号不能为空");
			}
			if("030160".equals(sType)){
				double dChangeSum = 0;//变更金额
				
				String sRightId=DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "PRODUCT_NO"));//理财产品编号
				if("".equals(DataConvert.toString(sRightId))){
					throw new Exception("理财产品编号不能为空");
				}
				// Returns the pledge's changesum, or throws when the contract still has unsettled
				// loans or no active (status 1) application matches; the throw jumps to the catch,
				// so no external call is made.
				dChangeSum = checkGoldFinancial(paramTransaction,sContractNo,sAcctNo,sRightId,"030160");//异常则抛异常
				
				//1封装map
				map.put("BuildBankId", sBuildBankId);
				map.put("BuildUserId", "BLOAN-RCPM");
				
				//获取冻结流水号
				String freezeNo = paramTransaction.getString("select gga.freezeno from guaranty_gold_apply gga where gga.contractserialno='"+escapeSql(sContractNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sRightId)+"' and gga.guarantytype='030160' and gga.status='1'");
								
				//1调用接口
				FCRESBInstance fcrquery = new FCRESBInstance();
				fcrquery.BIZ_SEQ_NO=sBizSeqNo;
				// The freeze number used here comes from the same application filter that
				// checkGoldFinancial just validated; BIZ_SEQ_NO, set above, ties the outbound call
				// to the incoming sequence number.
				cd = fcrquery.FinancialUnFreeze(sRightId,freezeNo,map);
				// Database changes happen only after the service answers S; any other status
				// leaves every table untouched and passes the service's RET_MSG back with F/1111.
				if("S".equals((String)FCRESBInstance.getValue(cd, "RET_STATUS"))){//解冻成功
					//释放权利
					String sGuarantyId =paramTransaction.getString("select gga.guarantyid from guaranty_gold_apply gga where gga.contractserialno='"+escapeSql(sContractNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sRightId)+"' and gga.guarantytype='030160' and gga.status='1'");
					// Marks the guaranty released. Its id is read from the application row while
					// that row is still at status 1, so this must run before the application
					// update moves it to 7. The contract sum is also read before it is reduced:
					// for example, businesssum 100000 and changesum 20000 store 100000 and 80000
					// as the before and after amounts, and the contract then becomes 80000.
					paramTransaction.executeSQL("update Guaranty_Info set attribute5='02',Status='05' where GuarantyID='"+sGuarantyId+"'");
					//恢复前金额为合同未出账的全部金额，恢复后金额为恢复前金额减去变更金额
					//获取合同未出账的全部金额
					double dBusinesssum = paramTransaction.getDouble("select bc.businesssum from business_contract bc where bc.serialno='"+escapeSql(sContractNo)+"'");
					//修改进件表状态
					paramTransaction.executeSQL("update guaranty_gold_apply gga set gga.finishdate='"+businessDate+"',gga.status='7',gga.beforeresumesum='"+dBusinesssum+"',gga.afterresumesum='"+(dBusinesssum-dChangeSum)+"' where gga.contractserialno='"+escapeSql(sContractNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sRightId)+"' and gga.guarantytype='030160' and gga.status='1'");
					//扣减合同金额
					paramTransaction.executeSQL("update business_contract bc set bc.businesssum=bc.businesssum-"+dChangeSum+" where bc.serialno='"+escapeSql(sContractNo)+"'");
					//返回客户端
					esbTransactionPut(paramESBTransaction,"交易成功","S","0000");
				}else{
					//返回客户端
					esbTransactionPut(paramESBTransaction,(String)FCRESBInstance.getValue(cd, "RET_MSG"),"F","1111");
				}
			}
			// Mirrors the 030160 branch, but here the deposit number fills the rightid column,
			// account and currency are mandatory, and the unfreeze goes by account and deposit
			// rather than by freeze number.
			if("030010".equals(sType)){
				double dChangeSum = 0;//变更金额
				
				String sCCY = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "CCY"));//币种
				String sBUSS_TYPE = DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "BUSS_TYPE"));//业务种类
				if("".equals(DataConvert.toString(sAcctNo))){
					throw new Exception("帐号不能为空");
				}
				if("".equals(DataConvert.toString(sDepositNo))){
					throw new Exception("存单序列号不能为空");
				}
				if("".equals(DataConvert.toString(sCCY))){
					throw new Exception("币种不能为空");
				}
				
				dChangeSum = checkGoldFinancial(paramTransaction,sContractNo,sAcctNo,sDepositNo,"030010");//异常则抛异常
				
				//1.调用解冻接口
				FCRESBInstance fcrquery = new FCRESBInstance();
				fcrquery.BIZ_SEQ_NO=sBizSeqNo;
				// The operator identity comes from OCIConfig's user and branch, not from the
				// request's branch.
				cd = fcrquery.freezeAndUnfreeze("43", "D", sAcctNo, sDepositNo, sCCY, sBUSS_TYPE, OCIConfig.getUserID(), OCIConfig.getBranchID());
				if("S".equals((String)FCRESBInstance.getValue(cd, "RET_STATUS"))){//解冻成功
					//释放权利
					String sGuarantyId =paramTransaction.getString("select gga.guarantyid from guaranty_gold_apply gga where gga.contractserialno='"+escapeSql(sContractNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sDepositNo)+"' and gga.guarantytype='030010' and gga.status='1'");
					// Same order as the other branch: the guaranty id is read while the
					// application is at status 1, and the contract sum is read before it is
					// reduced.
					paramTransaction.executeSQL("update Guaranty_Info set attribute5='02',Status='05' where GuarantyID='"+sGuarantyId+"'");
					//恢复前金额为合同未出账的全部金额，恢复后金额为恢复前金额减去变更金额
					//获取合同未出账的全部金额
					double dBusinesssum = paramTransaction.getDouble("select bc.businesssum from business_contract bc where bc.serialno='"+escapeSql(sContractNo)+"'");
					//修改进件表状态
					paramTransaction.executeSQL("update guaranty_gold_apply gga set gga.finishdate='"+businessDate+"',gga.status='7',gga.beforeresumesum='"+dBusinesssum+"',gga.afterresumesum='"+(dBusinesssum-dChangeSum)+"' where gga.contractserialno='"+escapeSql(sContractNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sDepositNo)+"' and gga.guarantytype='030010' and gga.status='1'");
					//扣减合同金额
					paramTransaction.executeSQL("update business_contract bc set bc.businesssum=bc.businesssum-"+dChangeSum+" where bc.serialno='"+escapeSql(sContractNo)+"'");
					//返回客户端
					esbTransactionPut(paramESBTransaction,"交易成功","S","0000");
				}else{
					//返回客户端
					esbTransactionPut(paramESBTransaction,(String)FCRESBInstance.getValue(cd, "RET_MSG"),"F","1111");
				}
			}
		}catch(Exception e){
			// Undoes the writes made on this connection before the failure, including updates that
			// ran after a successful unfreeze response.
			paramTransaction.conn.rollback();
			// The exception text, such as a validation message, becomes RET_MSG, so the caller
			// sees the reason with status F and code 1111.
			esbTransactionPut(paramESBTransaction,e.getMessage(),"F","1111");
			e.printStackTrace();
		}
		return cd;
	}
	/*
	 * 校验贵金属质押
	 */
	private double checkGoldFinancial(Transaction param,String sContractSerialNo,String sAcctNo,String sRightId,String sGuarantyType) throws Exception{
		double dChangeSum = 0;//变更金额
		String sAcctNo1 = "";//账号
		
		//判断合同未结清的借据
		double dRefundCount = param.getDouble("select count(1) from loan_balance lb where lb.contractserialno='"+escapeSql(sContractSerialNo)+"' and lb.loanstatus in('0','1')");
		// Any loan on the contract with status 0 or 1 counts as unsettled and blocks the release.
		if(dRefundCount>0){
			throw new Exception("存在未结清贷款不能解除质押");
		}
		ASResultSet rs = param.getASResultSet("select gga.changesum,gga.contractserialno,gga.acctno from guaranty_gold_apply gga where gga.contractserialno='"+escapeSql(sContractSerialNo)+"' and gga.acctno='"+escapeSql(sAcctNo)+"' and gga.rightid='"+escapeSql(sRightId)+"' and gga.guarantytype='"+escapeSql(sGuarantyType)+"' and gga.status='1'");
		// Only the first matching active application is read.
		if(rs.next()){
			dChangeSum = rs.getDouble("changesum");
			sAcctNo1 = rs.getString("acctno");
		}
		rs.close();
		// The acctno serves as the existence marker, so a matching row whose acctno is empty is
		// treated as absent.
		if("".equals(DataConvert.toString(sAcctNo1))){
			throw new Exception("个贷系统无该质押不能解除或还未成功受理");
		}else{
			return dChangeSum;	
		}
		
	}
	
	/**
	 * Writes the three outcome fields into constantsList; a later call overwrites an earlier one.
	 */
	public void esbTransactionPut(ESBTransaction paramESBTransaction,String sMsg,String sStatus,String sCode){
		paramESBTransaction.constantsList.put("RET_STATUS",sStatus );
		paramESBTransaction.constantsList.put("RET_CODE", sCode);
		paramESBTransaction.constantsList.put("RET_MSG", sMsg);
	}

	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String s){
		// Doubles each single quote so the value stays inside its quoted SQL literal; for example,
		// a'b becomes a''b, and null stays null.
		return s == null ? null : s.replace("'", "''");
	}
}
