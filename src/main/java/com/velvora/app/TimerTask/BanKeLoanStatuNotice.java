/*
 * Finds loan applications whose status has changed and pushes one notice per status code to the
 * remote loan-status service. The table loanstatus_changenotice records which notices have been
 * sent. runOP handles the codes in a fixed order on one auto-committing connection: a pending type
 * 23 row, then 25, 35, 40, 45, 60, two separate 65 queries, 70 and 75. For each candidate it
 * inserts the notice row through executeUpdate, calls pushLoanStatus2DISP, and deletes the row
 * when the push returns false. Later codes look up earlier rows with queryString. Code 60 and the
 * second 65 query need a stored 40 or 45 row, the first 65 query needs a stored 40 row, and codes
 * 70 and 75 need a stored 60 or 65 row.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.HttpClientUtils;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Scheduled job that reports application status changes to the BK_URL service. For each notice
 * type it looks for applications that have no row of that type in loanstatus_changenotice. It
 * inserts that row first and then pushes, so the inserted row is what stops a later run from
 * sending the notice again; a push that fails deletes its row, so a later run sends it again.
 */
public class BanKeLoanStatuNotice extends TimeO {
	/**
	 * Runs one pass over every notice code and always returns an empty string, whether the pass
	 * finished or an exception ended it early. The caller supplies the connection, and this method
	 * never closes it.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		// Every statement in this method goes through this Transaction or through its underlying
		// connection. The helpers below receive Sqlca.conn directly, so helper statements and
		// Transaction statements run on the same session.
		Transaction Sqlca = new Transaction(conn);
		// With auto-commit on, each insert and delete commits on its own. Rows written before an
		// exception stay. Every row is stored as 'SUC001' before its push and deleted again when
		// the push fails, so a later run retries it.
		Sqlca.conn.setAutoCommit(true);
		// One result-set variable is reused by every block. Each block closes its cursor before
		// the next query reassigns it, and the catch closes whichever cursor is still open when an
		// exception ends the pass.
		ASResultSet rs = null;
		// Start marker in the job log. The matching end marker is printed after the catch, so it
		// appears even when a block throws.
		System.out.println(AppTools.getDateTime(new java.util.Date(), "yyyy/MM/dd HH:mm:ss")+"进入BanKeLoanStatuNotice");
		try {
			String sSql="";
			String sDspcApplyNo="";
			String sBankeRemark="";
			String loanNo="";
			String noticetype="";
			String senddetail="";
			String operadate="";
			String sendtime="";
			int i=0;
			// Day count for the type 25 window. It is read once per run as the largest ITEMNO
			// among in-use rows of this code, and its text is spliced directly into the type 25
			// SQL.
			String sLimitNoBankeUnUse="";//本地失效天数，取提款码表
			sSql = "select max(ITEMNO) from code_library where CODENO = 'DateLimitBanKeUnUse' and ISINUSE = '1' ";
			sLimitNoBankeUnUse=DataConvert.toString(Sqlca.getString(sSql));
			
			
			
			// Day count for the type 35 window, read the same way as the type 25 count. It is
			// spliced into the CANCELTIME comparison of the type 35 query.
			String sLimitNoBankeVote="";//本地失效天数，取提款码表
			sSql = "select max(ITEMNO) from code_library where CODENO = 'DateLimitBankeVote' and ISINUSE = '1' ";
			sLimitNoBankeVote=DataConvert.toString(Sqlca.getString(sSql));
            
		
			// This method never inserts type 23 rows; it only consumes them. With rownum=1 at most
			// one pending row is read, so with three waiting rows it takes three runs to push them
			// all.
			sSql="select serialno,noticetype,dspcapplyno,bankeremark from loanstatus_changenotice where noticetype='23' and sendstatus = 'SUC001' and dspcapplyno like 'A%' and rownum=1";
			rs=Sqlca.getResultSet(sSql);
			// If no row is pending, nothing is pushed and the block only closes the cursor.
			if(rs.next()){
				sDspcApplyNo=DataConvert.toString(rs.getString("dspcapplyno"));
				sBankeRemark=DataConvert.toString(rs.getString("bankeremark"));
				
				// The row's bankeremark is passed in the third position, so it becomes the detail
				// field of the request, and "23" becomes loanStatus.
				System.out.println("-------------------dspcapplyno:["+sDspcApplyNo+"]---bankeremark:"+sBankeRemark+"--noticetype:[23]----------------------------------");
				//推送银行点
				boolean sent = pushLoanStatus2DISP(sDspcApplyNo, "23", sBankeRemark,"", "", "", "","","");
				
				System.out.println("--------delete loanstatus_changenotice dspcapplyno:"+sDspcApplyNo+"--------");
				// Runs only after a push that went through; a failed one leaves the row for the
				// next run. It removes every matching type 23 row of that application, not only the
				// one read.
				sSql = " delete loanstatus_changenotice where dspcapplyno = ?"
				+ " and noticetype='23' and sendstatus = 'SUC001' and dspcapplyno like 'A%' ";
				if(sent) executeUpdate(Sqlca.conn, sSql, sDspcApplyNo);
			}
			// The type 23 cursor has to be closed here because rs is reassigned by the type 25
			// query just below.
			if(rs != null) rs.close();
			
			//*********************本地授信****************************************************************
			//*********************本地授信****************************************************************
			//*********************本地授信****************************************************************
			
			//25;未建档失效，天数取代码表配置
			System.out.println(">>>>>>25天未建档失效回传半刻25：select bai.dspcrelativeserialno from banke_appointment_info bai where bai.status = '0' and  (sysdate -"+sLimitNoBankeUnUse+" < to_date(substr(bai.inputdate, 0, 11), 'yyyy/MM/dd') ) and not exists (select * from loanstatus_changenotice lc where lc.dspcapplyno = bai.dspcrelativeserialno and lc.noticetype = '25') ");
			// Selects appointments with status 0 whose input date falls inside the configured
			// window and that have no type 25 row. With a day count of 30, an appointment entered
			// 10 days ago passes, because sysdate minus 30 is earlier than its input date. Only
			// the first 11 characters of inputdate are parsed as a date.
			rs = Sqlca.getResultSet("select bai.dspcrelativeserialno from banke_appointment_info bai where bai.status = '0' and "
					+ " (sysdate - "+sLimitNoBankeUnUse+" < to_date(substr(bai.inputdate, 0, 11), 'yyyy/MM/dd') ) and "
					+ "not exists (select * from loanstatus_changenotice lc where lc.dspcapplyno = bai.dspcrelativeserialno and lc.noticetype = '25') ");
			while (rs.next()) {
				// The column label is matched without regard to case, so DspcRelativeSerialNo
				// reads the selected dspcrelativeserialno column.
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				// Time stamp stored as sendtime. It is the time the row was inserted, taken just
				// before the push.
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				// A fresh serial number is drawn for each candidate. The delete after a failed
				// push targets exactly this serial, so other rows of the same application stay
				// untouched.
				String sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
				// The row is inserted before the push. If the push then fails, the row is deleted,
				// the not-exists filter no longer excludes the appointment, and the next run
				// retries it. Product, amount and term are stored empty for this code.
				executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice "
						+ " (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo) "
						+ " values (?,?,'25','SUC001',?,'','过时失效','','','')",
						sLoanStatusNo, sDspcrelativeserialno, insertSendTime);
			
				//推送银行点
				if(!pushLoanStatus2DISP(sDspcrelativeserialno, "25", "过时失效","", "", "", "","","")){
					// Because auto-commit is on, the insert is already visible when this delete
					// runs. Without this delete, the failed notice would never be retried.
					executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
				}
			}
			if(rs != null) rs.close();
			
			//35;资质不符/客户放弃
			System.out.println(">>>>>>资质不符和客户放弃回传半刻35：select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo,ai.businesstype,ai.CANCELTIME,ai.businesssum,ai.loanterm from aheadwill_info ai where ai.flag in ('06','07') and (sysdate -"+sLimitNoBankeVote+" < to_date(substr(ai.CANCELTIME, 0, 11), 'yyyy/MM/dd') ) and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '35') and ai.DspcRelativeSerialNo like 'A%'");
			// Flags 06 and 07 are treated alike here and both are stored with the same detail
			// text. The window uses CANCELTIME and the second day count, and the applications must
			// have a related serial starting with A and no type 35 row yet.
			rs = Sqlca.getResultSet("select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo,ai.businesstype,ai.CANCELTIME,ai.businesssum,ai.loanterm "
					+ " from aheadwill_info ai where ai.flag in ('06','07') "
					+ " and (sysdate -"+sLimitNoBankeVote+" < to_date(substr(ai.CANCELTIME, 0, 11), 'yyyy/MM/dd') ) "
					+ " and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '35') and ai.DspcRelativeSerialNo like 'A%'");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				// CANCELTIME is stored as operaDate and sent as handleDate, so the receiver sees
				// when the cancel happened rather than when it was sent.
				String sOperaDate = DataConvert.toString(rs.getString("CANCELTIME"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sLoanTerm = DataConvert.toString(rs.getString("loanterm"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				// A row whose serial number reads as empty gets no notice row and no push. Such a
				// row keeps matching the query on every later run.
				if(!"".equals(sSerialNo)){
					sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					// The local serial number is stored in TISERIALNO, which ties the notice back
					// to the aheadwill_info row.
					executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'35','SUC001',?,?,'资质不符',?,?,?,?)",
							sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, sLoanTerm, sProductNo, sOperaDate);
				
					//推送银行点
					if(!pushLoanStatus2DISP(sDspcrelativeserialno, "35", "资质不符", sProductNo, sPutOutAmount, sLoanTerm, "","",sOperaDate)){
						executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
					}
				}
			}
			if(rs != null) rs.close();
			
			//40;面签通过
			rs = Sqlca.getResultSet("select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo,ai.businesstype,ai.businesssum,ai.loanterm "
					+ " from aheadwill_info ai where ai.flag = '13' and ai.FinishTime is not null "
					+ " and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '40') and ai.DspcRelativeSerialNo like 'A%' ");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				// The upper-case label still reads the FinishTime column, because the driver
				// matches labels without regard to case.
				String sFinishTime = DataConvert.toString(rs.getString("FINISHTIME"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sLoanTerm = DataConvert.toString(rs.getString("loanterm"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				if(!"".equals(sSerialNo)){
					sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'40','SUC001',?,?,'面签通过',?,?,?,?)",
							sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, sLoanTerm, sProductNo, sFinishTime);
				
					//推送银行点
					if(!pushLoanStatus2DISP(sDspcrelativeserialno, "40", "面签通过", sProductNo, sPutOutAmount, sLoanTerm, "","",sFinishTime)){
						executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
					}
				}
			}
			if(rs != null) rs.close();
			
			//45;面签否决
			rs = Sqlca.getResultSet("select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo,ai.businesstype,ai.businesssum,ai.loanterm from aheadwill_info ai where ai.flag in ('14') "
					+ "and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '45') and ai.DspcRelativeSerialNo like 'A%'");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String sFinishTime = DataConvert.toString(rs.getString("FINISHTIME"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sLoanTerm = DataConvert.toString(rs.getString("loanterm"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				if(!"".equals(sSerialNo)){
					sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'45','SUC001',?,?,'面签否决',?,?,?,?)",
							sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, sLoanTerm, sProductNo, sFinishTime);

					//推送银行点
					if(!pushLoanStatus2DISP(sDspcrelativeserialno, "45", "面签否决", sProductNo, sPutOutAmount, sLoanTerm, "","",sFinishTime)){
						executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
					}
				}
			}
			if(rs != null) rs.close();
			
			//60;审批通过，仅在面签结果已推送成功后回传
			rs = Sqlca.getASResultSet("select ai.serialno,bc.businesssum,ft.endTime,ba.businesstype,ba.loanterm,ai.DspcRelativeSerialNo ,ai.businesstype as aiBusinesstype "
					+ " from business_contract bc,business_apply ba,flow_task ft,aheadwill_info ai "
					+ " where ba.approveresult = 'P' and ft.endtime is not null and bc.relativeserialno = ba.serialno "
					+ " and  ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and  "
					+ " not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '60') and ai.DspcRelativeSerialNo like 'A%'");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sFinishTime = DataConvert.toString(rs.getString("endTime"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String sAheadwillPutProdNo = DataConvert.toString(rs.getString("aiBusinesstype"));
				int iCount = 0;
				// The query selects the constant 1, so queryString returns "1" when a successful
				// 40 or 45 row exists and null otherwise. Only the first case passes the check
				// below. The 40 and 45 blocks run earlier in the same pass, so a notice stored
				// there is already visible here.
				iCount = DataConvert.toInt(queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40','45') and sendstatus = 'SUC001'", sDspcrelativeserialno));
				if(iCount > 0){
					String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
					String sLoanStatusNo = "";
					if(!"".equals(sSerialNo)){
						sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						// The product stored is the one on aheadwill_info. The business_apply
						// product is only sent in the push, as putOutproductNo.
						executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'60','SUC001',?,?,'审批通过',?,?,?,?)",
								sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, DataConvert.toString(rs.getString("loanterm")), sAheadwillPutProdNo, sFinishTime);
						
						//推送银行点
						if(!pushLoanStatus2DISP(sDspcrelativeserialno, "60", "审批通过", sAheadwillPutProdNo, sPutOutAmount, DataConvert.toString(rs.getString("loanterm")), sProductNo, DataConvert.toString(rs.getString("loanterm")),sFinishTime)){
							executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
						}
					}
				}
			}
			if(rs != null) rs.close();

			//65 审批否决
			rs = Sqlca.getASResultSet("select ai.serialno,  ba.businesstype, ft.endTime, ba.businesssum, ba.loanterm,ai.DspcRelativeSerialNo,ai.businesstype as aiBusinesstype "
					+ "from business_apply ba, flow_task ft, aheadwill_info ai "
					+ "where ba.approveresult = 'R' and ft.endtime is not null and ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' "
					+ " and exists (select 1 from flow_task where objectno = ai.serialno and objecttype = 'CBCreditApply' and phaseno = '2000' and getlastphaseno(relativeserialno) = '0010') "
					+ " and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno  = ai.DspcRelativeSerialNo and lc.noticetype = '65' ) and ai.serialno is not null and ai.DspcRelativeSerialNo like 'A%'");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sAheadwillPutProdNo = DataConvert.toString(rs.getString("aiBusinesstype"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String sFinishTime = DataConvert.toString(rs.getString("endTime"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				int iCount = 0;
				// This route needs a successful type 40 row only, so an application with only a 45
				// row is not sent from here. The second 65 query below accepts 40 or 45.
				iCount = DataConvert.toInt(queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40') and sendstatus = 'SUC001'", sDspcrelativeserialno));
				// The second lookup repeats the not-exists filter for type 65 against the live
				// table. With a row already inserted for this application earlier in the loop, it
				// returns non-null and stops a second insert.
				if(iCount > 0 && queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE = '65'", sDspcrelativeserialno) == null){
					if(!"".equals(sSerialNo)){
						sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'65','SUC001',?,?,'审批否决',?,?,?,?)",
								sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, DataConvert.toString(rs.getString("businesssum")), DataConvert.toString(rs.getString("loanterm")), sAheadwillPutProdNo, sFinishTime);
					
						//推送银行点
						if(!pushLoanStatus2DISP(sDspcrelativeserialno, "65", "审批否决", sAheadwillPutProdNo, DataConvert.toString(rs.getString("businesssum")), DataConvert.toString(rs.getString("loanterm")), sProductNo, DataConvert.toString(rs.getString("loanterm")),sFinishTime)){
							executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
						}
					}
				}
			}
			if(rs != null) rs.close();
			
			//65 审批否决
			rs = Sqlca.getASResultSet("select ai.serialno,ba.businesstype,ft.endTime,ba.businesssum,ba.loanterm,ai.DspcRelativeSerialNo,ai.businesstype as aiBusinesstype "
					+ "from business_apply ba,flow_task ft,aheadwill_info ai "
					+ "where ba.approveresult = 'R' and ft.endtime is not null  and  ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and  "
					+ "not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno  = ai.DspcRelativeSerialNo and lc.noticetype = '65') and ai.DspcRelativeSerialNo like 'A%'");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				String sAheadwillPutProdNo = DataConvert.toString(rs.getString("aiBusinesstype"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				int iCount = 0;
				iCount = DataConvert.toInt(queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40','45') and sendstatus = 'SUC001'", sDspcrelativeserialno));
				if(iCount > 0){
					// Product and end time are read only once the gate has passed, whereas the
					// first 65 route reads them before its gate.
					String sProductNo = DataConvert.toString(rs.getString("businesstype"));
					String sFinishTime = DataConvert.toString(rs.getString("endTime"));
					if(!"".equals(sSerialNo)){
						sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'65','SUC001',?,?,'审批否决',?,?,?,?)",
								sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, DataConvert.toString(rs.getString("businesssum")), DataConvert.toString(rs.getString("loanterm")), sAheadwillPutProdNo, sFinishTime);
					
						//推送银行点
						if(!pushLoanStatus2DISP(sDspcrelativeserialno, "65", "审批否决", sAheadwillPutProdNo, DataConvert.toString(rs.getString("businesssum")), DataConvert.toString(rs.getString("loanterm")), sProductNo, DataConvert.toString(rs.getString("loanterm")),sFinishTime)){
							executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
						}
					}
				}
			}
			if(rs != null) rs.close();
			
			//70;放款成功
			rs = Sqlca.getASResultSet("select ai.serialno,lb.businesssum,lb.executerate,lb.monthpay,lb.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,lb.loanterm,ai.DspcRelativeSerialNo,ai.businesstype "
					+ "from loan_balance lb,aheadwill_info ai,business_contract bc "
					+ "where lb.contractserialno = bc.serialno and ai.serialno = bc.relativeserialno and "
					+ " not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '70') and ai.DspcRelativeSerialNo like 'A%' ");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sPutOutDate = DataConvert.toString(rs.getString("putoutdate"));
				String sLoanTerm = DataConvert.toString(rs.getString("loanterm"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
				String sLoanStatusNo = "";
				int iCount = 0;
				// Type 70 waits until a successful 60 or 65 row exists. The 60 and 65 blocks run
				// just above, so an approval pushed earlier in this same pass already unlocks the
				// loan notice.
				iCount = DataConvert.toInt(queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'", sDspcrelativeserialno));
				if(iCount > 0){
					if(!"".equals(sSerialNo)){
						sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'70','SUC001',?,?,'放款成功',?,?,?,?)",
								sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, sLoanTerm, sProductNo, sPutOutDate);
						
						//推送银行点
						if(!pushLoanStatus2DISP(sDspcrelativeserialno, "70", "已成功发放"+sPutOutAmount+"元贷款.", sProductNo, sPutOutAmount, sLoanTerm,"","",sPutOutDate)){
							executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
						}
					}
				}
			}
			if(rs != null) rs.close();

			//75;放款否决
			rs = Sqlca.getASResultSet("select ai.serialno,ai.DspcRelativeSerialNo,ai.businesstype,bp.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,bp.businesssum,bp.loanterm "
					+ "from business_putout bp,aheadwill_info ai,business_contract bc "
					+ "where bp.contractserialno = bc.serialno and bp.PutoutStatus='2' and ai.serialno = bc.relativeserialno and "
					+ "not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '75') and ai.DspcRelativeSerialNo like 'A%' ");
			while (rs.next()) {
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				String sDspcrelativeserialno = DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				String sProductNo = DataConvert.toString(rs.getString("businesstype"));
				String sPutOutDate = DataConvert.toString(rs.getString("putoutdate"));
				String sPutOutAmount = DataConvert.toString(rs.getString("businesssum"));
				String sLoanTerm = DataConvert.toString(rs.getString("loanterm"));
				int iCount = 0;
				iCount = DataConvert.toInt(queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'", sDspcrelativeserialno));
				// As in the first 65 route, the type 75 table is checked again per row. An
				// application with two status-2 put-outs therefore yields only one notice.
				if(iCount > 0 && queryString(Sqlca.conn, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE = '75'", sDspcrelativeserialno) == null){
					String insertSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());// format:"yyyy/MM/dd HH:mm:ss"
					String sLoanStatusNo = "";
					if(!"".equals(sSerialNo)){
						sLoanStatusNo = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						executeUpdate(Sqlca.conn, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,detail,putOutAmount,loanTerm,productNo,operaDate) values (?,?,'75','SUC001',?,?,'放款否决',?,?,?,?)",
								sLoanStatusNo, sDspcrelativeserialno, insertSendTime, sSerialNo, sPutOutAmount, sLoanTerm, sProductNo, sPutOutDate);
					
						//推送银行点
						if(!pushLoanStatus2DISP(sDspcrelativeserialno, "75", "放款否决", sProductNo, sPutOutAmount, sLoanTerm, "","",sPutOutDate)){
							executeUpdate(Sqlca.conn, " delete loanstatus_changenotice where serialno = ?", sLoanStatusNo);
						}
					}
				}
			}
			if(rs != null) rs.close();
		}catch(Exception e){
			if(rs != null) rs.close();
			e.printStackTrace();
		}

		// Only the Transaction's reference is cleared. The Connection object passed in is neither
		// closed nor committed here.
		Sqlca.conn=null;
        System.out.println("结束BanKeLoanStatuNotice");
		return "";
	}
	
	/**
	 * Binds each parameter as a string in order, so the first value fills the first placeholder.
	 * It returns the affected row count, and the statement is closed even when execution throws.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int k = 0; k < params.length; k++) {
				ps.setString(k + 1, params[k]);
			}
			return ps.executeUpdate();
		}
	}
	
	/**
	 * Returns the first column of the first row, or null when no row matches; any further rows are
	 * ignored. Callers use the null result as a "no such notice" test.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int k = 0; k < params.length; k++) {
				ps.setString(k + 1, params[k]);
			}
			try (ResultSet result = ps.executeQuery()) {
				return result.next() ? result.getString(1) : null;
			}
		}
	}
	
	/**
	 * Parameter names do not follow the JSON keys they fill. By position a call sends applyNo,
	 * loanStatus (the notice code), detail, productNo, putOutAmount, loanTerm, putOutproductNo,
	 * approveLoanTerm and handleDate. Every exception is caught and printed; the result is false
	 * when the push failed (no reply, a reply that is no JSON, or no BK_URL).
	 */
	public static boolean pushLoanStatus2DISP(String strDspcApplyNo, String strBankeRemark, String strbusinessType, String loanNo, String noticetype, String senddetail, String sProductNo,String sSendLoanTerm, String operadate) {
		// Builds the JSON body, reads the endpoint from the properties file, posts, and maps the
		// outcome to a boolean. No exception can escape this method.
		try {
			System.out.println(AppTools.getDateTime(new java.util.Date(), "yyyy/MM/dd HH:mm:ss")+"BanKeLoanStatuNotice半刻传入参数：" + strDspcApplyNo + "--" + strBankeRemark + "--" + sProductNo);

			// A new client helper is created on every push, so there is no state shared between
			// calls.
			HttpClientUtils HCU = new HttpClientUtils();
			
			JSONObject requestJson = new JSONObject();
			// Keys are filled from parameters by position. In the calls above, the third argument
			// becomes detail and the fourth becomes productNo.
			requestJson.put("applyNo", strDspcApplyNo);
			requestJson.put("loanStatus", strBankeRemark);
			requestJson.put("detail", strbusinessType);
			requestJson.put("putOutAmount", noticetype);
			requestJson.put("loanTerm", senddetail);
			requestJson.put("productNo", loanNo);
			requestJson.put("putOutproductNo", sProductNo);
			requestJson.put("approveLoanTerm", sSendLoanTerm);
			requestJson.put("handleDate", operadate);
			
            //双发前准备
            Properties prop = new Properties();
            // The properties file is read on every call. If BK_URL is missing, trim throws and the
            // catch below turns it into a failed push.
            try (FileInputStream in = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties")) { //文件路径
                prop.load(in);
            }
            // The configured value is trimmed, so a trailing space in the file cannot end up in
            // the URL.
            String sBK_URL = prop.getProperty("BK_URL").trim();
			// The fixed path /api/loanStatusResults is appended to the base. A base ending in a
			// slash therefore produces a double slash.
			String url=sBK_URL+"/api/loanStatusResults";
			System.out.println("BanKeLoanStatuNotice半刻路径："+url);
			
			// doPost answers null when the service cannot be reached or its reply is no JSON.
			JSONObject rebackJson = HCU.doPost(url, requestJson.toString());
			System.out.println(AppTools.getDateTime(new java.util.Date(), "yyyy/MM/dd HH:mm:ss")+"BanKeLoanStatuNotice半刻返回结果：" + rebackJson);
			// Any non-null JSON reply counts as success, and its contents are not inspected. A
			// reply that reports an error in its body still keeps the notice row.
			return rebackJson != null;
		} catch (Exception e) {
			e.printStackTrace();
			// A false result makes every caller above, apart from the type 23 block, delete the
			// row it just inserted. The type 23 block keeps its row, so it is read again on a
			// later run.
			return false;
		}
	}
}
