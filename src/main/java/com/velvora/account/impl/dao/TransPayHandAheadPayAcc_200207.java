/*
 * Posts an ahead-of-schedule repayment bill (bill type '21') against a loan. execute passes the
 * bill to HandAheadPayAcc, which reads the bill and the loan balance and checks the principal
 * against the outstanding balance. It then rebuilds the loan's repayment status rows and fills a
 * parameter map, from which CalcAheadPay computes the bill, status and balance changes. LedgerDeal
 * turns those into ledger entries, and the batches are executed before the general ledger is
 * recalculated. The four check methods are separate existence queries that return a flag;
 * HandAheadPayAcc does not call them.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Transaction provider for ahead repayments, sharing helpers such as SetInputPara, register and
 * LedgerDeal with its TransProvider base.
 */
public class TransPayHandAheadPayAcc_200207 extends TransProvider implements TransactionImpl {

	/**
	 * PayType and inputASValuePool are ignored; only InstanceID, BillNo and DeductType reach
	 * HandAheadPayAcc, on the caller's connection.
	 */
	public void execute(String InstanceID, String BillNo, String PayType, String DeductType, ASValuePool inputASValuePool,Connection conn) throws Exception {

		HandAheadPayAcc(InstanceID, BillNo, DeductType, conn);		

	}
	
	/**
	 * 没有可承接本次还款金额的未结清还款状态记录时返回 true
	 */
	public boolean check(String PutoutNo, int Sterm, int AheadNum, double ActualOverdueCorp, double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,Connection connection) throws Exception{
		Statement stm;
		ResultSet rs;
		String sql = "";
		boolean flag = true;
		
		// Each amount argument must fit into the unpaid remainder of its column; e.g. with PayInte
		// 100 and ActualInte 40 a row matches only if the ActualInte argument is at most 60.
		sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutoutNo) + "' and Sterm=" + Sterm + " and AheadNum=" + AheadNum;
		sql = sql + " and PayOverdueCorp-ActualOverdueCorp>=" + ActualOverdueCorp;
		sql = sql + " and PayInte-ActualInte>=" + ActualInte;
		sql = sql + " and PayInnerInte-ActualInnerInte>=" + ActualInnerInte;
		sql = sql + " and PayOutInte-ActualOutInte>=" + ActualOutInte;
		sql = sql + " and PayInnerInteFine-ActualInnerInteFine>=" + ActualInnerInteFine;
		sql = sql + " and PayOutInteFine-ActualOutInteFine>=" + ActualOutInteFine;
		sql = sql + " and PayOffFlag='0'"; 
		// Regular instalments (aheadnum 0) count only when due on or before the loan's
		// calcdayintedate; ahead-payment rows (aheadnum 1 or more) count only when their AccDate
		// is not after the business date.
		sql = sql + " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(PutoutNo)+"' ) and aheadnum = 0) or " ;
		sql = sql + " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(connection)+"'))" ;

		stm = connection.createStatement();
		rs = stm.executeQuery(sql);
						
		// One matching row is enough to return false; no column of the row is read.
		if (rs.next()) flag = false;
			
		rs.close();
		stm.close();
		
		return flag;
	}
	
	/**
	 * 还款金额恰好结清该期时返回 "0"，否则返回 "1"
	 */
	public String checkFinsh(String PutoutNo, int Sterm, int AheadNum, double ActualOverdueCorp, double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,double PayAmount1,Connection connection) throws Exception{
		Statement stm;
		ResultSet rs;
		String sql = "";
		String flag = "1";
		
		sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutoutNo) + "' and Sterm=" + Sterm + " and AheadNum=" + AheadNum;
		// Each remainder minus its argument must be exactly zero, e.g. PayInte 100, ActualInte 40
		// and argument 60 gives 100-40-60=0. Unlike check, PayAmount1 is also compared, and
		// neither PayOffFlag nor any date is filtered.
		sql = sql + " and PayOverdueCorp-ActualOverdueCorp-" + ActualOverdueCorp + "=0";
		sql = sql + " and PayInte-ActualInte-" + ActualInte + "=0";
		sql = sql + " and PayInnerInte-ActualInnerInte-" + ActualInnerInte + "=0";
		sql = sql + " and PayOutInte-ActualOutInte-" + ActualOutInte + "=0";
		sql = sql + " and PayInnerInteFine-ActualInnerInteFine-" + ActualInnerInteFine + "=0";
		sql = sql + " and PayOutInteFine-ActualOutInteFine-" + ActualOutInteFine + "=0";
		sql = sql + " and payamount1-ActualPayAmount1- " + PayAmount1 + "=0";

		stm = connection.createStatement();
		rs = stm.executeQuery(sql);
						
		// A single row whose every remainder is settled exactly gives "0".
		if (rs.next()) flag = "0";
			
		rs.close();
		stm.close();
		
		return flag;
	}
	
	/**
	 * 该期存在 7003 交易贷记手续费科目的单据时返回 "0"，否则返回 "1"
	 */
	public String checkAGVFee(String PutoutNo, int Sterm, int AheadNum, Connection connection) throws Exception{
		Statement stm;
		ResultSet rs;
		String sql = "";
		String flag = "1";
		
		// The inner query finds this loan's bills posted by transactions whose id starts with 7003
		// that credited either listed subject; the outer query keeps those for the given term and
		// ahead number.
		sql = "select 1 from back_bill where billno in " +
				"(select billno from ledger_detail where transid like '7003%' " +
				" and putoutno='"+StringEscapeUtils.escapeSql(PutoutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)" +
				" and putoutno='"+StringEscapeUtils.escapeSql(PutoutNo)+"'  " +
				" and sterm="+Sterm+" and aheadnum= "+AheadNum+"";

		stm = connection.createStatement();
		rs = stm.executeQuery(sql);
						
		if (rs.next()) flag = "0";
			
		rs.close();
		stm.close();
		
		return flag;
	}
	
	/**
	 * 比较合作方垫款还款金额是否大于垫款余额
	 * @param PutoutNo
	 * @param subjectNo
	 * @param actualPayAmount
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String PutoutNo, String subjectNo, double actualPayAmount,Connection connection) throws Exception{
		Statement stm;
		ResultSet rs;
		String sql = "";
		boolean flag = true;
		
		sql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(PutoutNo) + "'";
		// The sum of debitbalance and creditbalance is compared, so a row matches when that sum is
		// at least actualPayAmount. The result is false when a matching row exists and true
		// otherwise, including when the loan has no row for the subject.
		sql = sql + " and (debitbalance+creditbalance)>=" + actualPayAmount;
		sql = sql + " and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";

		stm = connection.createStatement();
		rs = stm.executeQuery(sql);
						
		if (rs.next()) flag = false;
			
		rs.close();
		stm.close();
		
		return flag;
	}
	
	/**
	 * Posts one bill: validates the principal, rebuilds the status rows, computes the changes,
	 * posts ledger entries and executes the batches. If the bill is not an open type-21 bill, only
	 * the handles are opened and closed.
	 */
	public void HandAheadPayAcc(String InstanceID, String BillNo, String DeductType,Connection connection) throws Exception{
		double Poundage = 0;
        String remarks  ="";
        String TransSchannel="";
        HashMap inputPara;
        CalcAheadPay calMA = new CalcAheadPay();
	    LedgerDetail LDetail = new LedgerDetail();
	    LedgerGeneral LGeneral = new LedgerGeneral();
	    LoanBalance LBalance = new LoanBalance();
	    BackBill BBill = new BackBill();
	    LoanBackStatus LBS = new LoanBackStatus();
        // These open calls must come before the Delete, Insert and Update calls below that use the
        // handles.
        BBill.OpenUpdateBackBill( connection);
        LBalance.OpenUpdateLoanBalance( connection);
        LBS.OpenInsertLoanBackStatus(connection);
        LBS.OpenDeleteLoanBackStatus(connection);       
    	LDetail.OpenInsertLedgerDetail(connection);
    	LGeneral.OpenUpAndInLedgerGeneral(connection);
    	LBS.OpenDeleteLoanBackStatusTemp(connection);
    	LBS.OpenInsertLoanBackStatusTemp(connection);

		String PutOutNo="";
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement statement = connection.createStatement();
		ResultSet rs =statement.executeQuery(sSql);
		// Only the first matching bill row is read; ActualOverdueCorp supplies the principal used
		// in the limit check.
		if(rs.next()){
			PutOutNo =  rs.getString("PutOutNo");
			Poundage = rs.getDouble("ActualOverdueCorp"); //提前还款本金
			TransSchannel = rs.getString("TranSchannel"); //交易渠道
		}
		rs.close();
		statement.close();
		
		LBalance.SetLoanBalance(PutOutNo,connection);
        // The check is skipped for the single line id compared here. Both sides are rounded to 2
        // places, e.g. principal 1000.004 against balances 600 and 400 gives 1000.00 on both sides
        // and passes.
        if(!"RL20150629000003".equals(LBalance.getLineID())){
			//非银承提前还款的本金不能超过正常余额与逾期余额之和
				if(NumberTools.round(Poundage, 2) > NumberTools.round(LBalance.getNormalBalance()+LBalance.getOverDueBalance(), 2)) {
					throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
				}

        }
        
        // Only bills still in status '0' are posted, so a bill that is already processed skips all
        // recalculation and writing.
        PreparedStatement PS = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge " +
        		"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");       
        PS.setString(1,BillNo);
        ResultSet RS = PS.executeQuery();
        if(RS.next()){
        	// DeductType is used only by the status delete.
        	LBS.DeleteLoanBackStatusTemp(PutOutNo, connection);
        	LBS.InsertLoanBackStatusTemp(PutOutNo, connection);
        	LBS.DeleteLoanBackStatus(PutOutNo,DeductType,connection);
        	inputPara=new HashMap<String, AttributeField>();
        // SerialNo joins InstanceID and BillNo, e.g. "T01" and "B9" give "T01B9".
        String serialNo = InstanceID + BillNo;
        inputPara = SetInputPara(inputPara,"TransNo",InstanceID);
        inputPara = SetInputPara(inputPara,"BillNo",BillNo);
        inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
        inputPara = SetInputPara(inputPara,"AccDate",RS.getString("AccDate"));
        // The parameter map always carries "S" here, whatever DeductType was passed in.
        inputPara = SetInputPara(inputPara,"DeductType","S"); 
        inputPara = SetInputPara(inputPara,"PutOutNo",RS.getString("PutOutNo") ); 
        inputPara = SetInputPara(inputPara,"STerm",RS.getInt("STerm")); 
        // STerm and Term both take the bill's STerm.
        inputPara = SetInputPara(inputPara,"Term",RS.getInt("STerm")); 
        inputPara = SetInputPara(inputPara,"BillType",RS.getString("BillType")); 
        inputPara = SetInputPara(inputPara,"PayDate",RS.getString("PayDate")); 
        inputPara = SetInputPara(inputPara,"SendDate",RS.getString("SendDate"));
        // AheadNum is raised on the balance object before it is copied, so the computation gets
        // the next ahead number, e.g. 2 becomes 3.
        LBalance.setAheadNum(LBalance.getAheadNum() + 1);
        inputPara = SetInputPara(inputPara,"AheadNum",LBalance.getAheadNum() ); 
        inputPara = SetInputPara(inputPara,"Currency",LBalance.getCurrency()); 
        inputPara = SetInputPara(inputPara,"OrgID",LBalance.getOrgID()); 
        inputPara = SetInputPara(inputPara,"LoanTerm",LBalance.getLoanTerm()); 
        inputPara = SetInputPara(inputPara,"BusinessType",LBalance.getBusinessType()); 
        inputPara = SetInputPara(inputPara,"GracePeriod",LBalance.getGracePeriod()); 
        inputPara = SetInputPara(inputPara,"TopBusinessType",LBalance.getTopBusinessType());
        
        inputPara = SetInputPara(inputPara,"PayInte",RS.getDouble("PayInte")); 
		inputPara = SetInputPara(inputPara,"ActualInte",RS.getDouble("ActualInte")); 
		inputPara = SetInputPara(inputPara,"PayOverdueCorp",RS.getDouble("PayOverdueCorp")); 
		inputPara = SetInputPara(inputPara,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp")); 
		inputPara = SetInputPara(inputPara,"PayAmount1",RS.getDouble("PayAmount1")); 
		inputPara = SetInputPara(inputPara,"ActualPayAmount1",RS.getDouble("ActualPayAmount1")); 
		inputPara = SetInputPara(inputPara,"BankCodeNo",LBalance.getBankCodeNo());
		inputPara = SetInputPara(inputPara,"Poundage",RS.getDouble("Poundage"));
		// PeriodAmount1 takes the same value as ActualPayAmount1.
		inputPara = SetInputPara(inputPara,"PeriodAmount1",RS.getDouble("ActualPayAmount1"));
		inputPara = SetInputPara(inputPara,"TopBusinessType",LBalance.getTopBusinessType());
		inputPara = SetInputPara(inputPara, "TranSchannel", TransSchannel);
		
		// LAS holds this loan's balances keyed by subject number; one deposit subject is chosen
		// below, depending on the business type and partner.
		HashMap LAS = LedgerGeneral.getBalance(PutOutNo, "LAS", connection);
		double guarDepositBalance =0;
		if("020".equals(LBalance.getTopBusinessType())
				&& "RL20151210000001".equals(LBalance.getBankCodeNo())){//融资租赁租金提前还款
			guarDepositBalance =  NumberTools.toDouble((Double) LAS.get("112205004"));//承租人保证金
		}else{
			guarDepositBalance =  NumberTools.toDouble((Double) LAS.get("112201001"));//其他信贷类保证金
		}
		
		// FeeInte is the bill's ActualPayAmount1 minus the chosen deposit balance, e.g. 500 - 200
		// = 300. It is negative when the deposit is larger.
		inputPara = SetInputPara(inputPara,"FeeInte",RS.getDouble("ActualPayAmount1")-guarDepositBalance);
		//指定合作方及业务品种取手续费科目余额
		double ActualFeeInte=0;
		// For any other partner or business type, AvgFeeAmt stays 0.
		if(LBalance.getBankCodeNo().equals("RL20150105000002")
				&& LBalance.getBusinessType().equals("1010160")){
			ActualFeeInte = NumberTools.toDouble((LedgerGeneral.getBalance(LBalance.getPutOutNo(), connection).get("240101001")).doubleValue());//手续费
		}
		inputPara = SetInputPara(inputPara, "AvgFeeAmt", ActualFeeInte);
		inputPara = SetInputPara(inputPara, "AvgInte", 0.0);
       
        // The three Calc calls fill BBill, LBS and LBalance from inputPara; the Insert and Update
        // calls then apply them through the handles opened at the start.
        calMA.CalcBackBill(inputPara,BBill);
        calMA.CalcLoanBackStatus(inputPara,LBS);
        calMA.CalcPreLoanBalance(inputPara, LBalance);

        LBS.InsertLoanBackStatus();
        LBalance.UpdateLoanBalance();
		BBill.UpdateBackBill();

		// LedgerDeal receives the recomputed balance and bill, registered by name, so it must run
		// after the Calc step.
		LedgerDeal(LDetail,LGeneral,inputPara ,register("LoanBalance",LBalance).register("BackBill",BBill));

        // The batches are executed only after ledger entries are produced. HandLedgerGeneral runs
        // last, on the loan number taken from inputPara.
        BBill.executeBatch();
        LBS.executeBatch();
        LBalance.executeBatch();
        LDetail.executeBatch();
        LGeneral.executeBatch();
        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),connection);
        }
        
        // Handles are closed whether or not a bill was posted.
        BBill.close();
        LBS.close();
        LBalance.close();
        LDetail.close();
        LGeneral.close();
        
        if( RS != null )
        	RS.close();
        
        if( PS != null )
        	PS.close();
	}

	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

}
