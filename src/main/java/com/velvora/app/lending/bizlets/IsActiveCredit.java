/*
 * Decides whether a loan application's customer appears on the ActiveCreditList table, returning
 * "1" if so and "0" if not. It chains three queries: the application serial number gives the
 * customer ID in business_apply, that ID gives the full name and certificate number in ind_info,
 * and then list rows matching both name and certificate are counted.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 判断单笔业务是否在【关注信息检测】后面增加【主动授信清单】展示界面
 */
public class IsActiveCredit extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取申请流水号
        String sApplySerialNo = (String) this.getAttribute("ObjectNo");
        if(sApplySerialNo == null) sApplySerialNo = "";
        //定义变量
        ResultSet rs = null;
        PreparedStatement ps = null;
        String sCustomerId = "";
        String sFullName = "";
        String sCertID = "";
        //定义日期变量
        String sDate = "";
        
        System.out.println("--------单笔业务在【关注信息检测】后面增加【主动授信清单】展示界面"
        		+"  判断是否展示------------------="+sApplySerialNo);
        
		//根据该条业务的申请流水号查询出客户ID
		sCustomerId = null;
		ps = Sqlca.conn.prepareStatement("select CustomerID from business_apply   where    serialno=?");
		ps.setString(1, sApplySerialNo);
		rs = ps.executeQuery();
		if(rs.next()){
			sCustomerId = rs.getString(1);
		}
		rs.close();
		ps.close();
		sCustomerId = DataConvert.toString(sCustomerId);
		
		//根据客户ID，查询出客户中心客户姓名和证件号
		ps = Sqlca.conn.prepareStatement("select   Fullname,CertId  from   ind_info   where    CustomerID=?");
		ps.setString(1, sCustomerId);
		rs = ps.executeQuery();
		// If several ind_info rows share the customer ID, the loop keeps the last row's name and
		// certificate; with no row both stay empty.
		while(rs.next()){
			sFullName = DataConvert.toString(rs.getString("Fullname"));
	        sCertID = DataConvert.toString(rs.getString("CertId"));
		}
		
		rs.close();
		ps.close();
		String sRetNumber = null;
		ps = Sqlca.conn.prepareStatement("SELECT COUNT(*) FROM ActiveCreditList   WHERE   CUSTOMERNAME=?  AND   CERTID=?");
		ps.setString(1, sFullName);
		ps.setString(2, sCertID);
		rs = ps.executeQuery();
		if(rs.next()){
			sRetNumber = rs.getString(1);
		}
		rs.close();
		ps.close();
		sRetNumber = DataConvert.toString(sRetNumber);
		
		// COUNT(*) is read as text, so only the exact string "0" yields "0"; a count of 2, for
		// example, gives "1".
		if("0".equals(sRetNumber)){
			return "0";
		}else{
			return "1";
		}
	}
}
