/*
 * Scans loan-application tables for status changes and reports each one as a JSON notice posted
 * over HTTP. Every notice the receiver accepts with RetCode SUC001 gets a row in
 * loanstatus_changenotice. runOP first calls JiHuoState, then runs one query loop per notice type
 * in stage order: interview results 40 and 45, credit 50, approval 60 and 65, and put-out 70 and
 * 75. Each loop skips applications that already hold a row of its type; from the credit stage on
 * it also uses queryNotice to require an accepted row from an earlier stage, then fills a shared
 * JSONObject, calls post and writes the row through executeNotice. Those rows are the only state
 * kept between runs, and they serve both as the record of what was sent and as the gate for the
 * next stage.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The class declares no fields, so nothing is kept in memory between runs and each call rebuilds
 * its state from the database tables.
 */
public class LoanStatuNoticeAction extends TimeO{
	/**
	 * runOP returns "" both when the pass completes and when a loop fails, so a caller cannot tell
	 * from the return value whether any notice was sent. The stack trace printed in the catch is
	 * the only record of a failure.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
        // Every helper in this class is handed this Transaction and reaches the database through
        // its conn field.
        Transaction Sqlca=new Transaction(conn);
        // With autocommit, each notice row is permanent as soon as it is inserted, so a notice the
        // receiver already accepted stays recorded even if a later step of this pass throws.
        Sqlca.conn.setAutoCommit(true);
        // rs holds one open result set at a time. Each loop replaces it, and the catch closes
        // whichever set is still referenced when an exception occurs.
        ASResultSet rs = null;
        // JiHuoState runs first and catches its own exceptions, so its notices, keyed by
        // OldRelativeSerialNo and task serial, are posted before the ones below.
        JiHuoState( Sqlca);
        // JiHuoState is called before this try. Its setAutoCommit call sits outside JiHuoState's
        // own try, so an exception there leaves runOP directly and none of the loops below run.
        try {		
        	// Filled from DBFunction.getSerialNo only after the receiver answers SUC001, so a
        	// refused or failed post draws no serial number.
        	String LOANSTATUSSerialNo="";
        	// The application number, which starts with DS because every query filters with like
        	// 'DS%'. It is sent as APPLYSERIALNO and stored as dspcapplyno, the column that each
        	// not-exists filter and each prerequisite lookup compares against.
        	String DSPCAPPLYNO ="";
        	// Reused with a different meaning at each stage: the task finish time for type 40, the
        	// flow task end time for type 60, and the put-out date joined with the database time
        	// for type 70.
        	String FinishTime ="";
        	// Recomputed just before each notice, so each row's sendtime reflects the moment that
        	// notice was prepared, not the start of the pass.
        	String SendTime="";
        	// Read from business_apply in the credit loop, from business_contract in the approval
        	// loop and from loan_balance in the put-out loop. The same variable therefore carries
        	// three different amounts.
        	String businesssum ="";
        	// The code is both sent as TYPE and stored as noticetype. It must equal the literal in
        	// the loop's own not-exists filter; otherwise the stored row would not match that
        	// filter and the same notice would be posted again on every run.
        	String NOTICETYPE= "";
        	// Gate for the later stages. queryNotice returns "1" when a matching accepted row
        	// exists and null when none does, and only a value above zero lets the notice through.
        	int tiTotal=0;
        	JSONObject JSONArr = new JSONObject();
        	// This one JSON object is reused for every notice in the pass. Keys are overwritten
        	// but never removed, so a key set for one notice, such as BUSINESSTYPE from an
        	// approval row, is still sent with every notice posted after it.
        	JSONObject jsonObjectAll1 = new JSONObject();
		        
		        //2. 面签通过
	        	String sDefaultValue3= "";
		        
		        //3. 面签否决
	        	String sDefaultValue4= "";
		        
		        //5. 征信通过
		        String sDefaultValue5= "";
		        
		        //6. 审批通过
		        String sDefaultValue6= "";
		        
		        //7. 审批否决
		        String sDefaultValue7= "";
		        
		        //14. 放款成功
		        String sDefaultValue10= "";
		        
		        //放款否决
		        String sDefaultValue11= "";
		    	//查询面签通过
		        rs = Sqlca
						.getResultSet("select ti.relativeSerialNo,ti.finishtime from taskwill_info ti where ti.relativeserialno like 'DS%'  and ti.serialno not like 'DS%'  and ti.execresult = '2' and ti.finishtime is not null and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '40') ");
		        	// Each application whose task has execresult '2' and a finish time gets one
		        	// type 40 notice. The not-exists check ignores TISERIALNO, so a type 40 row
		        	// written by JiHuoState under the same application number also suppresses this
		        	// one.
		        	while(rs.next()){
		        		// runOP reads relativeSerialNo and writes its rows without a task serial.
		        		// JiHuoState reads OldRelativeSerialNo and writes one. The two methods
		        		// therefore track sent notices in different ways within the same table.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		// Sent exactly as the driver returns it. It is not reformatted to the
		        		// yyyy/MM/dd HH:mm:ss pattern used for the sendtime column.
		        		FinishTime    =    DataConvert.toString(rs.getString("finishtime"));
		        		// The JVM's local clock is formatted as yyyy/MM/dd HH:mm:ss, 19
		        		// characters. This is what the sendtime column stores for every notice
		        		// type.
		        		SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        		// Type 40 matches execresult '2' and type 45 below matches '0', so a
		        		// single task row can feed at most one of the two.
		        		NOTICETYPE = "40";
		        		// Each loop puts the same eleven keys, with "" for fields that do not
		        		// apply to its stage; types 60 and 65 also add BUSINESSTYPE. Overwriting
		        		// all eleven keeps the previous notice's values for those keys out of this
		        		// payload.
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "面签通过");
		        		// For type 40, SENDTIME is the task finish time, while the sendtime column
		        		// written below gets the current time.
		        		jsonObjectAll1.put("SENDTIME", FinishTime);
		        		// Only the credit notice, type 50, puts a non-empty APPLYAMOUNT.
		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		jsonObjectAll1.put("APPROVERESULT", "");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		// LOANTERM is filled only by the approval, rejection and put-out success
		        		// notices.
		        		jsonObjectAll1.put("LOANTERM", "");
		        		
		        		
		        		// If the request fails or the reply is not JSON, post throws. If RetCode
		        		// is absent, get throws. Either one jumps to the catch below and skips
		        		// every remaining notice type for this run.
		        		sDefaultValue3 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue3)){
		    		        	// A row is written only when RetCode is SUC001. Any other code
		    		        	// leaves no row, so the query's not-exists filter picks the
		    		        	// application up again on the next run and the notice is posted
		    		        	// again.
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	// Prints the accepted payload to standard output. Within runOP
		    		        	// only the type 40 and 45 loops do this, while post prints every
		    		        	// response body.
		    		        	System.out.println(jsonObjectAll1.toString());
		    		        	 // Five columns are written and TISERIALNO is left out of this
		    		        	 // insert. JiHuoState's prerequisite lookups count only rows whose
		    		        	 // tiserialno is not null.
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue3, SendTime);
		    				    }
		    				  }
		        	// Closed before rs is reassigned, so this query's cursor is released before
		        	// the next one opens.
		        	if(rs !=null) rs.close();
		        	
		        	//面签任务流转状态等于0，为面签否决事件
		            //面签否决
		        rs = Sqlca
						.getResultSet("select ti.relativeSerialNo,ti.finishtime from taskwill_info ti where ti.relativeserialno like 'DS%' and ti.serialno not like 'DS%'  and ti.execresult = '0' and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '45') ");
		        	// Type 45 has no finish-time filter, and its SENDTIME is the current time.
		        	while(rs.next()){
		        		// Same layout as the type 40 loop, and only the application number is
		        		// taken from the row.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        		NOTICETYPE = "45";
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "面签否决");
		        		jsonObjectAll1.put("SENDTIME", SendTime);
		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		jsonObjectAll1.put("APPROVERESULT", "");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		jsonObjectAll1.put("LOANTERM", "");
		        		
		        		// The RetCode string decides the outcome. SUC001 records the notice, while
		        		// any other code leaves nothing in the table, so the response that post
		        		// printed is the only trace of the refusal.
		        		sDefaultValue4 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue4)){
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	// Printed before the insert, so the payload shows on the console
		    		        	// even if the insert then fails.
		    		        	System.out.println(jsonObjectAll1.toString());
		    		        
		    		        	 // The row marks type 45 as sent for this application and also
		    		        	 // satisfies the credit loop's lookup for an accepted 40 or 45.
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue4, SendTime);
		    				    }
		    		        }
		    		        if(rs !=null) rs.close();
		    		        		        
		        	//查询征信通过
		        	rs = Sqlca
								.getASResultSet("select ti.relativeserialno,ba.businesssum,ft.endTime from flow_task ft,taskwill_info ti,business_apply ba where ba.serialno = ft.objectno and ft.objectno = ti.relationapply   and ti.serialno not like 'DS%' and ft.endtime is not null and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0040' and ti.relativeserialno like 'DS%' and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '50')  and ft.serialno =(select serialno from flow_task where objecttype = 'CBCreditApply' and phaseno = '0040' and objectno = ti.relationapply and rownum = '1' ) order by ft.serialno");
		        	// The loops run in notice order on one connection, so a type 40 recorded
		        	// earlier in this pass can unlock the credit notice in the same run. The
		        	// rownum = '1' subquery keeps a single phase 0040 flow task per application,
		        	// whichever the database returns first.
		        	while(rs.next()){
		        		// Each row pairs an application with its business_apply amount and the end
		        		// time of the single phase 0040 flow task that the subquery kept.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
		        		// A credit notice goes out only after a type 40 or 45 notice for the same
		        		// application was recorded as SUC001, which makes this lookup return "1".
		        		// Rows that fail this check are read again on the next run. Type 55 is
		        		// accepted here, but no loop in this class sends it.
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40','45') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		// tiTotal is reassigned for every row, so one application's lookup result
		        		// never carries over to the next application.
		        		if(tiTotal > 0 ){
		        			// The table's sendtime column gets this current time, while the
		        			// payload's SENDTIME below is the flow task end time.
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			NOTICETYPE = "50";
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "征信通过");
		        		// Read straight from the row, because FinishTime is not updated in this
		        		// loop.
		        		jsonObjectAll1.put("SENDTIME",DataConvert.toString(rs.getString("endTime")));
		        		jsonObjectAll1.put("APPLYAMOUNT",businesssum);
		        		
		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		jsonObjectAll1.put("APPROVERESULT", "");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		jsonObjectAll1.put("LOANTERM", "");
		        		
		        		sDefaultValue5 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue5)){
		    		        	// Recording type 50 here unlocks the approval notice and the phase
		    		        	// 0050 rejection for this application later in the same pass.
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue5, SendTime);
		    				    }
		    				  }
		        		}
		        	if(rs !=null) rs.close();
		        	//进入审批阶段
	
		        	//查询审批通过
		        	rs = Sqlca
							.getASResultSet("select ti.relativeserialno,bc.businesssum,ft.endTime,ba.businesstype,ba.loanterm from business_contract bc,business_apply ba,flow_task ft,taskwill_info ti where ba.approveresult = 'P' and ft.endtime is not null and bc.relativeserialno = ba.serialno and  ba.serialno = ti.relationapply  and ti.serialno not like 'DS%' and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and ti.relativeserialno like 'DS%' and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '60')");
		        	// An approval needs approveresult 'P', a finished phase 0050 task and a
		        	// contract row for the apply, so no approval notice is sent before a contract
		        	// exists.
		        	while(rs.next()){
		        		// Each row carries the contract amount, the phase 0050 end time, and the
		        		// apply's business type and loan term.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
		        		 // The end time is kept in FinishTime because it fills APPROVEDATE;
		        		 // SENDTIME reads the same column again from the row.
		        		 FinishTime= DataConvert.toString(rs.getString("endTime"));
		        		// Approval waits for an accepted credit notice of type 50 or 55, so a type
		        		// 60 row is never the first notice recorded for an application.
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('50','55') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		if(tiTotal > 0 ){
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			NOTICETYPE = "60";
		        		// Taken from business_apply. Types 60 and 65 are the only loops that set
		        		// this key.
		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "审批通过");
		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		// APPROVEAMOUNT comes from the contract's businesssum, not the apply's.
		        		// APPROVEDATE and SENDTIME both hold the task end time.
		        		jsonObjectAll1.put("APPROVEAMOUNT", businesssum);
		        		jsonObjectAll1.put("APPROVEDATE", FinishTime);
		        		// Sent as the literal "P", the same value the query required of
		        		// approveresult.
		        		jsonObjectAll1.put("APPROVERESULT", "P");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		// The loan term comes from business_apply here; the put-out notice takes
		        		// its term from loan_balance instead.
		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
		        		
		        		sDefaultValue6 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue6)){
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 // A recorded type 60 opens the put-out gates for types 70 and 75,
		    		        	 // which both look for an accepted 60 or 65.
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue6, SendTime);
		    				    }
		    				  }
		        		}
		        	if(rs !=null) rs.close();
		        	
		    		
		    		//查询审批否决
		        	rs = Sqlca
							.getASResultSet("select ti.relativeserialno,  ba.businesstype, ft.endTime, ba.businesssum, ba.loanterm from business_apply ba, flow_task ft, taskwill_info ti where ba.approveresult = 'R' and ft.endtime is not null and ba.serialno = ti.relationapply   and ti.serialno not like 'DS%'  and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply'  and ti.relativeserialno like 'DS%' and exists (select 1 from flow_task where objectno = ti.relationapply and objecttype = 'CBCreditApply' and phaseno = '2000' and getlastphaseno(relativeserialno) = '0010')  and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno  = ti.relativeserialno and lc.noticetype = '65' ) and ti.relativeserialno is not null");
		        	// This rejection path needs a phase 2000 task for the apply whose
		        	// getlastphaseno check equals '0010'. Only a prior type 40 notice unlocks it,
		        	// not a credit notice.
		        	Set<String> rejectedApplyNos = new HashSet<String>();
		        	// The query joins flow_task on the apply without a phase filter, so an
		        	// application with several finished CBCreditApply tasks appears once for each
		        	// task.
		        	while(rs.next()){
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		// Set.add returns false for a number already seen, so only the first row
		        		// of each application is handled in a pass. Example: three flow-task rows
		        		// for DS100 give three result rows, and the second and third are skipped
		        		// even if the first post was refused. DS100 is tried again on the next
		        		// run.
		        		if(!rejectedApplyNos.add(DSPCAPPLYNO)) continue;
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		if(tiTotal > 0 ){
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			NOTICETYPE = "65";
		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "审批否决");
		        		// The end time of the flow task on this row. Because the join fixes no
		        		// phase, it can come from any finished CBCreditApply task of the apply.
		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		// For a rejection, APPROVEAMOUNT is the apply's businesssum, since no
		        		// contract is joined here.
		        		jsonObjectAll1.put("APPROVEAMOUNT",DataConvert.toString(rs.getString("businesssum")));
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		// Sent as the literal "R", matching the approveresult value the query
		        		// filtered on.
		        		jsonObjectAll1.put("APPROVERESULT", "R");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
		        		
		    				sDefaultValue7 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue7)){
		    		        	// Once this type 65 row exists, the not-exists filters of both
		    		        	// rejection loops exclude the application on later runs. The row
		    		        	// also satisfies the put-out gates.
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue7, SendTime);
		    				    }
		    				  }
		        		}  
		        	if(rs !=null) rs.close();

		        	//查询0050阶段的审批否决
		        	rs = Sqlca
							.getASResultSet("select ti.relativeserialno,ba.businesstype,ft.endTime,ba.businesssum,ba.loanterm from business_apply ba,flow_task ft,taskwill_info ti where ba.approveresult = 'R' and ft.endtime is not null  and  ba.serialno = ti.relationapply and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and ti.relativeserialno like 'DS%'   and ti.serialno not like 'DS%'  and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '65')");
		        	// This loop shares type 65 with the rejection loop above. Whichever records a
		        	// 65 first stops the other for that application, and here the prerequisite is
		        	// a 50 or 55 notice instead of a 40.
		        	while(rs.next()){
		        		// The phase 0050 filter ties each row to a finished approval-stage task,
		        		// as in the approval loop, but with approveresult 'R'.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('50','55') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		if(tiTotal > 0 ){
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			// Same type code and same payload layout as the loop above, so the
		        			// payload does not show which rejection path produced it.
		        			NOTICETYPE = "65";
		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "审批否决");
		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		// The apply's businesssum, as in the other rejection loop.
		        		jsonObjectAll1.put("APPROVEAMOUNT",DataConvert.toString(rs.getString("businesssum")));
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		jsonObjectAll1.put("APPROVERESULT", "R");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
		        		
		    				// sDefaultValue7 is shared with the approval and first rejection
		    				// loops. Only the value returned by this call is compared.
		    				sDefaultValue7 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue7)){
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue7, SendTime);
		    				    }
		    				  }
		        		}  
		        	//查询放款成功
		        	rs = Sqlca
							.getASResultSet("select ti.relativeserialno,lb.businesssum,lb.executerate,lb.monthpay,lb.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,lb.loanterm from loan_balance lb,taskwill_info ti,business_contract bc where lb.contractserialno = bc.serialno and ti.relationapply = bc.relativeserialno and ti.relativeserialno like 'DS%'   and ti.serialno not like 'DS%'  and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '70')");
		        	// A put-out success needs a loan_balance row for a contract of the apply and a
		        	// prior 60 or 65 notice recorded as SUC001.
		        	while(rs.next()){
		        		// Each row is a loan_balance record reached through the contract of the
		        		// task's apply.
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		// The loan_balance amount. It goes into both DETAIL and PUTOUTAMOUNT.
		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
		        		 // putoutdate is built in SQL as the stored put-out date, a space, then
		        		 // the database clock's HH24:mi:ss. A stored value D read at 14:05:09
		        		 // gives "D 14:05:09". It fills both SENDTIME and PUTOUTDATE.
		        		 FinishTime= DataConvert.toString(rs.getString("putoutdate"));
		        		 // The term comes from loan_balance, not from business_apply as in the
		        		 // approval notice.
		        		 String sTerm= DataConvert.toString(rs.getString("loanterm"));
		        		 NumberTools.round(DataConvert.toDouble(rs.getString("executerate"))/12,2);
		        		 DataConvert.toString(rs.getString("monthpay"));
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		if(tiTotal > 0 ){
		        			// This time goes only to the table row. The payload uses FinishTime
		        			// for both of its time fields.
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			NOTICETYPE = "70";
		        			jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
		        			jsonObjectAll1.put("TYPE", NOTICETYPE);
		        			// The amount is inserted as the text read from the row, so businesssum
		        			// "50000" gives "已成功发放50000元贷款.".
		        			jsonObjectAll1.put("DETAIL", "已成功发放"+businesssum+"元贷款.");
		        			jsonObjectAll1.put("SENDTIME", FinishTime);
		        			jsonObjectAll1.put("APPLYAMOUNT", "");
		        			
		        			jsonObjectAll1.put("APPROVEAMOUNT", "");
		        			jsonObjectAll1.put("APPROVEDATE", "");
		        			jsonObjectAll1.put("APPROVERESULT", "");
		        			// Always equal to the amount written inside DETAIL, since both come
		        			// from businesssum.
		        			jsonObjectAll1.put("PUTOUTAMOUNT", businesssum);
		        			jsonObjectAll1.put("PUTOUTDATE", FinishTime);
		        			// sTerm is declared inside the loop body, so each row's term is used
		        			// only for its own notice.
		        			jsonObjectAll1.put("LOANTERM", sTerm);
		        			
		        			sDefaultValue10 =post(jsonObjectAll1).get("RetCode").toString();
		        			//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		        			
		        			if("SUC001".equals(sDefaultValue10)){
		        				// After this row is written, the application is excluded from type
		        				// 70 on later runs. Type 75 is tracked by its own filter, so a
		        				// put-out rejection can still be posted for it.
		        				LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue10, SendTime);
		    				    }
		    				  }
		        		}  
		        	
		        	if(rs !=null) rs.close();

		        	//查询放款否决
		        	rs =Sqlca.getASResultSet("select ti.relativeserialno from business_putout bp,taskwill_info ti,business_contract bc where bp.contractserialno = bc.serialno and bp.PutoutStatus='2' and ti.relationapply = bc.relativeserialno and ti.relativeserialno like 'DS%'  and ti.serialno not like 'DS%' and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.relativeserialno and lc.noticetype = '75')");
		        	// A put-out rejection is keyed on PutoutStatus '2' and also needs a prior 60
		        	// or 65 notice.
		        	Set<String> refusedApplyNos = new HashSet<String>();
		        	// The query returns one row per business_putout record with status '2', so an
		        	// application with several refused put-outs yields several rows.
		        	while(rs.next()){
		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("relativeSerialNo"));
		        		// The same first-seen filter as the rejection loop gives one attempt per
		        		// application per pass. Example: two refused put-outs for DS200 give two
		        		// rows, and only the first reaches post.
		        		if(!refusedApplyNos.add(DSPCAPPLYNO)) continue;
		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'", DSPCAPPLYNO)) ;
		        		if(tiTotal > 0 ){
		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		        			NOTICETYPE = "75";
		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
		        		jsonObjectAll1.put("DETAIL", "放款否决");
		        		// The query selects no time column, so SENDTIME is the moment the notice
		        		// is built.
		        		jsonObjectAll1.put("SENDTIME", SendTime);
		        		jsonObjectAll1.put("APPLYAMOUNT", "");
		        		
		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
		        		jsonObjectAll1.put("APPROVEDATE", "");
		        		jsonObjectAll1.put("APPROVERESULT", "");
		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
		        		jsonObjectAll1.put("PUTOUTDATE", "");
		        		jsonObjectAll1.put("LOANTERM", "");
		        		
		        		sDefaultValue11 =post(jsonObjectAll1).get("RetCode").toString();
		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
		    				
		    		        if("SUC001".equals(sDefaultValue11)){
		    		        	// Writes type 75. Like every insert in runOP, it carries no
		    		        	// TISERIALNO.
		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime) values (?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue11, SendTime);
		    				    }
		    				  }
		        		}  
		        	
		        	if(rs !=null) rs.close();
		        	// Clears the Transaction's connection reference only after every loop has
		        	// finished. The connection itself is not closed here, and on the exception
		        	// path the reference stays set.
		        	Sqlca.conn = null;
		} catch (Exception e) {
            // Any failure ends the pass for all remaining types. Rows already inserted stay,
            // because autocommit is on, and the rest is retried on the next run. The method
            // returns "" either way.
            if(rs != null) rs.close();
            // The exception is printed and swallowed, so runOP still returns normally to its
            // caller.
            e.printStackTrace();
            }
		// Returned on every path that reaches the end of the method.
		return "";
	}
	/**
	 * Posts the same notice types as runOP, but for tasks linked by OldRelativeSerialNo, and
	 * records each with the task SerialNo as TISERIALNO. One application can therefore get a
	 * separate notice for each of its tasks.
	 */
	public static String JiHuoState(Transaction Sqlca) throws Exception {
		
		// Autocommit is set again so that each insert here commits immediately even when this
		// method is called on its own.
		Sqlca.conn.setAutoCommit(true);
        // Same role as in runOP: one open result set at a time, closed by the catch if a loop
        // fails.
        ASResultSet rs = null;
        // Everything after setAutoCommit is inside this try. A failure in one of these loops stops
        // JiHuoState, but runOP then goes on to its own loops.
        try {		
        	// The locals play the same roles as the matching ones in runOP, with tiSerialNo added
        	// for the task.
        	String LOANSTATUSSerialNo="";
        	String DSPCAPPLYNO ="";
        	// The current row's task SerialNo. It is written as TISERIALNO on every insert here
        	// and compared in every not-exists filter of this method.
        	String tiSerialNo="";
        	String FinishTime ="";
        	String SendTime="";
        	String businesssum ="";
        	String NOTICETYPE= "";
        	int tiTotal=0;
        	JSONObject JSONArr = new JSONObject();
        	// This object is likewise shared by every notice below. A key set by an earlier
        	// notice, such as BUSINESSTYPE, stays in all later payloads of the same call.
        	JSONObject jsonObjectAll1 = new JSONObject();
        	        	//1. 面签激活
        	        	String sDefaultValue3= "";
        		        
        		        //2. 面签通过
        	        	String sDefaultValue4= "";
        		        
        		        //3. 面签否决
        	        	String sDefaultValue5= "";
        		        
        		        //5. 征信通过
        		        String sDefaultValue6= "";
        		        
        		        //6. 审批通过
        		        String sDefaultValue7= "";
        		        
        		        //7. 审批否决
        		        String sDefaultValue8= "";
        		        
    			        //14. 放款成功
    			        String sDefaultValue11= "";
    			        
    			        //放款否决
    			        String sDefaultValue12= "";

        		    	//查询面签激活
        		        rs = Sqlca
        						.getResultSet("select ti.OldRelativeSerialNo,ti.SerialNo from taskwill_info ti where ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%'  and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo  and lc.noticetype = '37')");
        	        	// Activation (type 37) has no result or time filter. Every matching task
        	        	// gets exactly one type 37 notice.
        	        	while(rs.next()){
        	        		// In this method the application number always comes from
        	        		// OldRelativeSerialNo, never from relativeSerialNo.
        	        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        	        		// Together with the application number, this decides whether type 37
        	        		// was already sent for this task.
        	        		tiSerialNo       =    DataConvert.toString(rs.getString("SerialNo"));
        	        		SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        	        		// Type 37 is sent only from here; runOP has no activation loop.
        	        		NOTICETYPE = "37";
        	        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        	        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        	        		jsonObjectAll1.put("DETAIL", "面签激活");
        	        		// SENDTIME is the current time, because activation has no stored event
        	        		// time.
        	        		jsonObjectAll1.put("SENDTIME", SendTime);
        	        		jsonObjectAll1.put("APPLYAMOUNT", "");
        	        		
        	        		jsonObjectAll1.put("APPROVEAMOUNT", "");
        	        		jsonObjectAll1.put("APPROVEDATE", "");
        	        		jsonObjectAll1.put("APPROVERESULT", "");
        	        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        	        		jsonObjectAll1.put("PUTOUTDATE", "");
        	        		jsonObjectAll1.put("LOANTERM", "");
        	        		
        	        		
        	        		sDefaultValue3 =post(jsonObjectAll1).get("RetCode").toString();
        	    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        	    				
        	    		        if("SUC001".equals(sDefaultValue3)){
        	    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        	    		        	// Printed only for accepted notices, as in runOP's first two
        	    		        	// loops.
        	    		        	System.out.println(jsonObjectAll1.toString());
        	    		        	 // The not-exists filter in these queries compares TISERIALNO,
        	    		        	 // so this value must be stored with the row for the notice to
        	    		        	 // count as sent.
        	    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue3, SendTime, tiSerialNo);
        	    				    }
        	    				  }
        	        	if(rs !=null) rs.close();
        	        	
        	        	
        				// The pair of application number and task serial decides whether a type 40
        				// was sent, so each task of an application is notified on its own.
        				rs = Sqlca
        			.getResultSet("select ti.OldRelativeSerialNo,ti.finishtime,ti.SerialNo from taskwill_info ti where ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%' and ti.execresult = '2' and ti.finishtime is not null and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '40')");
        	        // Type 40 for each task needs execresult '2' and a finish time, as in runOP. A
        	        // task already recorded does not block a different task of the same
        	        // application.
        	        while(rs.next()){
        	     DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        	     // The task's finish time, sent as SENDTIME exactly as the driver returns it.
        	     FinishTime    =    DataConvert.toString(rs.getString("finishtime"));
        	     tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        	     SendTime      = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        	     NOTICETYPE = "40";
        	     jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        	     jsonObjectAll1.put("TYPE", NOTICETYPE);
        	     jsonObjectAll1.put("DETAIL", "面签通过");
        	     jsonObjectAll1.put("SENDTIME", FinishTime);
        	     jsonObjectAll1.put("APPLYAMOUNT", "");
        		
        	     jsonObjectAll1.put("APPROVEAMOUNT", "");
        	     jsonObjectAll1.put("APPROVEDATE", "");
        	     jsonObjectAll1.put("APPROVERESULT", "");
        	     jsonObjectAll1.put("PUTOUTAMOUNT", "");
        	     jsonObjectAll1.put("PUTOUTDATE", "");
        	     jsonObjectAll1.put("LOANTERM", "");
        		
        		
        	     sDefaultValue4 =post(jsonObjectAll1).get("RetCode").toString();
        	   //发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        	     if("SUC001".equals(sDefaultValue4)){
        	        LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        	        System.out.println(jsonObjectAll1.toString());
        	    	// Writes the six-column form. The TISERIALNO value satisfies the filter above,
        	    	// and it makes this row count in this method's "tiserialno is not null"
        	    	// lookups.
        	    	executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue4, SendTime, tiSerialNo);
        		    				    }
        		    		         }
        			        if(rs !=null) rs.close();
        	    			
        	    			rs = Sqlca
        					.getResultSet("select ti.OldRelativeSerialNo,ti.finishtime,ti.SerialNo from taskwill_info ti where ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%'  and ti.execresult = '0' and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '45')");
        		        	// Type 45 for each task, matching execresult '0' with no finish-time
        		        	// filter.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		// The task serial keeps this task's 45 row separate from rows
        		        		// recorded for other tasks of the application.
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        		NOTICETYPE = "45";
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "面签否决");
        		        		jsonObjectAll1.put("SENDTIME", SendTime);
        		        		jsonObjectAll1.put("APPLYAMOUNT", "");
        		        		
        		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
        		        		jsonObjectAll1.put("APPROVEDATE", "");
        		        		jsonObjectAll1.put("APPROVERESULT", "");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", "");
        		        		
        		        		sDefaultValue5 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue5)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	System.out.println(jsonObjectAll1.toString());
        		    		        
        		    		        	 // Records type 45 with the task serial, so it can satisfy
        		    		        	 // the credit lookup further down.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue5, SendTime, tiSerialNo);
        		    				    }
        		    		        }
        		    		        if(rs !=null) rs.close();
        		    		        		        
        		        	//查询征信通过
        		        	rs = Sqlca
        								.getASResultSet("select ti.OldRelativeSerialNo,ba.businesssum,ft.endTime,ti.SerialNo from flow_task ft,taskwill_info ti,business_apply ba where ba.serialno = ft.objectno and ft.objectno = ti.relationapply and ft.endtime is not null and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0040' and ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%' and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '50')  and ft.serialno =(select serialno from flow_task where objecttype = 'CBCreditApply' and phaseno = '0040' and objectno = ti.relationapply and rownum = '1' ) order by ft.serialno");
        		        	
        		        	// Credit for each task. The subquery keeps one phase 0040 flow task
        		        	// per apply, and the not-exists filter tracks each task serial
        		        	// separately.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		// The apply's requested amount, sent as APPLYAMOUNT.
        		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// This lookup matches the application number and a non-null
        		        		// tiserialno, but not this task's SerialNo. An accepted notice
        		        		// recorded for any earlier task of the same application satisfies
        		        		// it.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40','45') and sendstatus = 'SUC001'"+ " and  tiserialno  is not null", DSPCAPPLYNO));
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "50";
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "征信通过");
        		        		// SENDTIME is the phase 0040 end time, while the table row stores
        		        		// the current time.
        		        		jsonObjectAll1.put("SENDTIME",DataConvert.toString(rs.getString("endTime")));
        		        		jsonObjectAll1.put("APPLYAMOUNT",businesssum);
        		        		
        		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
        		        		jsonObjectAll1.put("APPROVEDATE", "");
        		        		jsonObjectAll1.put("APPROVERESULT", "");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", "");
        		        		
        		        		sDefaultValue6 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue6)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // Writing type 50 with a task serial makes it count in
        		    		        	 // this method's approval and phase 0050 rejection
        		    		        	 // lookups.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue6, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}
        		        	if(rs !=null) rs.close();
        		        	        		        	
        		        	//查询审批通过
        		        	
        		        	rs = Sqlca
        							.getASResultSet("select ti.OldRelativeSerialNo,bc.businesssum,ft.endTime,ba.businesstype,ba.loanterm,ti.SerialNo from business_contract bc,business_apply ba,flow_task ft,taskwill_info ti where ba.approveresult = 'P' and ft.endtime is not null and bc.relativeserialno = ba.serialno and  ba.serialno = ti.relationapply and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%' and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '60')");
        		        	// Approval for each task, with the same join as runOP's approval query
        		        	// but keyed on OldRelativeSerialNo and the task serial.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		// The contract's amount, sent as APPROVEAMOUNT.
        		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
        		        		FinishTime= DataConvert.toString(rs.getString("endTime"));
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// Only credit rows with a task serial count here, and runOP's
        		        		// inserts do not supply one.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('50','55') and sendstatus = 'SUC001'" + "   and  tiserialno  is not null", DSPCAPPLYNO)) ;
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "60";
        		        		// This key stays in the shared object for every later notice in
        		        		// this call.
        		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "审批通过");
        		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

        		        		jsonObjectAll1.put("APPLYAMOUNT", "");
        		        		
        		        		jsonObjectAll1.put("APPROVEAMOUNT", businesssum);
        		        		// APPROVEDATE and SENDTIME both carry the phase 0050 end time.
        		        		jsonObjectAll1.put("APPROVEDATE", FinishTime);
        		        		jsonObjectAll1.put("APPROVERESULT", "P");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
        		        		
        		        		sDefaultValue7 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue7)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // A recorded type 60 with a task serial unlocks the
        		    		        	 // put-out gates of this method.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue7, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}
        		        	if(rs !=null) rs.close();
        		        	
        		    		
        		    		//查询审批否决
        		        	rs = Sqlca
        							.getASResultSet("select ti.OldRelativeSerialNo,  ba.businesstype, ft.endTime, ba.businesssum, ba.loanterm,ti.SerialNo from business_apply ba, flow_task ft, taskwill_info ti where ba.approveresult = 'R' and ft.endtime is not null and ba.serialno = ti.relationapply and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply'  and ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%' and exists (select 1 from flow_task where objectno = ti.relationapply and objecttype = 'CBCreditApply' and phaseno = '2000' and getlastphaseno(relativeserialno) = '0010')  and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno  = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '65' ) and ti.OldRelativeSerialNo is not null");
        		        	Set<String> rejectedTasks = new HashSet<String>();
        		        	// Rejection for each task, needing the same phase 2000 check as
        		        	// runOP's first rejection query.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		 tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// The set key joins application and task serial with "|". The same
        		        		// task seen through several flow-task rows is handled once, while
        		        		// different tasks of one application each get a turn. Example:
        		        		// "DS100|T1" and "DS100|T2" are both new, and a second "DS100|T1"
        		        		// is skipped.
        		        		if(!rejectedTasks.add(DSPCAPPLYNO + "|" + tiSerialNo)) continue;
        		        		// Unlocked by an accepted type 40 with a task serial recorded for
        		        		// any task of this application.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('40') and sendstatus = 'SUC001'"+ "   and  tiserialno  is not null", DSPCAPPLYNO)) ;
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "65";
        		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "审批否决");
        		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

        		        		jsonObjectAll1.put("APPLYAMOUNT", "");
        		        		
        		        		// The apply's businesssum, as in runOP's rejection notices.
        		        		jsonObjectAll1.put("APPROVEAMOUNT",DataConvert.toString(rs.getString("businesssum")));
        		        		jsonObjectAll1.put("APPROVEDATE", "");
        		        		jsonObjectAll1.put("APPROVERESULT", "R");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
        		        		
        		    				sDefaultValue8 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue8)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // The type 65 row is keyed by task, so the phase 0050
        		    		        	 // rejection loop below skips only this same task.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue8, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}  
        		        	if(rs !=null) rs.close();

        		        	//查询0050阶段的审批否决
        		        	rs = Sqlca
        							.getASResultSet("select ti.OldRelativeSerialNo,ba.businesstype,ft.endTime,ba.businesssum,ba.loanterm,ti.SerialNo   from business_apply ba,flow_task ft,taskwill_info ti where ba.approveresult = 'R' and ft.endtime is not null  and  ba.serialno = ti.relationapply and ft.objectno = ti.relationapply and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and ti.OldRelativeSerialNo like 'DS%'  and ti.serialno not like 'DS%' and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '65')");
        		        	// Phase 0050 rejection for each task. It shares type 65 with the loop
        		        	// above.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// Needs an accepted 50 or 55 with a task serial, not a 40 as the
        		        		// loop above does.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('50','55') and sendstatus = 'SUC001'"+ "  and  tiserialno  is not null", DSPCAPPLYNO)) ;
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "65";
        		        		jsonObjectAll1.put("BUSINESSTYPE",DataConvert.toString(rs.getString("businesstype")));
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO );
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "审批否决");
        		        		jsonObjectAll1.put("SENDTIME", DataConvert.toString(rs.getString("endTime")));

        		        		jsonObjectAll1.put("APPLYAMOUNT", "");
        		        		
        		        		jsonObjectAll1.put("APPROVEAMOUNT",DataConvert.toString(rs.getString("businesssum")));
        		        		jsonObjectAll1.put("APPROVEDATE", "");
        		        		jsonObjectAll1.put("APPROVERESULT", "R");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", DataConvert.toString(rs.getString("loanterm")));
        		        		
        		    				// sDefaultValue8 is shared with the rejection loop above. Only
        		    				// this call's value is compared.
        		    				sDefaultValue8 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue8)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // Records type 65 for this task, which also satisfies the
        		    		        	 // put-out lookups below.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue8, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}  
        		        	//查询放款成功
        		        	rs = Sqlca
        							.getASResultSet("select ti.OldRelativeSerialNo,lb.businesssum,lb.executerate,lb.monthpay,lb.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,lb.loanterm,ti.SerialNo from loan_balance lb,taskwill_info ti,business_contract bc where lb.contractserialno = bc.serialno and ti.relationapply = bc.relativeserialno and ti.OldRelativeSerialNo like 'DS%'   and ti.serialno not like 'DS%'  and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.oldrelativeserialno   and lc.TISERIALNO=ti.SerialNo and lc.noticetype = '70')");
        		        	// Put-out success for each task, reached through loan_balance and the
        		        	// contract of the task's apply.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		businesssum = DataConvert.toString(rs.getString("businesssum"));
        		        		 // The stored put-out date followed by the database clock time,
        		        		 // sent as both SENDTIME and PUTOUTDATE.
        		        		 FinishTime= DataConvert.toString(rs.getString("putoutdate"));
        		        		// The term comes from loan_balance and is used only for this row's
        		        		// notice.
        		        		String sTerm= DataConvert.toString(rs.getString("loanterm"));
        		        		NumberTools.round(DataConvert.toDouble(rs.getString("executerate"))/12,2);
        		        		DataConvert.toString(rs.getString("monthpay"));
        		        		// Read after the amount fields. It feeds the dedup key of the
        		        		// insert below.
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// As in the credit loop, any accepted 60 or 65 with a task serial
        		        		// for this application counts, whichever task it was recorded for.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'"+ "  and  tiserialno  is not null", DSPCAPPLYNO)) ;
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "70";
        		        			jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        		        			jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        			jsonObjectAll1.put("DETAIL", "已成功发放"+businesssum+"元贷款.");
        		        			// SENDTIME is the built put-out date and time, while the table
        		        			// stores the current time.
        		        			jsonObjectAll1.put("SENDTIME", FinishTime);
        		        			jsonObjectAll1.put("APPLYAMOUNT", "");
        		        			
        		        			jsonObjectAll1.put("APPROVEAMOUNT", "");
        		        			jsonObjectAll1.put("APPROVEDATE", "");
        		        			jsonObjectAll1.put("APPROVERESULT", "");
        		        			jsonObjectAll1.put("PUTOUTAMOUNT", businesssum);
        		        			jsonObjectAll1.put("PUTOUTDATE", FinishTime);
        		        			jsonObjectAll1.put("LOANTERM", sTerm);
        		        			
        		        			sDefaultValue11 =post(jsonObjectAll1).get("RetCode").toString();
        		        			//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		        			
        		        			if("SUC001".equals(sDefaultValue11)){
        		        				LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // Writes type 70 for this task. Type 75 keeps its own
        		    		        	 // filter, so a later refusal can still be posted.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue11, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}  
        		        	
        		        	if(rs !=null) rs.close();

        		        	//查询放款否决
        		        	rs =Sqlca.getASResultSet("select ti.OldRelativeSerialNo,ti.SerialNo from business_putout bp,taskwill_info ti,business_contract bc where bp.contractserialno = bc.serialno and bp.PutoutStatus='2' and ti.relationapply = bc.relativeserialno and ti.OldRelativeSerialNo like 'DS%' and ti.serialno not like 'DS%'  and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ti.OldRelativeSerialNo   and lc.TISERIALNO=ti.SerialNo  and lc.noticetype = '75')");
        		        	Set<String> refusedTasks = new HashSet<String>();
        		        	// Put-out refusal for each task, one row per business_putout record
        		        	// with status '2'.
        		        	while(rs.next()){
        		        		DSPCAPPLYNO  = DataConvert.toString(rs.getString("OldRelativeSerialNo"));
        		        		tiSerialNo    = DataConvert.toString(rs.getString("SerialNo"));
        		        		// The same application-and-task key as the rejection loop, so
        		        		// several refused put-outs for one task produce a single attempt
        		        		// per pass.
        		        		if(!refusedTasks.add(DSPCAPPLYNO + "|" + tiSerialNo)) continue;
        		        		// Any accepted 60 or 65 with a task serial for this application
        		        		// opens the gate.
        		        		tiTotal =  DataConvert.toInt(queryNotice(Sqlca, "select 1 from loanstatus_changenotice where DSPCAPPLYNO = ? AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'" + "   and  tiserialno  is not null", DSPCAPPLYNO)) ;
        		        		if(tiTotal > 0 ){
        		        			SendTime        = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        		        			NOTICETYPE = "75";
        		        		jsonObjectAll1.put("APPLYSERIALNO",DSPCAPPLYNO);
        		        		jsonObjectAll1.put("TYPE", NOTICETYPE);
        		        		jsonObjectAll1.put("DETAIL", "放款否决");
        		        		// SENDTIME is the current time, because the query selects no time
        		        		// column.
        		        		jsonObjectAll1.put("SENDTIME", SendTime);
        		        		jsonObjectAll1.put("APPLYAMOUNT", "");
        		        		
        		        		jsonObjectAll1.put("APPROVEAMOUNT", "");
        		        		jsonObjectAll1.put("APPROVEDATE", "");
        		        		jsonObjectAll1.put("APPROVERESULT", "");
        		        		jsonObjectAll1.put("PUTOUTAMOUNT", "");
        		        		jsonObjectAll1.put("PUTOUTDATE", "");
        		        		jsonObjectAll1.put("LOANTERM", "");
        		        		
        		        		sDefaultValue12 =post(jsonObjectAll1).get("RetCode").toString();
        		    				//发送一条JSON后定时任务将结果和对应提交的数据插入库表LOANSTATUS_CHANGENOTICE
        		    				
        		    		        if("SUC001".equals(sDefaultValue12)){
        		    		        	LOANSTATUSSerialNo =  DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
        		    		        	 // Writes type 75 with the task serial, so this task is
        		    		        	 // excluded from the refusal query on later runs.
        		    		        	 executeNotice(Sqlca, "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values (?,?,?,?,?,?)", LOANSTATUSSerialNo, DSPCAPPLYNO, NOTICETYPE, sDefaultValue12, SendTime, tiSerialNo);
        		    				    }
        		    				  }
        		        		}  
        		        	
        		        	if(rs !=null) rs.close();
        		       
	} catch (Exception e) {
        // Closes the open set and prints the error. JiHuoState then returns "" and runOP continues
        // with its own loops.
        if(rs != null) rs.close();
        e.printStackTrace();
        }
		// Returned on every path that reaches the end of the method.
		return "";
	}

	/**
	 * Binds every parameter as a string in order and returns the first column of the first row, or
	 * null when no row matches. The result set and statement are closed even when the query
	 * throws.
	 */
	private static String queryNotice(Transaction Sqlca, String sql, String... params) throws Exception {
		// The statement is prepared on the Transaction's connection, and values go in as bind
		// parameters rather than as text spliced into the SQL.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			// Placeholder numbering starts at 1, so params[0] binds the first ?. Example: the
			// lookups pass one value, "DS100", which binds to their single ?.
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet r = ps.executeQuery();
			try {
				// Only the first row is read. The lookups select the literal 1, so one matching
				// row or several all give "1".
				return r.next() ? r.getString(1) : null;
			} finally {
				// The result set is closed in the inner finally, before the statement closes in
				// the outer one.
				r.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds parameters the same way as queryNotice and returns the update count. It runs on the
	 * Transaction's connection, so under autocommit each call commits by itself.
	 */
	private static int executeNotice(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			// The number of values must match the placeholders: runOP's inserts pass five and
			// JiHuoState's pass six.
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			// The update count is returned, but the callers in this class do not use it.
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	//发送状态变更通知并返回响应JSON
	public static JSONObject post(JSONObject jsonObjectAll) throws Exception {
		// The properties file is read on every call, so a changed DSPCUrl takes effect on the next
		// notice.
		Properties properties = new Properties();
		// Opened before the try, so a missing or unreadable file throws its own exception to the
		// caller instead of the RuntimeException wrapper.
		FileInputStream fis = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
		properties.load(fis);
		//获取配置文件中接口服务器URL
		String Url = (properties.getProperty("DSPCUrl")).trim();
		String PostUrl = "";
		// A new client is built for each notice.
		HttpClient httpClient = new DefaultHttpClient();
		// The endpoint is DSPCUrl, trimmed of surrounding whitespace, followed by
		// "/loanStatusChange".
		PostUrl =Url+"/loanStatusChange";
		// Replaced by the parsed body. Every failure inside the try throws, so this empty object
		// is never what gets returned.
		JSONObject jsonParam = new JSONObject();
		HttpPost request = new HttpPost(PostUrl);
		try {
			  // The request body is the notice's JSON text encoded as UTF-8.
			  StringEntity s = new StringEntity(jsonObjectAll.toString(),"UTF-8");
              StringEntity jsonEntity =  s;
			  request.setEntity(jsonEntity);
			  // The HTTP status code is not examined. A body that parses as JSON decides the
			  // outcome whatever the status is.
			  HttpResponse response = httpClient.execute(request);
			  // The body is decoded as UTF-8, matching the encoding of the request.
			  String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
			  // The whole response body must parse as one JSON object. Anything else throws here
			  // and is rethrown below as a RuntimeException.
			  jsonParam = new JSONObject(strResult);
			  // Printed only after parsing succeeds, so a body that is not JSON is never printed
			  // here.
			  System.out.println("Respone Msg:"+strResult);
			} catch (Exception e) {
			  // The original exception is kept as the cause. Callers catch it and stop the whole
			  // pass.
			  throw new RuntimeException(e);
			}finally{
			// Closes the properties stream whether or not the request succeeded.
			fis.close();
			}
		// The parsed reply is returned whole; callers in this class read only its RetCode.
		return jsonParam;
		
	}
	
	
	
}
