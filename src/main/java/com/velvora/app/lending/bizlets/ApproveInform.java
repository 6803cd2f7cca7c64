/*
 * Sends an SMS to the sales manager of an approved loan application. It first reads the approved
 * amount, then joins the application with the customer and manager records to get the customer
 * name, the manager's phone, the requested amount and the term. From these it builds the message
 * and passes it to SenderMasage along with the caller's transaction. The ObjectNo attribute must
 * be set before run is called, because every lookup is keyed on it.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @功能描述  审批通过后向客户经理发送短信通知
 * */
public class ApproveInform extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		//数据库查询用
		ResultSet rs= null;
		
		//取得主键ObjectNo
		String ObjectNo = (String)this.getAttribute("ObjectNo");
		String objectType = "";	//对象类型
		String CARDNO = "";		//客户名称
		String content = "";	//发送内容
		String customerid = "";	//客户证件号
		String kkUserId = "";
		
		//根据ObjectNo 查询业务申请审批金额
		String  creditFinalSum = DataConvert.toString(querySingleValue(Sqlca, "select CreditFinalSum from highanalyst_info where objecttype='CBCreditApply' and objectNo = ? ", ObjectNo));
		if("".equals(creditFinalSum)||creditFinalSum==null){
			creditFinalSum = DataConvert.toString(querySingleValue(Sqlca, "select CreditFinalSum from analyst_info where objecttype='CBCreditApply' and objectNo = ? ", ObjectNo));
		}
		//查询业务流水表获取信息
		PreparedStatement ps = Sqlca.conn.prepareStatement("select ii.fullname as customername,sm.phone as mobiletelephone,ba.businesssum,ba.loanterm from business_apply ba,ind_info ii,sale_manager sm where ba.customerid=ii.customerid and ba.operateuserid=sm.serialno and ba.serialno=?");
		ps.setString(1, ObjectNo);
		rs= ps.executeQuery();
		while(rs.next()){
			CARDNO = DataConvert.toString(rs.getString("customername"));//客户名称
			String phone = DataConvert.toString(rs.getString("mobiletelephone"));//客户经理手机号
			String businesssum = DataConvert.toString(rs.getString("businesssum"));//业务借款金额
			String loanterm = DataConvert.toString(rs.getString("loanterm"));//业务贷款期限
			content = "(审批通过)客户"+CARDNO+"申请的贷款，申请金额"+businesssum+"元，贷款期限"+loanterm+"期，批核金额"+creditFinalSum+"元，已审批通过，请及时与客户联系，并关注客户还款情况。";//发送内容
			//接收方手机号，发送内容，客户名称，事务
			new SenderMasage().sendMassage(phone,content,CARDNO,Sqlca);
			ARE.getLog().info("接收手机号："+phone);
		}
		rs.close();
		ps.close();
		return null;
	}

	/**
	 * Returns column 1 of the first row, or null when the query returns no rows. Both the
	 * statement and the result set are closed even if reading fails.
	 */
	private String querySingleValue(Transaction Sqlca, String sql, String param) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet r = ps.executeQuery();
			try {
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}
}
