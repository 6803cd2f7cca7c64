/*
 * Reverses a loan disbursement entry for one bill number and accounting date, in three variants
 * that share the same connection and parameter-map pattern. PutOutLoanRushAcc reads the unposted
 * bill and the loan balance row, then runs direct SQL to close the loan, cancel the put-out,
 * restore the contract amount and flip bill statuses. After that it posts ledger entries replayed
 * from the related bill. PutOutIRRLoanRushAcc hands the bill update to CalcLoanPay and replays the
 * related bill's entries. IRRPutOutLoanRushAcc finds the posted type-01 bill of the same put-out
 * and inserts a new type-09 bill computed by CalcAheadPay. In each variant the ledger batches are
 * opened first, filled through SetInputPara maps and LedgerDetailDeal, and run at the end.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * <p>Title: 放款信息录入冲正</p>
 *
 */
public class TransLoanPutOutRush extends TransProvider {
	
	/**
	 * 贷款信息录入冲正  处理逻辑：<br>
	 * 1、贷款余额变为0，贷款状态更改为80；<br>
	 * 2、出账状态更改为2；<br>
	 * 3、合同实际出账金额加上放款金额；<br>
	 * 4、更新本单据及原单据状态，删除还款状态；<br>
	 * 5、登记台账；<br>
	 * 
	 * @param sTransNo
	 *            交易流水号
	 * @param sBillNo
	 * 			  放款信息代码
	 * @param sAccDate
	 *            会计日期
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 *             交易执行SQL语句异常
	 */
	public void PutOutLoanRushAcc(String sTransNo, String sBillNo, String sAccDate, Connection conn) throws Exception {

		// Every value starts empty or zero. If no unposted bill matches, the later statements run
		// with an empty put-out number and zero amounts.
		String sPutOutNo=""; String sOrgID=""; 
		String sCurrency=""; 	String sContractSerialNo=""; 
		String sBusinessType=""; String sTerm=""; String sRelativeBillNo = "";
		double dPayOverdueCorp=0; double dAccountFee= 0; double dAccountOpenFee=0;
		double dActualPayamount1=0;
		
		LedgerDetail ldDetail = null;
		LedgerGeneral lgGeneral = null;
		
		PreparedStatement psSelectBackBill = null;
		PreparedStatement psSelectLoanBalance = null;
	
		PreparedStatement psUpdateLoanBalance = null;
		PreparedStatement psUpdatePutOut = null;
		PreparedStatement psUpdateContract = null;
		PreparedStatement psUpdateBackBill = null;
		PreparedStatement psUpdateFeeStatus = null;
		PreparedStatement psUpdateRelativeBackBill = null;
		
		ResultSet rsSelectBackBill = null;
		ResultSet rsSelectLoanBalance = null;
		
		
		try {			
			psSelectBackBill = conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");	
			psSelectBackBill.setString(1, sBillNo);
			rsSelectBackBill = psSelectBackBill.executeQuery();
			
			// Only the first matching row is read.
			if (rsSelectBackBill.next()) {  
				sPutOutNo = rsSelectBackBill.getString("PutOutNo");			
				sCurrency = rsSelectBackBill.getString("Currency");
				sOrgID=DataConvert.toString(rsSelectBackBill.getString("OrgID"));
							
				dPayOverdueCorp=rsSelectBackBill.getDouble("PayOverdueCorp");	
				dAccountFee=rsSelectBackBill.getDouble("AccountFee");		
				dAccountOpenFee=rsSelectBackBill.getDouble("AccountOpenFee");	
				sRelativeBillNo=rsSelectBackBill.getString("RelativeBillNo");
				dActualPayamount1 = rsSelectBackBill.getDouble("ActualPayamount1");
			}	
						
			// Unlike the bill lookup, this query embeds the put-out number in the SQL text,
			// escaped with escapeSql, which doubles any single quote.
			psSelectLoanBalance = conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			rsSelectLoanBalance = psSelectLoanBalance.executeQuery();
			// If several rows match, the last row's values remain; if none match, the contract
			// serial, business type and term stay empty.
			while (rsSelectLoanBalance.next()) {				
				sContractSerialNo = rsSelectLoanBalance.getString("ContractSerialNo");
				sBusinessType = rsSelectLoanBalance.getString("BusinessType");
				sTerm = rsSelectLoanBalance.getString("LoanTerm");				
			}	
									
			psUpdateLoanBalance = conn.prepareStatement(" update Loan_Balance set BusinessSum = 0,NormalBalance = 0,LoanStatus ='80',FinishDate = '"+StringEscapeUtils.escapeSql(sAccDate)+"' where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			psUpdateLoanBalance.execute();

			psUpdatePutOut = conn.prepareStatement(" update Business_PutOut set PutOutStatus = '2' where SerialNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			psUpdatePutOut.execute();

			// The contract serial number comes from the loan balance query above, so this update
			// must follow it. The Java double is concatenated as text; for example, 15000 becomes
			// "ActualPutOutSum + 15000.0". An empty serial number matches no contract.
			psUpdateContract = conn.prepareStatement(" update Business_Contract set ActualPutOutSum = ActualPutOutSum + "+dPayOverdueCorp+" where SerialNo = '"+StringEscapeUtils.escapeSql(sContractSerialNo)+"' ");
			psUpdateContract.execute();	
		
			// This update matches on both put-out and bill number, so only this reversal bill is
			// marked posted with the accounting date.
			psUpdateBackBill=conn.prepareStatement(" update Back_Bill set AccDate='"+StringEscapeUtils.escapeSql(sAccDate)+"',BillStatus='1' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo='"+StringEscapeUtils.escapeSql(sBillNo)+"' ");
			psUpdateBackBill.execute();	
			
			// The original bill named by RelativeBillNo on the same put-out is set to status '2'.
			psUpdateRelativeBackBill=conn.prepareStatement(" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(sRelativeBillNo)+"' ");
			psUpdateRelativeBackBill.execute();	

			// This deletes every repayment status row of the put-out, not only rows tied to this
			// bill.
			psUpdateFeeStatus=conn.prepareStatement(" DELETE FROM LOANBACK_STATUS  where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'");
			psUpdateFeeStatus.execute();
			
			// Both ledger objects must be opened on the connection before LedgerDetailDeal and
			// LedgerDeal queue entries into them.
			ldDetail = new LedgerDetail();			//交易明细台账
			lgGeneral = new LedgerGeneral();
			
			ldDetail.OpenInsertLedgerDetail(conn);
			lgGeneral.OpenUpAndInLedgerGeneral(conn);
			
			LoanBalance loanBalance = new LoanBalance(); 
			
			HashMap<String, AttributeField> hmInPara = new HashMap<String, AttributeField>();
			
			// The serial number joins the transaction number and the bill number; for example,
			// "T100" and "B7" give "T100B7". The "01" suffix on TransNo applies only to the detail
			// replay at 160.
			hmInPara = SetInputPara(hmInPara, "SerialNo", sTransNo + sBillNo); //流水号							

			hmInPara = SetInputPara(hmInPara, "TransNo", sTransNo + "01");         //交易代码
			hmInPara = SetInputPara(hmInPara, "PutOutNo", sPutOutNo);
			hmInPara = SetInputPara(hmInPara, "BillNo", sBillNo);
			hmInPara = SetInputPara(hmInPara, "AccDate", sAccDate);			
			hmInPara = SetInputPara(hmInPara, "OrgID", sOrgID);		
			hmInPara = SetInputPara(hmInPara, "Currency", sCurrency);		
			// BusinessSum carries the same PayOverdueCorp amount that was added back to the
			// contract.
			hmInPara = SetInputPara(hmInPara, "BusinessSum", dPayOverdueCorp);		
			hmInPara = SetInputPara(hmInPara, "BusinessType", sBusinessType);		
			hmInPara = SetInputPara(hmInPara, "LoanTerm", sTerm);	
			hmInPara = SetInputPara(hmInPara, "ActualMoney", dAccountFee);		
			hmInPara = SetInputPara(hmInPara, "AccountOpenFee", dAccountOpenFee);		
			hmInPara = SetInputPara(hmInPara, "ActualPayamount1", dActualPayamount1);		
			// The loan balance is loaded by put-out number so that its bank code and top business
			// type can be added to the map.
			loanBalance.SetLoanBalance(getStringInputPara(hmInPara, "PutOutNo"),conn);
			
			hmInPara = SetInputPara(hmInPara,"BankCodeNo", loanBalance.getBankCodeNo());
			hmInPara = SetInputPara(hmInPara,"TopBusinessType", loanBalance.getTopBusinessType());
			
			double dFeeInte = 0.00;			
			// The balances of the put-out for "LAS" come back keyed by account code with Double
			// values.
			HashMap hmBalance = LedgerGeneral.getBalance(sPutOutNo, "LAS",conn);
			dFeeInte = 0.00;
						
			// The bank code and top business type pair selects which account balance is negated
			// into FeeInte. For example, a balance of 320.5 gives -320.5, and a negative balance
			// gives a positive value.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				dFeeInte = 0.00 - NumberTools.toDouble((Double)hmBalance.get("112205004"));			
			}else{
				dFeeInte = 0.00 - NumberTools.toDouble((Double)hmBalance.get("112201001"));//可能是负数			
			}				
			
			hmInPara = SetInputPara(hmInPara, "FeeInte",dFeeInte);
			
			ArrayList<Object> lstLedgerDetail = new ArrayList<Object>();
			
			// This step replays the ledger entries of the related original bill under the code
			// "100101".
			LedgerDetailDeal(ldDetail, lgGeneral, hmInPara, new GetLedgerDetailList().getLdList(sPutOutNo, sRelativeBillNo, "100101",conn ));									
						
			// TransNo is reset to the bare transaction number. The loan balance is passed under
			// "LoanBalance" and a null under "BackBill".
			LedgerDeal(ldDetail,lgGeneral,SetInputPara(hmInPara, "TransNo", sTransNo),register("LoanBalance", loanBalance).register("BackBill", null));
									
			// The detail batch runs before the general ledger batch. Both run only if every
			// earlier step succeeded.
			ldDetail.executeBatch();
			lgGeneral.executeBatch();
			
		} finally {
			// Under JDBC, closing a statement also closes its result set, and closing an already
			// closed result set does nothing.
			if (psSelectBackBill != null)
				psSelectBackBill.close();
			if (rsSelectBackBill != null)
				rsSelectBackBill.close();
			if (psSelectLoanBalance != null)
				psSelectLoanBalance.close();
			if (rsSelectLoanBalance != null)
				rsSelectLoanBalance.close();
			if (psUpdateLoanBalance != null)
				psUpdateLoanBalance.close();
			if (psUpdatePutOut != null)
				psUpdatePutOut.close();
			if (psUpdateContract != null)
				psUpdateContract.close();
			if (psUpdateBackBill != null)
				psUpdateBackBill.close();
			if (psUpdateRelativeBackBill != null)
				psUpdateRelativeBackBill.close();
			if (ldDetail != null) 
				ldDetail.close();
			if (lgGeneral != null) 
				lgGeneral.close();
			
			
		}
	}
	
	/**
	 * 贷款信息录入冲正  处理逻辑：<br>
	 * 1、计算并更新还款单据；<br>
	 * 2、按原单据登记台账明细；<br>
	 * 
	 * @param sTransNo
	 *            交易流水号
	 * @param sBillNo
	 * 			  放款信息代码
	 * @param sAccDate
	 *            会计日期
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 *             交易执行SQL语句异常
	 */
	public void PutOutIRRLoanRushAcc(String sTransNo, String sBillNo, String sAccDate, Connection conn) throws Exception {

		String sPutOutNo=""; String sOrgID="";
		String sCurrency=""; 
		String sTerm=""; String sRelativeBillNo = "";
		double dPayOverdueCorp=0;  double dAccountOpenFee=0;
		double dActualPayamount1=0;
		
		LedgerDetail ldDetail = null;
		LedgerGeneral lgGeneral = null;
		
		PreparedStatement psSelectBackBill = null;
		PreparedStatement psSelectLoanBalance = null;
	
		PreparedStatement psUpdateLoanBalance = null;
		PreparedStatement psUpdatePutOut = null;
		PreparedStatement psUpdateContract = null;
		PreparedStatement psUpdateBackBill = null;
		PreparedStatement psUpdateRelativeBackBill = null;
		
		ResultSet rsSelectBackBill = null;
		ResultSet rsSelectLoanBalance = null;
		try {			
			// This uses the same unposted-bill lookup as PutOutLoanRushAcc, but the loan term is
			// taken from the bill's Sterm column instead of from the loan balance.
			psSelectBackBill = conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");	
			psSelectBackBill.setString(1, sBillNo);
			rsSelectBackBill = psSelectBackBill.executeQuery();
			
			if (rsSelectBackBill.next()) {  
				sPutOutNo = rsSelectBackBill.getString("PutOutNo");			
				sCurrency = rsSelectBackBill.getString("Currency");
				sOrgID=DataConvert.toString(rsSelectBackBill.getString("OrgID"));
							
				dPayOverdueCorp=rsSelectBackBill.getDouble("PayOverdueCorp");	
				rsSelectBackBill.getDouble("AccountFee");		
				dAccountOpenFee=rsSelectBackBill.getDouble("AccountOpenFee");	
				sRelativeBillNo=rsSelectBackBill.getString("RelativeBillNo");
				dActualPayamount1 = rsSelectBackBill.getDouble("ActualPayamount1");
				
				sTerm=rsSelectBackBill.getString("Sterm");		
			}									
			// Three batches are opened here: ledger detail inserts, general ledger updates, and
			// back bill updates.
			ldDetail = new LedgerDetail();				//交易明细台账
			lgGeneral = new LedgerGeneral();
			
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance(); 
			
			ldDetail.OpenInsertLedgerDetail(conn);			
			lgGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenUpdateBackBill(conn);
			
			
			HashMap<String, AttributeField> hmInPara = new HashMap<String, AttributeField>();
			
			hmInPara = SetInputPara(hmInPara, "SerialNo", sTransNo + sBillNo); //流水号							

			hmInPara = SetInputPara(hmInPara, "TransNo", sTransNo + "01");         //交易代码
			hmInPara = SetInputPara(hmInPara, "PutOutNo", sPutOutNo);
			hmInPara = SetInputPara(hmInPara, "BillNo", sBillNo);
			hmInPara = SetInputPara(hmInPara, "AccDate", sAccDate);			
			hmInPara = SetInputPara(hmInPara, "OrgID", sOrgID);		
			hmInPara = SetInputPara(hmInPara, "Currency", sCurrency);		
			hmInPara = SetInputPara(hmInPara, "BusinessSum", dPayOverdueCorp);				
			hmInPara = SetInputPara(hmInPara, "LoanTerm", sTerm);	
			hmInPara = SetInputPara(hmInPara, "AccountOpenFee", dAccountOpenFee);		
			hmInPara = SetInputPara(hmInPara, "ActualPayamount1", dActualPayamount1);		
			
			// The business type comes from the loaded loan balance and is set after it loads, so
			// CalcLoanPay sees it.
			loanBalance.SetLoanBalance(getStringInputPara(hmInPara, "PutOutNo"),conn);
			
			hmInPara = SetInputPara(hmInPara,"BankCodeNo", loanBalance.getBankCodeNo());
			hmInPara = SetInputPara(hmInPara,"TopBusinessType", loanBalance.getTopBusinessType());
			hmInPara = SetInputPara(hmInPara,"BusinessType", loanBalance.getBusinessType());
					
			CalcLoanPay mCalcLP = new CalcLoanPay();
			
			// CalcLoanPay fills backBill from the map, so every key it reads must be set above.
			mCalcLP.CalcBackBill(hmInPara, backBill);	
		
			ArrayList<Object> lstLedgerDetail = new ArrayList<Object>();
			
			// The related bill's entries are replayed with an empty code string, unlike the
			// "100101" used by the first variant.
			LedgerDetailDeal(ldDetail, lgGeneral, hmInPara, new GetLedgerDetailList().getLdList(sPutOutNo, sRelativeBillNo, "",conn ));			
			
			// The bill update is queued before the three batches run in the order bill, detail,
			// general ledger.
			backBill.UpdateBackBill();

			backBill.executeBatch();
			ldDetail.executeBatch();
			lgGeneral.executeBatch();
			
		} finally {
			if (psSelectBackBill != null)
				psSelectBackBill.close();
			if (rsSelectBackBill != null)
				rsSelectBackBill.close();
			if (psSelectLoanBalance != null)
				psSelectLoanBalance.close();
			if (rsSelectLoanBalance != null)
				rsSelectLoanBalance.close();
			if (psUpdateLoanBalance != null)
				psUpdateLoanBalance.close();
			if (psUpdatePutOut != null)
				psUpdatePutOut.close();
			if (psUpdateContract != null)
				psUpdateContract.close();
			if (psUpdateBackBill != null)
				psUpdateBackBill.close();
			if (psUpdateRelativeBackBill != null)
				psUpdateRelativeBackBill.close();
			if (ldDetail != null) 
				ldDetail.close();
			if (lgGeneral != null) 
				lgGeneral.close();
			
			
		}
	}
	
	/**
	 * 贷款信息录入冲正  处理逻辑：<br>
	 * 1、查找同一出账下已入账的放款单据（BillType=01）；<br>
	 * 2、按原单据登记台账明细；<br>
	 * 3、生成冲正还款单据（BillType=09）；<br>
	 * 
	 * @param sTransNo
	 *            交易流水号
	 * @param sBillNo
	 * 			  放款信息代码
	 * @param sAccDate
	 *            会计日期
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 *             交易执行SQL语句异常
	 */
	public void IRRPutOutLoanRushAcc(String sTransNo, String sBillNo, String sAccDate, Connection conn) throws Exception {

		String sPutOutNo=""; String sOrgID="";
		double dAccountFee= 0; double dAccountOpenFee=0;
		double dActualPayamount1=0;
		
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// The insert and update batches are opened on the connection before the lookup runs.
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		
		LedgerDetail ldDetail = new LedgerDetail();
		LedgerGeneral lgGeneral = new LedgerGeneral();
		ldDetail.OpenInsertLedgerDetail(conn);
		lgGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psSelectBackBill = null;
		PreparedStatement psSelectLoanBalance = null;
	
		PreparedStatement psUpdateLoanBalance = null;
		PreparedStatement psUpdatePutOut = null;
		PreparedStatement psUpdateContract = null;
		PreparedStatement psUpdateBackBill = null;
		PreparedStatement psUpdateRelativeBackBill = null;
		
		ResultSet rsSelectBackBill = null;
		ResultSet rsSelectLoanBalance = null;

		// A fresh bill number for the new reversal bill is drawn before the lookup. It becomes
		// both the BillNo and part of the SerialNo.
		String sURLBillNo =  DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		try {
			// The subquery finds the put-out of the given bill, and the outer query picks posted
			// (status '1') type-01 bills of that put-out. Only the first row is used.
			psSelectBackBill = conn.prepareStatement("Select * FROM Back_Bill where  BillTYPE='01'  and putoutno in (select  putoutno from  Back_Bill where billno=?) and billstatus='1'");	
			psSelectBackBill.setString(1, sBillNo);
			rsSelectBackBill = psSelectBackBill.executeQuery();
			if (rsSelectBackBill.next()) {  
				sPutOutNo = rsSelectBackBill.getString("PutOutNo");			
				String sCurrency = rsSelectBackBill.getString("Currency");
				sOrgID=DataConvert.toString(rsSelectBackBill.getString("OrgID"));
							
				dAccountFee=rsSelectBackBill.getDouble("AccountFee");		
				// sBillNo is overwritten with the found type-01 bill, so the replay at 417 uses
				// the disbursement bill and not the caller's bill.
				sBillNo=rsSelectBackBill.getString("BillNo");				
			
	
				psSelectLoanBalance = conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
				rsSelectLoanBalance = psSelectLoanBalance.executeQuery();
				while (rsSelectLoanBalance.next()) {				
					String sContractSerialNo = rsSelectLoanBalance.getString("ContractSerialNo");
					String sBusinessType = rsSelectLoanBalance.getString("BusinessType");
					String sTerm = rsSelectLoanBalance.getString("LoanTerm");				
				}	
	
				// The loan balance is loaded before building the map because organisation,
				// currency, amount, type and term are taken from it rather than from the bill.
				loanBalance.SetLoanBalance(sPutOutNo,conn);
				
				HashMap<String, AttributeField> hmInPara = new HashMap<String, AttributeField>();
	
				hmInPara = SetInputPara(hmInPara, "SerialNo", sTransNo + sURLBillNo); //流水号							
	
				hmInPara = SetInputPara(hmInPara, "TransNo", sTransNo + "01");         //交易代码
				hmInPara = SetInputPara(hmInPara, "PutOutNo", sPutOutNo);
				hmInPara = SetInputPara(hmInPara, "BillNo", sURLBillNo);
				hmInPara = SetInputPara(hmInPara, "BillType", "09");
				hmInPara = SetInputPara(hmInPara, "AccDate", sAccDate);			
				hmInPara = SetInputPara(hmInPara, "OrgID", loanBalance.getOrgID());		
				hmInPara = SetInputPara(hmInPara, "Currency", loanBalance.getCurrency());		
				hmInPara = SetInputPara(hmInPara, "BusinessSum", loanBalance.getBusinessSum());		
				hmInPara = SetInputPara(hmInPara, "BusinessType",loanBalance.getBusinessType());		
				hmInPara = SetInputPara(hmInPara, "LoanTerm", loanBalance.getSTerm());	
				hmInPara = SetInputPara(hmInPara, "ActualMoney", dAccountFee);		
				// Nothing reads into dAccountOpenFee or dActualPayamount1 in this method, so both
				// keys are passed as 0.
				hmInPara = SetInputPara(hmInPara, "AccountOpenFee", dAccountOpenFee);		
				hmInPara = SetInputPara(hmInPara, "ActualPayamount1", dActualPayamount1);		
				
				hmInPara = SetInputPara(hmInPara, "BankCodeNo", loanBalance.getBankCodeNo());		
				// SendDate is the current date and time from StringFunction, not the accounting
				// date.
				hmInPara = SetInputPara(hmInPara, "SendDate", StringFunction.getTodayNow());		
				
				ArrayList<Object> lstLedgerDetail = new ArrayList<Object>();
				
				// This step replays the found disbursement bill's ledger entries under the code
				// "100201".
				LedgerDetailDeal(ldDetail, lgGeneral, hmInPara, new GetLedgerDetailList().getLdList(sPutOutNo, sBillNo, "100201",conn ));									
							
				CalcAheadPay mCalcLP = new CalcAheadPay(); 
				
				// CalcAheadPay fills backBill from the map with BillType "09", and InsertBackBill
				// queues it as a new row.
				mCalcLP.CalcBackBill(hmInPara, backBill);	
				backBill.InsertBackBill();
				
				// The batches run only inside this branch. When no posted type-01 bill exists,
				// nothing is queued or written.
				ldDetail.executeBatch();
				lgGeneral.executeBatch();
				backBill.executeBatch();
			}
			// These three are closed inside the try after the branch. ldDetail and lgGeneral are
			// also closed again in the finally block.
			loanBalance.close();
			backBill.close();
			lgGeneral.close();	
		} finally {
			if (psSelectBackBill != null)
				psSelectBackBill.close();
			if (rsSelectBackBill != null)
				rsSelectBackBill.close();
			if (psSelectLoanBalance != null)
				psSelectLoanBalance.close();
			if (rsSelectLoanBalance != null)
				rsSelectLoanBalance.close();
			if (psUpdateLoanBalance != null)
				psUpdateLoanBalance.close();
			if (psUpdatePutOut != null)
				psUpdatePutOut.close();
			if (psUpdateContract != null)
				psUpdateContract.close();
			if (psUpdateBackBill != null)
				psUpdateBackBill.close();
			if (psUpdateRelativeBackBill != null)
				psUpdateRelativeBackBill.close();
			if (ldDetail != null) 
				ldDetail.close();
			if (lgGeneral != null) 
				lgGeneral.close();
			
			
		}
	}
}
