/*
 * Applies an approved subject change to a loan's records, looked up by the BillNo attribute used
 * as the change serial number. It reads the old and new business type, purpose, house type and
 * three subject numbers from subjectfactor_change, and the loan's subjectmonitor from
 * loan_balance. Then, in one transaction, it moves ledger balances from each changed subject to
 * its new one through ledger_detail postings, renames the ledger_general rows, and rewrites the
 * loan_balance fields. It also sets the back_bill status, then commits or rolls everything back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 科目变更复核
*/
public class SubjectfactorChange extends Bizlet 
{
	/**
	 * Returns "1" after every change is committed. Returns "0" when BillNo is null or empty, or
	 * when any write fails and the transaction is rolled back.
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{

		String sBillNo = (String)this.getAttribute("BillNo");

		if(sBillNo == null || "".equals(sBillNo))
			return "0";

		String sObjectNo = "";		//借据流水号
		//存放变更前业务信息
		String sOldBusinessType = "";		//原业务品种--参见系统字典（EntName）
		String sNewBusinessType = "";
		String sOldPurpose = "";			//贷款用途--参见系统字典（Purpose）
		String sNewPurpose = "";
		String sOldHouseType = "";			//住宅类型--参见系统字典（HouseType）
		String sNewHouseType = "";
		
		//贷款与核算业务类型对应关系   BK_STANDARDACCSUBJECT
		String sOldAmtSubjectNo = "";
		String sNewAmtSubjectNo = "";
		//放款与核算业务类型对应关系   BK_STANDARDGENERATIONRULE
		String sOldIntSubjectNo = "";
		String sNewIntSubjectNo = "";
		//表内应计贷款利息与核算业务类型对应关系   BK_STANDARDGENERATIONRULE
		String sOldIntSubjectNoDebit = "";
		String sNewIntSubjectNoDebit = "";
		
		//经营状态监测  --（参见系统字典（SubjectMonitor）） 
		String sOldSubjectMonitor = "";
		String sNewSubjectMonitor = "";

		// Each matching row overwrites the old and new values, so with several rows the last row
		// read decides what is applied. With no rows every value stays empty, and no subject or
		// loan change is batched.
		PreparedStatement psChange = Sqlca.conn.prepareStatement("select objectno,oldbusinesstype,newbusinesstype,oldpurpose,newpurpose,oldhousetype,newhousetype,oldamtsubjectno," +
				"newamtsubjectno,oldintesubjectno,newintesubjectno,oldintesubjectnodebit,newintesubjectnodebit from subjectfactor_change where changeSerialno=?");
		psChange.setString(1, sBillNo);
		ResultSet rs = psChange.executeQuery();
		
		while(rs.next()){
			sObjectNo = rs.getString("objectno");
			sOldBusinessType = DataConvert.toString(rs.getString("oldbusinesstype"));
			sNewBusinessType = DataConvert.toString(rs.getString("newbusinesstype"));
			sOldPurpose = DataConvert.toString(rs.getString("oldpurpose"));
			sNewPurpose = DataConvert.toString(rs.getString("newpurpose"));
			sOldHouseType = DataConvert.toString(rs.getString("oldhousetype"));
			sNewHouseType = DataConvert.toString(rs.getString("newhousetype"));
			sOldAmtSubjectNo = DataConvert.toString(rs.getString("oldamtsubjectno"));
			sNewAmtSubjectNo = DataConvert.toString(rs.getString("newamtsubjectno"));
			sOldIntSubjectNo = DataConvert.toString(rs.getString("oldintesubjectno"));
			sNewIntSubjectNo = DataConvert.toString(rs.getString("newintesubjectno"));
			sOldIntSubjectNoDebit = DataConvert.toString(rs.getString("oldintesubjectnodebit"));
			sNewIntSubjectNoDebit = DataConvert.toString(rs.getString("newintesubjectnodebit"));
			
			// Only the third column, subjectmonitor, is used. Its old and new values are set
			// equal, so it is written back unchanged and never causes the loan row update on its
			// own.
			String sCustomerType[][] = Sqlca.getStringMatrix("select lb.customertype,lb.loanterm,lb.subjectmonitor from loan_balance lb where lb.putoutno='"+sObjectNo+"'");
			if(sCustomerType != null && sCustomerType.length > 0){
				sOldSubjectMonitor = DataConvert.toString(sCustomerType[0][2]);
				sNewSubjectMonitor = sOldSubjectMonitor;
			}
			GetPutOutData putOutData = new GetPutOutData();
		}
		rs.close();
		psChange.close();

		// Autocommit is switched off before any write so that the loan, ledger and back_bill
		// statements commit together, or are all undone in the catch block.
		try 
		{
			//禁止自动提交事务
			Sqlca.conn.setAutoCommit(false);
			
			//准备所有的修改语句
			String sLoanUpdateSql = "";
			String sLoanUpdateSubSql = "";
			String sLedgerUpdateSql = "";
			String sInsertSql1 = "";
			String sInsertSql2 = "";
			String sInsertSql1Copy = "";		//反向插入1
			String sInsertSql2Copy = "";		//反向插入2	
			sLoanUpdateSql = "update loan_balance lb set lb.businesstype=?,lb.purpose=?,lb.housetype=?,lb.subjectmonitor=? where lb.putoutno=?"; //放款修改语句
			sLoanUpdateSubSql = "update loan_balance lb set lb.businesssubtype=?,lb.purpose=?,lb.housetype=?,lb.subjectmonitor=? where lb.putoutno=?"; //放款修改语句（贷款子品种修改专用）

			sLedgerUpdateSql = "update ledger_general lg set lg.subjectno=?  where lg.putoutno=? and lg.subjectno=?"; //放款业务科目信息修改语句
			// Template for a debit-side ledger_detail row. It copies each ledger_general row of
			// the loan that still carries the old subject and posts that row's debit balance under
			// the subject bound to the first parameter. It uses '9999' and 'D' as fixed transid
			// and sortid values.
			sInsertSql1 = "insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) " ;
			sInsertSql1 += " select lg.putoutno, '#BillNo#', '9999', 'D', '#occurtime#', '#occurdate#', lg.currency, ?, 0,  lg.debitbalance," ;
			sInsertSql1 += "  '1', lg.orgid, 'CHG'||'#BillNo#'||lg.accountno||'#times#'"  ;
			sInsertSql1 += " from ledger_general lg " ;
			sInsertSql1 += " where lg.putoutno = ? and lg.subjectno = ?"; 
			
			sInsertSql2 = "insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) " ;
			sInsertSql2 += " select lg.putoutno, '#BillNo#', '9999', 'C', '#occurtime#', '#occurdate#', lg.currency, ?, lg.creditbalance, " ;
			sInsertSql2 += " 0,  '1', lg.orgid, 'CHG'||'#BillNo#'||lg.accountno||'#times#'"  ;
			sInsertSql2 += " from ledger_general lg "  ; 
			sInsertSql2 += " where lg.putoutno = ? and lg.subjectno = ?"  ;
			
		    //开始批量修改
			int nTimes = 0;
			// Placeholders are filled by text replacement, and quotes in BillNo are doubled so it
			// stays inside its SQL literal. nTimes gives this template the serial suffix "01" and
			// the credit template "02", so serials of the form 'CHG' + BillNo + accountno + suffix
			// differ between the two sides.
			sInsertSql1 = sInsertSql1.replace("#BillNo#", sBillNo.replace("'", "''"));	//批次号
			sInsertSql1 = sInsertSql1.replaceAll("#occurtime#", StringFunction.getNow()); //发生时间
			sInsertSql1 = sInsertSql1.replaceAll("#occurdate#", StringFunction.getToday());//发生日期
			sInsertSql1 = sInsertSql1.replaceAll("#times#", "0"+(++nTimes)); 				//流水号附加码
			
			//反向始于sInsertSql1检查所用
			sInsertSql1Copy = sInsertSql1.replaceAll("lg.debitbalance", "lg.creditbalance");
			
			sInsertSql2 = sInsertSql2.replace("#BillNo#", sBillNo.replace("'", "''"));		//批次号
			sInsertSql2 = sInsertSql2.replaceAll("#occurtime#", StringFunction.getNow()); //发生时间
			sInsertSql2 = sInsertSql2.replaceAll("#occurdate#", StringFunction.getToday());//发生日期
			sInsertSql2 = sInsertSql2.replaceAll("#times#", "0"+(++nTimes)); 				//流水号附加码
			
			//反向始于sInsertSql2检查所用
			sInsertSql2Copy = sInsertSql2.replaceAll("lg.creditbalance", "lg.debitbalance");
			
			PreparedStatement ps;
			// A new business type starting with "3", for example "3010", is written to
			// businesssubtype instead of businesstype. The other three columns are the same in
			// both statements.
			if(sNewBusinessType.startsWith("3"))
			   ps = Sqlca.conn.prepareStatement(sLoanUpdateSubSql);//子品种修改

			else
			   ps = Sqlca.conn.prepareStatement(sLoanUpdateSql);//品种修改
			
			PreparedStatement ps1 = Sqlca.conn.prepareStatement(sLedgerUpdateSql);	
			PreparedStatement ps2 = Sqlca.conn.prepareStatement(sInsertSql1);		    			
			PreparedStatement ps2Copy = Sqlca.conn.prepareStatement(sInsertSql1Copy);				
			PreparedStatement ps3 = Sqlca.conn.prepareStatement(sInsertSql2);						
			PreparedStatement ps3Copy = Sqlca.conn.prepareStatement(sInsertSql2Copy);		
			
			//存在业务金额科目变更
			if(isChange(sOldAmtSubjectNo,sNewAmtSubjectNo)){
				//发放贷款及发放委托贷款  
				//detail表：贷方中，-本金”减少科目	
				ps3Copy.setString(1, sOldAmtSubjectNo);
				ps3Copy.setString(2, sObjectNo);
				ps3Copy.setString(3, sOldAmtSubjectNo);
				ps3Copy.addBatch();
				//general表：生成信息-放贷科目
				ps1.setString(1, sNewAmtSubjectNo);
				ps1.setString(2, sObjectNo);
				ps1.setString(3, sOldAmtSubjectNo);
				ps1.addBatch();
				//detail表：借方中，+本金”增加科目	
				ps2.setString(1, sNewAmtSubjectNo);
				ps2.setString(2, sObjectNo);
				ps2.setString(3, sOldAmtSubjectNo);
				ps2.addBatch();
			}
			
			//放款科目变更
			if(isChange(sOldIntSubjectNo,sNewIntSubjectNo)){
				//发放贷款及发放委托贷款   
				//detail表：借方中，-本金”减少科目
				ps2Copy.setString(1, sOldIntSubjectNo);
				ps2Copy.setString(2, sObjectNo);
				ps2Copy.setString(3, sOldIntSubjectNo);
				ps2Copy.addBatch();
				//general表：生成信息-放贷科目	
				ps1.setString(1, sNewIntSubjectNo);
				ps1.setString(2, sObjectNo);
				ps1.setString(3, sOldIntSubjectNo);
				ps1.addBatch();
				//detail表：贷方中，+本金”增加科目
				ps3.setString(1, sNewIntSubjectNo);
				ps3.setString(2, sObjectNo);
				ps3.setString(3, sOldIntSubjectNo);
				ps3.addBatch();
			}
			
			//表内应计贷款利息科目变更
			if(isChange(sOldIntSubjectNoDebit,sNewIntSubjectNoDebit)){
				//发放贷款及发放委托贷款  
				//detail表：贷方中，-本金”减少科目
				ps3Copy.setString(1, sOldIntSubjectNoDebit);
				ps3Copy.setString(2, sObjectNo);
				ps3Copy.setString(3, sOldIntSubjectNoDebit);
				ps3Copy.addBatch();
				//general表：生成信息-放贷科目
				ps1.setString(1, sNewIntSubjectNoDebit);
				ps1.setString(2, sObjectNo);
				ps1.setString(3, sOldIntSubjectNoDebit);
				ps1.addBatch();
				//detail表：借方中，+本金”增加科目	
				ps2.setString(1, sNewIntSubjectNoDebit);
				ps2.setString(2, sObjectNo);
				ps2.setString(3, sOldIntSubjectNoDebit);
				ps2.addBatch();
			}
			
			// Each of the four loan_balance columns gets its new value when it differs and the old
			// value otherwise, so the update rewrites all four. The statement is batched only if
			// at least one of them differs.
			boolean bLoan = false;//标志存在修改需要修改放款表
			//处理放款业务表的子科目	
			if(isChange(sOldBusinessType,sNewBusinessType)){
				bLoan = true;
				ps.setString(1, sNewBusinessType);
			}else
				ps.setString(1, sOldBusinessType);
			
			if(isChange(sOldPurpose,sNewPurpose)){
				ps.setString(2, sNewPurpose);	
				bLoan = true;
			}else
				ps.setString(2, sOldPurpose);	
			
			if(isChange(sOldHouseType,sNewHouseType)){
				ps.setString(3, sNewHouseType);
				bLoan = true;
			}else
				ps.setString(3, sOldHouseType);
			
			if(isChange(sOldSubjectMonitor,sNewSubjectMonitor)){
				ps.setString(4, sNewSubjectMonitor);
				bLoan = true;
			}else
				ps.setString(4, sOldSubjectMonitor);
			
			if(bLoan){
				ps.setString(5, sObjectNo);
				ps.addBatch();
			}

			// The back_bill row for this BillNo gets status '1' whether or not any subject or loan
			// field changed.
			String sBackBill = "update back_bill bb set bb.billstatus='1' where bb.billno=?";

			PreparedStatement ps4 = Sqlca.conn.prepareStatement(sBackBill);

			ps4.setString(1, sBillNo);
			ps4.addBatch();

			// The ledger_detail inserts select ledger_general rows by the old subject number, so
			// they must run before ps1 renames those rows to the new subject. Run the other way
			// round, they would match nothing.
			if(ps3 !=null) ps3.executeBatch(); 
			if(ps3Copy!=null) ps3Copy.executeBatch(); 
			if(ps2 !=null) ps2.executeBatch(); 
			if(ps2Copy!=null) ps2Copy.executeBatch(); 
			if(ps1 !=null) ps1.executeBatch(); 	   
			if(ps !=null) ps.executeBatch(); 


			if(ps4 != null) ps4.executeBatch();


			Sqlca.conn.commit();	//提交事务

			if(ps3 !=null) ps3.close(); 
			if(ps3Copy!=null) ps3Copy.close(); 
			if(ps2 !=null) ps2.close(); 
			if(ps2Copy!=null) ps2Copy.close(); 
			if(ps1 !=null) ps1.close(); 
			if(ps !=null) ps.close(); 

			if(ps4 != null) ps4.close();
			
			return "1";
		} 
		catch (Exception e) 
		{
			// With autocommit off, the rollback undoes every batch already executed; the caller
			// only sees "0".
			Sqlca.conn.rollback();
			e.printStackTrace();
			return "0";
		}	
	}
	
	/**
	 * 判断变更前后，数据是否不一样，不一样则判断变更；
	 */
	private boolean isChange(String state1, String state2){
		// True when the two values differ. state1 must not be null, because equals is called on
		// it.
		return !state1.equals(state2) ? true : false;
	}
}
