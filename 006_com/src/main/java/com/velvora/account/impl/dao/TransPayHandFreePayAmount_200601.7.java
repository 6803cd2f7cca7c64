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
 * Batch jobs that build repayment bills per loan, write ledger detail and summary rows, and commit
 * in chunks of 500 on the caller's connection. On any exception, the open chunk is rolled back and
 * the exception is rethrown.
 */
public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl {
	//按期供生成还款账单，并更新期供与借据余额
	public void BatchPayAccSZ(String sTransNo,String m_sPutOutNo,HashMap<String,String> a_pars,String apartId,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sSTerm    = DataConvert.toString(a_pars.get("Sterm"));   	//期供
		// Only loans with loanstatus 0 or 1, a null commonflag and Transmodle 3 or 4 are picked,
		// for the one term and loan number passed in. If none match, the method still flushes
		// empty batches and commits.
		String m_sAccDate  = DataConvert.toString(a_pars.get("ACCDATE"));  	//帐务日期
		String m_sTranSchannel = DataConvert.toString(a_pars.get("TranSchannel"));	//交易渠道
		String m_sFirstDay = DateTools.getStringDate(m_sAccDate);
		//获取账单流水号
		int m_iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",m_sFirstDay,8, conn);
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		int iTempCurrentCounter =0;	//当前记录数
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额
		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		Ledger_General.OpenUpAndInLedgerGeneral(conn);//汇总明细表
		PreparedStatement statementTmpC = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement statementC = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  "
				);
		statementC.setString(1,m_sSTerm);
		statementC.setString(2,m_sPutOutNo);
		ResultSet rset = statementC.executeQuery();
		try{
			while (rset.next()) {
				// The row's loan number replaces the parameter; the query's filter makes it the
				// same value.
				m_sPutOutNo = rset.getString("PutOutNo");
				// 初始化还款参数
				statementTmpC.setString(1,m_sPutOutNo);
				// Loan_Balance is one object reused for every row, and it is reloaded only when
				// this lookup finds a row.
				ResultSet rsTmpC = statementTmpC.executeQuery();
				if (rsTmpC.next())
					Loan_Balance.SetLoanBalance(rsTmpC);
				rsTmpC.close();
				m_iMaxNo = m_iMaxNo + 1;
				// An eight-digit zero-padded counter follows the day string. With a stored maximum
				// of 41, the first bill ends in 00000042, and its serial number is sTransNo
				// followed by the whole bill number.
				m_sBillNo = m_sFirstDay + NumberTools.lPad(m_iMaxNo,8,'0');
				m_sSerialNo = sTransNo+m_sBillNo;
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",          m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",       m_sSerialNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "11");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);       //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      rset.getInt("STerm"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   rset.getInt("AheadNum"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    rset.getString("PayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayCorp",                  rset.getDouble("dcPayCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualCorp",               rset.getDouble("dcActualCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInte",                  rset.getDouble("dcPayInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInte",               rset.getDouble("dcActualInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInnerFine",             rset.getDouble("dcPayInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInnerFine", rset.getDouble("dcActualInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayOutFine",               rset.getDouble("dcPayOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualOutFine", rset.getDouble("dcActualOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayDate",                  rset.getString("dcPayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcStatus",                   rset.getString("dcStatus"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TranSchannel",			m_sTranSchannel);
				// CalcBackBill must run before LedgerDeal, since LedgerDeal reads the bill through
				// the registered Back_Bill.
				CalcLoanPay m_Calc1 = new CalcLoanPay();
				//设置账单信息
				m_Calc1.CalcBackBill(tempAttrHashmap, Back_Bill);//内部计算账单金额
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				// These calls only queue rows; nothing reaches the database until executeBatch.
				Back_Bill.InsertBackBill();				//插入账单金额
				Loan_BackStatus.UpdateSql();			//更新期供
				Loan_Balance.UpdateLoanBalance();		//更新余额
				iTempCurrentCounter++;           //递增变量：当前更新借据数

				//综合500笔提交一次
				if (iTempCurrentCounter >= 500){
					// All five batches run before the commit so that bills, term status, balances
					// and ledger rows of the same loans fall into one transaction.
					iTempCurrentCounter = 0;
					Back_Bill.executeBatch();
					Loan_BackStatus.executeBatch();
					Loan_Balance.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
				}
			}//while
			//批处理插入账单
			Back_Bill.executeBatch();
			// Together with the bill batch, this flushes whatever is left after the last full
			// chunk of 500.
			Loan_BackStatus.executeBatch();
			Loan_Balance.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rset.close();
			statementTmpC.close();
			statementC.close();
		}catch(Exception e){
			//批量更新报错
			conn.rollback();
			// Rollback undoes only rows since the last commit; chunks of 500 already committed
			// stay in place.
			throw e;
		}
	}
	
	//IRR还款算法、逾期利息方式
	public void IRRBatchPayAccSZ(String sTransNo,String m_sPutOutNo,HashMap<String,String> a_pars,String apartId,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sSTerm    = DataConvert.toString(a_pars.get("Sterm"));   	//期供
		// Same flow as BatchPayAccSZ, but with bill type 04 and an extra PayCorpInte amount; per
		// row only the bill insert is queued.
		String m_sAccDate  = DataConvert.toString(a_pars.get("ACCDATE"));  	//帐务日期
		String m_sTranSchannel = DataConvert.toString(a_pars.get("TranSchannel"));	//交易渠道
		String m_sFirstDay = DateTools.getStringDate(m_sAccDate);
		//获取账单流水号
		int m_iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",m_sFirstDay,8, conn);
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		int iTempCurrentCounter =0;	//当前记录数
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额
		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		// Uses OpenUpdateLedgerGeneral where the other two methods use OpenUpAndInLedgerGeneral.
		Ledger_General.OpenUpdateLedgerGeneral(conn);//汇总明细表
		PreparedStatement statementTmpC = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement statementC = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  "
				);
		statementC.setString(1,m_sSTerm);
		statementC.setString(2,m_sPutOutNo);
		ResultSet rset = statementC.executeQuery();
		try{
			while (rset.next()) {
				m_sPutOutNo = rset.getString("PutOutNo");
				// 初始化还款参数
				statementTmpC.setString(1,m_sPutOutNo);
				ResultSet rsTmpC = statementTmpC.executeQuery();
				if (rsTmpC.next())
					Loan_Balance.SetLoanBalance(rsTmpC);
				rsTmpC.close();
				m_iMaxNo = m_iMaxNo + 1;
				m_sBillNo = m_sFirstDay + NumberTools.lPad(m_iMaxNo,8,'0');
				m_sSerialNo = sTransNo+m_sBillNo;
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",          m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",       m_sSerialNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "04");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);       //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      rset.getInt("STerm"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   rset.getInt("AheadNum"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    rset.getString("PayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayCorp",                  rset.getDouble("dcPayCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualCorp",               rset.getDouble("dcActualCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInte",                  rset.getDouble("dcPayInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInte",               rset.getDouble("dcActualInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInnerFine",             rset.getDouble("dcPayInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInnerFine", rset.getDouble("dcActualInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayOutFine",               rset.getDouble("dcPayOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualOutFine", rset.getDouble("dcActualOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayDate",                  rset.getString("dcPayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcStatus",                   rset.getString("dcStatus"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TranSchannel",			m_sTranSchannel);
				//逾期利息方式
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				rset.getDouble("dcPayCorp")+rset.getDouble("dcPayInte"));
				// PayCorpInte, set just above, is the term's scheduled principal plus interest;
				// dcPayCorp 1000.00 and dcPayInte 52.50 give 1052.50.
				CalcLoanPay m_Calc1 = new CalcLoanPay();
				//设置账单信息
				m_Calc1.CalcBackBill(tempAttrHashmap, Back_Bill);//内部计算账单金额
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				Back_Bill.InsertBackBill();				//插入账单金额
				iTempCurrentCounter++;           //递增变量：当前更新借据数

				//综合500笔提交一次
				if (iTempCurrentCounter >= 500){
					iTempCurrentCounter = 0;
					Back_Bill.executeBatch();
					Loan_BackStatus.executeBatch();
					Loan_Balance.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
				}
			}//while
			//批处理插入账单
			Back_Bill.executeBatch();
			Loan_BackStatus.executeBatch();
			Loan_Balance.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rset.close();
			statementTmpC.close();
			statementC.close();
		}catch(Exception e){
			//批量更新报错
			conn.rollback();
			// Rollback undoes only rows since the last commit; earlier chunks of 500 stay
			// committed.
			throw e;
		}
	}
	
	//按次日还款日批量生成平均利息账单
	public void BatchPayAvgLF(String sTransNo,String m_sDate,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sAccDate		= m_sDate;
		// Bills are built for terms due on the day after m_sDate (m_sLastDay), while the
		// accounting date and the day in the bill number come from m_sDate itself.
		String m_sFirstDay = DateTools.getStringDate(m_sDate);
		String m_sLastDay = DateTools.getRelativeDate(m_sDate, "D", 1);
		String m_sPayDate = "";
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		String m_sPutOutNo = "";    //借据号
		int iMonthCount =0;
		int iTempMonthCounter = 0;
		int iTempCurrentCounter = 0;	//当前记录数
		double m_dMonyInte=0;
		double m_dCashFlow=0;
		double m_dMonyCorp=0;
		double m_dPayMonyInte=0;
		double m_dOverDueFine=0;
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作，更新和插入
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额

		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		Ledger_General.OpenUpAndInLedgerGeneral(conn);//汇总明细表
		// Finds the earliest unpaid pay date not later than m_sLastDay, which marks how far the
		// loan has fallen behind.
		String sreq= "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		//本金、利息、罚息
		PreparedStatement statement = conn.prepareStatement(
			"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
			+"from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' "
			+" AND  NOT exists (select  1  from  back_bill  where billtype='02' "
			+" and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// Terms already holding a type 02 bill with billstatus 1 are excluded, so a rerun for the
		// same day skips them; terms with payoffflag 1 are skipped as well.
		statement.setString(1,m_sLastDay);
		ResultSet rsc = statement.executeQuery();
		GetLedgerDetailList priLedgerDetailList=new GetLedgerDetailList();
		try{
			while (rsc.next()) {
				iTempCurrentCounter = iTempCurrentCounter + 1;
				m_sPayDate = "";
				PreparedStatement statementReq = conn.prepareStatement(sreq);
				statementReq.setString(1,rsc.getString("putoutno"));
				statementReq.setString(2,m_sLastDay);
				ResultSet rsReq = statementReq.executeQuery();
				if (rsReq.next())
					m_sPayDate = DataConvert.toString(rsReq.getString("PayDate"));
				rsReq.close();
				statementReq.close();
				if (m_sPayDate == "") m_sPayDate = m_sLastDay;
				// Counts days, not months, from the earliest unpaid pay date to m_sLastDay; a loan
				// whose oldest unpaid date is ten days before gives 10. The count is compared
				// below with the bank's limit from getNotCalInte.
				iMonthCount = DateTools.getDays(m_sPayDate,m_sLastDay);
				Loan_Balance.SetLoanBalance(rsc.getString("putoutno"),conn);
				m_sPutOutNo			=	rsc.getString("putoutno");
				String tmpBankCodeNo=	rsc.getString("bankcodeno");           //银行代号
				String tmpBusinessType=	rsc.getString("businesstype");     //贷款品种
				String tmpOrgID	=	rsc.getString("orgid");                   //所属机构
				int tmpSTerm		=	rsc.getInt("sterm");             //期供
				int tmpAheadNum	=	rsc.getInt("aheadnum");            //提前执行期数
				double dCashFlow		=	rsc.getDouble("cashflow");      //现金流
				double dMonyCorp	=	rsc.getDouble("feedeferredvalue"); //应还递延息
				double dMonyInte	=	rsc.getDouble("feeinte");        //应还本增息
				double dConFee	=	rsc.getDouble("confee");    //单期管理费
				double dPayInte	=	rsc.getDouble("payinte");    //应还利息
				double dPayCorp	=	rsc.getDouble("payoverduecorp");  //逾期本金
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "02");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);   //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      tmpSTerm);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   tmpAheadNum);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    m_sLastDay);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());

				// MonyInte is filled from feedeferredvalue and PayMonyInte from feeinte, each
				// rounded to two decimal places.
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "MonyInte",					NumberTools.round(dMonyCorp,2));	//应还递延息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayMonyInte",				NumberTools.round(dMonyInte,2));		//应还本增息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "ConFeeInte",				NumberTools.round(dConFee,2));		//当期管理费利息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TopBusinessType",			Loan_Balance.getTopBusinessType());
				// PayCorpInte carries overdue principal plus interest only for TransModle 2, 3 and
				// 4; every other mode gets 0.
				if ("2".equals(Loan_Balance.getTransModle())||"3".equals(Loan_Balance.getTransModle())||"4".equals(Loan_Balance.getTransModle())){
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				dPayCorp+dPayInte);
				}else{
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				0);
				}
				// The bill number is built from transaction code, day and loan number, so two due
				// rows for the same loan on one day share one BillNo. The serial number prefixes
				// sTransNo a second time.
				m_sBillNo = sTransNo+m_sFirstDay+Loan_Balance.getPutOutNo();
				m_sSerialNo = sTransNo+m_sBillNo;
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",					m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",				m_sSerialNo);
				
				CalcLoanPay m_Calc2 = new CalcLoanPay();
				//设置账单信息
				m_Calc2.CalcBackBill(tempAttrHashmap, Back_Bill);	//内部计算账单金额
				//天数超限制不收利息
				if (iMonthCount>priLedgerDetailList.getNotCalInte(Loan_Balance.getBankCodeNo(), conn)){
					// These zeros are set after CalcBackBill has run and go into the map handed to
					// LedgerDeal. Past the day limit, no deferred, principal-added or
					// management-fee interest is passed on.
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "MonyInte",					0);		//应还递延息
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayMonyInte",				0);	//当期本增息
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "ConFeeInte",				0);		//当期管理费利息
				}
			
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				Back_Bill.InsertBackBill();						//插入账单金额
				//提交
				if (iTempCurrentCounter%500 == 0){
					// The counter rises at the top of the loop, so the commit lands after the
					// 500th, 1000th and later bills. Only the bill and ledger batches are flushed
					// in this method.
					Back_Bill.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
					System.out.println("已处理"+iTempCurrentCounter+"笔");
				}
			 }
			//批处理插入
			Back_Bill.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rsc.close();
			statement.close();

		}catch(Exception e){
				//批量更新报错
				conn.rollback();
				// Rollback undoes only rows since the last commit; chunks already committed
				// remain.
				throw e;
		}
	}
}
