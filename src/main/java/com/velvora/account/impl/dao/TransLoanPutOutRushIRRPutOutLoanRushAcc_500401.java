/*
 * Reverses a loan disbursement against its bill records, the loan register and the detail and
 * general ledgers, all through the caller's connection. execute runs only IRRPutOutLoanRushAcc,
 * which finds the loan's settled type '01' bill, posts detail-ledger entries from that bill's
 * ledger rows and inserts a new type '09' bill under a freshly drawn number. PutOutLoanRushAcc
 * instead starts from a pending bill: it closes out the loan, put-out, contract and bill rows in
 * plain SQL and then posts both detail and general ledger entries. PutOutIRRLoanRushAcc recomputes
 * and updates the pending bill and posts detail entries only. All three build a parameter map with
 * SetInputPara, load LoanBalance by put-out number, feed ledger rows to LedgerDetailDeal, and only
 * then execute the queued batches.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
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
 * SetInputPara, getStringInputPara, LedgerDetailDeal, LedgerDeal and register are inherited
 * helpers; SetInputPara returns the map, which is why every call reassigns para.
 */
public class TransLoanPutOutRushIRRPutOutLoanRushAcc_500401 extends TransProvider implements TransactionImpl{

	/**
	 * Runs only IRRPutOutLoanRushAcc, handing it the transaction number, the sequence, the
	 * parameter string and the connection; columns is not passed on.
	 */
	public void execute(String transNo,String transSeq,String AccDate,String transPara,ASValuePool columns,Connection conn) throws Exception{
		//执行放款冲正
		IRRPutOutLoanRushAcc(transNo,transSeq,transPara,conn);
	}
	
	/**
	 * TransSeq must be the BillNo of a pending bill; if none is found, PutOutNo stays empty and
	 * every later query and update is keyed on that empty value.
	 */
	public void PutOutLoanRushAcc(String TransNo,String TransSeq,String AccDate,Connection conn) throws Exception
	{
		String PutOutNo = "";
		String OrgID = "";
		String Currency = ""; 	
		double BusinessSum = 0;
		double AccountFee = 0;
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;

		
		String	ContractSerialNo = "";
		String 	BusinessType = "";
		String 	LoanTerm = "";
		
		String BackSerialNo="";
		
		//分户
		LedgerDetail Ld = null;
		//总账
		LedgerGeneral Lg = null;
		
		PreparedStatement stmt = null;
		PreparedStatement st1 = null;
		PreparedStatement st2 = null;
		PreparedStatement st3 = null;
		PreparedStatement st4 = null;
		PreparedStatement st5 = null;
		PreparedStatement st6 = null;
		ResultSet rs = null;
		ResultSet rst = null;
		try
		{
			// Only unprocessed bills (status '0') qualify, and the amount being reversed is read
			// from PayOverdueCorp into BusinessSum.
			stmt = conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			stmt.setString(1, TransSeq);
			rs = stmt.executeQuery();
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));
				BusinessSum = rs.getDouble("PayOverdueCorp");
				AccountFee = rs.getDouble("AccountFee");
				AccountOpenFee = rs.getDouble("AccountOpenFee");
				// RelativeBillNo names the earlier bill whose ledger rows are reversed below and
				// which is marked status '2'.
				BackSerialNo=rs.getString("RelativeBillNo");
				ActualPayamount1 =rs.getDouble("ActualPayamount1");
			}
			
			st1 = conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind," +
							"BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ");
			rst = st1.executeQuery();
		
			// With several register rows the last one read wins; with none, contract, type and
			// term stay empty strings.
			while(rst.next())
			{
				ContractSerialNo= rst.getString("ContractSerialNo");
				BusinessType= rst.getString("BusinessType");
				LoanTerm = rst.getString("LoanTerm");
			}
			
			// Zeroes the loan's sum and normal balance, sets status '80' and stamps the accounting
			// date as finish date.
			st2 = conn.prepareStatement(" update Loan_Balance set BusinessSum = 0,NormalBalance = 0,LoanStatus ='80',FinishDate = '"+StringEscapeUtils.escapeSql(AccDate)+"' "+
										"where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ");
			st2.execute();
			
			st3 = conn.prepareStatement(" update Business_PutOut set PutOutStatus = '2' "+
										"where SerialNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ");
			st3.execute();
			
			// BusinessSum is concatenated as Java double text, e.g. ActualPutOutSum 100000 with
			// BusinessSum 20000.0 becomes 120000.
			st6 = conn.prepareStatement(" update Business_Contract set ActualPutOutSum = ActualPutOutSum + "+BusinessSum+" "+
					"where SerialNo = '"+StringEscapeUtils.escapeSql(ContractSerialNo)+"' ");
			st6.execute();
			
			// The reversing bill itself becomes status '1' with the accounting date, while the
			// related bill from RelativeBillNo becomes status '2'.
			st4 = conn.prepareStatement(" update Back_Bill set AccDate='"+StringEscapeUtils.escapeSql(AccDate)+"',BillStatus='1' where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and BillNo='"+StringEscapeUtils.escapeSql(TransSeq)+"' ");
			st4.execute();
			st5 = conn.prepareStatement(" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(BackSerialNo)+"' ");
			st5.execute();
			
			//删除回收状态
			PreparedStatement ps = conn.prepareStatement(" DELETE FROM LOANBACK_STATUS  where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'");
			ps.execute();
			
			//初始化参数
			Ld = new LedgerDetail();
			Lg = new LedgerGeneral();
			LoanBalance LoanBalance = new LoanBalance();
			// Both ledgers prepare their batched statements on conn here; they must be open before
			// LedgerDetailDeal and LedgerDeal queue entries, and nothing is written until
			// executeBatch.
			Ld.OpenInsertLedgerDetail(conn);	//打开插入事务细节分户帐
			Lg.OpenUpAndInLedgerGeneral(conn);	//打开更新插入总帐
			
			HashMap para = new HashMap<String, AttributeField>();
			//一些全局主要参数
			para = SetInputPara(para,"SerialNo",TransNo+TransSeq);	//分户帐流水
			para = SetInputPara(para,"TransNo",TransNo+"01");		//交易编号
			para = SetInputPara(para,"PutOutNo",PutOutNo);			//借据号
			para = SetInputPara(para,"BillNo",TransSeq);			//单据号
			para = SetInputPara(para,"AccDate",AccDate);			//会计日期
			para = SetInputPara(para,"OrgID",OrgID);				//机构编号
			para = SetInputPara(para,"Currency",Currency);			//币种
			para = SetInputPara(para,"BusinessSum",BusinessSum);	//归还本期实际金额
			para = SetInputPara(para,"BusinessType",BusinessType);	//业务品种
			para = SetInputPara(para,"LoanTerm",LoanTerm);			//贷款期限
			
			// The bill's AccountFee is passed on under the key ActualMoney.
			para = SetInputPara(para,"ActualMoney",AccountFee);	
			para = SetInputPara(para,"AccountOpenFee",AccountOpenFee);	
			para = SetInputPara(para,"ActualPayamount1",ActualPayamount1);
					
			LoanBalance.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
		
			//所属业务品种
			para = SetInputPara(para,"BankCodeNo",LoanBalance.getBankCodeNo());
			para = SetInputPara(para,"TopBusinessType",LoanBalance.getTopBusinessType());
			
			/**保理回购:减少分户帐
			 * 1、业务品种：020
			 * 2、银行代码：RL20151210000001
			 * 此类业务分户帐科目不同
			*/
			double CurBalance=0;
			// Fetches the loan's ledger balances under "LAS" keyed by account code; FeeInte is the
			// negation of the selected balance, e.g. 5000.0 becomes -5000.0.
			HashMap dat107 = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			// Factoring-repurchase loans, identified by top business type "020" together with that
			// one bank code, are read from account 112205004; all others from 112201001.
			if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
				CurBalance = 0-NumberTools.toDouble((Double) dat107.get("112205004"));
			}else{
				CurBalance = 0-NumberTools.toDouble((Double) dat107.get("112201001"));	
			}
			
			para = SetInputPara(para,"FeeInte",CurBalance);//记账金额 
		
			ArrayList Fac = new ArrayList();
			// Ledger rows are those recorded for the related bill under code "100101".
			LedgerDetailDeal(Ld,Lg,para,new GetLedgerDetailList().getLdList(PutOutNo,BackSerialNo,"100101" ,conn));//分户帐处理回收顺序
			// The general ledger is posted with TransNo without the "01" suffix, with LoanBalance
			// registered and BackBill registered as null.
			LedgerDeal(Ld,Lg,SetInputPara(para,"TransNo",TransNo) ,register("LoanBalance",LoanBalance).register("BackBill", null));//总帐处理
			
			// Detail entries are executed before general-ledger entries.
			Ld.executeBatch();	//执行批次
			Lg.executeBatch();	//执行批次
			
			
		 } finally {
			if (stmt != null) { stmt.close(); }
			if (rs != null) { rs.close(); }
			if (st1 != null) { st1.close(); }
			if (rst != null) { rst.close(); }
			if (st2 != null) { st2.close(); }
			if (st3 != null) { st3.close(); }
			if (st6 != null) { st6.close(); }
			if (st4 != null) { st4.close(); }
			if (st5 != null) { st5.close(); }
			if (Ld != null) { Ld.close(); }
			if (Lg != null) { Lg.close(); }
		}
	}
	
	
	/**
	 * Unlike PutOutLoanRushAcc, this path changes no loan, put-out or contract rows and posts no
	 * general-ledger entries; st1 to st6 and rst are never assigned here and stay null.
	 */
	public void PutOutIRRLoanRushAcc(String TransNo,String TransSeq,String AccDate,Connection conn) throws Exception
	{
		String PutOutNo = "";
		String OrgID = "";
		String Currency = "";
		double BusinessSum = 0;
		double AccountFee = 0;
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;
		String LoanTerm = "";
		String BackSerialNo = "";
		//分户
		LedgerDetail Ld = null;
		//总账
		LedgerGeneral Lg = null;
		
		PreparedStatement stmt = null;
		PreparedStatement st1 = null;
		PreparedStatement st2 = null;
		PreparedStatement st3 = null;
		PreparedStatement st4 = null;
		PreparedStatement st5 = null;
		PreparedStatement st6 = null;
		ResultSet rs = null;
		ResultSet rst = null;
		try
		{
			stmt = conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			stmt.setString(1, TransSeq);
			rs = stmt.executeQuery();
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));
				BusinessSum = rs.getDouble("PayOverdueCorp");
				AccountFee = rs.getDouble("AccountFee");
				AccountOpenFee = rs.getDouble("AccountOpenFee");
				BackSerialNo=rs.getString("RelativeBillNo");
				ActualPayamount1 =rs.getDouble("ActualPayamount1");
				// The loan term comes from the bill's Sterm column rather than from Loan_Balance.
				LoanTerm = rs.getString("Sterm");


			}
			
			Ld = new LedgerDetail();
			Lg = new LedgerGeneral();
			BackBill BackBill = new BackBill();
			LoanBalance LoanBalance = new LoanBalance();
			Ld.OpenInsertLedgerDetail(conn);	//打开插入事务细节分户帐
			Lg.OpenUpAndInLedgerGeneral(conn);	//打开更新插入总帐
			// BackBill prepares its update statement so that UpdateBackBill can queue the
			// recalculated bill.
			BackBill.OpenUpdateBackBill(conn);
			
			HashMap para = new HashMap<String, AttributeField>();
			//一些全局主要参数
			para = SetInputPara(para,"SerialNo",TransNo+TransSeq);	//分户帐流水
			para = SetInputPara(para,"TransNo",TransNo+"01");		//交易编号
			para = SetInputPara(para,"PutOutNo",PutOutNo);			//借据号
			para = SetInputPara(para,"BillNo",TransSeq);			//单据号
			para = SetInputPara(para,"AccDate",AccDate);			//会计日期
			para = SetInputPara(para,"OrgID",OrgID);				//机构编号
			para = SetInputPara(para,"Currency",Currency);			//币种
			para = SetInputPara(para,"BusinessSum",BusinessSum);	//归还本期实际金额
			para = SetInputPara(para,"LoanTerm",LoanTerm);			//贷款期限

			para = SetInputPara(para,"AccountOpenFee",AccountOpenFee);	
			para = SetInputPara(para,"ActualPayamount1",ActualPayamount1);
					
			LoanBalance.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
		
			//所属业务品种
			para = SetInputPara(para,"BankCodeNo",LoanBalance.getBankCodeNo());
			para = SetInputPara(para,"TopBusinessType",LoanBalance.getTopBusinessType());

			// Business type is taken from the loan register once it has been loaded.
			para = SetInputPara(para,"BusinessType",LoanBalance.getBusinessType());
			
			CalcLoanPay AheadPay = new CalcLoanPay();
			// CalcLoanPay fills BackBill from the parameter map; this must happen before
			// UpdateBackBill queues the row.
			AheadPay.CalcBackBill(para, BackBill);
		
			ArrayList Fac = new ArrayList();
			// An empty third argument is passed to getLdList here, where the other methods pass a
			// code.
			LedgerDetailDeal(Ld,Lg,para,new GetLedgerDetailList().getLdList(PutOutNo,BackSerialNo,"",conn));//分户帐处理回收顺序
			BackBill.UpdateBackBill();
			
			// The bill batch runs first, then detail, then general ledger.
			BackBill.executeBatch();	//执行批次
			Ld.executeBatch();	//执行批次
			Lg.executeBatch();	//执行批次
			
		 } finally {
			if (stmt != null) { stmt.close(); }
			if (rs != null) { rs.close(); }
			if (st1 != null) { st1.close(); }
			if (rst != null) { rst.close(); }
			if (st2 != null) { st2.close(); }
			if (st3 != null) { st3.close(); }
			if (st6 != null) { st6.close(); }
			if (st4 != null) { st4.close(); }
			if (st5 != null) { st5.close(); }
			if (Ld != null) { Ld.close(); }
			if (Lg != null) { Lg.close(); }
		}
	}
	
	/**
	 * The register, bill and both ledgers are opened on conn before the try block, so they exist
	 * even if the query fails.
	 */
	public void IRRPutOutLoanRushAcc(String TransNo,String TransSeq,String AccDate,Connection conn) throws Exception
	{
		String PutOutNo = "";
		String OrgID = "";
		String Currency = "";
		String BillNo = "";
		double AccountFee = 0;
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;
		//登记表
		LoanBalance LoanBalance = new LoanBalance();
		//回收表
		BackBill BackBill = new BackBill();
		
		BackBill.OpenInsertBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		
		//分户
		LedgerDetail Ld = new LedgerDetail();
		//总账
		LedgerGeneral Lg = new LedgerGeneral();
		Ld.OpenInsertLedgerDetail(conn);	//打开插入事务细节分户帐
		Lg.OpenUpAndInLedgerGeneral(conn);	//打开更新插入总帐
		
		PreparedStatement stmt = null;
		PreparedStatement st1 = null;
		PreparedStatement st2 = null;
		PreparedStatement st3 = null;
		PreparedStatement st4 = null; 
		PreparedStatement st5 = null; 
		PreparedStatement st6 = null; 
		ResultSet rs = null;
		ResultSet rst = null;
		// A fresh Back_Bill number is drawn before the lookup, even when no matching bill turns
		// up.
		String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//取自动序列号
		try
		{
			// Finds the settled disbursement bill (type '01', status '1') belonging to the same
			// loan as the bill TransSeq.
			String sql = "Select * FROM Back_Bill where  BillTYPE='01'  and putoutno in (select  putoutno from  Back_Bill where billno=?) and billstatus='1'";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, TransSeq);
			rs = stmt.executeQuery();
			// Only the first matching bill is processed; with none, nothing is posted and the
			// method just closes its resources.
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
			
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));

				AccountFee = rs.getDouble("AccountFee");
				BillNo = rs.getString("BillNo");
			
				String sql1 = " select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind," +
				"BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ";
				
				st1 = conn.prepareStatement(sql1);
				
				rst = st1.executeQuery();
			
				while(rst.next())
				{
					String ContractSerialNo = rst.getString("ContractSerialNo");
					String BusinessType = rst.getString("BusinessType");
					String LoanTerm = rst.getString("LoanTerm");
				
				}
				
				// From here on, org, currency, amount, type and term come from the loan register,
				// not from the bill just read.
				LoanBalance.SetLoanBalance(PutOutNo, conn);

				HashMap para = new HashMap<String, AttributeField>();	
				//一些全局主要参数
				para = SetInputPara(para,"SerialNo",TransNo+SerialNo);	//分户帐流水
				para = SetInputPara(para,"TransNo",TransNo+"01");		//交易编号
				para = SetInputPara(para,"PutOutNo",PutOutNo);			//借据号
				
				// The new number serves as both serial suffix and BillNo of the '09' bill that is
				// inserted.
				para = SetInputPara(para,"BillNo",SerialNo);			//单据号
				para = SetInputPara(para,"BillType","09");				//单据类型
				
				para = SetInputPara(para,"AccDate",AccDate);			//会计日期
				para = SetInputPara(para,"OrgID",LoanBalance.getOrgID());				//机构编号
				para = SetInputPara(para,"Currency",LoanBalance.getCurrency());			//币种
				para = SetInputPara(para,"BusinessSum",LoanBalance.getBusinessSum());	//归还本期实际金额
				para = SetInputPara(para,"BusinessType",LoanBalance.getBusinessType());	//业务品种
				para = SetInputPara(para,"LoanTerm",LoanBalance.getSTerm());			//贷款期限
				
				para = SetInputPara(para,"ActualMoney",AccountFee);
				
				// AccountOpenFee and ActualPayamount1 are never read from the bill in this method,
				// so both go in as 0.
				para = SetInputPara(para,"AccountOpenFee",AccountOpenFee);	
				para = SetInputPara(para,"ActualPayamount1",ActualPayamount1);
						
				para = SetInputPara(para,"BankCodeNo",LoanBalance.getBankCodeNo());
				para = SetInputPara(para,"SendDate",StringFunction.getTodayNow());
				
				
				ArrayList Fac = new ArrayList();
				// Ledger rows are those of the found '01' bill under code "100201".
				LedgerDetailDeal(Ld,Lg,para,new GetLedgerDetailList().getLdList(PutOutNo,BillNo,"100201" ,conn));//分户帐处理回收顺序
				CalcAheadPay AheadPay = new CalcAheadPay();
				// CalcAheadPay fills BackBill from the map, and InsertBackBill then queues that
				// row.
				AheadPay.CalcBackBill(para, BackBill);
			
			    //插入BackBill表
			    BackBill.InsertBackBill();
				// Detail, general ledger and bill batches run in that order only after all entries
				// are queued.
				Ld.executeBatch();	//执行批次
				Lg.executeBatch();	//执行批次
				BackBill.executeBatch();	//执行批次
			}
			LoanBalance.close();
			BackBill.close();
			Lg.close();
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (rs != null) { rs.close(); }
			if (st1 != null) { st1.close(); }
			if (rst != null) { rst.close(); }
			if (st2 != null) { st2.close(); }
			if (st3 != null) { st3.close(); }
			if (st6 != null) { st6.close(); }
			if (st4 != null) { st4.close(); }
			if (st5 != null) { st5.close(); }
			if (Ld != null) { Ld.close(); }
			if (Lg != null) { Lg.close(); }
		}
	}

}
