/*
 * Records or removes loan transaction entries for a bill and, for litigation-fee advances, for the
 * receivables attached to it. run reads BillNo, TransID, UserID, LCSerialNo and Type, switches the
 * connection to manual commit and branches on Type. "Insert" writes LOAN_TRANSACTION rows and,
 * when LCSerialNo is given, also one AR1010 transaction plus one Loan_Bill per receivable.
 * "Delete" removes the bill's transactions and every AR1010 bill and transaction linked to those
 * receivables, while "AddTransactionDelete" removes only the bill's transactions. The AR1010
 * Loan_Bill's BillNo doubles as its transaction's DOCUMENTNO, which is how the delete branch finds
 * both; any other Type writes nothing, and "Success" is returned unless an exception escapes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.util.ArrayList;

/**
 * 填入参数为： BillNo 借据编号 TransID 操作 UserID 插入操作用户 LCSerialNo 应收款对象编号 Type 处理类型
 */
public class InsertLoanTransAction extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception {
		//获取参数值	
    	String sBillNo = (String) this.getAttribute("BillNo");
    	String sTransID = (String) this.getAttribute("TransID");
    	System.out.println("==========================================="+sTransID);
    	String sUserID = (String) this.getAttribute("UserID");
    	String sLCSerialNo = (String) this.getAttribute("LCSerialNo");
    	String sType = (String) this.getAttribute("Type");
    	
		if (sBillNo == null) sBillNo = "";
		// Only BillNo and LCSerialNo get their quotes doubled; the other values go into the SQL as
		// given.
		sBillNo = sBillNo.replace("'", "''");
		if (sTransID == null) sTransID = "";
		if (sUserID == null) sUserID = "";
		if (sLCSerialNo == null) sLCSerialNo = "";
		sLCSerialNo = sLCSerialNo.replace("'", "''");
		if (sType == null) sType = "";
		// Auto-commit is turned off, so the inserts and deletes below are not committed by this
		// method itself.
		Sqlca.conn.setAutoCommit(false);	
		// The user's OrgID is stored as the ORGID of every transaction row written in this method.
		ASUser oUser = new ASUser(sUserID,Sqlca);
		String sSql;
		String sSerialNo = "";
		String sNewDate = SystemConfig.getBusinessDate(Sqlca.conn);
		if("Insert".equals(sType))
		{	
			// A receivable owner number marks a litigation-fee advance: the bill's own transaction
			// is written first, then one pair of rows for each receivable.
			if(!"".equals(sLCSerialNo)&& sLCSerialNo.length()!=0)
			{
				sSerialNo = DBFunction.getSerialNo("LOAN_TRANSACTION", "SerialNo", Sqlca);
				String sHappenName = "";
				sSql = " Insert into LOAN_TRANSACTION(SERIALNO,DOCUMENTNO,TRANSID,TRANSNAME,OCCURTIME,OCCURDATE,TYPE, "+
				"  ORGID,USERID,STRIKESERIALNO,STRIKETRANSID) "+" values ( '"+sSerialNo+"','"+sBillNo+"','"+sTransID+"',"+
				"'诉讼费垫付FOR400','"+StringFunction.getNow()+"', "+
				"'"+sNewDate+"','1','"+oUser.OrgID+"','"+sUserID+"','','') ";
				Sqlca.executeSQL(sSql);
				ASResultSet rsRecive = Sqlca.getASResultSet("SELECT SerialNo,amount,Currency,DeductAccNo,OrgID FROM account_receivable WHERE ObjectNo = '"+sLCSerialNo+"'");
				while(rsRecive.next())
				{
					String sAR1010Serial = DBFunction.getSerialNo("LOAN_TRANSACTION", "SerialNo", Sqlca);
					// Each receivable gets its own bill number, used both as the Loan_Bill key and
					// as the DOCUMENTNO of its AR1010 transaction, so the two can later be deleted
					// together.
					String sAR1010BillNo = DBFunction.getSerialNo("LOAN_BILL", "BillNo", "LB", Sqlca);
					String nObjectNo = rsRecive.getString("SerialNo");
					//业务发生机构
					String orgID = rsRecive.getString("OrgID");
					
					double mActBalance = rsRecive.getDouble("amount");
					//币种
					String currency = rsRecive.getString("Currency");
					//扣款账户
					String sDeductAccNo = rsRecive.getString("DeductAccNo");
					String sHappenName1 = "诉讼费垫付FOR400";
					sSql = " Insert into LOAN_TRANSACTION(SERIALNO,DOCUMENTNO,TRANSID,TRANSNAME,OCCURTIME,OCCURDATE,TYPE, "+
					"  ORGID,USERID,STRIKESERIALNO,STRIKETRANSID) "+" values ( '"+sAR1010Serial+"','"+sAR1010BillNo+"','AR1010',"+
					"'"+sHappenName1+"','"+StringFunction.getNow()+"', "+
					"'"+sNewDate+"','1','"+oUser.OrgID+"','"+sUserID+"','','') ";
					Sqlca.executeSQL(sSql);
					// Pay and actual balance both start at the receivable amount, which is
					// concatenated as a Java double, so 1500 is written as 1500.0.
					sSql = " Insert into Loan_Bill(ObjectType,ObjectNo,BillNo,BillStatus,TransId,PayBalance,ActBalance, "+
					"  PayDate,OperateUserID,OrgID,Currency,DeductAccNo,BillType) "+" values ( "+
					"'Account_Receivable','"+nObjectNo+"','"+sAR1010BillNo+"','0','AR1010',"+mActBalance+","+mActBalance+", "+
					"'"+sNewDate+"','"+sUserID+"','"+orgID+"','"+currency+"','"+sDeductAccNo+"','20') ";
					Sqlca.executeSQL(sSql);
				}
				rsRecive.close();
			}
			else
			{
				sSerialNo = DBFunction.getSerialNo("LOAN_TRANSACTION", "SerialNo", Sqlca);
				String sHappenName = "";
				try {
					// Without receivables, the transaction name depends on TransID: AR1070,
					// matched case-insensitively, is a recovery of written-off receivables, and
					// any other code is a litigation-fee recovery.
					if("AR1070".equalsIgnoreCase(sTransID))
						{
							sHappenName = "已核销应收款收回";
							sSql = " Insert into LOAN_TRANSACTION(SERIALNO,DOCUMENTNO,TRANSID,TRANSNAME,OCCURTIME,OCCURDATE,TYPE, "+
							"  ORGID,USERID,STRIKESERIALNO,STRIKETRANSID) "+" values ( '"+sSerialNo+"','"+sBillNo+"','"+sTransID+"',"+
							"'"+sHappenName+"','"+StringFunction.getNow()+"', "+
							"'"+sNewDate+"','1','"+oUser.OrgID+"','"+sUserID+"','','') ";
					
						}else{
							sHappenName = "诉讼费回收";
							sSql = " Insert into LOAN_TRANSACTION(SERIALNO,DOCUMENTNO,TRANSID,TRANSNAME,OCCURTIME,OCCURDATE,TYPE, "+
							"  ORGID,USERID,STRIKESERIALNO,STRIKETRANSID) "+" values ( '"+sSerialNo+"','"+sBillNo+"','"+sTransID+"',"+
							"'"+sHappenName+"','"+StringFunction.getNow()+"', "+
							"'"+sNewDate+"','1','"+oUser.OrgID+"','"+sUserID+"','','') ";
						}
						Sqlca.executeSQL(sSql);
	
		        } catch (Exception e) {
		            e.printStackTrace();
		            // On failure the connection is rolled back and a new Exception without a
		            // message is thrown.
		            Sqlca.conn.rollback();
		            throw new Exception();
		        }
				
			}
		}
		else if("Delete".equals(sType))
		{
			sSql = "";
			//删除LOAN_TRANSACTION中的数据
			sSql = "DELETE FROM loan_transaction WHERE loan_transaction.documentno = '"+sBillNo+"'";
			Sqlca.executeSQL(sSql);
			
			sSql = "";
			ArrayList<String> arraysBillNo = new ArrayList<String>();//用来存储单据号
			String sObjectNo = "";
			// Only receivables still at status '0' are followed to their AR1010 bills.
			ASResultSet result =  Sqlca.getASResultSet("SELECT SerialNo,amount FROM account_receivable WHERE ObjectNo = '"+sLCSerialNo+"' and Status = '0'"); 
			while(result.next())
					{
						sObjectNo = result.getString("SerialNo");
						ASResultSet rsb = Sqlca.getASResultSet(" SELECT BillNo FROM loan_bill WHERE  ObjectNo = '"+sObjectNo+"' AND ObjectType = 'Account_Receivable' AND TRANSID='AR1010'");
						while(rsb.next())
						{
							arraysBillNo.add(rsb.getString("BillNo"));
						}
						rsb.close();
					}
			result.close();
			
			// When no bill is found the exception is thrown after the bill's own transactions were
			// already deleted on this connection above.
			if(arraysBillNo.size() == 0)
			{
				throw new Exception("单据信息不全");
				
			}
			else
			{
				// Each collected bill number first removes its AR1010 transaction, then the
				// Loan_Bill row itself.
				for(int i = 0;i < arraysBillNo.size();i++)
				{
					sSql = "DELETE FROM loan_transaction WHERE loan_transaction.documentno = '"+arraysBillNo.get(i)+"'";
					Sqlca.executeSQL(sSql);
					sSql = "DELETE FROM loan_bill WHERE loan_bill.billno = '"+arraysBillNo.get(i)+"'";
					Sqlca.executeSQL(sSql);
				}
			}
		}
		else if("AddTransactionDelete".equals(sType))
		{
			sSql = "";
			//删除LOAN_TRANSACTION中的数据
			sSql = "DELETE FROM loan_transaction WHERE loan_transaction.documentno = '"+sBillNo+"'";
			Sqlca.executeSQL(sSql);
		}
        return "Success";
    }
}
