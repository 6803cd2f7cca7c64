/*
 * After approval, copies the approved sum and term from the opinion row linked to a flow task onto
 * the business application and sets its status to '3800'. The flow task gives both the
 * application's serial number and the opinion's serial number. If either lookup finds no row, the
 * defaults stay empty or zero and the update runs with them.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * describe：审批通过后更新申请的状态及批准金额、期限
 */
public class CheckApproved  extends Bizlet {
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object  run(Transaction Sqlca) throws Exception{
		String SerialNo = (String) getAttribute("SerialNo");//任务流水号
		String UserID = (String) getAttribute("UserID");//操作者信息

		if(SerialNo == null) SerialNo = "";
        if(UserID == null) UserID = "";
        
        System.out.println ("**********************************流程流水号："+SerialNo);
		System.out.println("************************************操作用户："+UserID);
		
		double sMyCommandSum = 0;
		int sMyCommandTerm = 0;
		String ObjectNo = "";
		String SPSerialNo = "";
		
		String sSql = "";
		ASResultSet rs = null;
		
		sSql = "SELECT OBJECTNO,RELATIVESERIALNO FROM FLOW_TASK WHERE SERIALNO = '"+escapeLiteral(SerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			ObjectNo = DataConvert.toString(rs.getString("OBJECTNO"));
			SPSerialNo = DataConvert.toString(rs.getString("RELATIVESERIALNO"));
		}
		// Each statement is closed before rs is reused for the next query.
		rs.getStatement().close();
		
		sSql = "select MyCommandSum,MyCommandTerm from ICR_OPINIONINFO where serialno = '"+escapeLiteral(SPSerialNo)+"'";;
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sMyCommandSum = DataConvert.toDouble(rs.getString("MyCommandSum"));
			sMyCommandTerm = DataConvert.toInt(rs.getString("MyCommandTerm"));
		}
		rs.getStatement().close();
		
		// The sum goes to both APPROVESUM and LoanSum. The double is rendered by Double.toString,
		// so 5000 appears as 5000.0.
		Sqlca.executeSQL("update business_apply set STATUS = '3800',APPROVESUM = "+sMyCommandSum+",LoanSum = "+sMyCommandSum+",APPROVETERM = "+sMyCommandTerm+" where serialno = '"+escapeLiteral(ObjectNo)+"'");
		
		return "Success" ;
    }
}
