/*
 * Builds a cloud-account request body and hands it to RemoteIntfc for encryption and sending.
 * CallAcc fills the instance fields sItfID and sItfInfo in one of two ways: from its arguments,
 * through TestReq200010 and Gson, or from a code_library configuration row, through getInfo. It
 * then reads a name/value map with ReadInfo and passes the map, ID and body to RemoteIntfc.
 * Because the two fields are instance state, a reused AccData keeps its last values when getInfo
 * finds no row.
 */
package com.velvora.app.account.acc;

import com.velvora.are.sql.Transaction;
import com.google.gson.Gson;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class AccData {
	DESEncrptionTool Des = new DESEncrptionTool();
	String sItfID = "";//接口编码
	String sItfInfo = "";//对应接口编码的传输体（未举一反三）
	
	/**
	 * 
	 * @param sID	四位数字	接口编码
	 * @param sProduct_type	字符串	产品类型
	 * @param sAnshuo_loan_accept_id	字符串	安硕供应链订单号
	 * @param sBargain_id	字符串	借款协议号
	 * @param sLufax_loan_req_id	字符串	借款申请编号
	 * @param sLufax_investor_username	字符串	用户ID（即手机号）
	 * @param sIdentitycard_type	字符串	证件类型
	 * @param sIdentitycard_no	字符串	证件号码
	 * @param sMobile_no	字符串	手机号
	 * @param sInvest_time	字符串	可为空，交易时间
	 * @param sInvest_state	字符串	02:承接成功
	 * @return 传输体的json字符串
	 */
	private String TestReq200010(String sID,
			String sProduct_type,
			String sAnshuo_loan_accept_id,
			String sBargain_id,
			String sLufax_loan_req_id,
			
			String sLufax_investor_username,
			String sIdentitycard_type,
			String sIdentitycard_no,
			String sMobile_no,
			String sInvest_time,
			String sInvest_state){
		//目的：获取报文体
		//为传输机构生成传输体
		//也即不需要加密的部分
		OResultInfoReq oi= new OResultInfoReq();		
		
		// Each argument is copied as given into the request object serialised below; Gson's
		// default settings leave null fields out of the JSON.
		oi.setProduct_type(sProduct_type);
		oi.setAnshuo_loan_accept_id(sAnshuo_loan_accept_id);
		oi.setBargain_id(sBargain_id);
		oi.setLufax_loan_req_id(sLufax_loan_req_id);		
		
		oi.setLufax_investor_username(sLufax_investor_username);
		oi.setIdentitycard_type(sIdentitycard_type);
		oi.setIdentitycard_no(sIdentitycard_no);
		oi.setMobile_no(sMobile_no);
		oi.setInvest_time(sInvest_time);
		oi.setInvest_state(sInvest_state);
		
		String sJsonString = "";
		try{
			Gson gson = new Gson();		
			sJsonString = gson.toJson(oi);//变成json格式字符串。
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// On a serialisation failure the empty string is returned, and CallAcc passes that empty
		// body on.
		return sJsonString;
	}
	
	//本函数完成云账户中，业务信息的产生（传输）和反馈信息的读取工作。
	//执行下面两个步骤前，需要从数据表中，获取对应接口编号的数据：该数据中，有接口编号；有接口对应的数据，这个不一定
	//1.对传输体中，需要传输的明文信息进行加密传输，得到传输体，并传输；
	//2.接收反馈信息；并得到解密后的明文信息。
	@Deprecated
	public String CallAcc(Transaction tran,int iID,
			String sProduct_type,
			String sAnshuo_loan_accept_id,
			String sBargain_id,
			String sLufax_loan_req_id,
			
			String sLufax_investor_username,
			String sIdentitycard_type,
			String sIdentitycard_no,
			String sMobile_no,
			String sInvest_time,
			String sInvest_state){
		
			// An empty sProduct_type selects the database configuration and any other value
			// selects the arguments. A null sProduct_type throws NullPointerException, which
			// CallAcc does not catch. In the argument branch the ID is iID in decimal, so 200010
			// becomes "200010".
			String sRe = "N";
			//把从数据库中读取的信息，和页面参数的信息都放到sItfID和sItfInfo 里面。
			//这时，若参数都有值，则采用参数的值；若参数的值没有，则采用从数据库中读取的值
			if(sProduct_type.equals("")){
				//传递过来的参数没有值，这时采用数据库中的配置数据
				System.out.println("\u6d4b\u8bd5\u9875\u9762\u65e0\u6570\u636e\uff0c\u76f4\u63a5\u8c03\u7528\u6570\u636e\u5e93\u914d\u7f6e\u4fe1\u606f");
				
				//获取对应接口编号的数据：该数据中，有接口编号；有接口对应的数据，这个不一定，
				this.getInfo(tran);
		
			}else{
				//通过页面传输得来的数据，这时直接，通过传输的数据执行
				sItfID = String.valueOf(iID);
				sItfInfo = TestReq200010(sItfID,//接口编号，可能不一定与页面传输的一致
				sProduct_type,
				sAnshuo_loan_accept_id,
				sBargain_id,
				sLufax_loan_req_id,
				
				sLufax_investor_username,
				sIdentitycard_type,
				sIdentitycard_no,
				sMobile_no,
				sInvest_time,
				sInvest_state);
	
			}
					
			// The configuration map is read on every call, after either branch has set the ID and
			// body fields.
			ReadInfo ri = new ReadInfo();
			//1.读取配置信息，获取对应名值
			HashMap<String, String> hMP = ri.readFileInfo();
			
			RemoteIntfc rItf = new RemoteIntfc();			
			//2.加密后传输
			String sJsonString = rItf.getDataString(hMP, sItfID, sItfInfo);
			//3.调用webservice接口
			rItf.callSer(hMP,sItfID, sJsonString);
			// Y is returned once callSer returns; its result is not examined, and any unchecked
			// exception from these calls propagates instead of producing N.
			sRe = "Y";	
			return sRe;
		
	}


	/**
	 * Reads the first active Info4Acc row. Column 1 becomes the interface ID, and column 2, the
	 * concatenation of four code_library columns, becomes the body. With no row, or on any
	 * exception (which is only printed), both fields keep their previous values.
	 */
	private void getInfo(Transaction tran) {
		PreparedStatement ps = null;
		ResultSet rs = null;
			try {	
				String sSQL= "SELECT a.itemno,a.itemdescribe||a.itemattribute||a.relativecode||a.attribute1 "	+ 
					"FROM code_library  a WHERE a.codeno='Info4Acc' and a.Isinuse='1'";
				System.out.println("SQL="+sSQL);
				
				ps = tran.getConnection().prepareStatement(sSQL);
				rs = ps.executeQuery();
				// Only the first row is read even if several Info4Acc items are in use; the query
				// has no ORDER BY, so which row comes first is not fixed.
				if (rs.next()) {
					System.out.println("\u6709\u6570\u636e\uff0c\u5f00\u59cb\u8bfb\u53d6");
					sItfID=rs.getString(1);//获取云账户接口标识符
					sItfInfo=rs.getString(2);//拼接后的接口传输体
				}
				
			} catch (Exception e) {
				System.out.println("\u5f02\u5e38");
				System.out.println(e.getMessage());
				e.printStackTrace(); 
			} finally {
				// Close failures are printed and swallowed so that closing the statement is still
				// attempted.
				if (rs != null) {
					try {
						rs.close();
						} catch (Exception e) {
							System.out.println("\u5f02\u5e38");
							System.out.println(e.getMessage());
							e.printStackTrace(); 
						}
				}
				if (ps != null) {
					try {
						ps.close();
						} catch (SQLException e) {
							System.out.println("\u5f02\u5e38");
							System.out.println(e.getMessage());
							e.printStackTrace(); 
						}
				}
			}
		}
	}
