/*
 * Hands a user one pending after-pay approval task. If the user already holds a status-03 task the
 * result is "NO"; otherwise the smallest unassigned status-03 serial number is claimed for them.
 * "YES" means the claim held, and "NOT" means no task was free or another user took it first.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class LoanCheckGetTask extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	//定义初始值
		String sRe = "NO";
		
		String sUserID=(String)this.getAttribute("UserID");
		if(sUserID==null) sUserID="";
		
		String sSql="";
		String SerialNO="";
		//查询是否有Status=03，并且APPROVEUSERID=sUserID的；单引号转义为两个单引号，防止SQL注入
		
		int count=Integer.parseInt(Sqlca.getString("SELECT count(1) "+
	             "FROM Acct_AFTERPAY_INFO ca "+
	             "WHERE ca.Status='03' and ca.APPROVEUSERID='"+sUserID.replace("'", "''")+"'"));
		
		if(count>0){
				sRe="NO"; //有，则表示已有待处理任务，返回NO
		}else{//没有就把最小序列号分配给该用户
			
			SerialNO=(Sqlca.getString("SELECT min(serialno)"+
		             " FROM Acct_AFTERPAY_INFO "+
		             " WHERE status='03' and APPROVEUSERID is null"));
			//如果序列号不存在，则返回null
			if(SerialNO!=null){
				// The APPROVEUSERID is null guard means the update only claims a row that is still
				// free, so a row already taken is not overwritten.
				Sqlca.executeSQL("UPDATE Acct_AFTERPAY_INFO SET APPROVEUSERID = '"+sUserID.replace("'", "''")+"'"+
						" WHERE SERIALNO = '"+SerialNO+"' and APPROVEUSERID is null");
				//仅当该任务确实分配给了本用户时返回YES，否则表示任务已被他人领取
				String sAssigned=Sqlca.getString("SELECT APPROVEUSERID FROM Acct_AFTERPAY_INFO WHERE SERIALNO = '"+SerialNO+"'");
				sRe=sUserID.equals(sAssigned)?"YES":"NOT";
			}else{
				sRe="NOT"; //没有可分配的任务，返回NOT
			}
			
		}	
		return sRe;
	}
}
