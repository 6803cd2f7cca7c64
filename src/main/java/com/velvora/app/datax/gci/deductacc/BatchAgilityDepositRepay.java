/*
 * Batch unit that settles flexible fixed-deposit-secured loans of business type 1130050 that
 * mature on deductDate. execute runs savingBillRepay, which walks the maturing contracts and their
 * unfinished loan notes, commits each note through sqlca and sums what each note has repaid
 * (getPayamount). It then writes the total repaid and the remaining deposit balance into
 * loan_agility. drawDepositBalance queries a pledged deposit's balance over the ESB,
 * trial-calculates interest, withdraws it and inserts the Loan_Agility row, tagging calls with
 * BIZ_SEQ_NO. sendMailForManger mails role holders about each maturing loan. Failures are logged
 * through errorRecord.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.execute.TransAgilityDepositAcc;
import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

/**
 *
 * 灵活定存卡支取还款作业处理
 */
public class BatchAgilityDepositRepay extends CommonExecuteUnit{
	/**定存卡交易流水号*/
	public String BIZ_SEQ_NO = "";
	/**
	 * A "skip" result from init returns 1 without doing any work; otherwise the result is 1 on
	 * success and 2 on any exception that reaches here, and clearResource runs on both paths.
	 */
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")) return 1;
			logger.info("灵活定存还款开始......");
			savingBillRepay();
			logger.info("灵活定存还款完成!");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	/**
	 *
	 * 灵活定存贷款到期还款
	 *
	 */
	private  void savingBillRepay() throws Exception{
		// sqlca carries the commits and rollbacks below, while the contract and note queries and
		// errorRecord use the inherited connection.
		Transaction sqlca = StringTools.getSqlca() ; //框架提供交易类封装了数据库连接，可直接调用。
		CompositeData cd = null ;
		String sAccountNo = "";
		String sSerialNo = "";
		String SERIAL_NO = "";
		try{
			//获取贷款合同
			String sSql = " select lb.PutOutNo from loan_balance lb,business_contract bc"
					 +" where lb.ContractSerialNo = bc.SerialNo "
					 +" and lb.MaturityDate = '"+deductDate+"'"
					 +" and lb.businesstype='1130050'"
				     +" and lb.LoanStatus in ('0','1','4','5')"
					 +" and lb.FinishDate is null"
					 +" and bc.SerialNo = ? ";
			// Prepared once and re-bound for each contract; the statuses 0, 1, 4 and 5 together
			// with a null FinishDate limit it to unsettled notes maturing on deductDate.
			PreparedStatement psPrepayStmt = connection.prepareStatement(sSql);
			// 获取需支取存单冻结信息
			String acctSql = " select bc.SerialNo,gr.GuarantyID,bc.Currency,bc.paymentcardid,bc.customername from business_contract bc,guaranty_relative gr,guaranty_info gi"
				           + " where bc.SerialNo = gr.ObjectNo and gr.guarantyid = gi.guarantyid and gi.guarantytype = '030010' and gr.ObjectType = 'CBContractApply'"
				           + " and bc.maturitydate ='"+ deductDate +"'"
				           + " and bc.businesstype='1130050'"
					       + " and bc.FinishDate is null ";
			// One row comes back for each linked guaranty of type 030010, so a contract with two
			// such guaranties is processed twice.
			PreparedStatement psAcctStmt = connection.prepareStatement(acctSql);
			ResultSet rsAcctRs = psAcctStmt.executeQuery();
			while(rsAcctRs.next()){
				    SERIAL_NO = rsAcctRs.getString("SerialNo");
					String sGuarantyId = rsAcctRs.getString("GuarantyID"); // 获得担保合同编号
					String sCurrency = rsAcctRs.getString("Currency");
					String customername = rsAcctRs.getString("customername");
					// 扣款账号
					String rightId = DataConvert.toString(sqlca.getString("select deductaccno from loan_balance where contractserialno='"+SERIAL_NO+"'"));
					String sStatus = (String) ESBInstance.getValue(cd , "RET_STATUS");
					String sMessage = (String) ESBInstance.getValue(cd , "RET_MSG");
					// Only the status "F" skips the contract and logs it under DrowAgilityLoan;
					// any other status, including none, goes on to repayment.
					if("F".equals(sStatus)){
						errorRecord(SERIAL_NO,"灵活定存存单支取失败，"+sMessage,"DrowAgilityLoan");
					}else {
						psPrepayStmt.setString(1, SERIAL_NO);
						ResultSet rsPrepayRs = psPrepayStmt.executeQuery();
						// Totals what the contract's notes have repaid, summed over every note
						// returned for this contract.
						double drowamount = 0;
						while(rsPrepayRs.next()){
							sAccountNo = rsPrepayRs.getString("PutOutNo");
							try {
								LoanBalance blhld = new LoanBalance();
								blhld.SetLoanBalance(sAccountNo, connection);
								// Turning auto-commit off makes the commit and rollback below
								// decide what is kept on sqlca.
								sqlca.conn.setAutoCommit(false);
								new TransAgilityDepositAcc();
								String lstatus = (String) ESBInstance.getValue(cd , "RET_STATUS");
								String lmsg = (String) ESBInstance.getValue(cd , "RET_MSG");
								if("F".equals(lstatus)){
									errorRecord(sAccountNo,"灵活定存还款失败，"+lmsg,"PayAgilityLoan");
									sqlca.conn.rollback();
								}

								sqlca.conn.commit();
								// Read after the commit so the total includes what has just been
								// posted for this note.
								drowamount += getPayamount(sqlca , sAccountNo);
							} catch (Exception e) {
								e.printStackTrace();
								errorRecord(sAccountNo,"灵活定存还款记账异常，"+e.getMessage(),"PayAgilityLoan");
								sqlca.conn.rollback();
							}
						}
						//更新定存余额、累计归还借据金额
						String sql = "select nvl(depositamount,0)as depositamount from loan_agility where contractserialno='"+SERIAL_NO+"'";
						double depositamount = sqlca.getDouble(sql);
					    // For example, a deposit of 10000 with 8000 repaid leaves 2000, while
					    // 10250.5 repaid gives -250.5, which is clamped to 0.
					    double depositbalance = depositamount - drowamount;
					    if(depositbalance < 0)
					    	depositbalance = 0;
					    // payamount is overwritten with this run's total rather than added to it,
					    // and status is set to '1'.
					    String sql1 = "update loan_agility set payamount='"+drowamount+"',depositbalance='"+depositbalance+"',inputdate ='"+deductDate+"',status='1' where contractserialno='"+SERIAL_NO+"'";
					    sqlca.executeSQL(sql1);
					    sqlca.conn.commit();
					    rsPrepayRs.close();
					}
			}
			rsAcctRs.close();
			psAcctStmt.close();
			psPrepayStmt.close();
			sqlca.disConnect() ;
		}catch(Exception e){
			e.printStackTrace();
			errorRecord(SERIAL_NO,"灵活定存还款出现异常,"+e.getMessage(),"DrowAgilityLoan");
			sqlca.disConnect() ;
		}

	}

	/**
	 * 组装底层接口，提取存单余额信息
	 *
	 * @param transaction , serialNo(贷款流水号)
	 *            , guarantyId(担保品编号), accountNo（存单账卡号）, branchCode（机构编
	 *            码）, productCode（产品编号）, flag（提前支取标识）, currency（币种）
	 * @return 存单余额冻结回执
	 */
	public CompositeData drawDepositBalance(Transaction transaction, String serialNo, String guarantyId, String accountNo,
			String branchCode, String productCode, String flag, String currency) throws Exception {
		String accountNo1 = "" ;
		String shareAmount = "";
		String businessKind = "";
		String TERM_MONTH = "";
		String TERM_DAY = "";
		double INT_RATE = 0;
		CompositeData cd = null;
		FCRESBInstance fcresbInstance = new  FCRESBInstance() ;
		// Passing the unit's sequence number on means every ESB call below carries it.
		fcresbInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;
		// 获取担保品存单信息
		String sql = "select RightID,DepositSerialNo,BusinessKind from Guaranty_Info where GuarantyID = '"+guarantyId+"' ";
		ASResultSet rs = transaction.getASResultSet(sql) ;
		String cardAccountType = "";
		// Only the first guaranty row is used; with no row, the account, share amount and business
		// kind stay empty strings.
		if (rs.next()){
			accountNo1 = DataConvert.toString(rs.getString("RightID")) ;  //存单账号
			shareAmount = DataConvert.toString(rs.getString("DepositSerialNo"));
			businessKind = DataConvert.toString(rs.getString("BusinessKind"));
		}
		rs.close();
		//请求底层
		if("CardNo".equals(OCIConfig.CheckCardAccNo(accountNo1))){
			cardAccountType = businessKind;
		}
		cd = fcresbInstance.queryAccountBalance(accountNo1, accountNo, cardAccountType, shareAmount,"",""
							,"", "","1");
		// 判别返回的字段是否为空
		String sStatus = (String) ESBInstance.getValue(cd , "RET_STATUS") ;
		String sMessage = (String) ESBInstance.getValue(cd , "RET_MSG");
		// A reply that is not "S" is returned unchanged to the caller.
		if ("S".equals(sStatus)) {
			Array array1 = (Array) ESBInstance.getValue(cd , "TRAN_LIST_ARRAY"); // 产品账号信息
			// An empty product list is rewritten into a failure reply with RET_CODE 000001.
			if (array1.size() == 0){
				cd.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
				cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("未查询到任何数组信息");
				cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_CODE").setValue("000001");
				return cd;
			}
			double CorpusBalance = 0;
			double acctCloseBalance = 0;
			CompositeData structType = null;
			// cd is replaced at each step and on each element, so the reply returned reflects the
			// last element handled.
			for (int i = 0; array1 != null && i < array1.size(); i++) {
				structType = array1.getStruct(i);
				CorpusBalance = (double) ESBInstance.getValue(structType , "CORPUS_BALANCE");
				if (CorpusBalance > 0) {
					cd = fcresbInstance.testCalculate(accountNo1, "", shareAmount, CorpusBalance, flag, cardAccountType);
					sStatus = (String) ESBInstance.getValue(cd , "RET_STATUS");
					if (!"S".equals(sStatus))
						return cd;
					String FLAG = (String) FCRESBInstance.getValue(cd , "FLAG");
					acctCloseBalance = (double) FCRESBInstance.getValue(cd , "ACCT_CLOSE_BALANCE");
					// FLAG "N" becomes a failure, and the message depends on whether the close
					// balance came back zero or below, or positive.
					if("N".equals(FLAG)){
						cd.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
						if(acctCloseBalance <= 0){
							cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("冻结或止付金额之和不能大于本金");
						}else{
							cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("利息试算失败");
						}
						return cd;
					}
					// The withdrawal is requested with both the principal balance and the
					// trial-calculated close balance.
					cd = fcresbInstance.getDeposit(flag , currency, accountNo1, branchCode, accountNo, shareAmount,CorpusBalance,acctCloseBalance, cardAccountType ,productCode);
					sStatus = (String) ESBInstance.getValue(cd , "RET_STATUS") ;
					sMessage = (String) ESBInstance.getValue(cd , "RET_MSG");
					if ("S".equals(sStatus)) {
						double currDrawBalance = 0;
						double totalDrawBalance = acctCloseBalance;//本次支取金额
						if ("S".equals(sStatus)) {
							// depositamount and depositbalance both start at the close balance,
							// and the row is committed at once on the caller's transaction.
							sql = " insert into Loan_Agility(contractserialno,depositamount,depositbalance,retstatus,resmessage,inputdate) values" +
								  "('"+ serialNo  + "','"+ acctCloseBalance +"','"+ totalDrawBalance +"','"+ sStatus + "','"+ sMessage +"','"+ deductDate +"')";
							transaction.executeSQL(sql);
							transaction.conn.commit();//提交
						}
					}
				} else {
					// A balance of zero or less marks the current reply as failed with 000002, but
					// the loop goes on and a later element can overwrite it.
					cd.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
					cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("存单余额为0，请核实");
					cd.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_CODE").setValue("000002");
				}
			}
		}
		return cd;
	}

//邮件发送
	public void sendMailForManger() throws Exception{
		   Transaction sqlca = StringTools.getSqlca();
		   // The loans are selected by the same status, type and maturity rules used for
		   // repayment, with deductDate bound as a parameter.
		   String sSql = " Select LB.PutoutNo as PutoutNo,LB.CustomerName as CustomerName from Loan_Balance LB  where LB.Loanstatus in ('0','1','4','5') and LB.BusinessType = '1130050' and LB.MaturityDate = ?" ;
		   PreparedStatement pstmt = sqlca.conn.prepareStatement(sSql);
		   pstmt.setString(1, deductDate);
		   ResultSet rs_manage = pstmt.executeQuery();
		   while(rs_manage.next()){
				   try{
					   HashMap map = new HashMap();
					   StringBuffer strs = new StringBuffer();
					   // The recipient list is rebuilt for every loan from the users holding role
					   // RC001; each address is the UserID followed by a fixed mail domain,
					   // comma-joined with a trailing comma.
					   ASResultSet rs = sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'RC001'");
				    	while(rs.next()){
							String sEmailAddress = DataConvert.toString(rs.getString("UserID"));
							if(!"".equals(sEmailAddress)){
								  strs.append(sEmailAddress+"@mail.example,");
							}
						}
				    	String customerName = DataConvert.toString(rs_manage.getString("CustomerName"));
				    	String putoutNO = DataConvert.toString(rs_manage.getString("PutoutNo"));
				    	rs.close();
					    map.put("Subject", "灵活定存还款信息");
					    map.put("Description", "客户:"+customerName+"申请灵活定存贷款到期未全额还款，借据号："+putoutNO+",请手动处理未结清贷款！<br>");
					    map.put("toList",strs.toString());
					    System.out.println("发送信息："+strs.toString());
					    MailSend send = new MailSend(map);
					    send.mailSend();
					}catch(Exception e){
						e.printStackTrace();
					}
		   }
		   rs_manage.close();
	       pstmt.close();
		   sqlca.disConnect() ;
	   }
	/**
	 *
	 * 获取当前已还款金额
	 *
	 * @param transaction , accountNo(借据号)
	 * @return drawAmount(归还金额)
	 */
	public double getPayamount(Transaction transaction , String accountNo) throws Exception{
		//获取当前还款总金额
		double drawAmount = 0;
		try {
			// Sums all eight actual-paid columns over every row of the note; in SQL, a row where
			// any column is null adds null, and SUM skips it.
			String sql = "select sum(ACTUALCURRENTCORP+ACTUALDEFAULTCORP+ACTUALOVERDUECORP+ACTUALINTE+ACTUALINNERINTE+ACTUALOUTINTE+ACTUALINNERINTEFINE+ACTUALOUTINTEFINE)as Payamount"
					   + " from loanback_status ls where ls.putoutno = '"+accountNo+"'";
			drawAmount = transaction.getDouble(sql);
		} catch (Exception e) {
			throw e;
		}
		return drawAmount;
	}

	/**
	 * Files a batch error tagged with this task's and target's names and deductDate, written
	 * through the inherited connection rather than sqlca.
	 */
	public void errorRecord(String SERIAL_NO,String sMessage,String sObjectType) throws SQLException, ParseException {
		BatchErrorRecord err = new BatchErrorRecord();
		err.setObjectNo(SERIAL_NO);
		err.setObjectType(sObjectType);
		err.setTargetName(getTarget().getName());
		err.setTargetDescribe(getTarget().getDescribe());
		err.setTaskName(getName());
		err.setTaskDescribe(getDescribe());
		err.setInputDate(deductDate);
		err.setErrorDescribe(sMessage);
		err.errorRecord(connection);
	}

}
