/*
 * Places an outbound phone call for an application and logs it. run reads the customer name and
 * phone from PhoneCallRecord, the latest flow phase name, and the agent's extension and user name.
 * It then builds a GET request from environment properties and sends it through
 * CallPhoneServer.doGet. If the response's Succeed is "true", it marks the call record with status
 * 01, inserts a CallNotes_INFO row and returns "Sucess"; otherwise it returns the response's
 * Message. Both outcomes are committed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.service.util.CallPhoneServer;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;

import org.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CallPhoneData extends Bizlet {

	/**
	 * The statement stays open; callers close it through rs.getStatement().close(), which also
	 * closes the result set.
	 */
	private ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	/**
	 * Unlike query, this helper closes its own statement.
	 */
	private void update(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo =(String)this.getAttribute("SerialNo");//呼入记录表流水号
		String sObjectNo =(String)this.getAttribute("ObjectNo");//业务号码
		String sUserID =(String)this.getAttribute("UserID");//用户ID
		String sPhoneNo =(String)this.getAttribute("PhoneNo");//外呼号码
		// Missing attributes become empty strings, so the bound parameters and the URL never carry
		// "null".
		if (sSerialNo == null) sSerialNo = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sUserID == null) sUserID = "";
		if (sPhoneNo == null) sPhoneNo = "";
		String retrnMsg = "";
		String phoneNum = "";
		String customerName = "";
		String FromExten ="";
		String FLOW_NAME="";
		String UserName="";
		JSONObject retrnjson = null;
		String SucceedMsg = "false";//是否成功
		
		//根据号码记录流水号查询对应客户信息
		ResultSet rs = query(Sqlca, " select customername,phone from PhoneCallRecord  where serialno = ? ", sSerialNo);
		if(rs.next()){
			customerName=DataConvert.toString(rs.getString("customername"));
			phoneNum=DataConvert.toString(rs.getString("phone"));
		}
		rs.getStatement().close();
		//根据申请流水号查询任务阶段名称(如：影像资料)
		ResultSet rs2 = query(Sqlca, " select phasename from FLOW_TASK t where t.objectno = ? order by t.serialno desc", sObjectNo);
		if(rs2.next()){
			FLOW_NAME=DataConvert.toString(rs2.getString("phasename"));
		}
		rs2.getStatement().close();
		//外呼地址
		String CALL_URL = EnvTools.getProperty("CALL_URL");
		//操作
		String ACTION = EnvTools.getProperty("ACTION");
		//账号
		String ACCOUNT = EnvTools.getProperty("ACCOUNT");
		//电话总机号
		String PBX = EnvTools.getProperty("PBX");
		//坐席号
		ResultSet rs3 = query(Sqlca, " select fromexten from callinfo_config  where userid = ? ", sUserID);
		if(rs3.next()){
			FromExten=DataConvert.toString(rs3.getString("fromexten"));
			
		}
		rs3.getStatement().close();
		//用户名称
		ResultSet rs4 = query(Sqlca, " select username from user_info t where t.userid = ? ", sUserID);
		if(rs4.next()){
			UserName=DataConvert.toString(rs4.getString("username"));
			
		}
		rs4.getStatement().close();
		// The values are concatenated without URL encoding.
		String sUrl =CALL_URL+"?Action="+ACTION+"&Account="+ACCOUNT+"&PBX="+PBX
				+"&FromExten="+FromExten+"&Exten="+sPhoneNo;
		System.out.println("-----------sUrl----------------"+sUrl);
		retrnjson = CallPhoneServer.doGet(sUrl);
		System.out.println("--------retrnJson----------"+retrnjson);
		System.out.println("--------retrnJson----------"+retrnjson.get("Succeed"));
		// The Succeed field is compared through its string form, so either a boolean true or the
		// text "true" counts as success.
		if("true".equals(retrnjson.get("Succeed").toString())){
			String sql = " Update PhoneCallRecord set Status='01' where serialno=?";
			update(Sqlca, sql, sSerialNo);
			//外呼电话记录表
			String serialNo = DBFunction.getSerialNo("CallNotes_INFO","SerialNo",Sqlca);
			sql= "insert into CallNotes_INFO (SERIALNO, OBJECTNO, CUSTOMERNAME, PHONE, startdate,CALL_USER,relativeserialno,ActionID,FLOW_NAME)"
                    +"  values (?, ?, ?, ?, ?,?,?,?,?)";
			update(Sqlca, sql, serialNo, sObjectNo, customerName, phoneNum, StringFunction.getTodayNow(), UserName, sSerialNo, String.valueOf(retrnjson.get("ActionID")), FLOW_NAME);
			SucceedMsg = "Sucess";
		}else{

			// On failure the server's Message is returned in place of "Sucess".
			SucceedMsg = (String) retrnjson.get("Message");
		}
		// Also commits on failure, although nothing has been written on that path.
		Sqlca.conn.commit();
		return SucceedMsg;
	}
}
