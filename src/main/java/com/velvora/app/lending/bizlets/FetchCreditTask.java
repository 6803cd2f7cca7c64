/*
 * Decides whether the calling user may work on one aheadwill_info application and returns "yes" or
 * "no". A row that is still unassigned (InputUserID 'OPS' with no InputDate) is claimed for the
 * user by a conditional update. Otherwise the answer is "yes" only when the row already belongs to
 * this user and has an InputDate.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchCreditTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID = (String) this.getAttribute("UserID");
		if(sUserID == null) sUserID = "";
		
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		String flag = "yes";
		//转义单引号，防止SQL注入
		if(sSerialNo != null) sSerialNo = sSerialNo.replace("'", "''");
		sUserID = sUserID.replace("'", "''");
		// The value returned for this select is treated as the number of matching rows; zero means
		// the row is no longer in the unassigned OPS state.
		int a = Sqlca.executeSQL("select * from aheadwill_info where serialno = '"+sSerialNo+"' and InputUserID ='OPS' and ( InputDate is null or InputDate = '')");
		if(a==0){
			/**
			 * 该任务已经由当前用户获取，做判断，是否是当前用户，如果是，该任务可进行，
			 * 如果不是，此任务完毕
			 */
			a = Sqlca.executeSQL("select * from aheadwill_info where serialno = '"+sSerialNo+"' and InputUserID ='"+sUserID+"' and InputDate is not null ");
			if(a==0){
				flag="no";
			}else{
				flag="yes";
			}
		}else{
			int b = Sqlca.executeSQL("update aheadwill_info set inputuserid='"+sUserID+"',inputdate= '"+StringFunction.getTodayNow()+"'"+
			"  where serialno = '"+sSerialNo+"' and InputUserID ='OPS' and ( InputDate is null or InputDate = '')");
			// A zero update count means another session claimed the row between the check and the
			// update.
			if(b==0){
				flag="no";
			}
		}
		
		return flag;
	}
}
