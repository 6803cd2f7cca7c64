/*
 * Handles a collection-repayment request that arrives over the ESB. execute checks the login
 * state, then dealCancelFinacingAccount validates the due bill and customer, records a
 * LoanRepay_Info row, and posts the repayment through a DunRepaySDB or DunRepay write-account
 * engine chosen by the loan's bank flag. Each outcome is reported by writing six return fields
 * into the ESBTransaction's shared constantsList, which execute then turns into the response
 * message. The checks run in a fixed order and each is gated on a valid flag, so only the first
 * failing check sets the return fields. The database writes run with auto-commit off and are
 * committed only when the posting returns status S.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.execute.DunRepay;
import com.velvora.account.write.execute.DunRepaySDB;
import com.velvora.app.logicCheck.ASCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 催收还款请求
 * */
public class DelDMPaying implements IExecuteUnit {

	/**
	 * Entry point. When the login check fails, code 501 is written and no loan work is done. The
	 * response is always built from constantsList afterwards, whichever branch filled it.
	 */
	@Override
	public CompositeData execute(CompositeData sCompositeData,
			ESBTransaction sESBTransaction, Transaction sConnection)
			throws Exception {
		CompositeData outCom = new CompositeData();

		/** 检查登陆状态 */
		if (CommonUnit.checkLogin(sConnection)) {
			dealCancelFinacingAccount(sCompositeData,sESBTransaction,sConnection);
		} else {
			esbTransactionPut(sESBTransaction,"F", "0", "系统繁忙，请稍后处理","F","501","系统正在跑批");
		}

		/** 设置输出报文 */
		outCom = sESBTransaction.getResponseCompositeData(null,sConnection.conn);

		return outCom;
	}
	
	/**
	 * Writes the six return fields under fixed keys. A later call overwrites the values of an
	 * earlier one, so the last call before the response is built decides the reply.
	 */
	public void esbTransactionPut(ESBTransaction sESBTransaction,String RET_STATUS_CODE,
			String OCCUR_AMT,String RET_STATUS_MSG,String RET_STATUS,String RET_CODE,
			String RET_MSG){
		sESBTransaction.constantsList.put("RET_STATUS_CODE",RET_STATUS_CODE);
		sESBTransaction.constantsList.put("OCCUR_AMT", OCCUR_AMT);
		sESBTransaction.constantsList.put("RET_STATUS_MSG",RET_STATUS_MSG);
		sESBTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		sESBTransaction.constantsList.put("RET_CODE", RET_CODE);
		sESBTransaction.constantsList.put("RET_MSG", RET_MSG);
	}
	
	public void dealCancelFinacingAccount(CompositeData sCompositeData,ESBTransaction sESBTransaction,
			Transaction sConnection) throws Exception{
		String sObjectNo = (String) ESBInstance.getValue(sCompositeData, "DUEBILL_NO");//借据编号
		String sCustomerID = (String) ESBInstance.getValue(sCompositeData, "CLIENT_NO");
		// The amount arrives as text and is parsed here. It is checked against zero only after the
		// identifier checks.
		double dOccurAmt = Double.parseDouble((String) ESBInstance.getValue(sCompositeData, "OCCUR_AMT1"));
		String sBizSeqNo = DataConvert.toString((String) ESBInstance.getValue(sCompositeData, "BIZ_SEQ_NO"));
		
		// Null identifiers become empty strings so the emptiness check below can reject them with
		// code 502.
		if(sObjectNo == null) sObjectNo = "";
		if(sCustomerID == null) sCustomerID = "";
		boolean valid = true;
		String logicType = "BackBill";
		ArrayList<String> parameters = new ArrayList<String>();
		String sql = "";
		String sExist = "";
		String sRemark = "";
		CompositeData response = null;
		// The business date from configuration is used as the input, pay and accounting date of
		// the inserted repayment row.
		String sActiveDate = SystemConfig.getBusinessDate(sConnection.conn);

		if("".equals(sObjectNo) || "".equals(sCustomerID)){
			esbTransactionPut(sESBTransaction,"F", "0", "参数不全", "F", "502", "参数不全");
			valid = false;
		}
		
		if(valid && dOccurAmt <= 0){
			valid = false;
			esbTransactionPut(sESBTransaction,"F", "0", "还款金额必须大于零", "F", "503", "还款金额必须大于零");
		}
		
		// Matches the due bill to the customer and requires LoanStatus 0 or 1. The query yields
		// "1" only when such a row exists, and anything else gives code 504.
		sql = "select 1 from loan_balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sObjectNo.trim())+"' and LoanStatus in ('0','1') and CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID.trim())+"'";
		sExist = sConnection.getString(sql);
		if(valid && !"1".equals(sExist)){
			valid = false;
			esbTransactionPut(sESBTransaction,"F", "0", "不存在该贷款信息或贷款已结清或贷款已核销", "F", "504", "不存在该贷款信息或贷款已结清或贷款已核销");
		}
		
		// 检查逾期状态
		sql = "select count(*) as cnt from loanback_status where PutOutNo = '"+StringEscapeUtils.escapeSql(sObjectNo.trim())+"' and PayOffFlag = '0' "
			+ " and Paydate <= '"+SystemConfig.getBusinessDate()+"'";
		// Counts unpaid installments whose Paydate is on or before the business date. A count of
		// "0" means nothing is overdue, so the request is refused with 508.
		if(valid && "0".equals(sConnection.getString(sql))){
			valid = false;
			esbTransactionPut(sESBTransaction,"F", "0", "不存在逾期记录", "F", "508", "不存在逾期记录");
		}
		if (valid){
			// Loans whose businesstype starts with 1200 are refused. This reuses return code 502.
			sql = "select 1 from loan_balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sObjectNo.trim())+"' and businesstype like '1200%' ";
			sExist = sConnection.getString(sql);
			if(valid && "1".equals(sExist)){
				valid = false;
				esbTransactionPut(sESBTransaction,"F", "0", "公积金贷款不允许做催收还款", "F", "502", "公积金贷款不允许做催收还款");
			}			
		}
		
		//贷款业务处逻辑检查
		if(valid){
			// The first logic check runs with an empty serial number because no repayment row
			// exists yet. A non-empty RESULT list holds messages, and the first one is returned
			// with code 505.
			parameters.add(logicType);
			parameters.add(sObjectNo);
			parameters.add("");
			ArrayList list = (ArrayList) ASCheck.getILogicCheck(logicType).getLogicHashMap(parameters, sConnection).get("RESULT");
			if(list == null || list.size() > 0){
				esbTransactionPut(sESBTransaction,"F", "0", (String) list.get(0), "F", "505", (String) list.get(0));
				valid=false;
			}
		}
		
		if(valid){
			try {
				// Auto-commit is turned off so the inserted row and the posting that follows
				// commit or roll back together.
				sConnection.conn.setAutoCommit(false);
				String sSerialno = DBFunction.getSerialNo("LoanRepay_Info", "SerialNo", "CS", null);
				// Inserts the pending repayment as STATUS '0' with OBJECTTYPE DunRepay. Payment
				// sequence, deduct account and input user fields are left empty.
				String sSql =
				        " insert into LoanRepay_Info (SERIALNO,OBJECTTYPE,OBJECTNO,PAYMONEY,PAYMENTSEQ,"
				        + "PAYSUBJECTSEQ,DEDUCTACCNO, STATUS,INPUTUSERID,INPUTORGID,INPUTDATE,PAYDATE,ACCDATE) values("
				        + "'"+sSerialno+"','DunRepay','"+StringEscapeUtils.escapeSql(sObjectNo)+"',"
				        + " '"+dOccurAmt+"','','','','0','','',"
				        + " '"+sActiveDate+"','"+sActiveDate+"','"+sActiveDate+"')";
				sConnection.executeSQL(sSql);
				
				// The logic check is repeated with the new serial number. On failure the rollback
				// removes the row just inserted.
				parameters = new ArrayList<String>();
				parameters.add(logicType);
				parameters.add(sObjectNo);
				parameters.add(sSerialno);
				ArrayList list = (ArrayList) ASCheck.getILogicCheck(logicType).getLogicHashMap(parameters, sConnection).get("RESULT");
				if(!list.isEmpty()){
					esbTransactionPut(sESBTransaction,"F", "0", (String) list.get(0), "F", "505", (String) list.get(0));
					sConnection.conn.rollback();
					valid=false;
				}
				
				if(valid){
					LoanRepayInfo e_LoanRepayInfo = new LoanRepayInfo();
					// Reloads the inserted row so the entity carries the stored values, such as
					// the pay money, used for posting.
					sql = " select * from Loanrepay_Info where SerialNo = '"+sSerialno+"'";
					ASResultSet rs = sConnection.getASResultSet(sql);
					if(rs.next()){
						e_LoanRepayInfo.SetLoanRepayInfo(rs);
					}
					rs.close();
					
					LoanBalance e_LoanBalance = new LoanBalance();
					e_LoanBalance.SetLoanBalance(e_LoanRepayInfo.getObjectNo(), sConnection.conn);
					String sTranCode = "";
					String sBankFlag = e_LoanBalance.getBankFlag();
					// The bank flag picks the transaction code, SDBCSHK or CSHK. That code feeds
					// the transaction serial number built on the next lines.
					if("SDB".equalsIgnoreCase(sBankFlag)){
						sTranCode = "SDBCSHK";
					} else {
						sTranCode = "CSHK";
					}
					// The transaction serial is derived from the repayment serial, the "DunRepay"
					// type, the transaction code, the business date, "DM" and the bank flag. It is
					// stored on the balance and later passed to EntryImmediately.
					String sSeqNo = DBTransSerialNo.getTransRelative(e_LoanRepayInfo.getSerialno(), "DunRepay",sTranCode,sActiveDate, "DM", e_LoanBalance.getBankFlag());
					if(!"".equals(e_LoanRepayInfo.getDeductAccNo())){
						e_LoanBalance.setDeDuctAccNo(e_LoanRepayInfo.getDeductAccNo());
					}
					e_LoanBalance.setTransSerialNo(sSeqNo);
					e_LoanBalance.setAccountFlag("3");
					sConnection.conn.setAutoCommit(false);
					if("SDB".equals(sBankFlag)){
						// The engine calls run in a fixed order. CenterControl and ReadyEntryData
						// prepare the balance, and BIZ_SEQ_NO is set before EntryImmediately
						// posts.
						DunRepaySDB WriteAccount = (DunRepaySDB)TransactionScheduale.getIWriteAccount("SDBCSHK");
						WriteAccount.CenterControl(e_LoanBalance, e_LoanRepayInfo.getPayMoney(), e_LoanRepayInfo, sConnection);
						WriteAccount.ReadyEntryData(e_LoanBalance);
						WriteAccount.BIZ_SEQ_NO = sBizSeqNo;
						
						response = WriteAccount.EntryImmediately(e_LoanBalance.getTransSerialNo(), e_LoanBalance.getOrgID(), e_LoanBalance.getUserID());
						sRemark = (String) ESBInstance.getValue(response, "RET_STATUS");
						sExist = (String) ESBInstance.getValue(response, "RET_MSG");
						// On status S, the amount actually posted is read from the first entry
						// line for this transaction serial and returned as OCCUR_AMT, with "0" if
						// none is found. The commit comes after that read.
						if(sRemark.equals("S")){
							sSql = "select TRAN_AMT from entry_array_400 where SEQ_NO = '"+sSeqNo+"' and ENTRY_SERIAL_NO = '1'";
							sRemark = sConnection.getString(sSql);
							if(sRemark == null){
								sRemark = "0";
							}
							sConnection.conn.commit();
							esbTransactionPut(sESBTransaction,"S", sRemark, "", "S", "000000", "");
						} else {
							// Any other status rolls back the inserted row and reports 506.
							esbTransactionPut(sESBTransaction,"F", "0", "交易失败", "F", "506", "交易失败");
							sConnection.conn.rollback();
						}
					} else {
						// Same flow as the SDB branch, using the CSHK engine.
						DunRepay WriteAccount = (DunRepay)TransactionScheduale.getIWriteAccount("CSHK");
						WriteAccount.CenterControl(e_LoanBalance, e_LoanRepayInfo.getPayMoney(), e_LoanRepayInfo, sConnection);
						WriteAccount.ReadyEntryData(e_LoanBalance);
						WriteAccount.BIZ_SEQ_NO = sBizSeqNo;
						
						response = WriteAccount.EntryImmediately(e_LoanBalance.getTransSerialNo(), e_LoanBalance.getOrgID(), e_LoanBalance.getUserID());
						sRemark = (String) ESBInstance.getValue(response, "RET_STATUS");
						sExist = (String) ESBInstance.getValue(response, "RET_MSG");
						if(sRemark.equals("S")){
							sSql = "select TRAN_AMT from entry_array_400 where SEQ_NO = '"+sSeqNo+"' and ENTRY_SERIAL_NO = '1'";
							sRemark = sConnection.getString(sSql);
							if(sRemark == null){
								sRemark = "0";
							}
							sConnection.conn.commit();
							//转账成功 将金额和状态返回
							esbTransactionPut(sESBTransaction,"S", sRemark, "", "S", "000000", "");
						} else {
							esbTransactionPut(sESBTransaction,"F", "0", "交易失败", "F", "506", "交易失败");
							sConnection.conn.rollback();
						}	
					}
				}
			} catch (Exception e) {
				// Any exception in the write phase rolls back the open work and reports 506.
				sConnection.conn.rollback();
				e.printStackTrace();
				esbTransactionPut(sESBTransaction,"F", "0", "个贷出错", "F", "506", "个贷出错");
			}
			
		}
	}
}
