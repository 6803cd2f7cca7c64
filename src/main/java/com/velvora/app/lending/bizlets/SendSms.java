/*
 * Looks up the applicant's full name and mobile number for an application serial number and sends
 * a fixed-template SMS through InfoConfirmService. It returns a Chinese success text, or a failure
 * text if any exception occurs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.service.InfoConfirmService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendSms extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String fullName="";
		String mobileTelephone="";
		String sTemplateid="DS20151015000008";
		try{
			String serialNo = DataConvert.toString((String) this.getAttribute("serialNo"));
			PreparedStatement ps = Sqlca.conn.prepareStatement("select d1.FULLNAME,d1.MOBILETELEPHONE  from apply_loan_info a1 ,ind_info  d1  where serialno = ? and a1.customerid = d1.customerid "); 
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
		
			// With no matching row, name and phone stay empty and the send is still attempted.
			if(rs.next()){
				fullName =DataConvert.toString(rs.getString("fullname"));
				mobileTelephone =DataConvert.toString(rs.getString("mobiletelephone"));
			}
			rs.close();
			ps.close();
		
			// The send runs on the same transaction, and its result does not change the success
			// text; only an exception gives the failure text.
			InfoConfirmService icf =new InfoConfirmService();
			icf.sendSms(Sqlca, fullName, mobileTelephone, "", sTemplateid);
			return "短信发送成功";
			}catch(Exception e){
				e.printStackTrace();
				return "短信发送失败";
			}
		}			
}
