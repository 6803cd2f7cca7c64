/*
 * Repays a loan from its pending back-bill import rows and marks those rows processed, all in one
 * transaction. run takes the SerialNo attribute as the loan's PutOutNo and selects
 * IMPORT_BACK_BILL rows with status '0' and type '27' for it. For each row it loads the loan
 * balance, passes the row's amounts to TransRepayLoan and then TransPay, and queues an update
 * setting the row's status to '1'. Success commits and returns "S"; any exception is printed,
 * rolled back, and reported only as "F".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class CompenSatoryInfoPay extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String PutOutNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		// Keeps a null attribute from reaching setString as null; the empty string is bound
		// instead.
		if(PutOutNo==null) PutOutNo="";
		boolean stsf = false;

		String sObjectNo = "";
		String sSerialNo = "";
		String accountingType = "";
		String RFFlag = "";
		Object accountPeriod = null;
		Object hostSerial =  null;
		Object receipt = null;
		String objectNo = "";
		String thisData = "";
		String thisTime = "";
		String inputUser = "";
		String TransChanel = "";
		double 	dbReturn2= 0;
		double 	dbReturn3	= 0;
		double 	dbReturn4	= 0;
		double 	dbReturn5	= 0;
		double 	dbReturn6	= 0;
		double 	consultFee	= 0;
		double 	dbReturn7	= 0;
		// The three statements are prepared once and reused for every import row, and ps collects
		// the status updates as a batch.
		PreparedStatement ps = null, ps3 = null, ps1 = null;
		try {
			System.out.println("###########开始代偿收回还款#########");
			//逐笔处理数据更新状态
			ps = Sqlca.conn.prepareStatement(" UPDATE IMPORT_BACK_BILL SET BILLSTATUS = '1' WHERE SERIALNO = ? ");
			//查询借据余额信息
			ps3 = Sqlca.conn.prepareStatement("select * from Loan_Balance where PutoutNo = ? ");
			//查询代偿结清解锁文件的数据进行处理
			ps1 = Sqlca.conn.prepareStatement(" select * from IMPORT_BACK_BILL where  BillStatus = '0' and billtype='27' and PutOutNo = ? ");
			ps1.setString(1, PutOutNo);
			ResultSet rs3 = ps1.executeQuery();
			//将解锁文件借据明细逐笔执行
			while (rs3.next()) {
				sObjectNo = DataConvert.toString(rs3.getString("SerialNo"));
				accountingType = DataConvert.toString(rs3.getString("BillType"));
				dbReturn2 = DataConvert.toDouble(rs3.getString("ActualOverDuecorp"));
				dbReturn3 = DataConvert.toDouble(rs3.getString("ActuaLinte"));
				dbReturn4 = DataConvert.toDouble(rs3.getString("ActuaLinnerInteFine"));
				dbReturn5 = DataConvert.toDouble(rs3.getString("ActualOutinteFine"));
				dbReturn6 = DataConvert.toDouble(rs3.getString("ActualPayAmount1"));
				dbReturn7	= DataConvert.toDouble(rs3.getString("ActualPayMoney"));
				thisData    = DataConvert.toString(rs3.getString("AccDate"));
				thisTime 	= DataConvert.toString(rs3.getString("InputDate"));
				inputUser   = DataConvert.toString(rs3.getString("InputUserID"));
				TransChanel = DataConvert.toString(rs3.getString("Transchanel"));
				consultFee	= DataConvert.toDouble(rs3.getString("actualpayconsultfee"));
				//如果是27-扣划代偿款,对应的借据进行还款操作
				if("27".equals(accountingType)){
					System.out.println("借据:" + PutOutNo +"开始代偿收回还款...");
					// 获取借据信息
					LoanBalance  loanBalance = new LoanBalance();
					// The balance query is re-bound for each row, and a loan with no Loan_Balance
					// row throws, which rolls back everything done so far.
					ps3.setString(1, PutOutNo);
					ResultSet rs2  = ps3.executeQuery();
					if(rs2.next())
						loanBalance = LoanBalance.getLoanBalance(rs2);
					else
						throw new Exception("找不到对应的借据:"+PutOutNo);
					rs2.close();
					//还款金额明细
					HashMap<String,Double> Repay = new HashMap<String, Double>();
					Repay.put("Fee", dbReturn6);   //费用
					Repay.put("corp", dbReturn2);   //本金
					Repay.put("Inte", dbReturn3);  //利息
					Repay.put("Fout", dbReturn5);   //罚息
					Repay.put("Fine", dbReturn4);    //复利
					Repay.put("Money", dbReturn7);    //金额
					Repay.put("ConsultFee", consultFee);    //咨询费
					TransRepayLoan transRepayLoan = new TransRepayLoan();
					//执行还款分账
					transRepayLoan.RepayLoanMulAccDCSH(loanBalance, Repay, thisData, thisTime, inputUser, TransChanel, Sqlca.conn);
					//代偿收回账户处理
					TransPay transPay = new TransPay();
					// paySum adds all seven amounts; for example corp 100, Inte 5 and Money 50,
					// with the rest zero, give 155.
					double paySum = dbReturn2 + dbReturn3 + dbReturn4 + dbReturn6 + dbReturn7 + dbReturn5 + consultFee;
					transPay.IrrRepayLoan("2901", PutOutNo, paySum, dbReturn7, dbReturn5, dbReturn4, consultFee,loanBalance, thisData, TransChanel, Sqlca.conn);
				}
				// Every fetched row is queued for the status update, whatever its type.
				ps.setString(1, sObjectNo);
				ps.addBatch();
			}
			rs3.close();
			// Statuses change only after every row has been repaid, so a failure on any row leaves
			// all import rows at status '0' once rolled back.
			ps.executeBatch();
			stsf = true;
		} catch (Exception e) {
			// The exception is not rethrown; the caller learns of the failure only through the "F"
			// result.
			Sqlca.conn.rollback();
			e.printStackTrace();
			String rtnMsg = "";
			rtnMsg = "【代偿结清】收回还款失败："+e.getMessage();
			System.out.println(rtnMsg);
		} 
		finally{
			if (ps != null) ps.close();
			if (ps3 != null) ps3.close();
			if (ps1 != null) ps1.close();
			// Commit and rollback happen here, so this bizlet owns the transaction boundary for
			// all the repayment work above.
			if (stsf) { 
	        	Sqlca.conn.commit();
	        }else{
	        	Sqlca.conn.rollback();
	        }
		}
		return stsf ? "S" : "F";
	}
	
}
