/*
 * Runs the Yixin lookup automatically for a loan application, but only when the ThirdPartyData
 * switch in code_library reads "1" and the application has no flow_task rows in phase 1000 or
 * 2000. The borrower is found through business_apply. Name, ID and spouse details are then read
 * from ind_info. JSONRequest.getYiXinInfo is called once for the borrower and a second time for
 * the spouse when a spouse ID is on file. It returns "success" when the calls were made and
 * "false" when the gate blocked them.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendYiXinAuto extends Bizlet{

	/**
	 * Binds every parameter as a string at positions 1..n and returns the first column of the
	 * first row, or null when there is no row; the statement is closed in finally even when
	 * execution throws.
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
	 * 自动调用一信接口
	 */

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//参数声明
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));				//流水号
		String sSearchType = DataConvert.toString((String)this.getAttribute("SearchType"));		         //查询类型
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));				//用户编号
		ResultSet relaPhoneRs = null;		 //银信通信息集
		String ThirdPartyData = "";		//第三方数据的参数控制
		ASResultSet rs = Sqlca.getASResultSet("select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ");
		if(rs.next())
		{
			ThirdPartyData = DataConvert.toString(rs.getString("IsInUse"));		//是否使用接口
		}
		rs.close();
		
		// The count comes back as text, so the gate below passes only when it reads exactly "0",
		// meaning the application has no task yet in phase 1000 or 2000.
		String yiCount = queryString(Sqlca, "select count(*) From flow_task where objectno = ? and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')", sSerialNo);
		System.out.println("count----------->>"+yiCount);
		
		JSONRequest transfer = new JSONRequest();		//实例化
		if("1".equals(ThirdPartyData) && "0".equals(yiCount))		//参数值为是调用接口
		{
			//变量声明
			String CustomerID = "";		//客户编号
			String fullName = "";		//客户姓名
			String CertID = "";			//证件号码
			String SpouseName = "";		//配偶姓名
			String SpouseID = "";		//配偶身份证号码
			//获取借款人信息
			PreparedStatement ps = Sqlca.conn.prepareStatement("select CustomerID from business_apply where SerialNo = ? ");
			ps.setString(1, sSerialNo);
			relaPhoneRs = ps.executeQuery();
			if(relaPhoneRs.next())
			{
				CustomerID = DataConvert.toString(relaPhoneRs.getString("CustomerID"));      //自然人客户编号
			}
			relaPhoneRs.close();
			ps.close();
			System.out.println("---------->>"+CustomerID);
            ps = Sqlca.conn.prepareStatement("select FullName,CertID,SpouseName,SpouseID from ind_info where  CustomerID = ? ");
            ps.setString(1, CustomerID);
            relaPhoneRs = ps.executeQuery();
			if(relaPhoneRs.next())
			{
				fullName = DataConvert.toString(relaPhoneRs.getString("FullName"));        //自然人姓名
				CertID = DataConvert.toString(relaPhoneRs.getString("CertID"));            //自然人身份证号码
				SpouseName = DataConvert.toString(relaPhoneRs.getString("SpouseName"));    //配偶姓名
				SpouseID = DataConvert.toString(relaPhoneRs.getString("SpouseID"));        //配偶证件号码
			}
			relaPhoneRs.close();
			ps.close();
			// An empty spouse ID sends only the borrower; otherwise the borrower goes first and
			// the spouse second, both under the same serial number, search type and user.
			if("".equals(SpouseID))		//如果配偶信息为空则只发送借款人信息
			{
				transfer.getYiXinInfo(sSerialNo, sSearchType, sUserID, fullName, CertID);
			}
			else {		//借款人和配偶信息均发送
				transfer.getYiXinInfo(sSerialNo, sSearchType, sUserID, fullName, CertID);
				transfer.getYiXinInfo(sSerialNo, sSearchType, sUserID, SpouseName, SpouseID);
			}
			return "success";
		}
		else {
			return "false";
		}
	}
}
