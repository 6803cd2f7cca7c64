/*
 * Moves a loan's ledger balances from one organization to another. For each Ledger_General row of
 * a business number, getTurnLedgerAcc does two things. If either balance is nonzero, it writes a
 * pair of ledger detail rows: an outgoing row on the old organization and an incoming row on the
 * target organization. It then deletes the balance row and re-inserts it under the target
 * organization. TurnAcc drives this for one business number. OrgTurnAcc drives it for every
 * PutOutNo that Loan_Balance lists under the source organization and commits after each loan. Both
 * drivers open the statements on one LedgerDetail and one LedgerGeneral, reuse them for every row,
 * and call executeBatch after the rows are processed.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;

/**
  * 机构合并
  */
public class OrgTurn extends TransProvider{

	/**
	 * 转户分录生成
	 * @param attributes    参数
	 * @param ledgerDetail 流水表
	 * @param balance      账户余额表
	 */
	public void getTurnLedgerAcc(HashMap<String,AttributeField> attributes,LedgerDetail ledgerDetail,LedgerGeneral balance)throws Exception{

		String putOutNo        = getStringInputPara(attributes,"PutOutNo");  		 //业务号
		String outOrgId        = getStringInputPara(attributes,"OutOrgID");		     //原机构
		String sSubjectNo      = getStringInputPara(attributes,"SubjectNo");	     //科目号
		String currency        = getStringInputPara(attributes,"Currency");		     //币种
		double creditBalance   = getDoubleInputPara(attributes,"CreditBalance");  //贷方余额
		double debitBalance    = getDoubleInputPara(attributes, "DebitBalance");  //借方余额
		String sAccount        = getStringInputPara(attributes, "AccountNo");     // 户账号
		String sOccurDate      = getStringInputPara(attributes, "DeductDate");
		String inOrgId           = getStringInputPara(attributes,"InputOrgID");		 //目标机构

		// Detail rows are written only when at least one balance is nonzero. The balance row below
		// is deleted and re-inserted in every case, so a zero-balance account still changes
		// organization.
		if(creditBalance != 0 || debitBalance != 0){
			String serialNo;
			String sOccurDate1 = DateTools.getStringDate(sOccurDate);

			// The outgoing serial is "O" + business number + converted date + account, and the
			// incoming one at the second insert uses "I". For example, business number P1,
			// converted date D and account A1 give OP1DA1 and IP1DA1.
			serialNo = "O"+putOutNo+sOccurDate1+sAccount;
			ledgerDetail.setSerialNo(serialNo);      //流水号
			ledgerDetail.setPutOutNo(putOutNo);      //业务号
			// Both rows of the pair get the same "O"-prefixed bill number, which ties the outgoing
			// and incoming rows together.
			ledgerDetail.setBillNo("O"+putOutNo+sOccurDate1);      //借据号
			// Any subject number containing "705" anywhere takes this branch. The outgoing row
			// then carries the balances with sides swapped: debit gets the credit balance and
			// credit gets the debit balance. Other subjects get the balances negated on their own
			// sides. For example, a debit balance of 100 on a non-705 subject gives an outgoing
			// debit of -100 and an incoming debit of 100, so the two organizations net to zero.
			if(sSubjectNo.indexOf("705")>=0){
				ledgerDetail.setDebitAmt(creditBalance);  //借方发生额
				ledgerDetail.setCreditAmt(debitBalance); //贷方发生额
				ledgerDetail.setHandStatus("2");           //存量表交易代码
			}else{
				ledgerDetail.setDebitAmt(0-debitBalance);  //借方发生额
				ledgerDetail.setCreditAmt(0-creditBalance);//贷方发生额
				ledgerDetail.setHandStatus("1");           //存量表交易代码
			}
			ledgerDetail.setOccurDate(sOccurDate);   //交易日期
			ledgerDetail.setOccurTime(DateTools.getDateTime(new Date(),"HH:mm:ss")); //交易时间
			ledgerDetail.setOrgID(outOrgId);           //机构代码
			ledgerDetail.setCurrency(currency);      //币种
			ledgerDetail.setTransID("A001");          //交易码 公共参数
			// SortID 10 for the outgoing row and 20 for the incoming row orders the pair.
			ledgerDetail.setSortID("10");             //排序号
			ledgerDetail.setSubjectNo(sSubjectNo);   //科目号
			ledgerDetail.InsertLedgerDetail();


			// The same LedgerDetail object is reused for the incoming row. Every field of the
			// outgoing row is set again before the second insert, so nothing stale from the first
			// row is carried over.
			ledgerDetail.setSerialNo("I"+putOutNo+sOccurDate1+sAccount);      //流水号
			ledgerDetail.setPutOutNo(putOutNo);      //业务号
			ledgerDetail.setBillNo("O"+putOutNo+sOccurDate1);      //借据号
			// For the incoming row, both branches set the same amounts, the balances as they
			// stand. Only HandStatus differs between them.
			if(sSubjectNo.indexOf("705")>=0){
				ledgerDetail.setDebitAmt(debitBalance);  //借方发生额
				ledgerDetail.setCreditAmt(creditBalance); //贷方发生额
				ledgerDetail.setHandStatus("2");           //存量表交易代码
			}else{
				ledgerDetail.setDebitAmt(debitBalance);  //借方发生额
				ledgerDetail.setCreditAmt(creditBalance);//贷方发生额
				ledgerDetail.setHandStatus("1");           //存量表交易代码
			}
			ledgerDetail.setOccurDate(sOccurDate);   //交易日期
			ledgerDetail.setOccurTime(DateTools.getDateTime(new Date(),"HH:mm:ss")); //交易时间
			ledgerDetail.setOrgID(inOrgId);           //机构代码
			ledgerDetail.setCurrency(currency);      //币种
			ledgerDetail.setTransID("A001");          //交易码 公共参数
			ledgerDetail.setSortID("20");             //排序号
			ledgerDetail.setSubjectNo(sSubjectNo);   //科目号
			ledgerDetail.InsertLedgerDetail();


		}
		// The existing balance row is removed by business number and account, then a new one is
		// inserted with identical balances but the target organization.
		balance.setPutOutNo(putOutNo);
		balance.setAccountNo(sAccount);
		balance.DeleteLedgerGeneral();
		// Business number and account are set again after the delete, before the insert row is
		// filled in.
		balance.setPutOutNo(putOutNo);
		balance.setAccountNo(sAccount);
		balance.setCurrency(currency);
		balance.setSubjectNo(sSubjectNo);
		balance.setOrgID(inOrgId);  		      //机构代码
		balance.setCreditBalance(creditBalance);  //贷方余额
		balance.setDebitBalance(debitBalance);    //借方余额
		balance.InsertLedgerGeneral();
	}

	/***
	 * 针对一笔业务进行转户
	 * @param sAccDate 会计日期
	 * @param sDocId  业务号
	 * @param sOrgId  机构号
	 * @param connection
	 * @throws Exception
	 */
	public void TurnAcc(String sAccDate,String sDocId,String sOrgId,Connection connection)throws Exception{

		LedgerDetail 	  ledgerDetail 	 = new LedgerDetail();		    //流水数据
		LedgerGeneral     balance 	 = new LedgerGeneral();			//分户帐存量数据
		// All three statements are opened on the caller's connection before the loop.
		// getTurnLedgerAcc needs the insert and delete statements ready on every call.
		ledgerDetail.OpenInsertLedgerDetail(connection);       //借据流水表
		balance.OpenInsertLedgerGeneral(connection);     //台账表 插入
		balance.OpenDeleteLedgerGeneral(connection);

		// Reads every balance row of the single business number given in sDocId.
		PreparedStatement preparedStatement = connection.prepareStatement("Select PutOutNo,SubjectNo,OrgID,Currency,CreditBalance,DebitBalance,AccountNo From Ledger_General Where PutOutNo=? Order By PutOutNo");
		preparedStatement.setString(1, sDocId);
		ResultSet rs = preparedStatement.executeQuery();
		HashMap<String,AttributeField>	fields =null;
		while(rs.next()){

			// A fresh parameter map is built for each row, so values from the previous row never
			// leak into the next call.
			fields = new HashMap<String,AttributeField>();
			// The accounting date is passed under DeductDate. getTurnLedgerAcc reads it back as
			// the occurrence date.
			fields = SetInputPara(fields, "DeductDate", sAccDate);                  //交易日期
			// The source organization comes from the balance row itself. The target organization
			// comes from the method argument.
			fields = SetInputPara(fields, "OutOrgID", rs.getString("OrgID"));       //原机构 科目分户
			fields = SetInputPara(fields, "InputOrgID", sOrgId);               //目标机构 分户上
			fields = SetInputPara(fields, "PutOutNo", rs.getString("PutOutNo"));    //借据号
			fields = SetInputPara(fields, "SubjectNo", rs.getString("SubjectNo"));  //科目号
			fields = SetInputPara(fields, "Currency", rs.getString("Currency"));    //币种
			fields = SetInputPara(fields, "AccountNo", rs.getString("AccountNo")); //分户账号
			fields = SetInputPara(fields, "CreditBalance", rs.getDouble("CreditBalance"));//贷方余额
			fields = SetInputPara(fields, "DebitBalance", rs.getDouble("DebitBalance")); //借方余额
			getTurnLedgerAcc(fields,ledgerDetail,balance); //转户处理

		}
		// The batches run only after all rows are processed. This method never commits, so
		// persistence follows whatever auto-commit state the caller left on the connection.
		ledgerDetail.executeBatch();
		balance.executeBatch();
		ledgerDetail.close();
		balance.close();
		rs.close();
		preparedStatement.close();
	}


	/***
	 * 对机构与机构之间的所有借据进行转户
	 * @param sAccDate  会计日期
	 * @param sOutOrgId  转出机构号
	 * @param sInputOrgId  转入机构号
	 * @param connection
	 * @throws Exception
	 */
	public void OrgTurnAcc(String sAccDate,String sOutOrgId,String sInputOrgId,Connection connection)throws Exception{

			// Auto-commit is switched off so that each loan's detail and balance changes are
			// committed together at the commit below.
			connection.setAutoCommit(false);

			LedgerDetail 	  ledgerDetail 	 = new LedgerDetail();		    //流水数据
			LedgerGeneral     balance 	 = new LedgerGeneral();			//分户帐存量数据
			ledgerDetail.OpenInsertLedgerDetail(connection);       //借据流水表
			balance.OpenInsertLedgerGeneral(connection);     //台账表 插入
			balance.OpenDeleteLedgerGeneral(connection);

			PreparedStatement preparedStatement = connection.prepareStatement("Select PutOutNo,SubjectNo,OrgID,Currency,CreditBalance,DebitBalance,AccountNo  From Ledger_General Where PutOutNo=? Order By PutOutNo");
			// Selects every loan booked under the source organization. Each one is then
			// transferred through the per-loan balance query.
			PreparedStatement preparedStatement2 = connection.prepareStatement("Select PutOutNo From Loan_Balance Where OrgID=? ");
			 preparedStatement2.setString(1,sOutOrgId);
			ResultSet rs  = preparedStatement2.executeQuery();
			ResultSet rs1;
			HashMap<String,AttributeField>	fields =null;
			while(rs.next()){
					// The per-loan statement is re-bound to the current loan's PutOutNo and
					// executed again for each loan.
					preparedStatement.setString(1,rs.getString("PutOutNo"));

					rs1 = preparedStatement.executeQuery();
					while(rs1.next()){
							fields = new HashMap<String,AttributeField>();
							fields = SetInputPara(fields, "DeductDate", sAccDate);                  //交易日期
							fields = SetInputPara(fields, "OutOrgID", rs1.getString("OrgID"));       //原机构 科目分户
							fields = SetInputPara(fields, "InputOrgID", sInputOrgId);               //目标机构 分户上
							fields = SetInputPara(fields, "PutOutNo", rs1.getString("PutOutNo"));    //借据号
							fields = SetInputPara(fields, "SubjectNo", rs1.getString("SubjectNo"));  //科目号
							fields = SetInputPara(fields, "Currency", rs1.getString("Currency"));    //币种
							fields = SetInputPara(fields, "AccountNo", rs1.getString("AccountNo")); //分户账号
							fields = SetInputPara(fields, "CreditBalance", rs1.getDouble("CreditBalance"));//贷方余额
							fields = SetInputPara(fields, "DebitBalance", rs1.getDouble("DebitBalance")); //借方余额
							getTurnLedgerAcc(fields,ledgerDetail,balance); //转户处理
					}
					// Batches run and are committed once per loan. If a later loan fails, loans
					// already processed stay committed.
					ledgerDetail.executeBatch();
					balance.executeBatch();
					connection.commit();
					rs1.close();
			}
			ledgerDetail.close();
			balance.close();
			rs.close();
			preparedStatement.close();
			preparedStatement2.close();
			// Auto-commit is turned back on at the end of the run.
			connection.setAutoCommit(true);
	}

}
