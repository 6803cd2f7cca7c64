/*
 * Settles repayment bills stored in Back_Bill against a loan (PutOutNo) and posts the matching
 * ledger entries. execute is the entry point and always runs the PutOutIRRLoanRushAcc path. Each
 * of the three methods follows the same sequence: read a Back_Bill row by bill number, update
 * related table rows, load a LoanBalance for the loan, and fill an InputPara map through
 * SetInputPara. It then takes the ledger details tied to the related bill from
 * GetLedgerDetailList, hands them to LedgerDetailDeal, and flushes the queued batches. The
 * LedgerDetail, LedgerGeneral and BackBill writers must be opened on the connection before any
 * deal call queues entries, and executeBatch must run after those calls.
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
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class TransLoanPutOutRushPutOutIRRLoanRushAcc_500501 extends TransProvider implements
		TransactionImpl {
	/**
	 * TransCode is passed in the AccDate position, so the accounting date written downstream is
	 * whatever string the caller supplies as TransCode.
	 */
	public void execute(String ExecutionDate, String ContractNO, String ObjectType,
			String TransCode, ASValuePool inputPara, Connection conn)
			throws Exception {
		//如果是IRR的回收
		PutOutIRRLoanRushAcc(ExecutionDate,ContractNO,TransCode,conn);
	}
	
	/**
	 * Closes out a loan from a pending bill: it zeroes the balance, marks the loan, disbursement
	 * and bills, clears LOANBACK_STATUS and posts ledger entries through both LedgerDetailDeal and
	 * LedgerDeal.
	 */
	public void PutOutLoanRushAcc(String ExecutionDate, String ContractNO,String AccDate,
			Connection conn) throws Exception {
		//欠款回收表数据获取
		String PutOutNo = "";//借据号码
		String OrgID = ""; //业务发生机构
		String Currency = ""; //币种
		String ContractSerialNo = "";//合同号码
		String BusinessType = "";//业务品种
		double BusinessSum = 0;//实际扣款金额（实际提前还款入账金额）
		String LoanTerm = ""; //期数
		double AccountFee = 0;		
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;//支付利息（入账范式仅用于复利挂账还款）
		String RelativeBillNo = "";//对应原始流水号
		LedgerDetail	detail	 	= null;			
		LedgerGeneral	general 	= null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement ps5 = null;
		PreparedStatement ps6 = null;
		PreparedStatement ps7 = null;
		ResultSet rs = null;
		ResultSet rs1= null;
		try
		{	
			//根据回收ID，获取PUTOUTNO
			String SQLStr = "Select * FROM Back_Bill where BillNo=? and BillStatus='0'";
			ps = conn.prepareStatement(SQLStr);
			ps.setString(1, ContractNO);
			rs = ps.executeQuery();
			// Only the first matching row is read even if several bills share the number.
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));
				BusinessSum = rs.getDouble("PayOverdueCorp");
				AccountFee = rs.getDouble("AccountFee");
				AccountOpenFee = rs.getDouble("AccountOpenFee");
				RelativeBillNo = rs.getString("RelativeBillNo");
				ActualPayamount1 = rs.getDouble("ActualPayamount1");
			}
			//根据借据号码获取合同号码
			String SQLStr0 = " select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ";
			ps1 = conn.prepareStatement(SQLStr0);
			rs1 = ps1.executeQuery();
			// If Loan_Balance holds several rows for the loan, the values from the last row read
			// win.
			while(rs1.next())
			{
				ContractSerialNo=rs1.getString("ContractSerialNo");
				BusinessType=rs1.getString("BusinessType");
				LoanTerm=rs1.getString("LoanTerm");
			}
			/**
			更新Loan_Balance表
			**/
			String balanceSql = " update Loan_Balance set BusinessSum = 0,NormalBalance = 0,LoanStatus ='80',FinishDate = '"+StringEscapeUtils.escapeSql(AccDate)+"' where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ";
			ps2 = conn.prepareStatement(balanceSql);
			ps2.execute();
			/**
			更新Business_PutOut表
			**/
			String  putOutString=" update Business_PutOut set PutOutStatus = '2' where SerialNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ";
			ps3 = conn.prepareStatement(putOutString);
			ps3.execute();
			/**
			更新Business_Contract表
			**/
			String  contractString=" update Business_Contract set ActualPutOutSum = ActualPutOutSum + "+BusinessSum+" where SerialNo = '"+StringEscapeUtils.escapeSql(ContractSerialNo)+"' ";
			ps7 = conn.prepareStatement(contractString);
			ps7.execute();
			//根据借据号码和流水号更新回收记录的入账日期及状态
			String BillSql=" update Back_Bill set AccDate='"+StringEscapeUtils.escapeSql(AccDate)+"',BillStatus='1' where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and BillNo='"+StringEscapeUtils.escapeSql(ContractNO)+"' ";
			ps4 = conn.prepareStatement(BillSql);
			ps4.execute();         
			//修改抵消流水对应的状态为回收，RelativeBillNo是这个记录对应的原始BillNo
			String BillSql1=" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(RelativeBillNo)+"' ";
			ps5 = conn.prepareStatement(BillSql1);
			ps5.execute();   
			
			//根据借据号码删除回收状态记录
			String LoanBackStatus=" DELETE FROM LOANBACK_STATUS  where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'";
			ps6 = conn.prepareStatement(LoanBackStatus);
			ps6.execute();      
			detail 		= new LedgerDetail();			
			general 	= new LedgerGeneral();	
			
				
			LoanBalance lb = new LoanBalance();
	        
	        // Both ledger writers are opened here so that the deal calls below can queue inserts
	        // and updates on this connection.
	        detail.OpenInsertLedgerDetail(conn);
	        general.OpenUpAndInLedgerGeneral(conn);
	        
			HashMap InputPara=new HashMap<String,AttributeField>();
			// SerialNo is ExecutionDate followed by the bill number, e.g. "D" and "B7" give "DB7".
			InputPara=SetInputPara(InputPara,"SerialNo",ExecutionDate+ContractNO);
			// TransNo starts as ExecutionDate plus "01" for LedgerDetailDeal and is reset to
			// ExecutionDate alone before LedgerDeal.
			InputPara=SetInputPara(InputPara,"TransNo",ExecutionDate+"01");
			InputPara=SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara=SetInputPara(InputPara,"BillNo",ContractNO);
			InputPara=SetInputPara(InputPara,"AccDate",AccDate);
			InputPara=SetInputPara(InputPara,"OrgID",OrgID);
			InputPara=SetInputPara(InputPara,"Currency",Currency);		
			InputPara=SetInputPara(InputPara,"BusinessSum",BusinessSum);
			InputPara=SetInputPara(InputPara,"BusinessType",BusinessType);
			InputPara=SetInputPara(InputPara,"LoanTerm",LoanTerm);
			InputPara=SetInputPara(InputPara,"ActualMoney",AccountFee);
			InputPara=SetInputPara(InputPara,"AccountOpenFee",AccountOpenFee);
			InputPara=SetInputPara(InputPara,"ActualPayamount1",ActualPayamount1);
			// The loan balance is loaded by the PutOutNo just stored in the map; its BankCodeNo
			// and TopBusinessType feed the principal-key choice below.
			lb.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara=SetInputPara(InputPara,"BankCodeNo",lb.getBankCodeNo());
			InputPara=SetInputPara(InputPara,"TopBusinessType",lb.getTopBusinessType());
			//查询账本余额
			HashMap map = null; //用来接收入账范式需要用到的余额主键
			double InnerLedgerPrinciple = 0;
			map = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			// The ledger key is chosen from the loan's TopBusinessType and BankCodeNo, and its
			// balance is negated, e.g. a balance of 5000 under the chosen key gives FeeInte of
			// -5000.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				InnerLedgerPrinciple = 0 - NumberTools.toDouble((Double)map.get("112205004"));
			}else{
				InnerLedgerPrinciple = 0 - NumberTools.toDouble((Double)map.get("112201001"));
			}
			InputPara=SetInputPara(InputPara,"FeeInte",InnerLedgerPrinciple);
			ArrayList<LedgerDetail> list = new ArrayList(); 
			// Fetches the ledger details for this loan and the original bill, filtered by the
			// "100101" code.
			list  = new GetLedgerDetailList().getLdList(PutOutNo, RelativeBillNo, "100101", conn);
			
			LedgerDetailDeal(detail,general,InputPara,list);
			InputPara=SetInputPara(InputPara,"TransNo",ExecutionDate);
			// LedgerDeal receives the loaded LoanBalance, and BackBill is registered as null, so
			// this posting works without a BackBill object.
			LedgerDeal(detail,general,InputPara,
					register("LoanBalance",lb).register("BackBill", null));
			
			// Queued ledger detail rows are flushed before the general ledger rows.
			detail.executeBatch();
			general.executeBatch();
		}
		finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
			if(ps2!=null) ps2.close();
			if(ps3!=null) ps3.close();
			if(ps7!=null) ps7.close();
			if(ps4!=null) ps4.close();
			if(ps5!=null) ps5.close();
			if(ps6!=null) ps6.close();
			if(detail!=null) detail.close();
			if(general!=null) general.close();
		}
	}
	
	/**
	 * The IRR variant runs no direct SQL update on Loan_Balance or on this bill; CalcLoanPay fills
	 * a BackBill that is written through its own batch instead.
	 */
	public void PutOutIRRLoanRushAcc(String ExecutionDate, String ContractNO, String AccDate,
			 Connection conn) throws Exception {
		//欠款回收表数据获取
		String PutOutNo = "";//借据号码
		String OrgID = ""; //业务发生机构
		String STerm = ""; //期数
		String Currency = ""; //币种
		double BusinessSum = 0;//实际扣款金额（实际提前还款入账金额）
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;//支付利息（入账范式仅用于复利挂账还款）
		String RelativeBillNo = "";//对应原始流水号
		LedgerDetail	detail	 	= null;			
		LedgerGeneral	general 	= null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement ps5 = null;
		PreparedStatement ps6 = null;
		ResultSet rs = null;
		ResultSet rs1= null;
		BackBill bb = null;
		try
		{	
			//根据回收ID，获取PUTOUTNO
			String SQLStr = "Select * FROM Back_Bill where BillNo=? and BillStatus='0'";
			ps = conn.prepareStatement(SQLStr);
			ps.setString(1, ContractNO);
			rs = ps.executeQuery();
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));
				BusinessSum = rs.getDouble("PayOverdueCorp");
				rs.getDouble("AccountFee");
				AccountOpenFee = rs.getDouble("AccountOpenFee");
				RelativeBillNo = rs.getString("RelativeBillNo");
				ActualPayamount1 = rs.getDouble("ActualPayamount1");
				// The bill's Sterm value is carried as LoanTerm instead of the term held in
				// Loan_Balance.
				STerm = rs.getString("Sterm");
				
			}
			
			//修改抵消流水对应的状态为回收
			String BillSql1=" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(RelativeBillNo)+"' ";
			ps5 = conn.prepareStatement(BillSql1);
			ps5.execute();   
			ps5.close();
			
			detail 		= new LedgerDetail();			
			general 	= new LedgerGeneral();	
			bb = new BackBill();
			LoanBalance lb = new LoanBalance();				
			
	        
	        detail.OpenInsertLedgerDetail(conn);
	        general.OpenUpAndInLedgerGeneral(conn);
	        // The BackBill writer is opened for updates because this path changes the existing
	        // bill rather than inserting one.
	        bb.OpenUpdateBackBill(conn);
			HashMap InputPara=new HashMap<String,AttributeField>();
			InputPara=SetInputPara(InputPara,"SerialNo",ExecutionDate+ContractNO);
			InputPara=SetInputPara(InputPara,"TransNo",ExecutionDate+"01");
			InputPara=SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara=SetInputPara(InputPara,"BillNo",ContractNO);
			InputPara=SetInputPara(InputPara,"AccDate",AccDate);
			InputPara=SetInputPara(InputPara,"OrgID",OrgID);
			InputPara=SetInputPara(InputPara,"Currency",Currency);		
			InputPara=SetInputPara(InputPara,"BusinessSum",BusinessSum);
			InputPara=SetInputPara(InputPara,"LoanTerm",STerm);
			InputPara=SetInputPara(InputPara,"AccountOpenFee",AccountOpenFee);
			InputPara=SetInputPara(InputPara,"ActualPayamount1",ActualPayamount1);
			lb.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara=SetInputPara(InputPara,"BankCodeNo",lb.getBankCodeNo());
			InputPara=SetInputPara(InputPara,"TopBusinessType",lb.getTopBusinessType());
			// BusinessType comes from the loaded LoanBalance, because this method does not query
			// Loan_Balance itself.
			InputPara=SetInputPara(InputPara,"BusinessType",lb.getBusinessType());
			// CalcBackBill derives the bill's fields from InputPara into bb, which is why all map
			// entries must be set before this call.
			new CalcLoanPay().CalcBackBill(InputPara, bb);
			
			
			ArrayList<LedgerDetail> list = new ArrayList(); 
			// An empty code is passed as the filter, unlike the fixed codes used by the other two
			// methods.
			list  = new GetLedgerDetailList().getLdList(PutOutNo, RelativeBillNo, "", conn);
			
			LedgerDetailDeal(detail,general,InputPara,list);
			// The bill update is queued after the ledger entries, then flushed ahead of the detail
			// and general batches.
			bb.UpdateBackBill();
			bb.executeBatch();		
			detail.executeBatch();
			general.executeBatch();
		}
		finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
			if(ps2!=null) ps2.close();
			if(ps3!=null) ps3.close();
			if(ps6!=null) ps6.close();
			if(ps4!=null) ps4.close();
			if(ps5!=null) ps5.close();
			if(detail!=null) detail.close();
			if(general!=null) general.close();
			if(bb!=null) bb.close();
		}
	}
	
	
	/**
	 * Posts a new Back_Bill of type "09" for a loan by locating its settled type '01' bill. The
	 * bill is computed by CalcAheadPay, and its ledger entries are posted using that settled bill
	 * as the source.
	 */
	public void IRRPutOutLoanRushAcc(String ExecutionDate, String ContractNO, String AccDate,
			 Connection conn) throws Exception {
		//欠款回收表数据获取
		String PutOutNo = "";//借据号码
		String OrgID = ""; //业务发生机构
		String Currency = ""; //币种
		String ContractSerialNo = "";//合同号码
		String BusinessType = "";//业务品种
		String LoanTerm = ""; //期数
		String RelativeBillNo = "";//对应原始流水号
		double AccountFee = 0;
		double BusinessSum = 0;
		double AccountOpenFee = 0;
		double ActualPayamount1 = 0;//支付利息（入账范式仅用于复利挂账还款）
		// All four writers are created and opened before the try block, so each one is ready
		// before any bill is read.
		LoanBalance lb = new LoanBalance();				
		BackBill bb = new BackBill();
		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		LedgerDetail	detail	 	= null;			
		LedgerGeneral	general 	= null;
		
		
	    detail = new LedgerDetail();			
		general = new LedgerGeneral();	
		detail.OpenInsertLedgerDetail(conn);
		general.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement ps5 = null;
		PreparedStatement ps6 = null;
		ResultSet rs = null;
		ResultSet rs1= null;
		// A fresh BillNo is drawn for the Back_Bill table and serves as both the new bill's number
		// and part of its SerialNo.
		String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		try
		{	
			//根据回收ID，获取PUTOUTNO
			String SQLStr = "Select * FROM Back_Bill where  BillTYPE='01'  and putoutno in (select  putoutno from  Back_Bill where billno=?) and billstatus='1'";
			ps = conn.prepareStatement(SQLStr);
			ps.setString(1, ContractNO);
			rs = ps.executeQuery();
			if(rs.next())
			{
				PutOutNo = rs.getString("PutOutNo");
				Currency = rs.getString("Currency");
				OrgID = DataConvert.toString(rs.getString("OrgID"));
				AccountFee = rs.getDouble("AccountFee");
				// Here RelativeBillNo is the found bill's own BillNo, so ledger details are pulled
				// from that settled bill.
				RelativeBillNo = rs.getString("BillNo");
				//根据借据号码获取合同号码
				String SQLStr0 = " select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(PutOutNo)+"' ";
				ps1 = conn.prepareStatement(SQLStr0);
				rs1 = ps1.executeQuery();
				while(rs1.next())
				{
					ContractSerialNo=rs1.getString("ContractSerialNo");
					BusinessType=rs1.getString("BusinessType");
					LoanTerm=rs1.getString("LoanTerm");
				}
				// All ledger work happens inside the if, so with no matching bill nothing is
				// posted or inserted.
				lb.SetLoanBalance(PutOutNo,conn);
				HashMap InputPara=new HashMap<String,AttributeField>();
				InputPara=SetInputPara(InputPara,"SerialNo",ExecutionDate+SerialNo);
				InputPara=SetInputPara(InputPara,"TransNo",ExecutionDate+"01");
				InputPara=SetInputPara(InputPara,"PutOutNo",PutOutNo);
				InputPara=SetInputPara(InputPara,"BillNo",SerialNo);
				InputPara=SetInputPara(InputPara,"BillType","09");
				InputPara=SetInputPara(InputPara,"AccDate",AccDate);
				// OrgID, Currency, BusinessSum and term come from the loaded LoanBalance, not from
				// the bill row.
				InputPara=SetInputPara(InputPara,"OrgID",lb.getOrgID());
				InputPara=SetInputPara(InputPara,"Currency",lb.getCurrency());		
				InputPara=SetInputPara(InputPara,"BusinessSum",lb.getBusinessSum());
				InputPara=SetInputPara(InputPara,"BusinessType",lb.getBusinessType());
				InputPara=SetInputPara(InputPara,"LoanTerm",lb.getSTerm());
				InputPara=SetInputPara(InputPara,"ActualMoney",AccountFee);
				// AccountOpenFee and ActualPayamount1 are never read in this method, so both stay
				// 0 here.
				InputPara=SetInputPara(InputPara,"AccountOpenFee",AccountOpenFee);
				InputPara=SetInputPara(InputPara,"ActualPayamount1",ActualPayamount1);
				InputPara=SetInputPara(InputPara,"BankCodeNo",lb.getBankCodeNo());
				// SendDate is the current date-time from StringFunction, not ExecutionDate or
				// AccDate.
				InputPara=SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
				//余额在这里不做特殊操作
				ArrayList<LedgerDetail> list = new ArrayList(); 
				// Ledger details are filtered by the "100201" code here.
				list  = new GetLedgerDetailList().getLdList(PutOutNo, RelativeBillNo, "100201", conn);
				LedgerDetailDeal(detail,general,InputPara,list);
				// CalcAheadPay fills bb from InputPara; the insert is then queued and flushed
				// after the detail and general batches.
				new CalcAheadPay().CalcBackBill(InputPara, bb);
				bb.InsertBackBill();
				detail.executeBatch();
				general.executeBatch();
				bb.executeBatch();
			}
			// These three writers are closed here once the try body completes; the finally block
			// closes detail and general.
			lb.close();
			bb.close();
			general.close();
		}
		finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
			if(ps2!=null) ps2.close();
			if(ps3!=null) ps3.close();
			if(ps6!=null) ps6.close();
			if(ps4!=null) ps4.close();
			if(ps5!=null) ps5.close();
			if(detail!=null) detail.close();
			if(general!=null) general.close();
		}
	}
}
