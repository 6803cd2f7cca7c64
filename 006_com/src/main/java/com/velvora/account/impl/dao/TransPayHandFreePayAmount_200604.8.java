package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts a single bill repayment, and in bulk applies GJJ_CTOB amounts to unpaid loan terms.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl{

		/**
		 * 批量还款
		 * @param AccDate 还款日期
		 * @throws Exception 
		 */
		public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {
			// Settles one pending bill and writes the bill, term status, loan balance and ledger
			// records on the given connection. The caller owns commit and rollback for this
			// method.
			ResultSet rs = null;
			PreparedStatement ps = null;
			String psSql="";
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			LoanBalance LB = new LoanBalance();
			BackBill BB = new BackBill();
			LoanBackStatus LBS = new LoanBackStatus();
			BB.OpenUpdateBackBill(Conn);
			LBS.OpenUpdateSql(Conn);
			LB.OpenUpdateLoanBalance(Conn);
			LD.OpenInsertLedgerDetail(Conn);
			LG.OpenUpAndInLedgerGeneral(Conn);
			psSql="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate," +
							"bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte," +
							"bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte," +
							"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte," +
							"bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine," +
							"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate," +
							"bb.PayMoney,bb.ActualPayMoney "+
					   "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
			ps=Conn.prepareStatement(psSql);
			ps.setString(1, BankCodeNo);
			ps.setString(2, BillNo);
			rs=ps.executeQuery();
			// Only the first matching bill with BillStatus '0' is processed. If none matches,
			// nothing is written, and the statements are still closed below.
			if(rs.next()){
					// A true result from check means the bill's amounts do not match the schedule,
					// for example after a repeated entry. The bill is then refused before anything
					// is written.
					if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
							rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),Conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
				/******************************** 赋查询值 ********************************/
				String SerialNo=TransNo+BillNo;
				HashMap<String,AttributeField> InputParaValue = new HashMap<String,AttributeField>();
				InputParaValue = SetInputPara(InputParaValue, "TransNo", TransNo);
				InputParaValue = SetInputPara(InputParaValue, "BillNo", BillNo);
				InputParaValue = SetInputPara(InputParaValue, "SerialNo", SerialNo);
				InputParaValue = SetInputPara(InputParaValue, "AccDate", rs.getString("AccDate"));
				InputParaValue = SetInputPara(InputParaValue, "DeductType", "S");
				InputParaValue = SetInputPara(InputParaValue, "PutOutNo", rs.getString("PutOutNo"));
				InputParaValue = SetInputPara(InputParaValue, "STerm", rs.getInt("STerm"));
				InputParaValue = SetInputPara(InputParaValue, "AheadNum", rs.getInt("AheadNum"));
				InputParaValue = SetInputPara(InputParaValue, "BillType", rs.getString("BillType"));
				InputParaValue = SetInputPara(InputParaValue, "PayDate", rs.getString("PayDate"));
				// The balance must be loaded before Currency, OrgID and the other loan fields
				// below are copied from it.
				LB.SetLoanBalance(getStringInputPara(InputParaValue, "PutOutNo"),Conn);
				InputParaValue = SetInputPara(InputParaValue, "Currency", LB.getCurrency());
				InputParaValue = SetInputPara(InputParaValue, "OrgID", LB.getOrgID());
				InputParaValue = SetInputPara(InputParaValue, "LoanTerm", LB.getLoanTerm());
				InputParaValue = SetInputPara(InputParaValue, "BusinessType", LB.getBusinessType());
				InputParaValue = SetInputPara(InputParaValue, "GracePeriod", LB.getGracePeriod());
				InputParaValue = SetInputPara(InputParaValue, "PayInte", rs.getDouble("PayInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInte", rs.getDouble("ActualInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayInnerInte", rs.getDouble("PayInnerInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayOutInte", rs.getDouble("PayOutInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOutInte", rs.getDouble("ActualOutInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				InputParaValue = SetInputPara(InputParaValue, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "PayAmount1", rs.getDouble("PayAmount1"));
				InputParaValue = SetInputPara(InputParaValue, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				InputParaValue = SetInputPara(InputParaValue, "PayMoney", LB.getPayMoney());
				InputParaValue = SetInputPara(InputParaValue, "ActualPayMoney", LB.getPayMoney());
				InputParaValue = SetInputPara(InputParaValue, "TopBusinessType", LB.getTopBusinessType());
				InputParaValue = SetInputPara(InputParaValue, "BankCodeNo", LB.getBankCodeNo());
				InputParaValue = SetInputPara(InputParaValue, "CustomerType", LB.getCustomerType());
				/******************************** 计算 ********************************/
				CalcLoanPay CalcLP = new CalcLoanPay();
				// All three calculations run before any update is queued, so each one sees the
				// same input map.
				CalcLP.CalcBackBill(InputParaValue,BB);
				CalcLP.CalcLoanBackStatus(InputParaValue,LBS);
				CalcLP.CalcLoanBalance(InputParaValue,LB);
				/******************************** 更新 ********************************/
				LBS.UpdateSql();
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();
				/******************************** 处理分类科目 ********************************/
				LedgerDeal(LD,LG,InputParaValue,register("LoanBalance",LB).register("BackBill",BB));
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				// This runs after every batch has executed, so it reads the rows just written.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputParaValue,"PutOutNo"),Conn);
				// Only transaction 2401 gets this extra status step.
				if (TransNo.equals("2401")){
					CalcLoanPay2 cl2=new CalcLoanPay2();
					cl2.LoanBackStatus(InputParaValue, Conn);
				}
				/******************************** 还款完毕 ********************************/	
				}
			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	
		/**
		 * 批量冲正到期还款
		 * @param TransNo
		 * @param AccDate
		 * @param Conn
		 * @throws Exception 
		 */
		public void BatchRushPayAcc(String TransNo,String AccDate,Connection Conn) throws Exception {
			// Applies each GJJ_CTOB record dated AccDate to the matching loan's unpaid terms. One
			// bill of type 22 is inserted per term touched, and the connection is committed in
			// blocks of 500.
			String day = null;
			day = DateTools.getStringDate(AccDate);
			// The last bill number already used for this day seeds the counter below.
			int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", day, 8,Conn);
			String SerialNo = "",LedgerNo = "",BankFlag="",PutOutNo1="";
			ArrayList BillNos = new ArrayList();
			int count=0;
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			BackBill BB = new BackBill();
			BackBill BBUP = new BackBill();
			LoanBackStatus LBS = new LoanBackStatus();
			LoanBalance LB = new LoanBalance();
			BB.OpenInsertBackBill(Conn);
			BBUP.OpenUpdateBackBill(Conn);
			LBS.OpenUpdateSql(Conn);
			LB.OpenUpdateLoanBalance(Conn);
			LD.OpenInsertLedgerDetail(Conn);
			LG.OpenUpAndInLedgerGeneral(Conn);
			
			PreparedStatement ps2=Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
			// A null useAmt counts as 0, so the first use starts from zero.
			PreparedStatement ps1 = Conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
			PreparedStatement ps3=Conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
					+"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,"
					+"ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine," +
							"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "
					+ "from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "
					+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
				// The two halves differ only in the second argument to getGjjLoanNo. Both bind
				// AccDate, so a record can match through either form.
				PreparedStatement ps5 = Conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB"
						+"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') "
						+ "union all  "
						+"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
						+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
				ps5.setString(1, AccDate);
				ps5.setString(2, AccDate);
				ResultSet rs5 = ps5.executeQuery();
				try {
					//1.准备填入变量 *****************************//
					while(rs5.next()){
						String PutOutNo=rs5.getString("PutOutNo");
						// The balance is reloaded only when PutOutNo differs from the previous
						// row. Consecutive rows for the same loan keep the in-memory LB, including
						// what CalcLoanBalance changed.
						if(PutOutNo1.equals("")||!PutOutNo1.equals(PutOutNo)){
							ps2.setString(1, PutOutNo);
							ResultSet rs2=ps2.executeQuery();
							if(rs2.next()){
								LB.SetLoanBalance(rs2);
							}
							rs2.close();
							PutOutNo1=PutOutNo;
							}
						
					//2.放款金额
					double PayAmt = rs5.getDouble("PayAmt");
					// PayAmt is the unused part (PayAmt minus useAmt), so rows with nothing left
					// are skipped. They are also not counted toward the 500-row batch.
					if(PayAmt<=0) continue;
					ps3.setString(1, PutOutNo);
					ResultSet rs3=ps3.executeQuery();
					// Unpaid terms come ordered by STerm and AheadNum, and the earliest are paid
					// first. The loop ends when the money runs out or no unpaid term with PayDate
					// up to CalcDayInteDate is left.
					while(rs3.next()&&PayAmt!=0){
						//用  实际罚息达到 应该罚息的 循环算法
						double PayCurrentCorp = rs3.getDouble("PayCurrentCorp")-rs3.getDouble("ActualCurrentCorp");
						double PayDefaultCorp = rs3.getDouble("PayDefaultCorp")-rs3.getDouble("ActualDefaultCorp");
						double PayOverdueCorp = rs3.getDouble("PayOverdueCorp")-rs3.getDouble("ActualOverdueCorp");
						double PayInte = rs3.getDouble("PayInte")-rs3.getDouble("ActualInte");
						double PayInnerInte = rs3.getDouble("PayInnerInte")-rs3.getDouble("ActualInnerInte");
						double PayOutInte = rs3.getDouble("PayOutInte")-rs3.getDouble("ActualOutInte");
						double PayInnerInteFine = rs3.getDouble("PayInnerInteFine")-rs3.getDouble("ActualInnerInteFine");
						double PayOutInteFine = rs3.getDouble("PayOutInteFine")-rs3.getDouble("ActualOutInteFine");
						double ActualOutInteFine = 0;
						double ActualInnerInteFine = 0;
						double ActualOutInte = 0;
						double ActualInnerInte = 0;
						double ActualInte = 0;
						double ActualOverdueCorp = 0;
						double ActualDefaultCorp = 0;
						double ActualCurrentCorp = 0;
						// Money is applied in a fixed order: out fine, inner fine, out interest,
						// inner interest, interest, overdue principal, default principal, then
						// current principal. For example, 150 against fines of 20 and 30 and
						// interest of 40 leaves 60 for principal. Once PayAmt reaches 0, every
						// later Actual value is 0.
						if(PayAmt>PayOutInteFine)
						{
							ActualOutInteFine =PayOutInteFine;
							PayAmt = PayAmt-PayOutInteFine;
						}else {
							ActualOutInteFine = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInnerInteFine)
						{
							ActualInnerInteFine =PayInnerInteFine;
							PayAmt = PayAmt-PayInnerInteFine;
						}else {
							ActualInnerInteFine = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayOutInte)
						{
							ActualOutInte =PayOutInte;
							PayAmt = PayAmt-PayOutInte;
						}else {
							ActualOutInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInnerInte)
						{
							ActualInnerInte =PayInnerInte;
							PayAmt = PayAmt-PayInnerInte;
						}else {
							ActualInnerInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInte)
						{
							ActualInte = PayInte;
							PayAmt = PayAmt-PayInte;
						}else {
							ActualInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayOverdueCorp)
						{
							ActualOverdueCorp = PayOverdueCorp;
							PayAmt = PayAmt-PayOverdueCorp;
						}else{
							ActualOverdueCorp = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayDefaultCorp)
						{
							ActualDefaultCorp =PayDefaultCorp;
							PayAmt = PayAmt-PayDefaultCorp;
						}else {
							ActualDefaultCorp = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayCurrentCorp)
						{
							ActualCurrentCorp = PayCurrentCorp;
							PayAmt = PayAmt-PayCurrentCorp;
						}else{
							ActualCurrentCorp = PayAmt;
							PayAmt = 0;
						}
						//4.组装 Map Input
						String BillType = "22";
						String AccountFlag = "0";//记账标志，未记账
						// Each new bill number is the day string plus an 8-digit zero-padded
						// counter. For example, counter 42 becomes 00000042. The counter starts
						// from the current maximum for that day and only increases within this
						// run.
						String SerialNo1 = NumberTools.lPad((++maxSerialNo), 8, '0');
						SerialNo = day+SerialNo1;
						LedgerNo = TransNo+SerialNo;
						HashMap InputParaValue = new HashMap();
						InputParaValue = SetInputPara(InputParaValue, "LoanTerm", LB.getLoanTerm());
						InputParaValue = SetInputPara(InputParaValue, "BusinessType", LB.getBusinessType());
						InputParaValue = SetInputPara(InputParaValue, "PayCurrentCorp", rs3.getDouble("PayCurrentCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayInte", rs3.getDouble("PayInte"));
						// Allocated amounts are rounded to 2 decimals before calculation. Amounts
						// read straight from the row are passed unrounded.
						InputParaValue = SetInputPara(InputParaValue, "ActualCurrentCorp", NumberTools.round(ActualCurrentCorp, 2), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInte", NumberTools.round(ActualInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayDefaultCorp", rs3.getDouble("PayDefaultCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayInnerInte", rs3.getDouble("PayInnerInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualDefaultCorp", NumberTools.round(ActualDefaultCorp, 2), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInnerInte", NumberTools.round(ActualInnerInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayOverdueCorp", rs3.getDouble("PayOverdueCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayOutInte", rs3.getDouble("PayOutInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorp, 2));
						InputParaValue = SetInputPara(InputParaValue, "ActualOutInte", NumberTools.round(ActualOutInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayInnerInteFine", rs3.getDouble("PayInnerInteFine"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayOutInteFine", rs3.getDouble("PayOutInteFine"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInnerInteFine", NumberTools.round(ActualInnerInteFine, 2));
						InputParaValue = SetInputPara(InputParaValue, "ActualOutInteFine", NumberTools.round(ActualOutInteFine, 2));
						InputParaValue = SetInputPara(InputParaValue, "OrgID", LB.getOrgID(), false);
						InputParaValue = SetInputPara(InputParaValue, "GracePeriod",LB.getGracePeriod(), false);
						InputParaValue = SetInputPara(InputParaValue, "TransNo", TransNo, false);
						InputParaValue = SetInputPara(InputParaValue, "BillNo", SerialNo, false);
						InputParaValue = SetInputPara(InputParaValue, "SerialNo", LedgerNo, false);
						InputParaValue = SetInputPara(InputParaValue, "BillType", BillType, false);
						InputParaValue = SetInputPara(InputParaValue, "AccountFlag", AccountFlag, false);
						InputParaValue = SetInputPara(InputParaValue, "AccDate", AccDate, false);
						InputParaValue = SetInputPara(InputParaValue, "DeductType", "B", false);
						InputParaValue = SetInputPara(InputParaValue, "ReturnChannel", "30", false);
						InputParaValue = SetInputPara(InputParaValue, "PutOutNo", PutOutNo, false);
						InputParaValue = SetInputPara(InputParaValue, "STerm", rs3.getInt("STerm"), false);
						InputParaValue = SetInputPara(InputParaValue, "AheadNum", rs3.getInt("AheadNum"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayDate", rs3.getString("PayDate"), false);
						InputParaValue = SetInputPara(InputParaValue, "Currency", LB.getCurrency(), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo", rs3.getString("DeductAccNo"), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo1", rs3.getString("DeductAccNo1"), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo2", rs3.getString("DeductAccNo2"), false);
						// The balance passed on is normal plus overdue principal.
						InputParaValue = SetInputPara(InputParaValue, "LoanBalance", LB.getNormalBalance()+LB.getOverDueBalance(), false);
						InputParaValue = SetInputPara(InputParaValue, "OverDueInte", rs3.getDouble("OverDueInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "BusinessSubType", LB.getBusinessSubType());
						InputParaValue = SetInputPara(InputParaValue, "CustomerType", LB.getCustomerType());
						// Null, empty or "PAB" map to "0", and "SDB" maps to "1". Any other value
						// leaves BankFlag unset in the map.
						if(LB.getBankFlag()==null ||"".equals(LB.getBankFlag())||"PAB".equals(LB.getBankFlag()) ){
							InputParaValue = SetInputPara(InputParaValue, "BankFlag", "0");
						}else if(LB.getBankFlag().equals("SDB")){
							InputParaValue = SetInputPara(InputParaValue, "BankFlag", "1");
						}
						CalcLoanPay CalcLP = new CalcLoanPay();
						CalcLP.CalcBackBill(InputParaValue,BB);
						CalcLP.CalcLoanBackStatus(InputParaValue,LBS);
						CalcLP.CalcLoanBalance(InputParaValue,LB);
						// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance have already used
						// the allocated amounts. From here the ledger posting sees these replaced
						// values: ActualInte becomes the negative of ActualOverdueCorp, and the
						// four fine and inner/out interest fields become 0.
						InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2));
						InputParaValue =  SetInputPara(InputParaValue,"ActualInte",  NumberTools.round(0-ActualOverdueCorp,2));
						InputParaValue = SetInputPara(InputParaValue,"ActualInnerInteFine", 0.0);
						InputParaValue =SetInputPara(InputParaValue,"ActualOutInteFine",  0.0);
						InputParaValue = SetInputPara(InputParaValue,"ActualOutInte",0.0);
						InputParaValue = SetInputPara(InputParaValue,"ActualInnerInte", 0.0);
						LedgerDeal(LD,LG,InputParaValue,register("LoanBalance",LB).register("BackBill",BB));
						BB.InsertBackBill();
						LBS.UpdateSql();
						BillNos.add(SerialNo);
					}
					rs3.close();
					// The loan balance update is queued once per GJJ_CTOB row, after all of that
					// row's terms are handled.
					LB.UpdateLoanBalance();
					// PayAmt now holds whatever was left after the terms were paid, so this is the
					// amount actually used. For example, 1000 available with 800 allocated leaves
					// 200, and useAmt grows by 800.
					ps1.setDouble(1,rs5.getDouble("PayAmt")-PayAmt );
					ps1.setString(2, rs5.getString("LoanNo"));
					ps1.addBatch();
					count++;
					
					//提交500条
					if(count>=500)
					{
						count=0;
						BB.executeBatch();
						LBS.executeBatch();
						LB.executeBatch();
						LD.executeBatch();
						LG.executeBatch();
						ps1.executeBatch();
						BBUP.batchUpdateInteFine(BillNos, Conn);
						Conn.commit();//同步提交
						BillNos.clear();
					}
				}
				// Rows left over after the last full block of 500 are flushed and committed here.
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				ps1.executeBatch();
				BBUP.batchUpdateInteFine(BillNos, Conn);
				BillNos.clear();
				Conn.commit();//同步提交
				BB.close();
				BBUP.close();
				LBS.close();
				LB.close();
				LD.close();
				LG.close();
				rs5.close();
				ps2.close();
				ps5.close();
				ps3.close();
				ps1.close();
				} catch (Exception e) {
					Conn.rollback();
					throw e;
				}
		}
	
}
