/*
 * Reverses a loan disbursement for transaction 500101: execute forwards to PutOutLoanRushAcc,
 * which reads a pending Back_Bill order, zeroes the matching Loan_Balance row, updates the
 * put-out, contract and bill rows, deletes LOANBACK_STATUS rows, and then posts ledger entries.
 * Each method fills a HashMap of AttributeField with SetInputPara and passes it with ledger rules
 * from GetLedgerDetailList to the inherited LedgerDetailDeal. Two further public methods follow
 * the same read-bill, fill-map and batch-ledger pattern: PutOutIRRLoanRushAcc recalculates and
 * updates an existing bill, and IRRPutOutLoanRushAcc inserts a new bill of type 09. The methods
 * issue no commit or rollback on conn, so transaction control stays with the caller.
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

/*
 * 500101 放款冲正交易
 */
public class TransLoanPutOutRushPutOutLoanRushAcc_500101 extends TransProvider implements TransactionImpl {

	/**
	 * Framework entry point; TransType and SqlCon are not passed on, and only the disbursement
	 * reversal runs.
	 */
	@Override
	public void execute(String TransNo, String SerialNo, String TransType, String BusinessDate, ASValuePool SqlCon, Connection conn) throws Exception {
		PutOutLoanRushAcc(TransNo, SerialNo, BusinessDate, conn);
	}

	
	/**
	 * 放款冲正
	 * @throws Exception
	 */
	public void PutOutLoanRushAcc(String TransNo,String SerialNo,String BusinessDate,Connection conn) throws Exception{
		// Declared null outside the try so the finally block can close whichever statements and
		// result sets were actually opened.
		PreparedStatement psPutOutNo = null;
		PreparedStatement psSelectLoan = null;
		PreparedStatement psTUpdateLoanBalance= null;
		PreparedStatement psUpdatePutOut= null; 
		PreparedStatement psUpdateContract= null;
		PreparedStatement psUpdateBackBill= null;
		PreparedStatement psUpdateRelativeBackBill= null;
		ResultSet rsPutOutNo = null;
		ResultSet rsSelectLoan = null;
		
		String PutOutNo= "";
		// Suffixed number used as TransNo for the rule-driven entries; e.g. TransNo "500101" gives
		// "50010101". The plain TransNo is put back into the map before LedgerDeal.
		String TransNoStr = TransNo+"01";
		
		// If no pending bill is found, these keep their defaults (empty strings and 0) and the
		// rest of the method still runs with them.
		String Curreny= "";
		String OrgId= "";
		double SumPayOverdueCorp = 0d;//本金提前还款
		
		double SumAccountFee = 0d;// 放款手续费
		double SumAccountOpenFee = 0d;// 账户管理费
		double SumActualPayamount1 = 0d;// 代付税金
		
		
		String BusinessType= null;
		String LoanTerm= null;
		String RelativeBillNo= "";//对应原计提提前还款订单号
		LedgerDetail oInsertLedgerDetail = null;
		LedgerGeneral oUpAndInLedgerGeneral = null;
		try{
			//根据订单号查询订单需要处理
			psPutOutNo =conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			psPutOutNo.setString(1, SerialNo);
			rsPutOutNo=psPutOutNo.executeQuery();
			// Only the first matching row is read, because the check uses if rather than a loop.
			if(rsPutOutNo.next()){
				PutOutNo = rsPutOutNo.getString("PutOutNo");
				Curreny = rsPutOutNo.getString("Currency");
				OrgId = DataConvert.toString(rsPutOutNo.getString("OrgID"));
				
				SumPayOverdueCorp = rsPutOutNo.getDouble("PayOverdueCorp");
				SumAccountFee= rsPutOutNo.getDouble("AccountFee");
				SumAccountOpenFee =rsPutOutNo.getDouble("AccountOpenFee");
				RelativeBillNo =rsPutOutNo.getString("RelativeBillNo");
				SumActualPayamount1 = rsPutOutNo.getDouble("ActualPayamount1");
			}
			//根据借据号获取其余信息
			psSelectLoan =conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = ? ");
			psSelectLoan.setString(1, PutOutNo);
			rsSelectLoan = psSelectLoan.executeQuery();
			String ContractNo = "";  
			// Each loan row overwrites the previous values, so the last row wins; with no row,
			// ContractNo stays "" and BusinessType and LoanTerm stay null.
			while(rsSelectLoan.next()){
				ContractNo = rsSelectLoan.getString("ContractSerialNo");//合同流水号
				BusinessType = rsSelectLoan.getString("BusinessType");//业务类型
				LoanTerm = rsSelectLoan.getString("LoanTerm");//借据期限
			}
			//修改Loan_Balance 状态
			psTUpdateLoanBalance=conn.prepareStatement(" update Loan_Balance set BusinessSum = 0,NormalBalance = 0,LoanStatus ='80',FinishDate = ? where PutOutNo = ? ");
			psTUpdateLoanBalance.setString(1, BusinessDate);
			psTUpdateLoanBalance.setString(2, PutOutNo);
			psTUpdateLoanBalance.execute();
			//修改Business_PutOut 状态
			psUpdatePutOut=conn.prepareStatement(" update Business_PutOut set PutOutStatus = '2' where SerialNo = ? ");
			psUpdatePutOut.setString(1, PutOutNo);
			psUpdatePutOut.execute();
			//修改对应合同表实际发放金额
			psUpdateContract=conn.prepareStatement(" update Business_Contract set ActualPutOutSum = ActualPutOutSum + ? where SerialNo = ? ");
			psUpdateContract.setDouble(1, SumPayOverdueCorp);
			psUpdateContract.setString(2, ContractNo);
			psUpdateContract.execute();
			
			//更新Back_Bill状态  将订单状态 置为1  将入账日期置为账务日期
			psUpdateBackBill=conn.prepareStatement 
					(" update Back_Bill set AccDate=?,BillStatus='1' where PutOutNo=? and BillNo=? ");
			// Moves this order from status '0' to '1'. The select above only matches status '0',
			// so a second run for the same SerialNo reads no bill.
			psUpdateBackBill.setString(1, BusinessDate);
			psUpdateBackBill.setString(2, PutOutNo);
			psUpdateBackBill.setString(3, SerialNo);
			psUpdateBackBill.execute();
			
			//更新对应根据订单查询的计提订单状态
			psUpdateRelativeBackBill=conn.prepareStatement 
					(" update Back_Bill set BillStatus='2' where PutOutNo=? and BillNo =? ");
			// Marks the related bill with status '2'. If RelativeBillNo is null, the SQL
			// comparison BillNo = NULL matches no row.
			psUpdateRelativeBackBill.setString(1, PutOutNo);
			psUpdateRelativeBackBill.setString(2, RelativeBillNo);
			psUpdateRelativeBackBill.execute();
			
			//删除放款状态记录
			PreparedStatement psDeleteLoanBackStatus = conn.prepareStatement 
					(" DELETE FROM LOANBACK_STATUS  where PutOutNo=?");
			// Inner try/finally closes this statement at once, because it is not among those
			// closed in the outer finally.
			try{
				psDeleteLoanBackStatus.setString(1, PutOutNo);
				psDeleteLoanBackStatus.execute();
			}finally{
				psDeleteLoanBackStatus.close();
			}
			
			//处理账目信息
			oInsertLedgerDetail = new LedgerDetail();//新增账套（台账）
			oUpAndInLedgerGeneral = new LedgerGeneral();//修改情形下新增表信息
			LoanBalance loanBalance = new LoanBalance();//解析数据
			// Both writers are opened on conn before LedgerDetailDeal and LedgerDeal queue rows
			// into them; nothing is written until executeBatch.
			oInsertLedgerDetail.OpenInsertLedgerDetail(conn);
			oUpAndInLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// SetInputPara returns the map, so each call reassigns input and keys set later
			// replace earlier ones.
			HashMap<String, AttributeField> input = new HashMap();
			// Ledger serial number is TransNo followed by the order number; e.g. "500101" and
			// "B001" give "500101B001".
			input = SetInputPara(input, "SerialNo", TransNo+SerialNo);//流水号BillNo
			input = SetInputPara(input, "TransNo", TransNoStr);
			//借据号
			input = SetInputPara(input, "PutOutNo", PutOutNo);

			//订单号
			input = SetInputPara(input, "BillNo", SerialNo);
			input = SetInputPara(input, "AccDate", BusinessDate);
			input = SetInputPara(input, "OrgID", OrgId);
			input = SetInputPara(input, "Currency", Curreny);
			input = SetInputPara(input, "BusinessSum", SumPayOverdueCorp);
			input = SetInputPara(input, "BusinessType", BusinessType);
			//期限类型
			input = SetInputPara(input, "LoanTerm", LoanTerm);
			//放款手续费
			input = SetInputPara(input,"ActualMoney", SumAccountFee);
			//账户管理费
			input = SetInputPara(input,"AccountOpenFee", SumAccountOpenFee);
			//代付税金
			input = SetInputPara(input,"ActualPayamount1", SumActualPayamount1);
			//初始化
			loanBalance.SetLoanBalance(this.getStringInputPara(input, "PutOutNo"),conn);

			// SetLoanBalance has loaded the loan by the PutOutNo stored in the map, so its bank
			// code and top business type are available to copy in here.
			input  = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
			
			input  = SetInputPara(input,"TopBusinessType",loanBalance.getTopBusinessType());
			
			//调整前利息
			double FeeInte = 0d;
			// Balances of the put-out are keyed by account subject code. FeeInte becomes the
			// negative of the interest balance; e.g. a balance of 35.5 gives -35.5.
			HashMap<String, Double> billbalance = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			
			// Only for this one pair of top business type and bank code is the interest read from
			// a different subject code; every other loan uses the default one.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				FeeInte = FeeInte - NumberTools.toDouble(billbalance.get("112205004"));//利息
			}else{
				FeeInte = FeeInte - NumberTools.toDouble(billbalance.get("112201001"));//利息
			}
			
			input = SetInputPara(input,"FeeInte",FeeInte);
			//查询会计规则
			ArrayList arrList = new ArrayList();
			GetLedgerDetailList GetLedgerDetailList = new GetLedgerDetailList();
			//根据原订单号查询会计规则
			arrList = GetLedgerDetailList.getLdList(PutOutNo,RelativeBillNo,"100101",conn);
			// Detail entries are built while TransNo in the map still holds the suffixed value.
			LedgerDetailDeal (oInsertLedgerDetail,oUpAndInLedgerGeneral,input, arrList);
			//入账
			input = SetInputPara(input, "TransNo", TransNo);
			// LedgerDeal receives the loaded loan under "LoanBalance" and null under "BackBill".
			LedgerDeal(oInsertLedgerDetail, oUpAndInLedgerGeneral, input, register("LoanBalance", loanBalance).register("BackBill", null));
			// Queued rows reach the database only here. If an exception occurs earlier, they are
			// not sent, but the direct SQL updates above have already run on conn.
			oInsertLedgerDetail.executeBatch();
			oUpAndInLedgerGeneral.executeBatch();
		}finally{
			//关闭资源
			if(null != psPutOutNo){
				psPutOutNo.close();
			}
			if(rsPutOutNo != null){
				rsPutOutNo.close();
			}
			if(null != psSelectLoan){
				psSelectLoan.close();	
			}
			if(rsSelectLoan != null){
				rsSelectLoan.close();
			}	
			if(null != psTUpdateLoanBalance){
				psTUpdateLoanBalance.close();
			}
			
			if(null != psUpdatePutOut){
				psUpdatePutOut.close();	
			}
			
			if(null != psUpdateContract){
				psUpdateContract.close();	
			}
			
			if(null != psUpdateBackBill){
				psUpdateBackBill.close();	
			}
			
			if(null != psUpdateRelativeBackBill){
				psUpdateRelativeBackBill.close();	
			}
			
			if(oInsertLedgerDetail != null){
				oInsertLedgerDetail.close();
			}
			if(oUpAndInLedgerGeneral != null){
				oUpAndInLedgerGeneral.close();
			}		
		}
		
	}
/**
 * 贷款投资减值准备计提冲回
	 * 根据订单号查询订单，计算并更新订单，处理账目
	 * @param TransNo
	 * @param SerialNo
	 * @param BusinessDate
	 * @param conn
	 * @throws Exception
	 */
	public void PutOutIRRLoanRushAcc(String TransNo,String SerialNo,String BusinessDate,Connection conn) throws Exception{
		// Reads the same pending bill as PutOutLoanRushAcc but leaves the loan, put-out and
		// contract rows alone. It recalculates the bill through CalcLoanPay, queues it with
		// UpdateBackBill, and writes it together with the rule-driven ledger entries.
		PreparedStatement psPutOutNo = null;
		PreparedStatement psSelectLoan = null;
		PreparedStatement psTUpdateLoanBalance= null;
		PreparedStatement psUpdatePutOut= null; 
		PreparedStatement psUpdateContract= null;
		PreparedStatement psUpdateBackBill= null;
		PreparedStatement psUpdateRelativeBackBill= null;
		ResultSet rsPutOutNo = null;
		ResultSet rsSelectLoan = null;
		
		String PutOutNo= "";
		String TransNoStr = TransNo+"01";
		
		String Curreny= "";
		String OrgId= "";
		double SumPayOverdueCorp = 0d;//本金
		
		double SumAccountFee = 0d;// 放款手续费
		double SumAccountOpenFee = 0d;// 账户管理费
		double SumActualPayamount1 = 0d;// 代付税金
		
		String RelativeBillNo= "";//对应原计提提前还款订单号
		// The bill's Sterm value goes into the map as LoanTerm, in place of the Loan_Balance term
		// used by PutOutLoanRushAcc.
		String Sterm="";
		LedgerDetail oInsertLedgerDetail = null;
		LedgerGeneral oUpAndInLedgerGeneral = null;
		BackBill insertbackBill = null;
		LoanBalance loanBalance = null;
		try{
			//根据订单号查询订单需要处理
			psPutOutNo =conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			psPutOutNo.setString(1, SerialNo);
			rsPutOutNo=psPutOutNo.executeQuery();
			if(rsPutOutNo.next()){
				PutOutNo = rsPutOutNo.getString("PutOutNo");
				Curreny = rsPutOutNo.getString("Currency");
				OrgId = DataConvert.toString(rsPutOutNo.getString("OrgID"));
				SumPayOverdueCorp = rsPutOutNo.getDouble("PayOverdueCorp");
				SumAccountFee= rsPutOutNo.getDouble("AccountFee");
				SumAccountOpenFee =rsPutOutNo.getDouble("AccountOpenFee");
				RelativeBillNo =rsPutOutNo.getString("RelativeBillNo");
				SumActualPayamount1 = rsPutOutNo.getDouble("ActualPayamount1");
				Sterm=rsPutOutNo.getString("Sterm");
			}
			//处理账目信息
			oInsertLedgerDetail = new LedgerDetail();//新增账套（台账）
			oUpAndInLedgerGeneral = new LedgerGeneral();//修改情形下新增表信息
			insertbackBill= new BackBill();
			loanBalance = new LoanBalance();
			oInsertLedgerDetail.OpenInsertLedgerDetail(conn);
			oUpAndInLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// The bill writer is opened for updating, unlike IRRPutOutLoanRushAcc, which opens it
			// for inserting.
			insertbackBill.OpenUpdateBackBill(conn);
			HashMap<String, AttributeField> input = new HashMap();
			input = SetInputPara(input, "SerialNo", TransNo+SerialNo);//流水号BillNo
			input = SetInputPara(input, "TransNo", TransNoStr);
			//借据号
			input = SetInputPara(input, "PutOutNo", PutOutNo);

			//订单号
			input = SetInputPara(input, "BillNo", SerialNo);
			input = SetInputPara(input, "AccDate", BusinessDate);
			input = SetInputPara(input, "OrgID", OrgId);
			input = SetInputPara(input, "Currency", Curreny);
			input = SetInputPara(input, "BusinessSum", SumPayOverdueCorp);
			
			//期限类型
			input = SetInputPara(input, "LoanTerm", Sterm);
			
			input = SetInputPara(input,"AccountOpenFee", SumAccountOpenFee);
			//代付税金
			input = SetInputPara(input,"ActualPayamount1", SumActualPayamount1);
			//初始化
			loanBalance.SetLoanBalance(this.getStringInputPara(input, "PutOutNo"),conn);
			input  = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
			
			input  = SetInputPara(input,"TopBusinessType",loanBalance.getTopBusinessType());
			
			// BusinessType is taken from the loaded loan, so SetLoanBalance must run before this
			// line.
			input  = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
			// CalcBackBill fills insertbackBill from the map, so every key it needs has to be set
			// before this call.
			new CalcLoanPay().CalcBackBill(input, insertbackBill);
			//查询会计规则
			ArrayList arrList = new ArrayList();
			GetLedgerDetailList GetLedgerDetailList = new GetLedgerDetailList();
			//根据原订单号查询会计规则
			arrList = GetLedgerDetailList.getLdList(PutOutNo,RelativeBillNo,"",conn);
			LedgerDetailDeal (oInsertLedgerDetail,oUpAndInLedgerGeneral,input, arrList);
			//入账
			
			insertbackBill.UpdateBackBill();
			insertbackBill.executeBatch();
			oInsertLedgerDetail.executeBatch();
			oUpAndInLedgerGeneral.executeBatch();
		}finally{
			//关闭资源
			if(null != psPutOutNo){
				psPutOutNo.close();
			}
			if(rsPutOutNo != null){
				rsPutOutNo.close();
			}
			if(null != psSelectLoan){
				psSelectLoan.close();	
			}
			if(rsSelectLoan != null){
				rsSelectLoan.close();
			}	
			if(null != psTUpdateLoanBalance){
				psTUpdateLoanBalance.close();
			}
			
			if(null != psUpdatePutOut){
				psUpdatePutOut.close();	
			}
			
			if(null != psUpdateContract){
				psUpdateContract.close();	
			}
			
			if(null != psUpdateBackBill){
				psUpdateBackBill.close();	
			}
			
			if(null != psUpdateRelativeBackBill){
				psUpdateRelativeBackBill.close();	
			}
			
			if(oInsertLedgerDetail != null){
				oInsertLedgerDetail.close();
			}
			if(oUpAndInLedgerGeneral != null){
				oUpAndInLedgerGeneral.close();
			}		
			if(insertbackBill != null){
				insertbackBill.close();
			}
		}

	}
	/**
	 * 贷款投资减值准备计提冲正
	   生成贷款免除代偿单
	 * @param TransNo
	 * @param SerialNo
	 * @param BusinessDate
	 * @param conn
	 * @throws Exception
	 */
	public void IRRPutOutLoanRushAcc(String TransNo,String SerialNo,String BusinessDate,Connection conn) throws Exception{
		// Both amount fields below are never read from a bill here, so the map carries 0 for them.
		String PutOutNo= "";
		String OrgId= "";
		
		double SumPayOverdueCorp = 0d;//提前还款本金数据
		double SumAccountFee = 0d;// 放款手续费
		double SumAccountOpenFee = 0d;// 账户管理费
		double SumActualPayamount1 = 0d;// 代付税金
		
		String LoanTerm= null;
		// The bill and loan writers and both ledger writers are opened on conn before the try
		// block, ahead of any query.
		LoanBalance loanbalance=new LoanBalance();
		BackBill insertbackBill = new BackBill();
		insertbackBill.OpenInsertBackBill(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
		//得到对应的贷款投资减值准备计提的订单来冲正制作免除代偿单
		LedgerDetail oInsertLedgerDetail = new LedgerDetail();//新增账套（台账）
		LedgerGeneral oUpAndInLedgerGeneral = new LedgerGeneral();//修改情形下新增表信息
		oInsertLedgerDetail.OpenInsertLedgerDetail(conn);
		oUpAndInLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement psPutOutNo = null;
		PreparedStatement psSelectLoan = null;
		PreparedStatement psTUpdateLoanBalance= null;
		PreparedStatement psUpdatePutOut= null; 
		PreparedStatement psUpdateContract= null;
		PreparedStatement psUpdateBackBill= null;
		PreparedStatement psUpdateRelativeBackBill= null;
		ResultSet rsPutOutNo = null;
		ResultSet rsSelectLoan = null;
		// Starts as SerialNo and is replaced by the loan's contract serial number when a loan row
		// is found.
		String ContractNo = SerialNo;    //合同流水号
		// A fresh BillNo is generated for the new bill; it also becomes part of the ledger serial
		// number below.
		String LTransNoStr = DBFunction.getSerialNo("Back_Bill", "BillNo","", null);//生成一笔新的BillNO
		try{
			//根据订单号查询订单需要处理
			psPutOutNo =conn.prepareStatement("Select * FROM Back_Bill where  BillTYPE='01'  and putoutno in (select  putoutno from  Back_Bill where billno=?) and billstatus='1'");
			psPutOutNo.setString(1, SerialNo);
			rsPutOutNo=psPutOutNo.executeQuery();
			if(rsPutOutNo.next()){
				PutOutNo = rsPutOutNo.getString("PutOutNo");
				String Curreny = rsPutOutNo.getString("Currency");
				OrgId = DataConvert.toString(rsPutOutNo.getString("OrgID"));
				SumAccountFee= rsPutOutNo.getDouble("AccountFee");
				String BillNO=rsPutOutNo.getString("BillNo");
				String BusinessType=null;
				//根据借据号获取其余信息
				psSelectLoan =conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = ? ");
				psSelectLoan.setString(1, PutOutNo);
				rsSelectLoan = psSelectLoan.executeQuery();
				while(rsSelectLoan.next()){
					ContractNo = rsSelectLoan.getString("ContractSerialNo");//合同流水号
					BusinessType = rsSelectLoan.getString("BusinessType");//业务类型
					LoanTerm = rsSelectLoan.getString("LoanTerm");//借据期限
				}
				//初始化loanbalance
				loanbalance.SetLoanBalance(PutOutNo, conn);
				// Unlike the other methods, OrgID, Currency, BusinessSum and BusinessType come
				// from the loaded loan, not from the bill row.
				HashMap<String, AttributeField> input = new HashMap();
				input = SetInputPara(input, "SerialNo", TransNo+LTransNoStr);//流水号BillNo
				input = SetInputPara(input, "TransNo", TransNo+"01");
				//借据号
				input = SetInputPara(input, "PutOutNo", PutOutNo);
				input = SetInputPara(input, "BillNo",LTransNoStr );
				// The new bill gets type "09", the waiver type named in the method's own comment.
				input = SetInputPara(input, "BillType", "09");//贷款免除代偿
				input = SetInputPara(input, "AccDate", BusinessDate);
				input = SetInputPara(input, "OrgID",loanbalance.getOrgID());
				input = SetInputPara(input, "Currency", loanbalance.getCurrency());
				input = SetInputPara(input, "BusinessSum",loanbalance.getBusinessSum() );
				input = SetInputPara(input, "BusinessType", loanbalance.getBusinessType());
				//期限类型
				input = SetInputPara(input, "LoanTerm", loanbalance.getSTerm());
				//放款手续费
				input = SetInputPara(input,"ActualMoney", SumAccountFee);
				//账户管理费
				input = SetInputPara(input,"AccountOpenFee", SumAccountOpenFee);
				//代付税金
				input = SetInputPara(input,"ActualPayamount1", SumActualPayamount1);
				input  = SetInputPara(input,"BankCodeNo",loanbalance.getBankCodeNo());   //签约银行
				// SendDate comes from the current clock, whereas AccDate uses the BusinessDate
				// passed in.
				input  = SetInputPara(input,"SendDate",StringFunction.getTodayNow());
				
				//查询会计规则
				ArrayList arrList = new ArrayList();
				GetLedgerDetailList GetLedgerDetailList = new GetLedgerDetailList();
				//根据原订单号查询会计规则
				arrList = GetLedgerDetailList.getLdList(PutOutNo,BillNO,"100201",conn);
				LedgerDetailDeal (oInsertLedgerDetail,oUpAndInLedgerGeneral,input, arrList);
				//产生新的制作贷款代偿免除单
				new CalcAheadPay().CalcBackBill(input, insertbackBill);
				insertbackBill.InsertBackBill();
				oInsertLedgerDetail.executeBatch();
				oUpAndInLedgerGeneral.executeBatch();
				insertbackBill.executeBatch();
			}
			// loanbalance and insertbackBill are closed here on the normal path only; the ledger
			// writers and statements are closed in finally.
			loanbalance.close();
			insertbackBill.close();
			oUpAndInLedgerGeneral.close();
		}finally{
			//关闭资源
			if(null != psPutOutNo){
				psPutOutNo.close();
			}
			if(rsPutOutNo != null){
				rsPutOutNo.close();
			}
			if(null != psSelectLoan){
				psSelectLoan.close();	
			}
			if(rsSelectLoan != null){
				rsSelectLoan.close();
			}	
			if(null != psTUpdateLoanBalance){
				psTUpdateLoanBalance.close();
			}
			
			if(null != psUpdatePutOut){
				psUpdatePutOut.close();	
			}
			
			if(null != psUpdateContract){
				psUpdateContract.close();	
			}
			
			if(null != psUpdateBackBill){
				psUpdateBackBill.close();	
			}
			
			if(null != psUpdateRelativeBackBill){
				psUpdateRelativeBackBill.close();	
			}
			
			if(oInsertLedgerDetail != null){
				oInsertLedgerDetail.close();
			}
			if(oUpAndInLedgerGeneral != null){
				oUpAndInLedgerGeneral.close();
			}		
		}


	}
}
