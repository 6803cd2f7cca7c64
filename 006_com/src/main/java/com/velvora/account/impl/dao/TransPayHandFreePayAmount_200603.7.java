package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Batch repayment transactions. Each method queues inserts and updates on statements opened
 * against tConn, commits in chunks of 500 records, and rolls back and rethrows on any exception.
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl {


	/**
	 * Builds type "11" back bills for one loan and one term. Only loans with transmodle 3 or 4,
	 * loanstatus 0 or 1 and a null commonflag are picked.
	 */
	public void BatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> input,String output, Connection tConn)throws Exception
	{
		String input1="";
		String billNo=null;
		String serialNo=null;
		input1=DataConvert.toString(input.get("Sterm"));
		String aCCDATE = DataConvert.toString(input.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(input.get("TranSchannel"));
		int k=0;

		String accDate=DateTools.getStringDate(aCCDATE);
		// The bill counter starts from the value returned for accDate. It is incremented before
		// each use, so if 41 is returned, the first bill ends in "00000042".
		int billSerial = NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,tConn);


		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(tConn);

		String sLoanBalance = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement pLoanBalance = tConn.prepareStatement(sLoanBalance);

		String updateSql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement update=tConn.prepareStatement(updateSql);
		update.setString(1,input1);
		update.setString(2,putOutNo);
		ResultSet updaterset=update.executeQuery();
		try{
			while(updaterset.next()){
				String loanSerial=updaterset.getString("PutOutNo");
				pLoanBalance.setString(1, loanSerial);
				ResultSet rLoanBalance = pLoanBalance.executeQuery();
				// The balance fields are set only when a Loan_Balance row is found for this loan.
				if(rLoanBalance.next()){
					loanBalance.SetLoanBalance(rLoanBalance);
				}
				rLoanBalance.close();

				billSerial ++;
				billNo=accDate+NumberTools.lPad(billSerial,8,'0');
				// The serial number is the transaction number followed by the bill number, so it
				// is unique only as long as the bill number is.
				serialNo=transNo+billNo;
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				map=SetInputPara(map, "BillType", "11");
				map=SetInputPara(map, "AccDate", aCCDATE);

				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", loanSerial);
				map=SetInputPara(map, "STerm", updaterset.getInt("STerm"));
				map=SetInputPara(map, "AheadNum", updaterset.getInt("AheadNum"));
				map=SetInputPara(map, "PayDate", updaterset.getString("PayDate"));
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				map=SetInputPara(map, "dcPayCorp", updaterset.getDouble("dcPayCorp"));
				map=SetInputPara(map, "dcActualCorp", updaterset.getDouble("dcActualCorp"));
				map=SetInputPara(map, "dcPayInte", updaterset.getDouble("dcPayInte"));
				map=SetInputPara(map, "dcActualInte", updaterset.getDouble("dcActualInte"));
				map=SetInputPara(map, "dcPayInnerFine", updaterset.getDouble("dcPayInnerFine"));
				map=SetInputPara(map, "dcActualInnerFine", updaterset.getDouble("dcActualInnerFine"));
				map=SetInputPara(map, "dcPayOutFine", updaterset.getDouble("dcPayOutFine"));
				map=SetInputPara(map, "dcActualOutFine", updaterset.getDouble("dcActualOutFine"));
				map=SetInputPara(map, "dcPayDate", updaterset.getString("dcPayDate"));
				map=SetInputPara(map, "dcStatus", updaterset.getString("dcStatus"));
				map=SetInputPara(map, "TranSchannel", tranSchannel);

				// CalcBackBill must run before LedgerDeal, because LedgerDeal is handed the filled
				// backBill through register.
				new CalcLoanPay().CalcBackBill(map, backBill);

				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));

				// These calls only queue work. Nothing reaches the database until executeBatch.
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();

				// flush and commit every 500 records
				k++;
				if(k>=500){
					k=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
				}
			}
			// Flushes the last partial chunk. This runs and commits even when the query returned
			// no rows.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			updaterset.close();
			pLoanBalance.close();
			update.close();
		}catch(Exception e){
			tConn.rollback();
			throw e;
		}
	}
	/**
	 * Same flow as BatchPayAccSZ, with these differences. The bill type is "04", and the general
	 * ledger is opened with OpenUpdateLedgerGeneral. PayCorpInte is added, and only the back bill
	 * insert is queued per row.
	 */
	public void IRRBatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> input,String output, Connection tConn)throws Exception
	{
		String input1="";
		String billNo=null;
		String serialNo=null;
		input1=DataConvert.toString(input.get("Sterm"));
		String aCCDATE = DataConvert.toString(input.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(input.get("TranSchannel"));
		int k=0;

		String accDate=DateTools.getStringDate(aCCDATE);
		int billSerial = NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,tConn);


		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpdateLedgerGeneral(tConn);

		String sLoanBalance = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement pLoanBalance = tConn.prepareStatement(sLoanBalance);

		String updateSql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement update=tConn.prepareStatement(updateSql);
		update.setString(1,input1);
		update.setString(2,putOutNo);
		ResultSet updaterset=update.executeQuery();
		try{
			while(updaterset.next()){
				String loanSerial=updaterset.getString("PutOutNo");
				pLoanBalance.setString(1, loanSerial);
				ResultSet rLoanBalance = pLoanBalance.executeQuery();
				if(rLoanBalance.next()){
					loanBalance.SetLoanBalance(rLoanBalance);
				}
				rLoanBalance.close();

				billSerial ++;
				billNo=accDate+NumberTools.lPad(billSerial,8,'0');
				serialNo=transNo+billNo;
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				map=SetInputPara(map, "BillType", "04");
				map=SetInputPara(map, "AccDate", aCCDATE);

				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", loanSerial);
				map=SetInputPara(map, "STerm", updaterset.getInt("STerm"));
				map=SetInputPara(map, "AheadNum", updaterset.getInt("AheadNum"));
				map=SetInputPara(map, "PayDate", updaterset.getString("PayDate"));
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				map=SetInputPara(map, "dcPayCorp", updaterset.getDouble("dcPayCorp"));
				map=SetInputPara(map, "dcActualCorp", updaterset.getDouble("dcActualCorp"));
				map=SetInputPara(map, "dcPayInte", updaterset.getDouble("dcPayInte"));
				map=SetInputPara(map, "dcActualInte", updaterset.getDouble("dcActualInte"));
				map=SetInputPara(map, "dcPayInnerFine", updaterset.getDouble("dcPayInnerFine"));
				map=SetInputPara(map, "dcActualInnerFine", updaterset.getDouble("dcActualInnerFine"));
				map=SetInputPara(map, "dcPayOutFine", updaterset.getDouble("dcPayOutFine"));
				map=SetInputPara(map, "dcActualOutFine", updaterset.getDouble("dcActualOutFine"));
				map=SetInputPara(map, "dcPayDate", updaterset.getString("dcPayDate"));
				map=SetInputPara(map, "dcStatus", updaterset.getString("dcStatus"));
				map=SetInputPara(map, "TranSchannel", tranSchannel);
				// Due principal plus due interest, e.g. 1000.00 + 35.50 gives 1035.50.
				map=SetInputPara(map, "PayCorpInte", updaterset.getDouble("dcPayCorp")+updaterset.getDouble("dcPayInte"));

				new CalcLoanPay().CalcBackBill(map, backBill);

				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));

				// No status or balance update is queued here, so their executeBatch calls below
				// send empty batches.
				backBill.InsertBackBill();

				// flush and commit every 500 records
				k++;
				if(k>=500){
					k=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			updaterset.close();
			pLoanBalance.close();
			update.close();
		}catch(Exception e){
			tConn.rollback();
			throw e;
		}
	}
	/**
	 * Builds type "02" bills for every loan term whose pay date is the day after accDate. Terms
	 * with payoffflag '1' are skipped, as are terms that already have a type "02" bill with status
	 * '1'.
	 */
	public void BatchPayAvgLF(String transNo,String accDate, Connection tConn)throws Exception
	{
		// Keeps the original accounting date for the AccDate field, because accDate is reused
		// below as the pay date.
		String accdate=accDate;
		String billNo=null;
		String serialNo=null;
		String date=DateTools.getStringDate(accDate);
		int j=0;
		int k=0;
		double feeMony=0.0;
		double netAmount=0.0;
		double feeInte=0.0;
		double lateFine=0.0;
		double checkFee=0.0;
		// pay date is the day after the accounting date
		accDate=DateTools.getRelativeDate(accDate,"D",1);
		String firstDate="";

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(tConn);

		// Finds the earliest unpaid term up to the pay date. This gives how long the loan has been
		// overdue.
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? "
				+ "and ls.payoffflag='0' "
				+ "and ls.paydate<=? ";

		String bankCodeNo="";
		String putOutNo = "";
		String businesstype="";
		String orgID="";
		int sTerm=0;
		int aheadNum=0;
		double cashFlow=0.0;
		double feeDeferred=0.0;
		double conFee=0.0;
		double payInte=0.0;
		double payoverduecorp=0.0;

		// Bound to the shifted accDate, which is the pay date, not the accounting date.
		String sBalance = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,"
				+ "ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
				+ "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
				+ "and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where "
				+ "billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";


		PreparedStatement pBalance = tConn.prepareStatement(sBalance);
		pBalance.setString(1, accDate);
		ResultSet rBalance = pBalance.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
		try{
			while(rBalance.next()){
				j++;
				PreparedStatement pRelpayDate = null;
				ResultSet prs = null;
				String relpayDate ="";
				pRelpayDate = tConn.prepareStatement(sql);
				pRelpayDate.setString(1,rBalance.getString("putoutno"));
				pRelpayDate.setString(2,accDate);
				prs = pRelpayDate.executeQuery();
				if(prs.next()){
					relpayDate = DataConvert.toString(prs.getString("PayDate"));
				}
				prs.close();
				pRelpayDate.close();

				// With no earlier unpaid term, the pay date itself is the start of the overdue
				// count.
				if(relpayDate == ""){
					relpayDate = accDate;
				}
				int compareDay = 0;
				// Days from the earliest unpaid pay date to the current pay date. It is compared
				// against the bank's limit below.
				compareDay = DateTools.getDays(relpayDate,accDate);
				loanBalance.SetLoanBalance(rBalance.getString("putoutno"),tConn);

				putOutNo=rBalance.getString("putoutno");
				bankCodeNo=rBalance.getString("bankcodeno");
				businesstype=rBalance.getString("businesstype");
				orgID=rBalance.getString("orgid");
				sTerm=rBalance.getInt("sterm");
				aheadNum=rBalance.getInt("aheadnum");
				cashFlow=rBalance.getDouble("cashflow");
				feeDeferred=rBalance.getDouble("feedeferredvalue");
				feeInte=rBalance.getDouble("feeinte");
				conFee=rBalance.getDouble("confee");

				payInte=rBalance.getDouble("payinte");
				payoverduecorp=rBalance.getDouble("payoverduecorp");
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				map=SetInputPara(map, "BillType", "02");
				map=SetInputPara(map, "AccDate", accdate);
				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", putOutNo);
				map=SetInputPara(map, "STerm", sTerm);
				map=SetInputPara(map, "AheadNum", aheadNum);
				map=SetInputPara(map, "PayDate", accDate);
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());

				// Fee amounts are rounded to two decimals before they enter the calculation.
				map=SetInputPara(map, "MonyInte", NumberTools.round(feeDeferred,2));
				map=SetInputPara(map, "PayMonyInte", NumberTools.round(feeInte,2));
				map=SetInputPara(map, "ConFeeInte", NumberTools.round(conFee,2));

				map=SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());

				// PayCorpInte is set only for transmodle 2, 3 or 4. Other modes get 0.
				if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
					map=SetInputPara(map, "PayCorpInte", payoverduecorp+payInte);
				}else{
					map=SetInputPara(map, "PayCorpInte", 0);
				}

				// The bill number is transNo + date + putOutNo. For example, "T", "D" and "P" give
				// billNo "TDP" and serialNo "TTDP". Two terms of one loan due on the same pay date
				// therefore get the same bill number.
				billNo=transNo+date+loanBalance.getPutOutNo();

				serialNo=transNo+billNo;
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);

				// The back bill is calculated from the unzeroed fee interest. The zeroing below
				// affects only the map that LedgerDeal receives.
				new CalcLoanPay().CalcBackBill(map, backBill);

				// overdue beyond the bank's limit: no fee interest is charged
				if(compareDay>getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),tConn)){
					map=SetInputPara(map, "MonyInte",0);
					map=SetInputPara(map, "PayMonyInte",0);
					map=SetInputPara(map, "ConFeeInte",0);
				}
				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.InsertBackBill();


				// j counts rows read, so a commit happens at every 500th row. Only back bill and
				// ledger batches are flushed, since no status or balance update is queued in this
				// method.
				if(j%500==0){
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
					System.out.println("已处理"+j+"笔");
				}
			}

			// Flushes the remaining rows and commits, even when no row matched the pay date.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			rBalance.close();
			pBalance.close();
		}catch(Exception e){
			tConn.rollback();
			throw e;
		}
	}

}
