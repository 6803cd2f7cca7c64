/*
 * Marks face-to-face signing as started for a pre-application found by certificate ID. Only a row
 * with flag '05' and facetosignflag '00' moves to '01', taking the current time, user and org.
 * Exactly one changed row commits and returns "Success". Zero or several changed rows are rolled
 * back and return "False", so a repeat call for the same ID fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateTaskByCertID extends Bizlet{
	
	/**
	 * Doubles single quotes for use inside SQL literals; null passes through unchanged.
	 */
	private static String sqlText(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
	    String userid  = DataConvert.toString((String)this.getAttribute("UserId"));
		String orgid =  DataConvert.toString((String)this.getAttribute("OrgId"));
		String certid = DataConvert.toString((String)this.getAttribute("CertID"));
		
		System.out.println("----------->>"+certid);
		String nowTime = StringFunction.getTodayNow();
		int updated  = Sqlca.executeSQL2("update aheadwill_info set facetosignflag='01',introdufacetime='"+sqlText(nowTime)+"',FaceToSignUserID='"+sqlText(userid)+"',FacetoSignOrgId='"+sqlText(orgid)+"' where flag='05' and facetosignflag = '00' and CertID='"+sqlText(certid)+"'");
		if(updated==1){
			System.out.println("UpdateTaskByCertID----------->>1");
			Sqlca.conn.commit();
			return "Success";
		}else{
			System.out.println("UpdateTaskByCertID----------->>0");
			Sqlca.conn.rollback();
			return "False";
		}
	}
}
