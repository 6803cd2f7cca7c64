/*
 * Returns "1" when the deduction account of a disbursement application is one of the bail accounts
 * held for it in Bail_Info under ObjectType 'SWPutOutApply', and "0" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 校验扣收账号是否为该放款申请登记的保证金账号
 * @return 是：1 否：0
 */
public class CheckBailAccountNo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String ApplyDeductAccNo = (String)this.getAttribute("ApplyDeductAccNo");  	//申请放款中的扣收账号
		String PutOutNo = (String)this.getAttribute("PutOutNo");
		String value = "";
		String check = "0";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement("select BailAccount from Bail_Info "+
												"where ObjectNo = ? "+
												"and ObjectType = 'SWPutOutApply'");
		ps.setString(1, PutOutNo);
		ResultSet bri = ps.executeQuery();
		while(bri.next()){
			value = bri.getString("BailAccount");
			// The comparison is exact and case-sensitive, and a null ApplyDeductAccNo never
			// matches; the scan stops at the first hit.
			if(value.equals(ApplyDeductAccNo)){
				check = "1";
				break;
			}
		}
		bri.close();
		ps.close();
		return check;
	}

}
