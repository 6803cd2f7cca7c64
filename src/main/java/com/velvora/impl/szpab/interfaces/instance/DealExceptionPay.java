/*
 * Applies a deduction result message to a loan. The payload is a JSON string nested in infoRec.
 * Its serial finds a FILE_SZS_TRANS row that gives the bill number, business type, term and
 * amounts. trans_status (S or F) and the business type then pick one of four branches. S with
 * BankPay or DCBankPay posts a repayment through TransRepayLoan. F with BankPay closes the pending
 * dcPay row, records the advanced amounts and runs transactions 2301 and 2302. F with DCBankPay
 * changes nothing. The status is then written back to the file row, all over Sqlca's connection.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransactionFactory;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.dspc.util.BusinessException;
import com.pingan.bfts.bftscore.client.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 期供金额  ：payoverdue_corp
 */
public class DealExceptionPay implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject infoRec,JSONTransaction esbTransaction,Transaction Sqlca) throws Exception{
		String BillNO = "", SerialNo = "", sTranFlag="", sAccountDate = "";
		String BusinessType ="", paycorp="", payinte="" ;
		int Term = 0;
		double payFine=0,payFout=0,DueFee = 0;
		double payoverdue_corp =0, payinte_bla = 0;
		// The message itself is a JSON string under the jsonString key; org.json throws if that
		// key is absent, and the cast fails if the value is not a String.
		String jsonString = (String)infoRec.get("jsonString");
		JSONObject infoRec2 = new JSONObject(jsonString);
		Log.info("-----"+jsonString);
		// sTranFlag :S 成功 F 失败
		SerialNo = DataConvert.toString(JSONVAL.getString("serial",infoRec2));// 文件流水号（对应file_szs_trans的serial）
		sAccountDate = DataConvert.toString(JSONVAL.getString("trans_date",infoRec2));
		// 交易抹账/S 成功 F 失败（S 成功 F 失败）
		sTranFlag = DataConvert.toString(JSONVAL.getString("trans_status",infoRec2));
		
		// Quotes in the serial are doubled so it stays inside the SQL literal. Only the first
		// matching row is read; with no row, BusinessType stays empty, no branch matches, and only
		// the final status update runs.
		ASResultSet rsFile =Sqlca.getASResultSet("select bill_no,business_type,loan_term,pay_amount_total,payoverdue_corp,payinte,poundage_amt,due_fee,payinnerfine,payoutfine "
						+ " from  FILE_SZS_TRANS "
						+ " where serial='"+(SerialNo == null ? null : SerialNo.replace("'", "''"))+"'");
		if(rsFile.next()){
			BillNO=rsFile.getString("bill_no");
			BusinessType=rsFile.getString("business_type");
			Term = rsFile.getInt("loan_term");
			rsFile.getDouble("pay_amount_total");
			payoverdue_corp= rsFile.getDouble("payoverdue_corp");
			payinte_bla = rsFile.getDouble("payinte");
			DueFee =  rsFile.getDouble("due_fee");//期供费用,应先期供费用在还贷
			rsFile.getDouble("poundage_amt");//本次扣收的手续费金额
			payFine = rsFile.getDouble("payinnerfine");//内部罚息
			payFout = rsFile.getDouble("payoutfine");//外部罚息
		}
		rsFile.close();
		
		//抹帐成功
		if("S".equals(sTranFlag) && "BankPay".equals(BusinessType)){	
			// The pending-row count only guards the dealstatus update; the repayment below is
			// posted whether or not such a row was found.
			double bankPayCount = 0;
			//判断sBankPay中是否还有未清算的被还款的记录，如果有且清算状态为0 则修改状态为1,取消本次代扣
			bankPayCount=Sqlca.getDouble("select count(1)  from  bankpay_file bf "+
					" where  bf.putoutno = '"+ BillNO+"' and bf.sterm="+Term+ " "+
					" and bf.filetype='dcPay'  and bf.dealstatus='0'");
			if(bankPayCount > 0){
				Sqlca.executeSQL("update bankpay_file bf set bf.dealstatus='1' where  bf.putoutno = '"+ BillNO+"' and bf.sterm="+Term+"  and bf.filetype='dcPay' and bf.dealstatus='0' ");
			}
			LoanBalance loanBalance = new LoanBalance();
			loanBalance.SetLoanBalance(BillNO, Sqlca.conn);
			HashMap<String, Double> FeeMap = new HashMap<String, Double>();
			// Only principal, interest and fee carry amounts here; both fines and every DC
			// component are zero, unlike the DCBankPay branch below.
			FeeMap.put("corp", payoverdue_corp);//本金
			FeeMap.put("Inte", payinte_bla);//利息
			FeeMap.put("Fout", 0.0);//外部罚息
			FeeMap.put("Fine", 0.0);//内部罚息
			FeeMap.put("Fee", DueFee);//期供费用慧慧代扣的期供费用金额
			FeeMap.put("DCcorp", 0.0);//费用中本金
			FeeMap.put("DCInte", 0.0);//费用中利息
			FeeMap.put("DCFout", 0.0);//费用中外部罚息
			FeeMap.put("DCFine", 0.0);//费用中内部罚息
			
			String sUser = "System";
			String BranchCode = loanBalance.getBankCodeNo();
			String sTerm=Term+"";
			// Posting runs on Sqlca.conn, the same connection as the update above, and receives
			// the term as text and the file serial.
			new TransRepayLoan().RepayLoanMulAcc(loanBalance,FeeMap,sAccountDate,sUser,BranchCode,sTerm,SerialNo,"",Sqlca.conn);
		}
		//抹帐失败
		if("F".equals(sTranFlag) && "BankPay".equals(BusinessType)){
			paycorp = ""; payinte = ""; 
			// Amounts are read as text and placed unquoted into the numeric dcpaycorp and
			// dcpayinte columns below; only the first pending row counts.
			ASResultSet rsPayA = Sqlca.getASResultSet("select paycorp,payinte  "
					+" from  bankpay_file bf "
					+" where  bf.putoutno = '"+ BillNO+"' and bf.sterm="+Term+ " "
					+" and bf.filetype='dcPay'  and bf.dealstatus='0'");
			if(rsPayA.next()){
				paycorp = rsPayA.getString("paycorp");
				payinte = rsPayA.getString("payinte");
			}
			rsPayA.close();
			// This update must follow the select, because once dealstatus leaves 0 the select
			// would no longer find the row's amounts.
			Sqlca.executeSQL("update bankpay_file bf set bf.dealstatus='1' where "+
					" bf.putoutno = '"+ BillNO+"' and bf.sterm="+Term+ " "+
					" and bf.filetype='dcPay' and bf.dealstatus='0' ");//	更新银行代扣文件生成细节表的处理标志为成功
			
			// The quote-doubled date fills both dcpaydate and finebasedate of this term's
			// loanback_status row.
			String accountDateLiteral = sAccountDate == null ? null : sAccountDate.replace("'", "''");
			String updateStatus="update loanback_status set dcpaydate='"+accountDateLiteral+"',finebasedate='"+accountDateLiteral+"',"+
					"dcstatus='1', dcpaycorp="+paycorp+
					",  dcpayinte="+payinte+" "+
					" where sterm='"+Term+"' and putoutno='"+ BillNO+"' ";
			Sqlca.executeSQL(updateStatus);
			// Both fine flags are set on the loan_balance row by bill number alone, not per term.
			Sqlca.executeSQL("update loan_balance lb set lb.intefineflag='1',lb.corpfineflag='1' where  lb.putoutno='"+ BillNO+"' ");
			System.out.println("借据:"+BillNO+"开始垫付还款...");
			// dataMap travels inside param under deductAmt, and the same param goes to transaction
			// 2301 and then 2302, in that order.
			HashMap dataMap = new HashMap();
			dataMap.put("Sterm", Term + "");
			dataMap.put("ACCDATE", sAccountDate);
			dataMap.put("TranSchannel", "");// 垫付时，还款渠道为空
			ASValuePool param = new ASValuePool();
			param.setAttribute("sSerialNo", "");
			param.setAttribute("deductAmt", dataMap);
			TransactionFactory.execute("2301", BillNO, "LoanBalance", null, param, Sqlca.conn);
			TransactionFactory.execute("2302", BillNO, "LoanBalance", null, param, Sqlca.conn);
		}
		//抹帐成功
		if("S".equals(sTranFlag) && "DCBankPay".equals(BusinessType)){
			LoanBalance loanBalance = new LoanBalance();
			loanBalance.SetLoanBalance(BillNO, Sqlca.conn);
			HashMap<String, Double> FeeMap = new HashMap<String, Double>();
			FeeMap.put("corp", payoverdue_corp);//本金
			FeeMap.put("Inte", payinte_bla);//利息
			FeeMap.put("Fout", payFout);//外部罚息
			FeeMap.put("Fine", payFine);//内部罚息
			FeeMap.put("Fee", DueFee);//期供费用慧慧代扣的期供费用金额
			// DC principal and interest repeat the main amounts: with corp 1000 and interest 50
			// the map holds DCcorp 1000 and DCInte 50, while the DC fines stay 0 and the real
			// fines go in Fout and Fine.
			FeeMap.put("DCcorp", payoverdue_corp);//费用中本金
			FeeMap.put("DCInte", payinte_bla);//费用中利息
			FeeMap.put("DCFout", 0.0);//费用中外部罚息
			FeeMap.put("DCFine", 0.0);//费用中内部罚息
			
			String sUser = "System";
			String BranchCode = loanBalance.getBankCodeNo();
			String sTerm=Term+"";
			new TransRepayLoan().RepayLoanMulAcc(loanBalance,FeeMap,sAccountDate,sUser,BranchCode,sTerm,SerialNo,"",Sqlca.conn);
		}
		//抹帐失败
		if("F".equals(sTranFlag) && "DCBankPay".equals(BusinessType)){
			//保存EXECPTION，暂时没有记录
		}
		
		Sqlca.executeSQL("");
		// The raw trans_status becomes deduct_status for every message that gets this far,
		// whichever branch ran.
		updateDataStatus(Sqlca.conn,SerialNo,sTranFlag);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("RetCode", "SUC000");
		jsonObj.put("RetMsg", "处理成功");
      return jsonObj;
	}
	
	/**
	 * 更新状态
	 * @throws BusinessException
	 * 
	 */
	private void updateDataStatus(Connection con, String serial, String sTranFlag) throws BusinessException {
		
		PreparedStatement ps = null;
		// Serial and status are bound as parameters here, so no quote doubling is needed; any
		// failure while preparing or executing becomes BusinessException 9999.
		String sql = "update file_szs_trans fst set fst.deduct_status=? where fst.serial=?";
		try {
			ps = con.prepareStatement(sql);
			ps.setString(1, sTranFlag);
			ps.setString(2, serial);
			ps.execute();
			if(ps != null)
				ps.close();
		} catch (Exception e) {
			throw new BusinessException("9999", "回盘更新状态为S SQL执行出错");
		}		
		
	}
}
