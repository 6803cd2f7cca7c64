/*
 * Moves the management of "@"-separated contracts to a sales manager identified by a sale_manager
 * serial number. The manager's serial number, work ID and channel org are looked up first; if no
 * row is found, "F" is returned and nothing is changed. Each contract gets the work ID as
 * ManageUserID, the manager's serial number as operateuserid and the channel org as ManageOrgID,
 * plus a SYSTEM_LOG row. All of these share one manual commit, and "S" is returned after it.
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
public class UpdateBCManagerXW extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
		//执行人
		String sInputUserID = (String)this.getAttribute("InputUserID");
		//移交至的客户经理
		String sManageUserID = (String)this.getAttribute("ManageUserID");
		//合同编号序列
		String sSerialNo = (String)this.getAttribute("SerialNoSeq");
		
		if(null == sInputUserID){sInputUserID = "";}
		if(null == sManageUserID){sManageUserID = "";}
		if(null == sSerialNo){sSerialNo = "";}
		//处理状态 成功则为S
		String sTransStatus = "F";
		
		//移交至的客户经理编号、工号及所属机构
		String sSerialNO = "";
		String sWorkID = "";
		String sBelonOgrID = "";
		
		// The manager's belongorg is matched to a channel's channelcode, and the org is taken from
		// sale_channel. If several rows match, the while loop keeps the values of the last one.
		ASResultSet rs = Sqlca.getASResultSet("select sm.serialno,sm.workid,sc.belongorg from sale_manager sm ,sale_channel sc where sm.belongorg = sc.channelcode and sm.serialno='"+sManageUserID+"'");
		while(rs.next()){
			sSerialNO = rs.getString("serialno");
			sWorkID = rs.getString("workid");
			sBelonOgrID = rs.getString("belongorg");
		}
		if(rs!=null){
			rs.close();
		}
		// An empty serial number means no manager row joined to a channel, so the method returns
		// "F" before opening the transaction.
		if("".equals(sSerialNO)){
			return sTransStatus;
		}
		
		// The log's OrgID comes from the executing user's org, not from the new manager's.
		ASUser CurUser = new ASUser(sInputUserID, Sqlca);
		String sOrgID = CurUser.BelongOrg.OrgID;//取操作机构ID
		
		//取业务时间
		String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//取操作时间
		String sTime = StringFunction.getNow();
		String sOccurTime = sInputDate+" "+sTime;
		//日志信息
		String sEventType = "BCManagerModify";
		String sEventDescribe = "合同管户权移交";
		
		String sLastStatus = "";
		String sModifiedStatus = "";
		String sLastStatus2 = "";
		String sModifiedStatus2 = "";
		String sSerialNo_t = "";
		ASResultSet rs1 = null;
	
		String sSerialNos[] = sSerialNo.split("@");
		boolean bAutoStatus = Sqlca.conn.getAutoCommit();// 自动提交状态
		// With auto-commit off, every update and log insert in the loop is committed together
		// after the loop.
		Sqlca.conn.setAutoCommit(false);// 关闭自动提交状态
		for(int i = 0;i<sSerialNos.length;i++){
			sSerialNo_t =sSerialNos[i];
			rs1 = Sqlca.getASResultSet(" select ManageOrgID,ManageUserID from BUSINESS_CONTRACT where SerialNo='"+sSerialNo_t+"'");
			if(rs1.next()){
				sLastStatus = DataConvert.toString(rs1.getString("ManageOrgID"));
				sLastStatus2 = DataConvert.toString(rs1.getString("ManageUserID"));
			}
			rs1.getStatement().close();
			
			// ManageUserID receives the work ID, while operateuserid receives the sale_manager
			// serial number.
			String sSql1 = " update BUSINESS_CONTRACT set ManageUserID='"+sWorkID+"',operateuserid='"+sSerialNO+"',ManageOrgID='"+sBelonOgrID+"'," +
							" UpdateDate='"+sInputDate+"' where SerialNo='"+sSerialNo_t+"'";
			Sqlca.executeSQL(sSql1);
			
			sModifiedStatus = sBelonOgrID;
			// The logged new user is the ManageUserID attribute, which is the sale_manager serial
			// number, not the work ID written to the contract.
			sModifiedStatus2 = sManageUserID;
			String sLogNoSql =  DBFunction.getSerialNo("SYSTEM_LOG","SerialNo", Sqlca);
			 String sLogSql  =   " insert into SYSTEM_LOG (SerialNo,OccurTime,OrgID,UserID," +
		 		"EventType,EventDescribe,LastStatus,ModifiedStatus,RelativeNo,LastStatus2,ModifiedStatus2 ) " +
		 		"VALUES ('"+sLogNoSql+"','"+sOccurTime+"','"+sOrgID+"','"+sInputUserID+"'" +
		 		",'"+sEventType+"','"+sEventDescribe+"',"+
		 		"'"+sLastStatus+"','"+sModifiedStatus+"','"+sSerialNo_t+"','"+sLastStatus2+"','"+sModifiedStatus2+"')";
		 	Sqlca.executeSQL(sLogSql);
		}
		
		Sqlca.conn.commit();// 提交
		Sqlca.conn.setAutoCommit(bAutoStatus);// 恢复数据库自动提交状态
		sTransStatus = "S";
		return sTransStatus;
	}
}
