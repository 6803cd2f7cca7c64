/*
 * Sends one manual Yixin lookup for a name and ID number passed in by the caller, behind the same
 * code_library switch and flow_task phase check as the automatic path. The getYiXinInfo result is
 * returned as JSON text; when the gate blocks the call, the empty object "{}" is returned instead.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import org.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendYiXinHandle extends Bizlet{

	/**
	 * Returns the first column of the first row, or null when there is none, and closes the
	 * statement in finally.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++)
			{
				ps.setString(i+1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * 银信通手工发送接口程序
	 */

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//参数声明
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));				//流水号
		String sSearchType = DataConvert.toString((String)this.getAttribute("SearchType"));		         //查询类型
		String fullName = DataConvert.toString((String)this.getAttribute("Name"));       //自然人姓名
		String CertID = DataConvert.toString((String)this.getAttribute("CertID"));           //自然人身份证号码
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));				//用户编号
		String ThirdPartyData = "";		//第三方数据的参数控制
		ASResultSet rs = Sqlca.getASResultSet("select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ");
		if(rs.next())
		{
			ThirdPartyData = DataConvert.toString(rs.getString("IsInUse"));		//是否使用接口
		}
		rs.close();
		
		String yiCount = queryString(Sqlca, "select count(*) From flow_task where objectno = ? and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')", sSerialNo);
		System.out.println("count----------->>"+yiCount);
		JSONRequest transfer = new JSONRequest();		//实例化
		// Starting with an empty object means the caller always receives parseable JSON: "{}" when
		// the switch is off or the application already has a phase 1000 or 2000 task.
		JSONObject jObject = new JSONObject();
		if("1".equals(ThirdPartyData) && "0".equals(yiCount))		//参数值为是调用接口
		{
			jObject = transfer.getYiXinInfo(sSerialNo, sSearchType, sUserID, fullName, CertID);
		}
		return jObject.toString();
	}
}
