/*
 * Moves the management of a batch of contracts to one user and org and logs each change.
 * SerialNoSeq lists contract numbers joined by "@". For each contract, the current ManageOrgID and
 * ManageUserID are read and then replaced, and a SYSTEM_LOG row records the old and new values
 * with the executing user and that user's org. Auto-commit is turned off for the loop, so all
 * changes are committed together; the previous mode is then restored, and "S" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 功能描述: 权力移交-更新合同管户人
 * 
 */
public class UpdateBCManager extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
		//移交人
		String sInputUserID = (String)this.getAttribute("ManageUserID");
		//移交至部门
		String sInputOrgID = (String)this.getAttribute("ManageOrgID");
		//执行人
		String sUserID = (String)this.getAttribute("InputUserID");
		//生成合同编号序列
		String sSerialNo = (String)this.getAttribute("SerialNoSeq");
		if(null == sInputUserID){sInputUserID = "";}
		if(null == sInputOrgID){sInputOrgID = "";}
		if(null == sUserID){sUserID = "";}
		if(null == sSerialNo){sSerialNo = "";}
		//处理状态 成功则为S
		String sTransStatus = "F";
		//取用户机构
		String sSql = " SELECT UI.BELONGORG FROM USER_INFO UI WHERE UI.USERID='"+sInputUserID+"'";
		// The target user's own BELONGORG takes precedence over the ManageOrgID passed in. The
		// passed value is kept only when this lookup returns null or an empty string.
		String sInputOrgID_t = Sqlca.getString(sSql);
		if(null != sInputOrgID_t && !"".equals(sInputOrgID_t))
			sInputOrgID = sInputOrgID_t;
		// The executing user (InputUserID) is loaded only to supply the OrgID written to each log
		// row.
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		String sOrgID = CurUser.BelongOrg.OrgID;//取操作机构ID
		//取业务时间
		String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//取操作时间		
		String sOccurTime = sInputDate+" "+StringFunction.getNow();
		String sEventType = "BCManagerModify";
		String sEventDescribe = "合同管户权移交";
		//LastStatus 移交前机构
		//LastStatus2移交前用户
		//ModifiedStatus移交后机构
		//ModifiedStatus2移交后用户
		String sLastStatus = "";
		String sModifiedStatus = "";
		String sLastStatus2 = "";
		String sModifiedStatus2 = "";
		String sSerialNo_t = "";
		ASResultSet rs = null;
		
		// "A@B" gives two contracts. An empty SerialNoSeq splits into a single empty string, so
		// the loop still runs once.
		String[] sSerialNos = sSerialNo.split("@");
		boolean bAutoStatus = Sqlca.conn.getAutoCommit();// 自动提交状态
		Sqlca.conn.setAutoCommit(false);// 关闭自动提交状态
		for(int i = 0;i<sSerialNos.length;i++){
			sSerialNo_t =sSerialNos[i];
			rs = Sqlca.getASResultSet(" select ManageOrgID,ManageUserID from BUSINESS_CONTRACT where SerialNo='"+sSerialNo_t+"'");
			if(rs.next()){
				sLastStatus = DataConvert.toString(rs.getString("ManageOrgID"));
				sLastStatus2 = DataConvert.toString(rs.getString("ManageUserID"));
			}
			rs.getStatement().close();
			
			String sSql_bc = " update BUSINESS_CONTRACT set ManageUserID='"+sInputUserID+"',ManageOrgID='"+sInputOrgID+"'," +
							" UpdateDate='"+sInputDate+"' where SerialNo='"+sSerialNo_t+"'";
			Sqlca.executeSQL(sSql_bc);
			sModifiedStatus = sInputOrgID;
			sModifiedStatus2 = sInputUserID;
			// A fresh log serial number is drawn for each contract inside the same uncommitted
			// transaction.
			String sLogNoSql =  DBFunction.getSerialNo("SYSTEM_LOG","SerialNo", Sqlca);
			 String sLogSql  =   " insert into SYSTEM_LOG (SerialNo,OccurTime,OrgID,UserID," +
		 		"EventType,EventDescribe,LastStatus,ModifiedStatus,RelativeNo,LastStatus2,ModifiedStatus2 ) " +
		 		"VALUES ('"+sLogNoSql+"','"+sOccurTime+"','"+sOrgID+"','"+sUserID+"'" +
		 		",'"+sEventType+"','"+sEventDescribe+"',"+
		 		"'"+sLastStatus+"','"+sModifiedStatus+"','"+sSerialNo_t+"','"+sLastStatus2+"','"+sModifiedStatus2+"')";
		 	Sqlca.executeSQL(sLogSql);
		}
		// This single commit covers every contract update and every log insert made in the loop.
		Sqlca.conn.commit();// 提交
		Sqlca.conn.setAutoCommit(bAutoStatus);// 恢复数据库自动提交状态
		sTransStatus = "S";
		return sTransStatus;
	}
}
