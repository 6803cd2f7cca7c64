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
 * Batch posting of repayment bills for one loan and term (types 11 and 04) and for all terms due
 * the day after the accounting date (type 02). Each method commits on the caller's connection
 * itself, so auto-commit must be off, since JDBC commit and rollback throw in auto-commit mode.
 */
public class TransPayHandFreePayAmount_200602  extends TransProvider implements TransactionImpl  {
	/**
	 * 按期次批量入账（账单类型 11）
	 * @param tranNo 流水编号
	 * @param putoutNo 借据号
	 * @param inputPara 输入参数（Sterm 期次，ACCDATE 计算日，TranSchannel 业务渠道）
	 * machinecode  机器码
	 * connection   连接对象
	 */	
	public void BatchPayAccSZ(String tranNo, String putoutNo, HashMap<String,String> inputPara,
			String machinecode, Connection connection) throws Exception {
		String iSterm = DataConvert.toString(inputPara.get("Sterm")); //期次

		String iAccDate = DataConvert.toString(inputPara.get("ACCDATE")); //计算日
		
		String tranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));//业务渠道
		
		
		String  tempPutoutNo = "";
		PreparedStatement stmt =null;
		String sql = "";
		ResultSet rs  = null;

		int nMaxNo = 0;
		String dateStr = DateTools.getStringDate(iAccDate);
		// Bill numbers continue from the highest existing eight-digit suffix for this date. If
		// getMaxNo returns 36, the first bill here gets suffix 00000037.
		nMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection)	;
		int nTranseCounts = 0;		
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral  ledgerGeneral = new LedgerGeneral();
				
		//入账余额(Bill)
		BackBill backBill = new BackBill();
		
		LoanBackStatus status =new LoanBackStatus();
		
		LoanBalance balance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);		
		status.OpenUpdateSql(connection);

		balance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		stmt=connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Limits rows to one term of one loan, with loan status 0 or 1, no common flag and
		// Transmodle 3 or 4.
		sql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement addrs = connection.prepareStatement(sql);
		addrs.setString(1, iSterm);
		addrs.setString(2, putoutNo);
		rs = addrs.executeQuery(); 
		try{
			while(rs.next()){
				tempPutoutNo = rs.getString("PutOutNo");
				stmt.setString(1,tempPutoutNo);
				ResultSet rsBalance = stmt.executeQuery();	
				// When no balance row matches, balance keeps the values from the previous pass, or
				// its freshly constructed state on the first.
				if (rsBalance.next()) {
					balance.SetLoanBalance(rsBalance);
				}	
				rsBalance.close();
				// Increment before use, so no bill reuses the existing maximum.
				nMaxNo++;
				String BillNo = dateStr +  NumberTools.lPad(nMaxNo, 8,'0');				
				
				// BillNo already holds dateStr, so SerialNo is tranNo, dateStr and the padded
				// number joined.
				String SerialNo = tranNo + BillNo;	
				
				HashMap<String,AttributeField> backbillPara	=SetInputPara(new HashMap<String,AttributeField> (),"BillNo", BillNo);
				backbillPara=SetInputPara(backbillPara,"SerialNo",SerialNo);
				backbillPara=SetInputPara(backbillPara,"LoanTerm",balance.getLoanTerm());
				backbillPara=SetInputPara(backbillPara,"BusinessType",balance.getBusinessType());
				backbillPara=SetInputPara(backbillPara,"OrgID",balance.getOrgID());
				backbillPara=SetInputPara(backbillPara,"GracePeriod",balance.getGracePeriod());
				backbillPara=SetInputPara(backbillPara,"TransNo",tranNo);
				backbillPara=SetInputPara(backbillPara,"BillType","11");
				backbillPara=SetInputPara(backbillPara,"AccDate",iAccDate);
				backbillPara=SetInputPara(backbillPara,"DeductType","B");
				//还款
				backbillPara=SetInputPara(backbillPara,"PutOutNo",tempPutoutNo);
				backbillPara=SetInputPara(backbillPara,"STerm",rs.getInt("STerm"));
				backbillPara=SetInputPara(backbillPara,"AheadNum",rs.getInt("AheadNum"));
				backbillPara=SetInputPara(backbillPara,"PayDate",rs.getString("PayDate"));
				backbillPara=SetInputPara(backbillPara,"Currency",balance.getCurrency());
				backbillPara=SetInputPara(backbillPara,"BankCodeNo",balance.getBankCodeNo());
				backbillPara=SetInputPara(backbillPara,"CustomerType",balance.getCustomerType());
				backbillPara=SetInputPara(backbillPara,"SendDate",StringFunction.getTodayNow());	
				backbillPara=SetInputPara(backbillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				backbillPara=SetInputPara(backbillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				backbillPara=SetInputPara(backbillPara,"dcPayInte",rs.getDouble("dcPayInte"));
				backbillPara=SetInputPara(backbillPara,"dcActualInte",rs.getDouble("dcActualInte"));
				backbillPara=SetInputPara(backbillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayDate",rs.getString("dcPayDate"));
				backbillPara=SetInputPara(backbillPara,"dcStatus",rs.getString("dcStatus"));
				backbillPara=SetInputPara(backbillPara,"TranSchannel",tranSchannel);
				// The bill is calculated first because LedgerDeal is handed this same backBill.
				new CalcLoanPay().CalcBackBill(backbillPara, backBill);							
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,backbillPara, register("LoanBalance",balance).register("BackBill", backBill));
				//执行入账动作
				backBill.InsertBackBill();
				status.UpdateSql();
				balance.UpdateLoanBalance();
				nTranseCounts++;
				// Every 500 rows the queued batches are flushed and committed. A later failure
				// rolls back only the rows since the last commit.
				if(nTranseCounts >= 500){
					nTranseCounts = 0;
					backBill.executeBatch();
					status.executeBatch();
					balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
				}
			}		
			// This flushes the remainder. It also runs when the query returned no rows.
			backBill.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			addrs.close();
		}catch(Exception ex){
			connection.rollback();
			throw ex;
		}	
	}
	/**
	 * 按期次批量入账（账单类型 04）
	 * @param tranNo 流水编号
	 * @param putoutNo 借据号
	 * @param inputPara 输入参数（Sterm 期次，ACCDATE 计算日，TranSchannel 业务渠道）
	 * machinecode  机器码
	 * connection   连接对象
	 */	
	public void IRRBatchPayAccSZ(String tranNo, String putoutNo, HashMap<String,String> inputPara,
			String machinecode, Connection connection) throws Exception {
		String iSterm = DataConvert.toString(inputPara.get("Sterm")); //期次
		String iAccDate = DataConvert.toString(inputPara.get("ACCDATE")); //计算日
		String tranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));//业务渠道

		String sql = "";
		int nMaxNo = 0;
		String dateStr = DateTools.getStringDate(iAccDate);
		nMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection)	;
		int nTranseCounts = 0;		
		String  tempPutoutNo = "";
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//入账余额(Bill)
		BackBill backBill = new BackBill();
		
		LoanBackStatus status =new LoanBackStatus();
		
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(connection);		
		status.OpenUpdateSql(connection);

		balance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		// The general ledger is opened with OpenUpdateLedgerGeneral here, while the other two
		// methods use OpenUpAndInLedgerGeneral.
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);
		
		PreparedStatement	stmt=connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		sql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement addrs = connection.prepareStatement(sql);
		addrs.setString(1, iSterm);
		addrs.setString(2, putoutNo);
		ResultSet rs = addrs.executeQuery();
		
		try{
			while(rs.next()){
				tempPutoutNo = rs.getString("PutOutNo");
				stmt.setString(1,tempPutoutNo);
				ResultSet rsBalance = stmt.executeQuery();	
				if (rsBalance.next()) {
					balance.SetLoanBalance(rsBalance);
				}								
				rsBalance.close();
				nMaxNo++;
				String BillNo = dateStr +  NumberTools.lPad(nMaxNo, 8,'0');				
				
				String SerialNo = tranNo + BillNo;	
				
				HashMap<String,AttributeField> backbillPara	=SetInputPara(new HashMap<String,AttributeField> (),"BillNo", BillNo);
				backbillPara=SetInputPara(backbillPara,"SerialNo",SerialNo);
				backbillPara=SetInputPara(backbillPara,"LoanTerm",balance.getLoanTerm());
				backbillPara=SetInputPara(backbillPara,"BusinessType",balance.getBusinessType());
				backbillPara=SetInputPara(backbillPara,"OrgID",balance.getOrgID());
				backbillPara=SetInputPara(backbillPara,"GracePeriod",balance.getGracePeriod());
				backbillPara=SetInputPara(backbillPara,"TransNo",tranNo);
				backbillPara=SetInputPara(backbillPara,"BillType","04");
				backbillPara=SetInputPara(backbillPara,"AccDate",iAccDate);
				backbillPara=SetInputPara(backbillPara,"DeductType","B");
				//还款
				backbillPara=SetInputPara(backbillPara,"PutOutNo",tempPutoutNo);
				backbillPara=SetInputPara(backbillPara,"STerm",rs.getInt("STerm"));
				backbillPara=SetInputPara(backbillPara,"AheadNum",rs.getInt("AheadNum"));
				backbillPara=SetInputPara(backbillPara,"PayDate",rs.getString("PayDate"));
				backbillPara=SetInputPara(backbillPara,"Currency",balance.getCurrency());
				backbillPara=SetInputPara(backbillPara,"BankCodeNo",balance.getBankCodeNo());
				backbillPara=SetInputPara(backbillPara,"CustomerType",balance.getCustomerType());
				backbillPara=SetInputPara(backbillPara,"SendDate",StringFunction.getTodayNow());	
				backbillPara=SetInputPara(backbillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				backbillPara=SetInputPara(backbillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				backbillPara=SetInputPara(backbillPara,"dcPayInte",rs.getDouble("dcPayInte"));
				backbillPara=SetInputPara(backbillPara,"dcActualInte",rs.getDouble("dcActualInte"));
				backbillPara=SetInputPara(backbillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayDate",rs.getString("dcPayDate"));
				backbillPara=SetInputPara(backbillPara,"dcStatus",rs.getString("dcStatus"));
				backbillPara=SetInputPara(backbillPara,"TranSchannel",tranSchannel);
				// Scheduled principal plus scheduled interest. For example, 1000.00 + 45.50 gives
				// 1045.50.
				backbillPara=SetInputPara(backbillPara,"PayCorpInte",rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));
				new CalcLoanPay().CalcBackBill(backbillPara, backBill);							
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,backbillPara, register("LoanBalance",balance).register("BackBill", backBill));
				
				//执行入账动作
				backBill.InsertBackBill();
				// Unlike BatchPayAccSZ, no status or balance update is queued per row. Only the
				// bill insert is queued.
				nTranseCounts++;
				if(nTranseCounts >= 500){
					nTranseCounts = 0;
					backBill.executeBatch();
					status.executeBatch();
					balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
				}
			}		
			backBill.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			addrs.close();
		}catch(Exception ex){
			connection.rollback();
			throw ex;
		}	
	}
	/**
	 * 对计算日后一天到期且未结清的期次批量入账（账单类型 02）
	 */	
	public void BatchPayAvgLF(String tranNo,String iAccDate,Connection connection)
			throws Exception {
			
			//还款信息（Bill）
			BackBill backBill = new BackBill();
			
			//入账余额(Bill)
			LoanBalance balance = new LoanBalance();
			
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral  ledgerGeneral = new LedgerGeneral();
					
			LoanBackStatus status =new LoanBackStatus();
			
			String dateStr = DateTools.getStringDate(iAccDate);
			
			//计算日的后一天
			String lastDate = DateTools.getRelativeDate(iAccDate, "D",1);
			int days = 0;
			int payCounts = 0;
			
			String sql = "";
			ResultSet rs  = null;
			ResultSet rs1 = null;
			//账户编号
			String BankCodeNo = "";
			//账户所属机构
			String OrgID = "";
			String BillNo = "";	
			String tmpPutOutNo ="";
			
			double monyInte = 0;
			double payMonyInte = 0;
			double conFeeInte = 0;
			double cashFlow = 0;			
			
			PreparedStatement stmt =null;
			
			backBill.OpenInsertBackBill(connection);
			status.OpenUpdateSql(connection);
			
			balance.OpenUpdateLoanBalance(connection);
			ledgerDetail.OpenInsertLedgerDetail(connection);
			ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
			//借据最早的未结清应还日期
			String minPayDateSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
			// Selects unsettled terms due on lastDate. NOT EXISTS skips terms that already have a
			// type 02 bill with status 1, so a rerun does not bill them twice.
			sql="select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'" +
					"  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
			
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, lastDate);
			rs = stmt.executeQuery();
			GetLedgerDetailList   getLedgerDetailList = new GetLedgerDetailList();
			try{
			while(rs.next()){
				payCounts ++;
				String laseRepayDate =""; // 上次还款日期
				HashMap<String,AttributeField> inputPara = null;
				// Prepared and closed once per row, because each row needs its own loan number.
				PreparedStatement stmtPayDate = connection.prepareStatement(minPayDateSql);
				
				stmtPayDate.setString(1,rs.getString("putoutno"));
				stmtPayDate.setString(2,lastDate);
				rs1 = stmtPayDate.executeQuery();
				if(rs1.next()){
					laseRepayDate	= DataConvert.toString(rs1.getString("PayDate"));
				}
				rs1.close();
				stmtPayDate.close();
				// With no unsettled earlier date, the count starts from lastDate itself.
				if (laseRepayDate  == "") {
					laseRepayDate = lastDate;	
				}
				


				days = DateTools.getDays(laseRepayDate, lastDate);
				// Here the balance is loaded by loan number through the connection instead of from
				// a prepared Loan_Balance query.
				balance.SetLoanBalance(rs.getString("putoutno"),connection);
				tmpPutOutNo = rs.getString("putoutno");
				BankCodeNo = rs.getString("bankcodeno");
				String businesstype = rs.getString("businesstype");
				OrgID  = rs.getString("orgid");
				int sterm = rs.getInt("sterm");
				int aheadnum = rs.getInt("aheadnum");
				
				cashFlow = rs.getDouble("cashflow");
				monyInte = rs.getDouble("feedeferredvalue");
				payMonyInte = rs.getDouble("feeinte");			
				//手续费金额
			    conFeeInte = rs.getDouble("confee");
			    //应收利息
                double dcActualCorp=rs.getDouble("payinte");

                double payoverduecorp=rs.getDouble("payoverduecorp");


                //入参封装
				inputPara = SetInputPara(new HashMap<String,AttributeField> (),"LoanTerm",balance.getLoanTerm());
				inputPara = SetInputPara(inputPara,"BusinessType",balance.getBusinessType());
				inputPara = SetInputPara(inputPara,"OrgID",balance.getOrgID());
				inputPara = SetInputPara(inputPara,"GracePeriod",balance.getGracePeriod());
				inputPara = SetInputPara(inputPara,"TransNo",tranNo);
				inputPara = SetInputPara(inputPara,"BillType","02");		
				inputPara = SetInputPara(inputPara,"AccDate",iAccDate);
				inputPara = SetInputPara(inputPara,"DeductType","B");
				inputPara = SetInputPara(inputPara,"PutOutNo",tmpPutOutNo);
				inputPara = SetInputPara(inputPara,"STerm",sterm);
				inputPara = SetInputPara(inputPara,"AheadNum",aheadnum);
				inputPara = SetInputPara(inputPara,"PayDate",lastDate);
				inputPara = SetInputPara(inputPara,"Currency",balance.getCurrency());
				inputPara = SetInputPara(inputPara,"BankCodeNo",balance.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"CustomerType",balance.getCustomerType());
				inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
				// Fee amounts are rounded to two decimals before billing, e.g. 12.3449 becomes
				// 12.34.
				inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInte, 2));
				inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(payMonyInte, 2));
				inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(conFeeInte, 2));
				inputPara = SetInputPara(inputPara,"TopBusinessType",balance.getTopBusinessType());

				// Only transfer modes 2, 3 and 4 carry overdue principal plus receivable interest.
				// Every other mode gets 0.
				if(("2").equals(balance.getTransModle()) || ("3").equals(balance.getTransModle()) || ("4").equals(balance.getTransModle() )){
					inputPara = SetInputPara(inputPara,"PayCorpInte",payoverduecorp+dcActualCorp);//逾期应收本金加应收利息
				}else{
					inputPara = SetInputPara(inputPara,"PayCorpInte",0);
				}				

				// BillNo depends only on tranNo, dateStr and the loan number. Two terms of the
				// same loan due on lastDate would therefore get the same BillNo.
				BillNo = tranNo + dateStr + balance.getPutOutNo();					
				
				// tranNo appears twice, because BillNo already starts with it.
				String SerialNo = tranNo + BillNo;	
				inputPara = SetInputPara(inputPara,"BillNo",BillNo);
				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				
				// The bill is calculated with the fee amounts before they can be zeroed below.
				// Only the ledger entries see the zeroed values.
				new CalcLoanPay().CalcBackBill(inputPara, backBill);					
				
				// When the unsettled span exceeds the limit from getNotCalInte for this account,
				// fee interest and fee amounts are posted as 0.
				if(days > getLedgerDetailList.getNotCalInte(balance.getBankCodeNo(),connection)){
					inputPara = SetInputPara(inputPara,"MonyInte",0);	
					inputPara = SetInputPara(inputPara,"PayMonyInte",0);
					inputPara = SetInputPara(inputPara,"ConFeeInte",0);
				}
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,inputPara, register("LoanBalance",balance).register("BackBill", backBill));

				//执行入账动作
				backBill.InsertBackBill();
				// payCounts is raised at the top of the loop, so commits fall on rows 500, 1000
				// and so on. Only the bill and ledger batches are flushed here and after the loop.
				if(payCounts % 500 == 0){
					//正式提交：
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
					System.out.println("已处理"+payCounts+"笔");
				}
				
				
			}				
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();			
			
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			}catch(Exception ex){
				connection.rollback();
				throw ex;
			}
		}		
	
}
