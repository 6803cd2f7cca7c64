/*
 * Returns an application to the stage before signing. It deletes its relative, flow task, flow
 * object, business apply and image page rows, keeping pages of type 4210. When ProcessSign is
 * "new", it also resets the AheadWill_Info row to flags '01'/'05', clears the face-to-sign fields
 * and records who returned it and when.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import org.apache.commons.lang.StringEscapeUtils;

public class BackToProcessSign extends Bizlet{

	@Override
	public Object run(Transaction sqlca) throws Exception {
		
		String serialNo = (String) this.getAttribute("SerialNo");
		String userID = (String) this.getAttribute("UserID");
		String processSign = (String) this.getAttribute("ProcessSign");
		// Auto-commit is off before the deletes so a failure rolls all of them back together;
		// nothing here commits, so the changes are still pending on the connection when "Success"
		// is returned.
		sqlca.conn.setAutoCommit(false);
		if(serialNo==null) serialNo = "";
    	if(userID==null) userID = "";
    	if(processSign==null) processSign = "";
		
    	ASUser user = new ASUser(userID, sqlca);
    	String sql = "";
		try {
			
			sqlca.executeSQL(" delete from Ind_Relative where objectno = '"+StringEscapeUtils.escapeSql(serialNo)+"'");
			sqlca.executeSQL(" delete from Flow_task where objecttype='CBCreditApply' and objectNo = '"+StringEscapeUtils.escapeSql(serialNo)+"'");
			sqlca.executeSQL(" delete from Flow_object where objecttype='CBCreditApply' and objectNo = '"+StringEscapeUtils.escapeSql(serialNo)+"'");
			sqlca.executeSQL(" delete from business_Apply where SerialNo = '"+StringEscapeUtils.escapeSql(serialNo)+"'");
			sqlca.executeSQL(" delete from ecm_page where objecttype='CBCreditApply' and objectno='"+StringEscapeUtils.escapeSql(serialNo)+"' and  typeno <>'4210' ");
			
			// Any other ProcessSign value, including an empty one, only deletes and leaves
			// AheadWill_Info as it was.
			if("new".equals(processSign)){
				sql = "update AheadWill_Info set FaceToSignFlag='01',flag='05',"
					+"FaceToSignUserID='',"
					+"FaceToSignOrgID='',"
					+"FaceToSignDate='',"
					+"BackSignUser='"+ StringEscapeUtils.escapeSql(user.UserID) +"',"//退回签字人
					+"BackSignDate='"+StringFunction.getTodayNow()+"',"//退回签字时间
					+"BackSignOrg='"+ StringEscapeUtils.escapeSql(user.OrgID) +"' where Serialno='"+ StringEscapeUtils.escapeSql(serialNo) +"'"; 
				sqlca.executeSQL(sql);
			}
			
			return "Success";
		} catch (Exception e) {
			e.printStackTrace();
			// The pending deletes are rolled back and a new Exception with no message or cause is
			// thrown, so the original error appears only in the printed stack trace.
			sqlca.conn.rollback();
			throw new Exception();
		}
		
	}

}
