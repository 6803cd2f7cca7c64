/*
 * Posts one open back_bill row, of any bill type, against its loan. HandPayAcc reads the bill and
 * uses check to reject it unless a LoanBack_Status row can absorb every requested amount. It then
 * merges bill columns and loan-balance fields into one parameter map, which CalcLoanPay turns into
 * bill, status and balance updates. The status batch is executed first, then the balance
 * calculation runs, then the pay-off flags are set, and the remaining batches follow. A failure in
 * that sequence rolls back the connection and rethrows with the loan, bill and serial numbers.
 */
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
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Posts a hand-entered repayment bill of any type, once a matching unpaid status record is shown
 * to absorb the amounts. It then updates status, balance and pay-off flags.
 */
public class TransPayHandirrPayAcc_220201 extends TransProvider implements TransactionImpl {

	/**
	 * Only InstanceID, BillNo, DeductType and the connection are passed on, and all posting work
	 * runs on the caller's connection.
	 */
	public void execute(String InstanceID, String BillNo, String PayType, String DeductType, ASValuePool inputASValuePool,Connection conn) throws Exception {

		HandPayAcc(InstanceID, BillNo, DeductType, conn);		

	}
	
	/**
	 * 没有可承接本次还款金额的未结清还款状态记录时返回 true
	 */
	public boolean check(String PutoutNo, int Sterm, int AheadNum, double ActualOverdueCorp, double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,Connection connection) throws Exception{
		Statement stm;
		ResultSet rs;
		String sql = "";
		// The flag starts true and turns false only when a qualifying row exists, so true means
		// the bill cannot be absorbed.
		boolean flag = true;
		
		// Matching rules are the same as above: each outstanding part must cover the request, the
		// period must be unpaid, and it must be due or booked in time.
		sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutoutNo) + "' and Sterm=" + Sterm + " and AheadNum=" + AheadNum;
		// Example: PayInte 80 with ActualInte 30 leaves 50, so a requested interest of 50 passes
		// and 50.5 does not; every one of the six parts must pass at once.
		sql = sql + " and PayOverdueCorp-ActualOverdueCorp>=" + ActualOverdueCorp;
		sql = sql + " and PayInte-ActualInte>=" + ActualInte;
		sql = sql + " and PayInnerInte-ActualInnerInte>=" + ActualInnerInte;
		sql = sql + " and PayOutInte-ActualOutInte>=" + ActualOutInte;
		sql = sql + " and PayInnerInteFine-ActualInnerInteFine>=" + ActualInnerInteFine;
		sql = sql + " and PayOutInteFine-ActualOutInteFine>=" + ActualOutInteFine;
		sql = sql + " and PayOffFlag='0'"; 
		sql = sql + " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(PutoutNo)+"' ) and aheadnum = 0) or " ;
		// The business date is read on each call and inlined as a quoted literal beside the other
		// conditions.
		sql = sql + " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(connection)+"'))" ;

		stm = connection.createStatement();
		rs = stm.executeQuery(sql);
						
		// Any single row is enough, so neither the row count nor the row order matters.
		if (rs.next()) flag = false;
			
		rs.close();
		stm.close();
		
		return flag;
	}
	
	
	/**
	 * Returns nothing; its effect is the batches executed on the connection, and it signals
	 * failure only by throwing.
	 */
	public void HandPayAcc(String InstanceID, String BillNo, String DeductType,Connection connection) throws Exception{
        String remarks  ="";
	    LedgerDetail LDetail = new LedgerDetail();
	    LedgerGeneral LGeneral = new LedgerGeneral();
	    LoanBalance LBalance = new LoanBalance();
	    BackBill BBill = new BackBill();
	    LoanBackStatus LBS = new LoanBackStatus();
	    LoanBackStatus LBS1 = new LoanBackStatus();
        // These writers are opened before the bill is read, while the pay-off-flag writer is
        // opened later inside the try.
        BBill.OpenUpdateBackBill( connection);
        LBS.OpenUpdateSql( connection);
        LBS.OpenInsertLoanBackStatus( connection);
        LBalance.OpenUpdateLoanBalance( connection);
        LDetail.OpenInsertLedgerDetail(connection);
        LGeneral.OpenUpAndInLedgerGeneral(connection);
      	    
        // No BillType filter applies here; any open bill is accepted.
        PreparedStatement PS = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
        		+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
        		+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
        		+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");       
        PS.setString(1,BillNo);
        // Only the first returned row is posted, because the result set is advanced just once.
        ResultSet RS = PS.executeQuery();
        HashMap inputPara; 
        // When no open bill has this BillNo, nothing is calculated or written and the method goes
        // straight to closing its writers.
        if(RS.next()){
        	// Throwing before any write means nothing is queued for a bill with no status row able
        	// to take its amounts. The message names a repeated posting as one cause.
        	if(check(RS.getString("PutOutNo"), RS.getInt("STerm"), RS.getInt("AheadNum"), RS.getDouble("ActualOverdueCorp"), 
    				RS.getDouble("ActualInte"),RS.getDouble("ActualInnerInte"), RS.getDouble("ActualOutInte"), RS.getDouble("ActualInnerInteFine"), 
    				RS.getDouble("ActualOutInteFine"),connection)){
        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        	}       
        	inputPara=new HashMap<String, AttributeField>();
            // The serial is kept in a local as well as in the map, because the error message in
            // the catch block also quotes it.
            String serialNo = InstanceID + BillNo;
            inputPara = SetInputPara(inputPara,"TransNo",InstanceID);
            inputPara = SetInputPara(inputPara,"BillNo",BillNo);
            inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
            inputPara = SetInputPara(inputPara,"AccDate",RS.getString("AccDate"));
            // The DeductType argument is not forwarded, so "S" is stored for every posting.
            inputPara = SetInputPara(inputPara,"DeductType","S");
            inputPara = SetInputPara(inputPara,"PutOutNo",RS.getString("PutOutNo") ); 
            inputPara = SetInputPara(inputPara,"STerm",RS.getInt("STerm")); 
            // AheadNum is taken from the bill as it stands, not incremented.
            inputPara = SetInputPara(inputPara,"AheadNum",RS.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara,"BillType",RS.getString("BillType")); 
            inputPara = SetInputPara(inputPara,"PayDate",RS.getString("PayDate")); 
            inputPara = SetInputPara(inputPara,"SendDate",RS.getString("SendDate"));
            
            // The balance must be loaded before the parameters below, which are read from it.
            LBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
        
        // These values come from the loan balance loaded just above, not from the bill.
        inputPara = SetInputPara(inputPara,"Currency",LBalance.getCurrency()); 
        inputPara = SetInputPara(inputPara,"OrgID",LBalance.getOrgID()); 
        inputPara = SetInputPara(inputPara,"LoanTerm",LBalance.getLoanTerm()); 
        inputPara = SetInputPara(inputPara,"BusinessType",LBalance.getBusinessType()); 
        inputPara = SetInputPara(inputPara,"GracePeriod",LBalance.getGracePeriod());
        inputPara = SetInputPara(inputPara,"CustomerType",LBalance.getCustomerType()); 
        inputPara = SetInputPara(inputPara,"BankCodeNo",LBalance.getBankCodeNo()); 
       
		// getDouble returns 0 for a SQL NULL, so an empty amount column reaches the calculation as
		// 0.
		inputPara = SetInputPara(inputPara,"PayInte",RS.getDouble("PayInte")); 
		inputPara = SetInputPara(inputPara,"ActualInte",RS.getDouble("ActualInte")); 
		inputPara = SetInputPara(inputPara,"PayInnerInte",RS.getDouble("PayInnerInte")); 
		inputPara = SetInputPara(inputPara,"ActualInnerInte",RS.getDouble("ActualInnerInte")); 
		inputPara = SetInputPara(inputPara,"PayOverdueCorp",RS.getDouble("PayOverdueCorp")); 
		inputPara = SetInputPara(inputPara,"PayOutInte",RS.getDouble("PayOutInte"));
		inputPara = SetInputPara(inputPara,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp")); 
		inputPara = SetInputPara(inputPara,"ActualOutInte",RS.getDouble("ActualOutInte")); 
		inputPara = SetInputPara(inputPara,"PayInnerInteFine",RS.getDouble("PayInnerInteFine")); 
		inputPara = SetInputPara(inputPara,"PayOutInteFine",RS.getDouble("PayOutInteFine"));
		inputPara = SetInputPara(inputPara,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));
		inputPara = SetInputPara(inputPara,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));
		inputPara = SetInputPara(inputPara,"ActualPayAmount1",RS.getDouble("ActualPayAmount1"));
		inputPara = SetInputPara(inputPara,"PayAmount1",RS.getDouble("PayAmount1"));
		inputPara = SetInputPara(inputPara,"PayMoney",RS.getDouble("PayMoney"));
		inputPara = SetInputPara(inputPara,"ActualPayMoney",RS.getDouble("ActualPayMoney"));
		
		// The dc-prefixed columns are copied unchanged so that CalcLoanPay sees them beside the
		// regular amounts.
		inputPara = SetInputPara(inputPara,"dcPayCorp",RS.getDouble("dcPayCorp"));
		inputPara = SetInputPara(inputPara,"dcActualCorp",RS.getDouble("dcActualCorp"));
		inputPara = SetInputPara(inputPara,"dcPayInte",RS.getDouble("dcPayInte"));
		inputPara = SetInputPara(inputPara,"dcActualInte",RS.getDouble("dcActualInte"));
		inputPara = SetInputPara(inputPara,"dcPayInnerFine",RS.getDouble("dcPayInnerFine"));
		inputPara = SetInputPara(inputPara,"dcActualInnerFine",RS.getDouble("dcActualInnerFine"));
		inputPara = SetInputPara(inputPara,"dcPayOutFine",RS.getDouble("dcPayOutFine"));
		inputPara = SetInputPara(inputPara,"dcActualOutFine",RS.getDouble("dcActualOutFine"));
		inputPara = SetInputPara(inputPara,"dcPayDate",RS.getString("dcPayDate"));
		inputPara = SetInputPara(inputPara,"dcStatus",RS.getString("dcStatus"));
		
		inputPara = SetInputPara(inputPara,"TopBusinessType",LBalance.getTopBusinessType());
		// The column transchannel is stored under the key TranSchannel, which is the spelling the
		// calculation reads.
		inputPara = SetInputPara(inputPara, "TranSchannel", RS.getString("transchannel"));
		
        // The status update batch is executed before the balance calculation, which receives the
        // connection.
        try {
        	CalcLoanPay calM = new CalcLoanPay();//钩稽
	        calM.CalcBackBill(inputPara,BBill);
	        calM.CalcLoanBackStatus(inputPara,LBS);
	        // Flushing the status updates here means any query the balance calculation makes on
	        // this same connection already sees the updated status rows.
	        LBS.UpdateSql();
	        LBS.executeBatch();
	       
	        calM.CalcLoanBalanceLoanStatus(inputPara, LBalance, connection);
	        
			// These calls only queue the bill and balance updates; they reach the database with
			// the batches executed below.
			BBill.UpdateBackBill();
	        LBalance.UpdateLoanBalance();
	        
        	// LBS1 is a separate status writer used only for pay-off flags. The flags are computed
        	// after the balance calculation and take LBalance as input.
        	LBS1.OpenUpdateLoanBackStatusPayOffFlag(connection);
	        // The pay-off flags are derived from the balance just computed, so this call must stay
	        // after CalcLoanBalanceLoanStatus.
	        calM.CalcUpdateLoanBackStatus(inputPara,LBS1,LBalance,connection);
	        LBS1.UpdateLoanBackStatusPayOffFlag();
	        LBS1.executeBatch();
  
	        // The bill, balance and ledger batches run last, after both status batches have
	        // already been executed.
	        BBill.executeBatch();
	        LBalance.executeBatch();
	        LDetail.executeBatch();
	        LGeneral.executeBatch();
		} catch (Exception e) {
			// The rollback covers the work on this connection since its last commit, including the
			// status and pay-off-flag batches already executed inside the try.
			connection.rollback();
			// The loan number comes from LBalance, which can be empty if the failure came before
			// or during its load; only the original message text is carried over.
			throw new Exception("账务处理异常：借据号="+LBalance.getPutOutNo()+" 单据号="+BillNo+" 流水号="+serialNo+"\n"+e.getMessage());
		}
      }
        // This block is reached after a successful posting or when no open bill matched; an
        // exception thrown above leaves the method before it.
        BBill.close();
        LBS.close();
        LBalance.close();
        LDetail.close();
        LGeneral.close();
        LBS1.close();
        if( RS != null )
        	RS.close();
        if( PS != null )
        	PS.close();
	}

}
