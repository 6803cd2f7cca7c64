package com.velvora.account.impl.dao;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Transaction handler that posts a repayment against a single back bill. execute passes on only
 * the transaction number, object number, date and connection; iInputParaSet and iASValuePool are
 * not used.
 */
public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl {

	@Override
	public void execute(String iTransNo, String iObjectNo, String iInputParaSet,String iTransDate, ASValuePool iASValuePool, Connection conn) throws Exception {
			HandFreePayAmount(iTransNo,iObjectNo,iTransDate,conn);
		
	}

	/**
	 * 
	 * check sql
	 * 
	 * @throws Exception
	 */
	public boolean check(String putoutNo, int sterm, int aheadNum, double payoverduecorp,
			double payinte, double payinnerinte, double payoutinte,
			double payinnerintefine, double payoutintefine, Connection conn) throws Exception {

		// Returns false when LoanBack_Status has an unpaid row (PayOffFlag '0') for this term
		// whose remaining due in every part is at least the given amount. The row must also be
		// either a regular term (AheadNum 0) due by loan_balance.calcdayintedate, or an early one
		// (AheadNum >= 1) booked by the business date. Example: PayInte 100 with ActualInte 40
		// leaves 60, so payinte 50 matches and payinte 70 does not.
		boolean flag = true;
		StringBuilder query = new StringBuilder();
		
		// The loan number is escaped with escapeSql and the amounts are written with
		// Double.toString, so 12345678.0 appears in the SQL as 1.2345678E7.
		query.append("select * from LoanBack_Status ")
				.append("where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("' ")
				.append("and Sterm=").append(sterm).append(" ")
				.append("and AheadNum=").append(aheadNum).append(" ")
				.append("and PayOverdueCorp-ActualOverdueCorp>=")
				.append(payoverduecorp).append(" ")
				.append("and PayInte-ActualInte>=").append(payinte).append(" ")
				.append("and PayInnerInte-ActualInnerInte>=")
				.append(payinnerinte).append(" ")
				.append("and PayOutInte-ActualOutInte>=").append(payoutinte)
				.append(" ")
				.append("and PayInnerInteFine-ActualInnerInteFine>=")
				.append(payinnerintefine).append(" ")
				.append("and PayOutInteFine-ActualOutInteFine>=")
				.append(payoutintefine).append(" ").append("and PayOffFlag='0'")
				.append(" ")
				.append("and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(putoutNo) + "' ) and aheadnum = 0) or ")
				.append(" (aheadnum >= 1 and AccDate <='"+ SystemConfig.getBusinessDate(conn) + "'))");
		Statement statement = conn.createStatement();
		
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = false;
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 
	 * checkFinsh
	 * 
	 * @throws Exception
	 */
	public String checkFinsh(String putoutNo, int sterm, int aheadNum, double payoverduecorp,
			double payinte, double payinnerinte, double payoutinte,
			double payinnerintefine, double payoutintefine, double payamount1, Connection conn) throws Exception {

		// Returns "0" when a row for this term has every remaining part, PayAmount1 included,
		// exactly equal to the given amount, and "1" otherwise. PayOffFlag is not filtered, and
		// the doubles are compared for exact equality.
		String flag = "1";
		StringBuilder query = new StringBuilder();
		
		query.append("select * from LoanBack_Status ")
				.append("where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("' ")
				.append("and Sterm=").append(sterm).append(" ")
				.append("and AheadNum=").append(aheadNum).append(" ")
				.append("and PayOverdueCorp-ActualOverdueCorp-")
				.append(payoverduecorp).append("=0 ")
				.append("and PayInte-ActualInte-").append(payinte).append("=0")
				.append(" ").append("and PayInnerInte-ActualInnerInte-")
				.append(payinnerinte).append("=0 ")
				.append("and PayOutInte-ActualOutInte-").append(payoutinte)
				.append("=0").append(" ")
				.append("and PayInnerInteFine-ActualInnerInteFine-")
				.append(payinnerintefine).append("=0").append(" ")
				.append("and PayOutInteFine-ActualOutInteFine-")
				.append(payoutintefine)
				.append("=0").append(" ")
				.append("and payamount1-ActualPayAmount1- ")
				.append(payamount1).append("=0");
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		statement.close();
		return flag;
	}
	
	
	/**
	 * 
	 * check sql
	 * 
	 * @throws Exception
	 */
	public String checkAGVFee(String putoutNo, int sterm, int aheadNum, Connection conn) throws Exception {

		String flag = "1";
		StringBuilder query = new StringBuilder();
		
		// Returns "0" when this term's back_bill row has a billno that appears in ledger_detail
		// with a transid starting with 7003 and a positive credit to one of the two listed
		// subjects.
		query.append("select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
		" and putoutno='"+ StringEscapeUtils.escapeSql(putoutNo) + "' and subjectno in ('600101010','600104003') and creditamt>0) "+
		"and putoutno='" + StringEscapeUtils.escapeSql(putoutNo) + "'  "+
		" and sterm=" + sterm+
		" and aheadnum= " + aheadNum );
		Statement statement = conn.createStatement();
		
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 
	 * checkBalance
	 * 
	 * @throws Exception
	 */
	public boolean checkBalance(String putoutNo, String subjectNo, double paycorp,
			Connection conn) throws Exception {

		// Returns true when no ledger_general row for this loan and subject has
		// debitbalance+creditbalance of at least paycorp. That includes the case where the subject
		// has no row at all.
		boolean flag = true;
		StringBuilder query = new StringBuilder();
		query
				.append("select * from ledger_general")
				.append(" where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("'")
				.append(" and (debitbalance+creditbalance)>=").append(paycorp)
				.append(" and subjectno='").append(StringEscapeUtils.escapeSql(subjectNo)).append("'");
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = false;
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 处理算法
	 * 
	 * @throws Exception
	 */

	public void HandirrPayAcc(String transNo, String billNo, String instDate,
			Connection conn) throws Exception {

		// Posts one Back_Bill row with BillStatus '0'. If none exists, the writers are only opened
		// and closed. Otherwise it builds inputPara, splits the paid fee into interest and
		// principal, and writes a new bill of type "03" along with the status, balance and ledger
		// entries.
		String dcStatus="";
		double actualFeeInte=0;
		double actualFeeCorp=0;
		double cashFlow=0;
		
		LedgerDetail tLedgerDetail;
		LedgerGeneral tLedgerGeneral;
		LoanBalance tLoanBalance;
		BackBill tBackBill;
		LoanBackStatus tLoanBackStatus;

		tBackBill =new BackBill();
		tLoanBackStatus=new LoanBackStatus();
		tLoanBalance = new LoanBalance();
		tLedgerDetail = new LedgerDetail();
		tLedgerGeneral = new LedgerGeneral();

		// The writers are opened before the bill is read so that the close calls at the end apply
		// whether or not a bill is found.
		tBackBill.OpenInsertBackBill(conn);
		tLoanBackStatus.OpenUpdateSql(conn);
		tLoanBackStatus.OpenInsertLoanBackStatus(conn);
		tLoanBalance.OpenUpdateLoanBalance(conn);
		tLedgerDetail.OpenInsertLedgerDetail(conn);
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,"
						+ "ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
						+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
						+ "AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
						+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {

			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine")); 
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine")); 
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine")); 
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine")); 
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate")); 
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus")); 
			inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			// The loan balance has to be loaded here because every bank-code test below reads
			// getBankCodeNo.
			tLoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// These are the remaining fee interest and fee principal for this exact term and
			// AheadNum. If no row matches, both stay 0.
			PreparedStatement ps1 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status"
							+ " where sterm=? "
							+ " and putoutno=? "
							+ " and  aheadnum=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				actualFeeInte = rs1.getDouble("feeinte");
				actualFeeCorp = rs1.getDouble("feecorp");
				
				cashFlow = rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			//若应还总金额大于实还总金额，则按实还的金额处理：实还总金额-应还费用利息>0,则费用利息按应还，剩余的实还金额放到实还费用本金；否则将实还总金额
			//放到实还费用利息
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// Worked example: PayAmount1 500, ActualpayAmount1 300 and remaining fee interest
				// 120 give fee interest 120 and fee principal 180. With ActualpayAmount1 100 the
				// result is -20, so the whole 100 goes to fee interest. Pay* values are rounded to
				// 2 places, while Actual* values keep full precision.
				double tFeeCorp = rs.getDouble("ActualpayAmount1") - actualFeeInte;
				if (tFeeCorp > 0) {
					// When the remaining fee interest is 0 or less, fee interest is recorded as 0.
					// Fee principal still takes the paid amount minus that remaining value.
					if(actualFeeInte>0){
						inputPara=SetInputPara(inputPara, "PayFeeInte", NumberTools.round(actualFeeInte,2));
						inputPara=SetInputPara(inputPara, "ActualPayfeeInte", actualFeeInte);
						inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(tFeeCorp,2));
						inputPara=SetInputPara(inputPara, "ActualFeeCorp", tFeeCorp);
					}else{
						inputPara=SetInputPara(inputPara, "PayFeeInte", 0);
						inputPara=SetInputPara(inputPara, "ActualPayfeeInte", 0);
						inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(tFeeCorp,2));
						inputPara=SetInputPara(inputPara, "ActualFeeCorp", tFeeCorp);
					}
				} else {
					// The paid amount does not exceed the remaining fee interest, so all of it is
					// fee interest and fee principal is 0.
					inputPara=SetInputPara(inputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara, "PayFeeCorp", 0);
					inputPara=SetInputPara(inputPara, "ActualFeeCorp", 0);
				}
				
				// 这几个银行编号的现金流取dc*金额，其余取实还本金和利息
				if(!("RL20160427000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160801000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160509000001").equals(tLoanBalance.getBankCodeNo()))
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				else
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				//按照应还的费用
			} else {
				// The paid amount covers PayAmount1, so both fee parts take their full remaining
				// amounts regardless of how much was actually paid. Example: remaining 120
				// interest and 380 principal give 120 and 380.
				inputPara=SetInputPara(inputPara, "PayFeeInte", NumberTools.round(actualFeeInte,2));
				inputPara=SetInputPara(inputPara, "ActualPayfeeInte", actualFeeInte);
				inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(actualFeeCorp,2));
				inputPara=SetInputPara(inputPara, "ActualFeeCorp", actualFeeCorp);
				
				// 这几个银行编号的现金流取dc*金额，其余取实还本金和利息
				if(!("RL20160427000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160801000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160509000001").equals(tLoanBalance.getBankCodeNo()))
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				else
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			}
			
			// PayFineAmt is actual inner fine plus actual outer fine for every bank code.
			if(("RL20160509000001").equals(tLoanBalance.getBankCodeNo()) || ("RL20160801000001").equals(tLoanBalance.getBankCodeNo()))
				inputPara=SetInputPara(inputPara, "PayFineAmt",  rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			else
				inputPara=SetInputPara(inputPara, "PayFineAmt",  rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			
			
			// The new bill number and serial number are both transNo followed by billNo. For
			// example, "T1" and "B9" give "T1B9".
			String serialNo = transNo + billNo;
			
			// Management fee values copy the unrounded actual fee principal and interest.
			inputPara=SetInputPara(inputPara, "ManagerFeeCorp", getDoubleInputPara(inputPara, "ActualFeeCorp"));
			inputPara=SetInputPara(inputPara, "ManagerFeeInte", getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			
			System.out.println("##########################="+getDoubleInputPara(inputPara, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			
			
			inputPara=SetInputPara(inputPara, "TransNo", transNo);
			inputPara=SetInputPara(inputPara, "BillNo", (transNo+billNo));
			inputPara=SetInputPara(inputPara, "SerialNo", serialNo); 
			inputPara=SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara=SetInputPara(inputPara, "DeductType", "B");
			inputPara=SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara=SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara=SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara=SetInputPara(inputPara, "BillType", "03");
			inputPara=SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara=SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			inputPara=SetInputPara(inputPara, "Currency", tLoanBalance.getCurrency());
			inputPara=SetInputPara(inputPara, "OrgID", tLoanBalance.getOrgID());
			inputPara=SetInputPara(inputPara, "LoanTerm", tLoanBalance.getLoanTerm());
			inputPara=SetInputPara(inputPara, "BusinessType", tLoanBalance.getBusinessType());
			inputPara=SetInputPara(inputPara, "GracePeriod", tLoanBalance.getGracePeriod());
			inputPara=SetInputPara(inputPara, "CustomerType", tLoanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara, "BankCodeNo", tLoanBalance.getBankCodeNo());
			// These three default to 0. They are replaced by the deferred fee, fee interest and
			// consulting fee values only in the bank-code branches below, and only when
			// checkAGVFee returned "1".
			inputPara=SetInputPara(inputPara, "MonyInte", 0);
			inputPara=SetInputPara(inputPara, "PayMonyInte", 0);
			inputPara=SetInputPara(inputPara, "ConFeeInte", 0);
			inputPara=SetInputPara(inputPara, "TopBusinessType", tLoanBalance.getTopBusinessType());
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"), conn);
			
			// "1" 表示该期没有7003交易的费用贷方记账
			String flag = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), conn);
			
			PreparedStatement ps2 = conn
			.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status"
					+ " where sterm=?"
					+ " and putoutno=?");
		ps2.setInt(1, rs.getInt("STerm"));
		ps2.setString(2, rs.getString("PutOutNo"));
		ResultSet rs2 = ps2.executeQuery();
		double monyInte = 0;
		double payMonyInte = 0;
		double confeeinte = 0;
		if (rs2.next()) {
			monyInte = rs2.getDouble("feedeferredvalue");
			payMonyInte = rs2.getDouble("feeinte");
			confeeinte = rs2.getDouble("confee");
		}
		rs2.close();
		ps2.close();
		
		String lastDate = "";
		HashMap<String, Object> fcheckmap = null;
		String  subsql = "select min(ls.paydate) as PayDate from loanback_status ls "+
		 "	where ls.putoutno=? "+
		 "	and ls.payoffflag='0' "+
		 "	and ls.paydate<='"+StringEscapeUtils.escapeSql(instDate)+"' ";
			
		PreparedStatement ps3 = conn.prepareStatement(subsql);
        ps3.setString(1,rs.getString("PutOutNo"));
        ResultSet rs3 = ps3.executeQuery();        
        if(rs3.next()){
        	lastDate=DataConvert.toString(rs3.getString("PayDate"));
        }
        rs3.close();
        ps3.close();
        if(lastDate=="")
        	lastDate=instDate;
		 
		// Unlike the earlier tests, this one calls equals on getBankCodeNo(), so a loan with a
		// null bank code throws here. The three branches assign the same values and differ only in
		// their bank-code lists.
		if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20160427000001") || tLoanBalance.getBankCodeNo().equals("RL20160509000001") || tLoanBalance.getBankCodeNo().equals("RL20160801000001")  
				|| tLoanBalance.getBankCodeNo().equals("RL20160418000001") || tLoanBalance.getBankCodeNo().equals("RL20141128000002") || tLoanBalance.getBankCodeNo().equals("RL20150105000002")  
				|| tLoanBalance.getBankCodeNo().equals("RL20160413000004") || tLoanBalance.getBankCodeNo().equals("RL20150331000005") || tLoanBalance.getBankCodeNo().equals("RL20160602000001")  
				|| tLoanBalance.getBankCodeNo().equals("RL20151021000002") || tLoanBalance.getBankCodeNo().equals("RL20151127000001"))) {

			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		else if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20150629000003") || tLoanBalance.getBankCodeNo().equals("RL20151110000001") || tLoanBalance.getBankCodeNo().equals("RL20151214000001")))
		{
			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		else if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20151210000001")))
		{
			
			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		CalcLoanPay tCalcLoanPay = new CalcLoanPay();
		
			// The batch serial number is set after CalcBackBill so that the source bill's value is
			// the one the new bill carries.
			tCalcLoanPay.CalcBackBill(inputPara, tBackBill);
			tBackBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			tCalcLoanPay.CalcLoanIRRBackStatus(inputPara, tLoanBackStatus);
			tLoanBackStatus.UpdateSql();
			tBackBill.InsertBackBill();
			tLoanBalance.UpdateLoanBalance();

			// Ledger posting receives the updated balance and the new bill under the names
			// "LoanBalance" and "BackBill".
			LedgerDeal(tLedgerDetail, tLedgerGeneral, inputPara, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));

			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();
			tBackBill.executeBatch();
			
			UpdateLedgerGeneral UptLedgerGeneral = new UpdateLedgerGeneral();
			// This runs after the executeBatch calls, so the rows queued above have already been
			// sent on conn when ledger_general is recomputed for the loan.
			UptLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
			

		}

		tBackBill.close(); 
		tLoanBackStatus.close();
		tLoanBalance.close();
		tLedgerDetail.close();
		tLedgerGeneral.close();
		if(rs!=null)
		rs.close();
		if(ps!=null)
		ps.close();
	}

	
}
