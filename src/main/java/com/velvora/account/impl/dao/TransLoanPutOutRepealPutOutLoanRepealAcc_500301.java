/*
 * Reverses a loan disbursement for one bill in status '0'. It reads the bill's amounts and the
 * loan's contract number, business type and term, then resets the put-out record and adds the
 * bill's PayOverdueCorp to the contract's ActualPutOutSum. Next it sets bill statuses, deletes the
 * repayment status and fee rows, and clears batch links. It then builds a parameter map, loads
 * LoanBalance and the LAS balances, and runs the ledger batches. Last, it deletes the loan
 * balance, ledger and payment plan rows for the PutOutNo.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 贷款冲销账户
 */
public class TransLoanPutOutRepealPutOutLoanRepealAcc_500301 extends TransProvider implements TransactionImpl{

	public TransLoanPutOutRepealPutOutLoanRepealAcc_500301(){}
	/**
	 * The third argument and billRecord are not passed on.
	 */
	public void execute(String TransactionBatch, String BillNo,String unknown, String sDate,ASValuePool billRecord,Connection conn) throws Exception{
		this.PutOutLoanRepealAcc(TransactionBatch,BillNo, sDate,conn);
	}
	
	public void PutOutLoanRepealAcc(String TransactionBatch,String BillNo,String accDate,Connection conn) throws Exception{
		//借据变量
		String sPutOutNo = "";//出账流水号
		String sOrgID = "";//机构号
		String sContractSerialNo = "";	//合同流水号
		String sCurrency ="";//币种
		String sRelativeBillNo ="";//关联还款借据号
		String BusinessType = "";//业务品种
		String LoanTerm = "";//贷款期限
	
		//业务变量
		double BusinessSum=0;	//贷款余额
		double AccountFee=0;	//账户费
		double AccountOpenFee=0;	//开户费
		double ActualPayAmount1=0;	//实收金额1
		
		
		LedgerDetail lDetail = null;//声明明细信息对象
		LedgerGeneral lGeneral = null;//声明总账信息对象
		
		//SQL自定义变量
		
		PreparedStatement statement = null;
		PreparedStatement statement1 = null;
		PreparedStatement updateStatement = null;
		PreparedStatement deleteStatement = null;
		ResultSet resultSet=null,resultSet1 = null;
		try{
			//1. 查询该笔借据是否已经还款
			
			
		
			statement=conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			statement.setString(1, BillNo);
			resultSet=statement.executeQuery();
			if(resultSet.next()){
					sPutOutNo=resultSet.getString("PutOutNo");//出账流水号
					sCurrency=resultSet.getString("Currency");//币种
					sOrgID=DataConvert.toString(resultSet.getString("OrgID"));
					// BusinessSum takes the bill's PayOverdueCorp, which is the amount later added
					// to the contract.
					BusinessSum=resultSet.getDouble("PayOverdueCorp");
					AccountFee=resultSet.getDouble("AccountFee");
					AccountOpenFee=resultSet.getDouble("AccountOpenFee");
					sRelativeBillNo = resultSet.getString("RelativeBillNo");
					ActualPayAmount1 = resultSet.getDouble("ActualPayamount1");
			}
			
			  statement1=conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
					resultSet1 = statement1.executeQuery();
						// If several Loan_Balance rows share the PutOutNo, the values from the
						// last row read are kept.
						while(resultSet1.next()){
							sContractSerialNo = resultSet1.getString("ContractSerialNo");
							BusinessType = resultSet1.getString("BusinessType");
							LoanTerm = resultSet1.getString("LoanTerm");
						}
			
			updateStatement = conn.prepareStatement(" update Business_PutOut"+
					" set PutOutStatus = '0' where SerialNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
				updateStatement.execute();
				// The bill's PayOverdueCorp is added as read, so an ActualPutOutSum of 5000 with a
				// value of -2000 becomes 3000.
				updateStatement = conn.prepareStatement(" update Business_Contract set ActualPutOutSum = ActualPutOutSum + "+BusinessSum+
							" where SerialNo = '"+StringEscapeUtils.escapeSql(sContractSerialNo)+"' ");
				updateStatement.execute();
				// Bill statuses change in sequence: this bill goes to '1' with the accounting
				// date, the related bill to '2', every type '01' bill still in '1' to '2', and
				// finally this bill to '2' if its type is '01'. A type '01' bill therefore ends at
				// '2', while any other type stays at '1'.
				updateStatement = conn.prepareStatement(
						" update Back_Bill set AccDate='"+StringEscapeUtils.escapeSql(accDate)+
						"',BillStatus='1' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo='"+StringEscapeUtils.escapeSql(BillNo)+"' ");
				updateStatement.execute();
				updateStatement = conn.prepareStatement(
					" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(sRelativeBillNo)+"' ");
				updateStatement.execute();
				
				updateStatement = conn.prepareStatement(
						" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Billtype ='01'  and  billstatus='1' ");
				updateStatement.execute();
				
				updateStatement = conn.prepareStatement(
						" update Back_Bill set AccDate='"+StringEscapeUtils.escapeSql(accDate)+
						"',BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo='"+StringEscapeUtils.escapeSql(BillNo)+"'  and billtype='01' ");
				updateStatement.execute();
			// All repayment status rows for the loan and its fee rows of object type Loan are
			// removed, and any batch record pointing at the PutOutNo has its link set to an empty
			// string.
			updateStatement = conn.prepareStatement(" DELETE FROM LOANBACK_STATUS  where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'");
			updateStatement.execute();
			updateStatement = conn.prepareStatement(" DELETE FROM acct_fee_info  where objectno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' AND objecttype='Loan'");
			updateStatement.execute();
			updateStatement = conn.prepareStatement(" UPDATE  business_pl_batch SET  relativeserialno=''  where relativeserialno= '"+StringEscapeUtils.escapeSql(sPutOutNo)+"'");
			updateStatement.execute();
			
			lDetail = new LedgerDetail();
			lGeneral = new LedgerGeneral();
			LoanBalance lb = new LoanBalance();
			
			lDetail.OpenInsertLedgerDetail(conn);//打开明细信息表
			lGeneral.OpenUpAndInLedgerGeneral(conn);//打开总账信息表
			
			HashMap data=new HashMap();
			// SerialNo is the batch followed by the bill number, and ActualMoney carries the
			// account fee.
			data=SetInputPara(data,"SerialNo",TransactionBatch+BillNo);//流水号 = 批次号+借据号
			data=SetInputPara(data,"TransNo",TransactionBatch);//批次号
			data=SetInputPara(data,"PutOutNo",sPutOutNo);//出账流水号
			data=SetInputPara(data,"BillNo",BillNo);//借据号
			data=SetInputPara(data,"AccDate",accDate);//记账日期
			data=SetInputPara(data,"OrgID",sOrgID);//机构号
			data=SetInputPara(data,"Currency",sCurrency);//币种
			data=SetInputPara(data,"BusinessSum",BusinessSum);//贷款金额
			data=SetInputPara(data,"BusinessType",BusinessType);//业务品种
			data=SetInputPara(data,"LoanTerm",LoanTerm);//贷款期限
			data=SetInputPara(data,"ActualMoney",AccountFee);//账户费
			data=SetInputPara(data,"AccountOpenFee",AccountOpenFee);//开户费
			data=SetInputPara(data,"ActualPayamount1",ActualPayAmount1);
			
			
			lb.SetLoanBalance(getStringInputPara(data,"PutOutNo"), conn);//获取贷款余额信息
			
			data=SetInputPara(data,"BankCodeNo",lb.getBankCodeNo());//贷款账务代码
			// getBalance returns LAS balances keyed by account code; the value under 112201001 is
			// negated into FeeInte, so 12.5 becomes -12.5.
			Map aplsResultMap=LedgerGeneral.getBalance(sPutOutNo, "LAS",conn);
			data=SetInputPara(data,"FeeInte",0-NumberTools.toDouble((Double)aplsResultMap.get("112201001")));//撤销代扣息
			
			// The ledger batches run before the loan balance and ledger rows for this PutOutNo are
			// deleted below.
			lDetail.executeBatch();//执行批量入帐
			lGeneral.executeBatch(); //执行批量入帐
			deleteStatement = conn.prepareStatement(" delete  from  Loan_Balance  where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			deleteStatement.execute();
			deleteStatement = conn.prepareStatement(" delete  from  ledger_general  where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			deleteStatement.execute();
			deleteStatement = conn.prepareStatement(" delete  from  Ledger_Detail  where PutOutNo = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			deleteStatement.execute();
			
			// The payment plan and loan bill tables key on bill_no, which is matched against the
			// PutOutNo rather than the BillNo.
			deleteStatement = conn.prepareStatement(" delete  from  dlnk_paymentplan   where bill_no = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			deleteStatement.execute();
			
			deleteStatement = conn.prepareStatement(" delete  from  dlnk_loanbill    where bill_no = '"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ");
			deleteStatement.execute();
			
			// Closing here and again in the finally block is allowed, because closing an already
			// closed JDBC Statement has no effect.
			deleteStatement.close();
			
			
			
		}
		finally{
			if(statement!=null)statement.close();
			if(resultSet!=null)resultSet.close();
			if(statement1!=null)statement1.close();
			if(resultSet1!=null)resultSet1.close();
			if(deleteStatement!=null)deleteStatement.close();
			if(updateStatement!=null)updateStatement.close();
			if(lDetail!=null)lDetail.close();//关闭明细信息对象
			if(lGeneral!=null)lGeneral.close();//关闭总账信息对象
		}
	}

}
