/*
 * Creates fee records for an object on first use. If acct_fee_info has no row for ObjectNo and
 * ObjectType, each fee definition of the line linked to the business apply with serial ObjectNo is
 * copied into a new row with status "1", and run returns "true". Otherwise nothing is written and
 * it returns "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AnalyFeeInfo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		
		String sFeeSerialNo = null;
		PreparedStatement psFee = Sqlca.conn.prepareStatement("select serialno from acct_fee_info where objectno=? and objecttype=? ");
		psFee.setString(1, sObjectNo);
		psFee.setString(2, sObjectType);
		ResultSet rsFee = psFee.executeQuery();
		if(rsFee.next())
			sFeeSerialNo = rsFee.getString(1);
		rsFee.close();
		psFee.close();
		if(sFeeSerialNo == null || sFeeSerialNo.equals("")){
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into acct_fee_info (serialno,objectno,objecttype,feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag,status) values(?,?,?,?,?,?,?,?,?)");
			String serial_NO,feeType,FeeProportior,FeePaymentType,FeeCalType,FeeChargeFlag;
			//查收费定义表
			PreparedStatement psDefine = Sqlca.conn.prepareStatement("select feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag from business_fee_define where lineid =(select lineid from business_apply where serialno=?)");
			psDefine.setString(1, sObjectNo);
			ResultSet rs  = psDefine.executeQuery();
			while(rs.next()){
				//取流水号
				serial_NO = DBFunction.getSerialNo("Acct_Fee_Info", "SerialNo", Sqlca);
				feeType = rs.getString("feetype");
				FeeProportior = rs.getString("feeproportior");
				FeePaymentType = rs.getString("feepaymenttype");
				FeeCalType = rs.getString("feecaltype");
				FeeChargeFlag = rs.getString("feechargeflag");
				ps.setString(1,serial_NO);
				ps.setString(2,sObjectNo);
				ps.setString(3,sObjectType);
				ps.setString(4,feeType);
				ps.setString(5,FeeProportior);
				ps.setString(6,FeePaymentType);
				ps.setString(7,FeeCalType);
				ps.setString(8,FeeChargeFlag);
				ps.setString(9,"1");
				ps.addBatch();
			}
			rs.close();
			psDefine.close();
			// The batch runs once after all definitions are read; with no definitions nothing is
			// inserted, yet run still returns "true".
			ps.executeBatch();
			if (ps != null)
				ps.close();
			return "true";
		}
		return "false";
	}

}
