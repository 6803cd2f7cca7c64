/*
 * Cancels prepayment records in LOAN_CHANGE by moving rows of change type 100 from status 1 to
 * status 3, then writes one LOAN_CHANGE_CANCEL_LOG row when at least one row changed. Flag "ONE"
 * matches a single change by CHANGESERIALNO, and "ALL" matches every active change of a loan by
 * OBJECTNO. Any other flag changes nothing and returns "FALSE". The result is "TRUE" only when the
 * update touched rows. No commit is issued here; the work stays in the caller's Sqlca transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CancelAheadPay extends Bizlet {
	/*
	 * 取消提前还款，将提前还款台帐的状态更新为失效，并登记取消日志。
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//取得自定义的参数信息。
		String objectNo = (String)this.getAttribute("ObjectNo"); //对象编号
		String flag = (String)this.getAttribute("Flag");//还款标识
		String userID = (String)this.getAttribute("UserID");//用户ID
		String orgID = (String)this.getAttribute("OrgID");//机构编号
		String result = "TRUE";
		int doNumber = 0;
		String serialNo = ""; //自动生成的流水号
		String cSql = "";
		PreparedStatement ps = null;
		
		//取得系统当前时间。
		SimpleDateFormat  sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String operateTime = sf.format(new Date());
		
		if(flag.equals("ONE")){
			//更新提前还款台帐的状态为失效。
			cSql = "UPDATE LOAN_CHANGE LC SET LC.STATUS='3' WHERE LC.OBJECTTYPE='LoanBalance' AND LC.CHANGETYPE='100' AND LC.STATUS='1' AND LC.CHANGESERIALNO=? ";
			ps = Sqlca.conn.prepareStatement(cSql);
			ps.setString(1, objectNo);
			// doNumber is the number of rows moved to status 3. It is stored in the log's DONUMBER
			// column, so the log shows how many changes one cancellation affected.
			doNumber = ps.executeUpdate();
			if(doNumber>0){
				// A new log serial number is drawn for the log table's SerialNo column before the
				// insert.
				serialNo = DataConvert.toString(DBFunction.getSerialNo("LOAN_CHANGE_CANCEL_LOG", "SerialNo","",Sqlca));
				cSql = "INSERT INTO LOAN_CHANGE_CANCEL_LOG(SERIALNO,OBJECTTYPE,OBJECTNO,USERID,ORGID,OPTIME,DONUMBER) VALUES(?,?,?,?,?,?,?)";
				PreparedStatement ps1 = Sqlca.conn.prepareStatement(cSql);
				ps1.setString(1, serialNo);
				// OBJECTTYPE says which key OBJECTNO holds: here a change serial number, and in
				// the ALL branch a put-out number.
				ps1.setString(2, "ChangeSerialNo");
				ps1.setString(3, objectNo);
				ps1.setString(4, userID);
				ps1.setString(5, orgID);
				ps1.setString(6, operateTime);
				ps1.setInt(7, doNumber);
				ps1.executeUpdate();
				try {
					if(ps1!=null)ps1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Nothing matched, for example because the change is no longer in status 1, so no
				// log row is written and the caller gets "FALSE".
				result  = "FALSE";
			}
			try {
				if(ps!=null)ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(flag.equals("ALL")){
			
			// This is the same update as the ONE branch but keyed by loan, so several changes can
			// be cancelled at once and doNumber can exceed 1.
			cSql = "UPDATE LOAN_CHANGE LC SET LC.STATUS='3' WHERE LC.OBJECTTYPE='LoanBalance' AND LC.CHANGETYPE='100' AND LC.STATUS='1' AND LC.OBJECTNO=? ";
			ps = Sqlca.conn.prepareStatement(cSql);
			ps.setString(1, objectNo);
			doNumber = ps.executeUpdate();
			if(doNumber>0){
				serialNo = DataConvert.toString(DBFunction.getSerialNo("LOAN_CHANGE_CANCEL_LOG", "SerialNo", "",Sqlca));
				cSql = "INSERT INTO LOAN_CHANGE_CANCEL_LOG(SERIALNO,OBJECTTYPE,OBJECTNO,USERID,ORGID,OPTIME,DONUMBER) VALUES(?,?,?,?,?,?,?)";
				PreparedStatement ps1 = Sqlca.conn.prepareStatement(cSql);
				ps1.setString(1, serialNo);
				ps1.setString(2, "PutOutNo");
				ps1.setString(3, objectNo);
				ps1.setString(4, userID);
				ps1.setString(5, orgID);
				ps1.setString(6, operateTime);
				ps1.setInt(7, doNumber);
				ps1.executeUpdate();
				try {
					if(ps1!=null)ps1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result  = "FALSE";
			}
			try {
				if(ps!=null)ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = "FALSE";
		}
		return result;	
	}

}
