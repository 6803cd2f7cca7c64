/*
 * Updates a loan application's status and related fields in apply_loan_info, logs the change in
 * loan_status_change, and queues a push message to DISP, all on one Transaction. The public
 * four-string-plus-JSON entry point first checks that the application exists. It then builds a
 * status-specific UPDATE with getSQL and runs the log insert and the push in that order before a
 * single commit. The outcome is reported through the instance fields result and msg. Those fields
 * are copied into the returned RetCode/RetMsg map.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.util.DspcConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoanStatusChangeService {

	/**
	 * Outcome code returned as RetCode. It is an instance field, so each call overwrites it, and
	 * any path that does not set it returns whatever the previous call left.
	 */
	private String result = "F00006";

	private String msg = "DSPC服务器内部错误";
	
	/**
	 * 更新贷款状态，记录状态变更并推送到DISP
	 * @param SERIALNO 申请流水号
	 * @param LOANSTATUS 贷款状态
	 * @param Date 变更说明，写入DETAIL
	 * @param CurrTime 当前时间
	 * @return RetCode和RetMsg
	 */
	public Map<String,Object> insertLoanStatusChange(String SERIALNO,String LOANSTATUS,String Date,String CurrTime,JSONObject object){
		// Existence check: DataConvert.toString turns a missing row into "", which sends the call
		// to the F00005 branch without any write. For a status getSQL does not handle, the call
		// also gets F00005, after the existence query but before any write.
		Transaction sqlca = null;
		Map<String,Object> map = new HashMap();
		try {
			sqlca = StringTools.getSqlca();
			String applyNo = DataConvert.toString(sqlca.getString(" select serialno from apply_loan_info where serialno = '" + escapeSql(SERIALNO) + "'"));	
			if(!"".equals(applyNo)){
				// The JSONObject is read only for statuses 50/55, 60/65 and 70, so callers may
				// pass null for the others. A missing key makes getString throw, which lands in
				// the catch and rolls back.
				String strSQL = getSQL(SERIALNO, LOANSTATUS, CurrTime, object);
				if(!"".equals(strSQL)){
					sqlca.executeSQL(strSQL);
					//插入贷款状态变更表 
					insertLoanStatusChange(sqlca,SERIALNO, LOANSTATUS, Date, CurrTime);
					//推送状态变更到DISP
					pushLoanStatus2DISP(sqlca, SERIALNO, LOANSTATUS, Date, CurrTime);
					result = "SUC001";
					msg = "成功";
					// Commit happens only after the UPDATE, the log insert and the push have all
					// run. An exception from the UPDATE or the log insert rolls back all three.
					// pushLoanStatus2DISP catches its own exceptions, so a failed push does not
					// stop this commit.
					sqlca.conn.commit();
				}else{
					result = "F00005";
					msg = "参数缺失或有误";
				}
			}else{
				result = "F00005";
				msg = "参数缺失或有误";
			}
			
		} catch (Exception e) {
			result = "F00006";
			msg = "DSPC服务器内部错误";
			try {
				// If getSqlca itself failed, sqlca is still null here and this call throws. The
				// inner catch absorbs that, so the stack trace is not printed in that case.
				sqlca.conn.rollback();
				e.printStackTrace();
			} catch (Exception e1) {
				// 回滚失败（包括连接未建立）时忽略
			}
		}finally{
			try {
				if(sqlca != null) sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both keys are always present in the returned map, including after an exception, since
		// these puts sit after the try/finally.
		map.put("RetCode", result);
		map.put("RetMsg", msg);
		return map;
	}
	
	/**
	 * Maps a status to its UPDATE statement, or returns "" for any status not listed, which the
	 * caller treats as a parameter error. Every statement sets LOANSTATUS and UPDATETIME from
	 * CurrTime. Status 37 also blanks the approval columns and marks issign. 50/55 take
	 * APPLYAMOUNT, 60/65 take the approval fields, and 70 takes PUTOUTAMOUNT and LOANTERM from the
	 * JSON.
	 */
	public String getSQL(String SERIALNO,String LOANSTATUS,String CurrTime,JSONObject object){
		if(DspcConstants.LOAN_STATUS_37.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"signdate = '"+escapeSql(CurrTime)+"',UPDATETIME = '"+escapeSql(CurrTime)+"'," 
			+"APPROVEAMOUNT='',APPROVEDATE='',APPROVERESULT='',approvebusinesstype='',approveloanterm='',issign = '1' " 
			+"where serialno = '" + escapeSql(SERIALNO) + "'  ";
			
		}else if(DspcConstants.LOAN_STATUS_40.equals(LOANSTATUS) || DspcConstants.LOAN_STATUS_45.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"signdate = '"+escapeSql(CurrTime)+"',UPDATETIME = '"+escapeSql(CurrTime)+"',issign = '1'  " 
			+"where serialno = '" + escapeSql(SERIALNO) + "'  ";
			
		}else if(DspcConstants.LOAN_STATUS_50.equals(LOANSTATUS) || DspcConstants.LOAN_STATUS_55.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"UPDATETIME = '"+escapeSql(CurrTime)+"' ," 
			+"APPLYAMOUNT='"+escapeSql(object.getString("APPLYAMOUNT"))+"' "
			+"where serialno = '" + escapeSql(SERIALNO) + "'  ";
			
		}else if(DspcConstants.LOAN_STATUS_60.equals(LOANSTATUS) || DspcConstants.LOAN_STATUS_65.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"  UPDATETIME = '"+escapeSql(CurrTime)+"',"
			+"APPROVEAMOUNT='"+escapeSql(object.getString("APPROVEAMOUNT"))+"',"
		    +"APPROVEDATE='"+escapeSql(CurrTime)+"',"
		    +"APPROVERESULT='"+escapeSql(object.getString("APPROVERESULT"))+"',"
		    +"approvebusinesstype='"+escapeSql(object.getString("BUSINESSTYPE"))+"',"
		    +"approveloanterm='"+escapeSql(object.getString("LOANTERM"))+"' "
			+" where serialno = '" + escapeSql(SERIALNO) + "'  ";
		    
		}else if(DspcConstants.LOAN_STATUS_70.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"  UPDATETIME = '"+escapeSql(CurrTime)+"' "
			+",PUTOUTAMOUNT = '"+escapeSql(object.getString("PUTOUTAMOUNT"))+"'"
			+",PUTOUTDATE = '"+escapeSql(CurrTime)+"',LOANTERM = '"+escapeSql(object.getString("LOANTERM"))+"' "
			+"where serialno = '" + escapeSql(SERIALNO) + "'  ";
			
		}else if(DspcConstants.LOAN_STATUS_75.equals(LOANSTATUS)){
			return 
			" UPDATE apply_loan_info SET LOANSTATUS = '"+escapeSql(LOANSTATUS)+"',"
			+"  UPDATETIME = '"+escapeSql(CurrTime)+"' "
			+"where serialno = '" + escapeSql(SERIALNO) + "'  ";
			
		}
		return "";
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside its '...' literal, e.g. O'Brien
		// becomes O''Brien. Null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 插入贷款状态变更表 
	 * @param sqlca 数据库事务
	 * @param applyNo 申请流水号
	 * @param loanstatus 贷款状态
	 * @param newdate 变更说明，写入DETAIL
	 * @param updatetime 录入及更新时间
	 * @throws Exception 
	 */
	public void insertLoanStatusChange(Transaction sqlca,String applyNo,String loanstatus,String newdate,String updatetime) throws Exception{
		// Writes one audit row per status change on the caller's transaction, so it is committed
		// or rolled back together with the UPDATE. INPUTTIME and UPDATETIME both take the caller's
		// time string, while REALINPUTTIME comes from DateTools.getCurrentTime(sqlca).
		PreparedStatement pstmt_loanstat=null;
		String sql_loanstatus = " insert into loan_status_change (SERIALNO, APPLYSERIALNO, LOANSTATUS, DETAIL, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME,REALINPUTTIME) "
				+ "values(?,?,?,?,?,?,?,?,?) ";
		// The new row's key comes from DBFunction.getSerialNo for loan_status_change.SERIALNO,
		// obtained through the same transaction.
		String serialNo = DBFunction.getSerialNo("loan_status_change","SERIALNO",sqlca);
		pstmt_loanstat = sqlca.conn.prepareStatement(sql_loanstatus);
		pstmt_loanstat.setString(1, serialNo);//SERIALNO
		pstmt_loanstat.setString(2, applyNo);//APPLYSERIALNO
		pstmt_loanstat.setString(3, loanstatus);//LOANSTATUS
		pstmt_loanstat.setString(4, newdate);//DETAIL
		pstmt_loanstat.setString(5, "system");//INPUTUSER
		pstmt_loanstat.setString(6, updatetime);//INPUTTIME
		pstmt_loanstat.setString(7, "system");//UPDATEUSER
		pstmt_loanstat.setString(8, updatetime);//UPDATETIME
		pstmt_loanstat.setString(9, DateTools.getCurrentTime(sqlca));//REALINPUTTIME
		pstmt_loanstat.execute();
		pstmt_loanstat.close();
	}
	
	/**
	 * 推送状态变更到DISP
	 * @param sqlca 数据库事务
	 * @param applyNo 申请流水号
	 * @param loanstatus 贷款状态
	 * @param newdate 变更说明
	 * @param updatetime 发送时间
	 */
	public void pushLoanStatus2DISP(Transaction sqlca,String applyNo,String loanstatus,String newdate,String updatetime) {
		// Builds a JSON notice from the application and its customer and stores it through
		// NoticeMessageService on the same transaction. If the join finds no row, nothing is
		// queued. Every exception is printed and swallowed, so the caller's commit still proceeds.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select al.ISVERIFY, al.userid,al.channelcode,ci.customername ,ci.certid from apply_loan_info al ,customer_info ci where ci.customerid = al.customerid and al.serialno = ?");
			ps = sqlca.conn.prepareStatement(sql.toString());
			ps.setString(1, applyNo);
			rs = ps.executeQuery();
			if(rs.next()){
				String channelcode = DataConvert.toString(rs.getString("channelcode"));
				JSONObject json = new JSONObject();
				//设置USERID
				json.put("USERID", DataConvert.toString(rs.getString("userid")));
				//设置APPLYSERIALNO
				json.put("APPLYSERIALNO", applyNo);
				//设置TYPE
				json.put("TYPE", "010");
				//设置TITLE
				StringBuffer title = new StringBuffer();
				title.append("[客户:"+DataConvert.toString(rs.getString("customername"))+"]");
				title.append(DspcConstants.getLoanStatusChangeTitle(loanstatus));
				json.put("TITLE", title.toString());
				//设置DETAIL
				StringBuffer detail = new StringBuffer();
				// DETAIL wording by case: 37 uses a fixed activation sentence and 70 appends
				// newdate directly. 60 and 65 get special text only when ISVERIFY is "1". Every
				// other combination falls back to "已经" plus newdate. For example, status 60 with
				// ISVERIFY "0" takes the fallback.
				if(DspcConstants.LOAN_STATUS_37.equals(loanstatus)){
					detail.append("客户："+DataConvert.toString(rs.getString("customername")));
					detail.append(", 身份证号码："+DataConvert.toString(rs.getString("certid")));
					detail.append(",已激活本次贷款申请" );
				}else if(DspcConstants.LOAN_STATUS_70.equals(loanstatus)){
					detail.append("客户："+DataConvert.toString(rs.getString("customername")));
					detail.append(", 身份证号码："+DataConvert.toString(rs.getString("certid")));
					detail.append(","+newdate);
				}else{
					String isVerify = DataConvert.toString(rs.getString("ISVERIFY"));
					if("1".equals(isVerify) && DspcConstants.LOAN_STATUS_60.equals(loanstatus)){
						detail.append("我们很高兴地通知，您推荐的客户："+DataConvert.toString(rs.getString("customername")));
						detail.append(", 身份证号码："+DataConvert.toString(rs.getString("certid")));
						detail.append(",已初审通过。空中客服将预约客户面签，若面签信息与客服开始提交信息相符，则直接放款。");
					}else if("1".equals(isVerify) && DspcConstants.LOAN_STATUS_65.equals(loanstatus)){
						detail.append("很抱歉地通知，您推荐的客户："+DataConvert.toString(rs.getString("customername")));
						detail.append(", 身份证号码："+DataConvert.toString(rs.getString("certid")));
						detail.append(",审批不通过。" );
					}else{
						detail.append("客户："+DataConvert.toString(rs.getString("customername")));
						detail.append(", 身份证号码："+DataConvert.toString(rs.getString("certid")));
						detail.append(",已经"+newdate );
					}
				}
				json.put("DETAIL", detail.toString());
				//设置SENDTIME
				json.put("SENDTIME", updatetime);
				
				// 渠道为0时全部推送，其他渠道只推送状态70
				if("0".equals(channelcode) || (!"0".equals(channelcode) && DspcConstants.LOAN_STATUS_70.equals(loanstatus))){
					// The target URL is the DISP_URL property with "messagePush" appended
					// directly, so DISP_URL must carry its own trailing separator.
					String serverAPI = EnvTools.getProperty("DISP_URL")+"messagePush"; 
					NoticeMessageService noticeMessageService = new NoticeMessageService();
					NoticeMessages noticeMessages = new NoticeMessages("DISP", serverAPI, json.toString(), "0", updatetime, "0", "", "", applyNo, "13");
					noticeMessageService.insertNoticeMessage(sqlca, noticeMessages);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
