/*
 * Builds a forecast report of compensatory payments for overdue loans: it reads overdue loans
 * under a fixed set of credit lines, works out an expected compensation date per line, and gets
 * the amounts from CalcCompensationAmount. Each row is inserted into BatchDaiChangReport through
 * one batched statement that is committed every 500 rows. The mod/modvalue pair limits each call
 * to one slice of the loan rows, so several threads can fill the table side by side. The fields
 * hold per-row state and a running count that are shared across calls on the same instance.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.bank.bizlets.CalcCompensationAmount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BatchDaiChangReport {
	
	/**
	 * Rows are sent and committed in chunks of this size to keep the open batch and transaction
	 * small.
	 */
	private int commitNum=500;
	private String sSerialNo="";
	/**
	 * Running row count on this instance; it is never reset, so it keeps counting across calls.
	 */
	private int dealNum=0;
	private String sLineID="";
	private String sOverdueDate="";
	private String sPutOutNo="";
	private String sReturn="";
	//产生批量代偿预测报表
	public void InsertBatchDaiChangReport(Connection conn, String deductDate,int mod,int modvalue) throws Exception{
		String CompensatoryDate ="";
		
		String AstartDate ="";
		String sSql = "insert into BatchDaiChangReport (SERIALNO, PUTOUTNO, CUSTOMERNAME, CERTID, ACCORGID, LINEID, PAYDATE, COMPENSATORYDATE, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, TOTAL,BusinessDate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
		PreparedStatement ps = conn.prepareStatement(sSql);
		
		//逾期客户信息
		sSql = "select lb.customername  as CustomerName,"+
		"lb.putoutno as PutoutNo,"+
		"getcertid(lb.CUSTOMERID) as CertID,"+
		"lb.executerate  as  ExecuteRate,"+
		"lb.OrgID  as  OrgID,"+
		"lb.lineid  as LineID,"+
		"lb.executerate  as  ExecuteRate,"+
		" min(lbs.paydate)  as OverdueDate "+  //最早未还期次的应还日
		" from  loan_balance  lb,"+
		" loanback_status  lbs"+
		" where   lbs.PutoutNo=lb.PutoutNo"+
		"    and lbs.PayOffflag='0'"+
		"  and lb.commonflag  is  null "+ //该额度下无组合协议
		" and  lb.lineid in ('RL20141128000002','RL20150105000002','RL20150331000005','RL20150629000003','RL20151021000002','RL20151110000001','RL20151127000001','RL20151214000001') "+//该额度名单预测 
		" and  lbs.paydate<? ";//应还日早于扣款日期
		// Splits rows by the rowid file number joined to the block number, taken modulo mod. Only
		// rows whose remainder equals modvalue are read, so threads with different modvalue get
		// separate rows.
		sSql = sSql+ " and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? ";
		// Groups per loan so that min(paydate) yields the earliest unpaid due date.
		sSql = sSql+" Group By lb.customername,lb.PutoutNo,lb.CUSTOMERID,lb.executerate,lb.OrgID,lb.lineid,lb.executerate "+ 
		" ORDER BY "+
		" lb.lineid ";
		
		System.out.println("--------逾期数据SQL------------:"+sSql);
		
		PreparedStatement ps2 = conn.prepareStatement(sSql);
		ps2.setString(1, deductDate);
		ps2.setInt(2, mod);
		ps2.setInt(3, modvalue);
		ResultSet rs2 = ps2.executeQuery();
		CalcCompensationAmount  oProcess = new CalcCompensationAmount();
		while(rs2.next()){
			
			sLineID = DataConvert.toString(rs2.getString("LineID"));
			sOverdueDate=DataConvert.toString(rs2.getString("OverdueDate"));
			sPutOutNo = DataConvert.toString(rs2.getString("PutoutNo"));
			// Each credit line uses its own offset from the earliest unpaid due date. A line
			// matching no branch keeps the CompensatoryDate from the previous row.
			if("RL20150105000002".equals(sLineID)){
				//预计应代偿日期 150天后，取当月或次月15日
				String sDate =  DateTools.getRelativeDate(sOverdueDate,"D",150);
				// Reads the two-digit day after the last "/"; dates are expected as yyyy/MM/dd.
				int day = Integer.parseInt(sDate.substring(sDate.lastIndexOf("/")+1, sDate.lastIndexOf("/")+3));
				// Example: an offset date of 2015/08/07 has day 7, so it becomes 2015/08/15. A
				// date of 2015/08/20 moves one month to 2015/09/20 and then becomes 2015/09/15.
				if(day<=15){
					CompensatoryDate = sDate.substring(0, sDate.lastIndexOf("/"))+"/15";
				}else{
					SimpleDateFormat df= new SimpleDateFormat("yyyy/MM/dd");   
				    Date date = df.parse(sDate);
				    Calendar calendar = new GregorianCalendar();   
				    calendar.setTime(date);  
				    calendar.add(calendar.MONTH, 1);
				    CompensatoryDate = df.format(calendar.getTime());
				    CompensatoryDate = CompensatoryDate.substring(0, CompensatoryDate.lastIndexOf("/"))+"/15";
				}
			}else if("RL20141128000002".equals(sLineID)||"RL20151127000001".equals(sLineID)){
				//预计应代偿日期 80
				 CompensatoryDate = DateTools.getRelativeDate(sOverdueDate,"D",80);
			}else if("RL20150629000003".equals(sLineID)||"RL20151021000002".equals(sLineID)||
					 "RL20151110000001".equals(sLineID)||"RL20151214000001".equals(sLineID)){
				 //预计应代偿日期 85
				 CompensatoryDate = DateTools.getRelativeDate(sOverdueDate,"D",85);
			}else if("RL20150331000005".equals(sLineID)){
				//预计应代偿日期 180
				 CompensatoryDate = DateTools.getRelativeDate(sOverdueDate,"D",180);
			}
			System.out.println("======" + sPutOutNo);
			//计算代偿费用
			sReturn=oProcess.CalcMoney(sPutOutNo, CompensatoryDate, conn);
			// The serial number is the put-out number followed by the current time in
			// milliseconds.
			sSerialNo = sPutOutNo+System.currentTimeMillis();
				
			ps.setString(1,sSerialNo); 
			ps.setString(2,sPutOutNo);    
			ps.setString(3,rs2.getString("CustomerName")); 
	    	ps.setString(4,rs2.getString("CertID"));   
			ps.setString(5,rs2.getString("OrgID"));
			ps.setString(6,rs2.getString("LineID"));
			ps.setString(7,rs2.getString("OverdueDate"));
			ps.setString(8,CompensatoryDate);
			ps.setString(9,sReturn.split("@")[0]);
			ps.setString(10,sReturn.split("@")[1]);
			ps.setString(11,sReturn.split("@")[2]);
			ps.setString(12,sReturn.split("@")[3]);
			ps.setString(13,sReturn.split("@")[4]);
			ps.setString(14,sReturn.split("@")[5]);
			ps.setString(15,deductDate);
			ps.addBatch();
			dealNum +=1;
			// With commitNum 500, the 500th, 1000th and later rows send the batch and commit it.
			if(dealNum%commitNum==0){
				ps.executeBatch();
				conn.commit();	
				System.out.println("线程["+mod+","+modvalue+"] 已处理 " + dealNum + "笔");
			}
		}
		// Sends and commits the remainder below 500 rows, including an empty batch when no row
		// matched.
		ps.executeBatch();
		conn.commit();
	    rs2.close();
	    ps.close();
	    ps2.close();
	    
	}
	
}
