/*
 * Writes one overdue daily-report row per loan into BatchOverdueReport, covering only the slice of
 * loan_balance chosen by the mod/modvalue pair, so that several threads can share the table. For
 * each loan with unsettled installments due before deductDate, SQL supplies the earliest such due
 * date and the unpaid overdue principal. CalcCompensationAmount.CalcMoney supplies three further
 * amounts, and a rounded total is added. Inserts are batched and committed every commitNum rows
 * and once at the end, on the caller's connection, which BatchOverdueTreads switches to manual
 * commit.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.bank.bizlets.CalcCompensationAmount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BatchOverdueReport {

	/**
	 * Flush interval: with 500, the 500th, 1000th and later multiples of queued rows each trigger
	 * executeBatch and a commit.
	 */
	private int commitNum = 500;
	private String sSerialNo = "";
	private int dealNum = 0;
	
	private String sPutOutNo = "";
	private String sReturn = "";
	/**
	 * 贷款逾期日报
	 * 
	 */
	public void InsertBatchOverdueReport(Connection connection,String deductDate,int mod, int modvalue)
			throws Exception {

		PreparedStatement pping = connection
				.prepareStatement("insert into BatchOverdueReport (SERIALNO, PUTOUTNO, CUSTOMERNAME, ACCORGID, LINEID, EXECUTERATE, OVERDUEDATE, OVERDUEDAY, CORP, INTE, OUTFINE, INTEFINE, TOTAL) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		// Rows are split by MOD of the relative file number concatenated with the block number, so
		// all rows in one block go to the same slice. With mod 4, modvalue 0 to 3 select four
		// disjoint slices. Only installments due strictly before deductDate count.
		PreparedStatement ps = connection
				.prepareStatement("select lb.customername  as CustomerName,lb.putoutno as PutoutNo,lb.executerate  as  ExecuteRate,lb.OrgID  as  OrgID,lb.lineid  as LineID,lb.executerate  as  ExecuteRate,lb.overduebalance  as OverdueBalance, min(lbs.paydate)  as OverdueDate, nvl(sum(lbs.payoverduecorp-lbs.actualoverduecorp),0) as PayOverDuecorp  from  loan_balance  lb, loanback_status  lbs where  "
								+ " lbs.PutoutNo=lb.PutoutNo    and lbs.PayOffflag='0'  and lb.commonflag  is  null and   lbs.paydate<?  " +
										"and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? " +
										"	Group By lb.customername,lb.PutoutNo,lb.CUSTOMERID,lb.executerate,lb.OrgID,lb.lineid,lb.executerate,lb.overduebalance  " +
										" ORDER BY  lb.lineid ");

		ps.setString(1, deductDate);
		ps.setInt(2, mod);
		ps.setInt(3, modvalue);
		ResultSet rs = ps.executeQuery();
		CalcCompensationAmount cca = new CalcCompensationAmount();
		while (rs.next()) {
			sPutOutNo = DataConvert.toString(rs.getString("PutoutNo"));
			// Returns an '@'-separated string. Fields 1, 2 and 3 fill columns 10 to 12, and field
			// 0 is not used here.
			sReturn = cca.CalcMoney(sPutOutNo, deductDate, connection);
			// The serial number is the loan number followed by the current time in milliseconds.
			sSerialNo = sPutOutNo+System.currentTimeMillis() ;
			
			// OverdueDate is min(paydate) of the unsettled installments, so this gives the days
			// from the earliest overdue due date to deductDate.
			int days = DateTools.getDays(rs.getString("OverdueDate"), deductDate);
			pping.setString(1, sSerialNo);
			pping.setString(2, sPutOutNo);
			pping.setString(3, DataConvert.toString(rs
					.getString("CustomerName")));
			pping.setString(4, DataConvert.toString(rs
					.getString("OrgID")));
			pping.setString(5, DataConvert.toString(rs
					.getString("LineID")));
			pping.setString(6, DataConvert.toString(rs
					.getString("ExecuteRate")));
			pping.setString(7, DataConvert.toString(rs
					.getString("OverdueDate")));
			pping.setString(8, DataConvert.toString(days+""));
			// Overdue principal as scheduled minus paid. It also feeds column 13, which adds the
			// three CalcMoney amounts to it and rounds to 2 places with NumberTools.round.
			pping.setString(9, DataConvert.toString(rs
					.getString("PayOverDuecorp")));
			//罚息
			pping.setString(10, sReturn.split("@")[1]);
			//滞纳金
			pping.setString(11, sReturn.split("@")[2]);
			//罚金
			pping.setString(12, sReturn.split("@")[3]);
			//合计
			pping.setString(13,NumberTools.round(Double.parseDouble(rs.getString("PayOverDuecorp"))+
					Double.parseDouble(sReturn.split("@")[1])+Double.parseDouble(sReturn.split("@")[2])+
					Double.parseDouble(sReturn.split("@")[3])
					,2)+"");
			pping.addBatch();
			dealNum++;
			// dealNum is a running total, so with commitNum 500 the batch is flushed and committed
			// at rows 500, 1000 and so on, and progress for this slice is printed.
			if(dealNum%commitNum==0){
				pping.executeBatch();
	 			connection.commit();
	 			System.out.println("线程"+ "["+ mod+","+modvalue + "] " + "已处理 " + dealNum+ "笔");
	 		}
		}
		// Sends and commits the remainder; for example, 1234 rows leave 234 rows for this call.
		pping.executeBatch();
		connection.commit();
		rs.close();
		pping.close();
		ps.close();

	}
}
