/*
 * Deletes payment-plan rows by serial number, then removes loan bills that are left with no plan.
 * SerialNo and BillNo arrive as @-separated lists. The plan deletes run first so the later check
 * sees only the plans that remain. A bill is deleted only when no plan row references it and its
 * error_status is one of the listed codes.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DeletePaymentPlan  extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String sSerialNo =  DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sBillNo =  DataConvert.toString((String)this.getAttribute("BillNo"));
		String[] paraString1 = sSerialNo.split("@");
		String[] paraString2 = sBillNo.split("@");
		PreparedStatement psDelPlan = Sqlca.conn.prepareStatement("delete from dlnk_paymentplan where serialNo=?");
		try {
			for(int i=0;i < paraString1.length;i++){
			    psDelPlan.setString(1, paraString1[i]);
			    psDelPlan.executeUpdate();
			}
		} finally {
			psDelPlan.close();
		}
	
		PreparedStatement psQuery = Sqlca.conn.prepareStatement("select * from dlnk_paymentplan where bill_no=?");
		PreparedStatement psDelBill = Sqlca.conn.prepareStatement("delete from dlnk_loanbill where bill_no=? and error_status in ('06','07','08','09','10','13')");
		try {
			for(int i=0;i < paraString2.length;i++){
				// Empty entries, such as the single "" that an empty BillNo attribute splits into,
				// are skipped.
				if(paraString2[i]!=null && !"".equals(paraString2[i])){
					psQuery.setString(1, paraString2[i]);
					ResultSet rs = psQuery.executeQuery();
					boolean hasPlan;
					try {
						hasPlan = rs.next();
					} finally {
						rs.close();
					}
					if(!hasPlan){
						psDelBill.setString(1, paraString2[i]);
						psDelBill.executeUpdate();
					}
				}	  
			}
		} finally {
			psQuery.close();
			psDelBill.close();
		}
		
		return "success";
	
	}

}
