/*
 * Bizlet that submits a supplement batch for sending within one database transaction. It
 * authenticates the caller from UserId and Password and requires role DSPMR7777. It then collects
 * the batch's put-out numbers from dlnk_supplement_loans, copies new area codes into IND_INFO for
 * flagged rows, and passes the numbers to PendingLoanSendMail with the supplement flag set.
 * Finally it marks the batch as sent and commits, returning "success", "failed", "userIllegal" or
 * "roleIllegal".
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.bank.bizlets.PendingLoanSendMail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
* @Description 提交补件发送
*/
public class SubmitSupplementTask extends Bizlet{
	
	
	
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		//补件批次号
		String supplementBatchNo = DataConvert.toString((String)this.getAttribute("SupplementBatchNo"));
		//合作方编号
		String lineID = DataConvert.toString((String)this.getAttribute("LineId"));
		//用户ID
		String sUserid = DataConvert.toString((String)this.getAttribute("UserId"));
		//用户密码
		String sPasswd = DataConvert.toString((String)this.getAttribute("Password"));

		String sCustomerId = "";
		String sAreaUpdateFlag ="";
		String sAddressAreaCode ="";
		String sFamilyAreaCode ="";
		String sWorkAreaCode ="";
		//放款流水号(多个使用@进行分隔)
		String sApplySerialNos = "";
		//补件发送时间
		String supplementSubmitTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		
		String sReturn = "failed";
		ASUser cUser = null;

		// With auto-commit off, the IND_INFO updates and the batch status update commit together,
		// and a failed send undoes the area-code changes. The finally block restores auto-commit
		// on every exit path, including the early returns.
		try
		{
			//开启事务
			Sqlca.conn.setAutoCommit(false);
			cUser = null;
			try
			{
				cUser = new ASUser(sUserid, sPasswd, Sqlca);
			}catch(Exception e)
			{
				e.printStackTrace();
				// Any exception while building the user is reported as userIllegal. Nothing has
				// been written at this point, so no rollback is needed.
				return "userIllegal";
			}
			
			if(!cUser.hasRole("DSPMR7777")){
				return "roleIllegal";
			}
			
			String sBatchNoSql = supplementBatchNo.replace("'", "''");
			//查询同批次下的补件放款数据
			ASResultSet rs = Sqlca.getASResultSet("select bp.customerid CustomerId,bp.serialno PutOutNo,sl.area_update_flag AreaUpdateFlag,sl.new_address_area_code AddressAreaCode,sl.new_family_area_code FamilyAreaCode,sl.new_work_area_code WorkAreaCode " 
					+ "from dlnk_supplement_loans sl, "
					+ "business_putout bp "
					+ "where sl.putout_no = bp.serialno and sl.supplement_batch_no = '"+sBatchNoSql+"'");
			while(rs.next()){
				// Each put-out number is followed by "@", so two rows give "P1@P2@". An empty
				// batch gives an empty string, which is still passed on to PendingLoanSendMail.
				sApplySerialNos += DataConvert.toString(rs.getString("PutOutNo")) + "@";
				
				//同步申请地址、家庭地址、工作单位所在地区码
				sAreaUpdateFlag = DataConvert.toString(rs.getString("AreaUpdateFlag"));
				// Only rows flagged "1" overwrite the customer's AddressID, FamilyProvinces and
				// WorkProvinces with the new area codes from the supplement row.
				if("1".equals(sAreaUpdateFlag)){
					sCustomerId = DataConvert.toString(rs.getString("CustomerId"));
					sAddressAreaCode = DataConvert.toString(rs.getString("AddressAreaCode"));
					sFamilyAreaCode = DataConvert.toString(rs.getString("FamilyAreaCode"));
					sWorkAreaCode = DataConvert.toString(rs.getString("WorkAreaCode"));
					
					Sqlca.executeSQL("update IND_INFO set AddressID='"+escapeQuotes(sAddressAreaCode)+"',FamilyProvinces='"+escapeQuotes(sFamilyAreaCode)+"',"
							+ "WorkProvinces='"+escapeQuotes(sWorkAreaCode)+"' where CustomerId='"+escapeQuotes(sCustomerId)+"'");
				}
			}
			if(rs != null) rs.close();

			Bizlet aql = new PendingLoanSendMail();
			aql.setAttribute("SerialNo",sApplySerialNos);
			aql.setAttribute("LineID",lineID);
			aql.setAttribute("UserID",cUser.UserID);
			aql.setAttribute("OrgID",cUser.OrgID);
			aql.setAttribute("SupplementSendFlag", "Y"); //设置为补件标示
			// PendingLoanSendMail runs on the same Sqlca, so its work shares this transaction.
			// Only the exact result text "failed" triggers a rollback.
			String bizResult = aql.run(Sqlca).toString();
			
			//若发送失败则事务回滚
			if("failed".equals(bizResult)){
				Sqlca.conn.rollback();
				return "failed";
			}
			
			// The batch gets status S, the sending account and the submit time only after a send
			// that did not return "failed".
			Sqlca.executeSQL("update DLNK_SUPPLEMENT_BATCH set SUPPLEMENT_SEND_STATUS='S',"
					+ "SUPPLEMENT_SEND_ACCOUNT='"+escapeQuotes(cUser.UserID)+"',SUPPLEMENT_SEND_TIME='"+supplementSubmitTime+"' "
					+ "where SUPPLEMENT_BATCH_NO='"+sBatchNoSql+"'");
			
			Sqlca.conn.commit();
			sReturn = "success";
		}catch(Exception e){
			// Any exception, including one from the send, rolls back every update made in this run
			// and returns failed.
			Sqlca.conn.rollback();
			e.printStackTrace();
			return "failed";
		}finally{
			Sqlca.conn.setAutoCommit(true);
		}

		return sReturn;
	}
	
	/**
	 * Doubles single quotes so values can sit inside SQL string literals; null stays null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
