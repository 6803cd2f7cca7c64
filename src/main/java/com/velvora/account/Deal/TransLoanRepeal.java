/*
 * Reverses a posted repayment bill. check probes LoanBack_Status for a status row of the same
 * put-out, term and ahead number whose amounts can absorb the bill's amounts up to the business
 * date. LoanLoanRepealAcc reads the unposted reversal bill and gates on check and on
 * RelativeBillNo. It then fills a parameter map with bill amounts and loan balance attributes and
 * lets CalcLoanRush compute the reversal bill, the original bill, the repayment status and the
 * loan balance. Finally it posts ledger entries against the original bill, runs six batches in
 * order, and calls UpdateLedgerGeneral for the put-out.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * <p>Title: 贷款冲正</p>
 *
 */
public class TransLoanRepeal extends TransProvider {

	/* 存在满足条件的还款状态记录时返回false，否则返回true */
	public boolean check(String sPutOutNo, int iTerm, int iAheadNum, double dActualOverdueCorp, double dActualInte, double dActualInnerInte, double dActualOutInte, double dActualInnerInteFine, double dActualOutInteFine ,Connection conn) throws Exception {
		boolean check = true;
		// Each condition adds the given amount to the stored column and requires a non-negative
		// result. For example, a stored ActualInte of 50 with dActualInte -50 gives 0 >= 0 and
		// matches, while -60 does not. The amounts are concatenated as Java doubles.
		String si = "select * from LoanBack_Status  where PutOutNo='"
				+ StringEscapeUtils.escapeSql(sPutOutNo) + "'"								
				+ " and Sterm=" + iTerm
				+ " and AheadNum=" + iAheadNum			
				+ " and ActualOverdueCorp+" + dActualOverdueCorp +">=0"
				+ " and ActualInte+" + dActualInte +">=0"	
				+ " and ActualInnerInte+" + dActualInnerInte +">=0"
				+ " and ActualOutInte+" + dActualOutInte +">=0"
				+ " and ActualInnerInteFine+" + dActualInnerInteFine +">=0"
				+ " and ActualOutInteFine+" + dActualOutInteFine +">=0"
				+ " and Accdate <= '"+SystemConfig.getBusinessDate()+"'" ;					
		Statement consi = conn.createStatement();
		ResultSet rsi = consi.executeQuery(si);
		// A single matching row is enough to return false.
		if (rsi.next()) {
			check = false;
		}
		rsi.close();
		consi.close();
		return check;
	}
	
	
	/**
	 * 还款冲正：更新冲正单据、原还款单据、还款状态及贷款余额，并登记台账
	 * 
	 * @param sTransNo  交易流水号
	 * @param sBillNo   放款信息代码
	 * @param sAccDate  会计日期
	 * @param conn      数据库连接
	 * @throws Exception
	 */
	public void LoanLoanRepealAcc(String sTransNo, String sBillNo, String sAccDate, Connection conn) throws Exception {

		String sCurrency="";
		double dActualInte=0;	
		String sRelativeBillNo = "";
		
		// All six entity objects are opened for batched updates before the bill is read.
		LedgerDetail ldDetail = new LedgerDetail(); // 交易明细台账
		LedgerGeneral lgGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 贷款余额
		BackBill backBill = new BackBill(); // 还款台账
		BackBill backBillura = new BackBill(); // 还款台账（原）
		LoanBackStatus loanBackStatus = new LoanBackStatus();
			
		backBill.OpenUpdateBackBill(conn);
		backBillura.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ldDetail.OpenUpdateLedgerDetail(conn);
		lgGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psSelectBackBill = null;
		
		ResultSet rsSelectBackBill = null;
		boolean checkResult=false; double dActualCurrentCorp=0;  double dActualDefaultCorp=0;
		double dActualInnerInte=0; double dActualOverdueCorp=0; double dActualOutInte=0;
		double dActualInnerInteFine=0;   double dActualOutInteFine=0; double dPoundage=0;
		int iTerm =0; int iAheadNum = 0; String sBillType =""; String iPayDate = "";
				
		// Only an unposted (status '0') reversal bill is read. If none matches, the method only
		// closes its resources.
		psSelectBackBill = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualCurrentCorp,ActualInte,"
				+ "ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage "			
				+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");	
		psSelectBackBill.setString(1, sBillNo);
		rsSelectBackBill = psSelectBackBill.executeQuery();
		
		if (rsSelectBackBill.next()) {  
			
			// 校验冲正数据，防止重复冲正

			checkResult = check(rsSelectBackBill.getString("PutOutNo"),rsSelectBackBill.getInt("STerm"),rsSelectBackBill.getInt("AheadNum"),rsSelectBackBill.getDouble("ActualOverdueCorp"),rsSelectBackBill.getDouble("ActualInte"),rsSelectBackBill.getDouble("ActualInnerInte"),rsSelectBackBill.getDouble("ActualOutInte"),rsSelectBackBill.getDouble("ActualInnerInteFine"),rsSelectBackBill.getDouble("ActualOutInteFine"),conn);
			// The exception is raised when check returns true, that is, when no status row can
			// absorb the amounts.
			if(checkResult){
				throw new Exception("该笔当日撤销数据存在问题，请核实（可能是重复制单）！");
			}
		
			
			HashMap<String, AttributeField> hmInPara = new HashMap<String, AttributeField>(); 	
			
			hmInPara = SetInputPara(hmInPara, "TransNo", sTransNo);         //交易代码	
			hmInPara = SetInputPara(hmInPara, "BillNo", sBillNo);		
			// The serial number is the transaction number followed by the bill number. TransNo has
			// no "01" suffix here.
			String sSerialNo =  sTransNo+sBillNo;
			hmInPara = SetInputPara(hmInPara, "SerialNo", sSerialNo); 		                       
			hmInPara = SetInputPara(hmInPara, "AccDate", sAccDate);	
					
			hmInPara = SetInputPara(hmInPara, "PutOutNo", rsSelectBackBill.getString("PutOutNo"));	
			iTerm = rsSelectBackBill.getInt("STerm");
			hmInPara = SetInputPara(hmInPara, "STerm", iTerm);
			iAheadNum = rsSelectBackBill.getInt("AheadNum");
			hmInPara = SetInputPara(hmInPara, "AheadNum", iAheadNum);	
			sBillType = rsSelectBackBill.getString("BillType");
			hmInPara = SetInputPara(hmInPara, "BillType", sBillType);	
			iPayDate = rsSelectBackBill.getString("PayDate");
			hmInPara = SetInputPara(hmInPara, "PayDate", iPayDate);	
			sCurrency = rsSelectBackBill.getString("Currency");
			hmInPara = SetInputPara(hmInPara, "Currency", sCurrency);	
			
			//获取原还款单据编号
			sRelativeBillNo = rsSelectBackBill.getString("RelativeBillNo");						
			// A null or empty original bill number stops the reversal before any update is queued.
			if(sRelativeBillNo==null || "".equals(sRelativeBillNo)){
				throw new LoanException("未找到原还款单据编号，请重新制单！");
			}
			hmInPara = SetInputPara(hmInPara, "RelativeBillNo", sRelativeBillNo);	
			
			loanBalance.SetLoanBalance(getStringInputPara(hmInPara, "PutOutNo"),conn); 
			hmInPara = SetInputPara(hmInPara, "OrgID",loanBalance.getOrgID()); // 机构编号		
			hmInPara = SetInputPara(hmInPara, "LoanTerm",loanBalance.getLoanTerm()); //期限
			hmInPara = SetInputPara(hmInPara, "BusinessType",loanBalance.getBusinessType());
			hmInPara = SetInputPara(hmInPara, "DisDate",loanBalance.getDisDate());
			
			dActualCurrentCorp = rsSelectBackBill.getDouble("ActualCurrentCorp");
			hmInPara = SetInputPara(hmInPara, "ActualCurrentCorp", dActualCurrentCorp); //正常金额			
			dActualInte = rsSelectBackBill.getDouble("ActualInte");
			hmInPara = SetInputPara(hmInPara, "ActualInte", dActualInte); //正常利息	

			dActualDefaultCorp = rsSelectBackBill.getDouble("ActualDefaultCorp");
			hmInPara = SetInputPara(hmInPara, "ActualDefaultCorp", dActualDefaultCorp); //逾期金额
			dActualInnerInte = rsSelectBackBill.getDouble("ActualInnerInte");
			hmInPara = SetInputPara(hmInPara, "ActualInnerInte", dActualInnerInte); //逾期利息
			dActualOverdueCorp = rsSelectBackBill.getDouble("ActualOverdueCorp");
			hmInPara = SetInputPara(hmInPara, "ActualOverdueCorp", dActualOverdueCorp); //呆滞金额
			dActualOutInte = rsSelectBackBill.getDouble("ActualOutInte");
			hmInPara = SetInputPara(hmInPara, "ActualOutInte", dActualOutInte); //呆滞利息
			dActualInnerInteFine = rsSelectBackBill.getDouble("ActualInnerInteFine");
			hmInPara = SetInputPara(hmInPara, "ActualInnerInteFine", dActualInnerInteFine); //逾期复息
			dActualOutInteFine = rsSelectBackBill.getDouble("ActualOutInteFine");
			hmInPara = SetInputPara(hmInPara, "ActualOutInteFine", dActualOutInteFine); //呆滞复息
		
			//业务子品种
			String sbusinessSubType = "100000";
			if("SWPM".equals(loanBalance.getBusinessKind()))
				sbusinessSubType = loanBalance.getBusinessSubType();
			hmInPara = SetInputPara(hmInPara, "BusinessSubType", sbusinessSubType);
			
			// 银行标志
			String sbankflag = loanBalance.getBankFlag();
			// An empty, null or "PAB" flag maps to "0", and "SDB" maps to "1". Any other flag
			// leaves BankFlag out of the map. The later equals call is reached only when the flag
			// is non-null.
			if("".equals(sbankflag) || sbankflag==null || "PAB".equals(sbankflag)){
				hmInPara = SetInputPara(hmInPara, "BankFlag", "0");
			} else if (sbankflag.equals("SDB")){
				hmInPara = SetInputPara(hmInPara, "BankFlag", "1");
			}
	
			hmInPara = SetInputPara(hmInPara, "CustomerType", loanBalance.getCustomerType());
			hmInPara = SetInputPara(hmInPara, "BusinessKind", StringTools.getBusinessKindChange(loanBalance.getBusinessKind()));	
			
			dPoundage = rsSelectBackBill.getDouble("Poundage");
			hmInPara =SetInputPara(hmInPara, "Poundage", dPoundage);//手续费金额
			// PoundXXage is 0 here and is also 0 in the channel-30 branch, because dPoundage is
			// zeroed there first.
			hmInPara =SetInputPara(hmInPara, "PoundXXage", 0.0);
			
			CalcLoanRush mCalcLR = new CalcLoanRush();
			// The four Calc steps run before the channel-30 override. They therefore see the
			// bill's full amounts, and only the ledger posting at 672 sees the overridden values.
			mCalcLR.CalcBackBill(hmInPara, backBill);
			// 更改原始交易
			mCalcLR.CalcRelativeBackBill(hmInPara, backBillura);
			mCalcLR.CalcLoanBackStatus(hmInPara, loanBackStatus);
			mCalcLR.CalcLoanBalance(hmInPara, loanBalance);

			// 原还款单据渠道为30时，仅按呆滞金额冲正
			BackBill backBillSec = BackBill.createBackBill(sRelativeBillNo, conn); 
			// For channel 30, every amount is zeroed except the overdue principal, which is kept
			// and mirrored negatively into ActualInte. For example, 200 gives ActualOverdueCorp
			// 200 and ActualInte -200.
			if("30".equals(backBillSec.getReturnChannel()))
			{
				dActualCurrentCorp=0; 
				dActualInte=0-rsSelectBackBill.getDouble("ActualOverdueCorp");
				dActualDefaultCorp=0;  
				dActualInnerInte=0; 
				dActualOverdueCorp=rsSelectBackBill.getDouble("ActualOverdueCorp"); 
				dActualOutInte=0;
				dActualInnerInteFine=0;    
				dActualOutInteFine=0; 
				dPoundage=0;
				
				hmInPara = SetInputPara(hmInPara, "ActualCurrentCorp", dActualCurrentCorp); //正常金额			
				hmInPara = SetInputPara(hmInPara, "ActualInte", dActualInte); //正常利息	
				hmInPara = SetInputPara(hmInPara, "ActualDefaultCorp", dActualDefaultCorp); //逾期金额
				hmInPara = SetInputPara(hmInPara, "ActualInnerInte", dActualInnerInte); //逾期利息
				hmInPara = SetInputPara(hmInPara, "ActualOverdueCorp", dActualOverdueCorp); //呆滞金额
				hmInPara = SetInputPara(hmInPara, "ActualOutInte", dActualOutInte); //呆滞利息
				hmInPara = SetInputPara(hmInPara, "ActualInnerInteFine", dActualInnerInteFine); //逾期复息
				hmInPara = SetInputPara(hmInPara, "ActualOutInteFine", dActualOutInteFine); //呆滞复息 
				hmInPara =SetInputPara(hmInPara, "Poundage", dPoundage);
				hmInPara = SetInputPara(hmInPara, "PoundXXage", dPoundage);
			}    		
			// The original bill keeps its own accounting date, copied from the reloaded original
			// row before its update is queued.
			backBillura.setAccDate(backBillSec.getAccDate());
			
            // The entries are posted against the original bill number, using the account-subject
            // map of the put-out.
            LedgerDeal(sRelativeBillNo, ldDetail, lgGeneral, hmInPara,
                            LoanBalance.getAccountSubjectHashMap(getStringInputPara(hmInPara, "PutOutNo"),conn));
            
            backBill.UpdateBackBill();//更新还款台账中的内容
            backBillura.UpdateBackBill();
            loanBackStatus.UpdateSql();
            loanBalance.UpdateLoanBalance();
           			
            // The ledger batches run before the entity batches. All six must run before the
            // general ledger is recalculated below.
            ldDetail.executeBatch();
            lgGeneral.executeBatch();
            backBill.executeBatch();
            backBillura.executeBatch();
            loanBackStatus.executeBatch();
            loanBalance.executeBatch();
                                   
            // This runs last on the same connection, after all the batches above have executed.
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInPara, "PutOutNo"),conn);
		}
		// These are closed whether or not a reversal bill was found.
		backBill.close();
		backBillura.close();
		loanBackStatus.close();
		loanBalance.close();
		ldDetail.close();
		lgGeneral.close();
		rsSelectBackBill.close();
		psSelectBackBill.close();	
	}

	
}
