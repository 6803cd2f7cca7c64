/*
 * Bizlet that writes a confirmation result to the apply_loan_info row named by applySerialno,
 * returning "1" if that update touched a row and "0" otherwise. Result "1" also sets checkdate and
 * loanstatus '28', appends a finished flow_task step and ends the task passed as serialno. Results
 * "5" and "2" stamp lasthandledate, and "0" clears relationtime. Empty input or any other code
 * writes nothing. Every statement binds its values as parameters.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class CBInfoConfirmreDaDao extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		 String tag = "0"; 
		 String applySerialNo = (String)this.getAttribute("applySerialno");
		 String serialno = (String)this.getAttribute("serialno");
		 String confirmResult = (String)this.getAttribute("confirmresult");
		 String relationCount = (String)this.getAttribute("relationcount");
		 // Only the empty string counts as missing; a null attribute is not matched here and falls
		 // through to the code comparisons.
		 if("".equals(applySerialNo)){
			 tag = "0";
		 }else if("".equals(confirmResult)){
			 tag = "0";
		 }else if("1".equals(confirmResult)){//确认
			String checkdate = DateTools.getCurrentTime();
			int aleg =this.executeUpdate(Sqlca, "update apply_loan_info set confirmresult=?,relationcount=?" +
					",checkdate=?,loanstatus='28'  where serialno=?", confirmResult, relationCount, checkdate, applySerialNo);
			// tag reflects only this update; the flow_task writes that follow do not change it.
			if(aleg>0)tag ="1";
			this.insertFlowTask(Sqlca, applySerialNo, serialno) ;
			this.executeUpdate(Sqlca, "update flow_task set endtime=to_char(sysdate,'yyyy/MM/dd hh24:mi:ss')  " +
					" where serialno=? and objectno=?", serialno, applySerialNo);
		 }else if("5".equals(confirmResult) || "2".equals(confirmResult)){//放弃，暂缓
			String checkdate = DateTools.getCurrentTime();
			int aleg =this.executeUpdate(Sqlca, "update apply_loan_info set confirmresult=?,relationcount=?," +
					"lasthandledate=? where serialno=?", confirmResult, relationCount, checkdate, applySerialNo);
			 if(aleg>0)tag ="1";	
		 }else if("0".equals(confirmResult)){//在途
			int aleg =this.executeUpdate(Sqlca, "update apply_loan_info set confirmresult=?,relationcount=?" +
					",relationtime='' where serialno=?", confirmResult, relationCount, applySerialNo);
			 if(aleg>0)tag ="1";	
		 }
		return tag;
	}

	/**
	 * Binds params in order to placeholders 1..n as strings and returns the affected row count;
	 * the finally block closes the statement even when execution throws.
	 */
	private int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	 
	/**
	 * Adds a flow_task row for the confirmation flow under a new serial from
	 * DBFunction.getSerialNo, with applyserialno as objectno and releserial as relativeserialno;
	 * begintime is database sysdate and the user fields are empty.
	 */
	public void insertFlowTask(Transaction Sqlca,String applyserialno,String releserial) throws Exception {
		String sSql = " insert into flow_task (SERIALNO, objectno, objecttype, relativeserialno, " +
					  " flowno, flowname, phaseno, phasename,phasetype," +
					  " applytype, userid, username,phaseopinion,begintime) " +
					  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,to_char(sysdate,'yyyy/MM/dd hh24:mi:ss')) ";
		
		String sSerialNo = DBFunction.getSerialNo("flow_task", "SERIALNO", Sqlca);
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		 
		ps.setString(1, sSerialNo);  //流水号
		ps.setString(2, applyserialno);  //业务流水号
		ps.setString(3, "CBInfoConfirmFlow");  //objecttype
		ps.setString(4, releserial);  //relativeserialno
		ps.setString(5, "CBInfoConfirmFlow"); //flowno
		ps.setString(6, "信息确认流程"); //flowname

		ps.setString(7, "1000");  //phaseno
		ps.setString(8, "信息确认通过");//phasename
		ps.setString(9, "1000");  //phasetype
		ps.setString(10, "CBInfoConfirmFlow");//applytype
		ps.setString(11, "");  //userid
		ps.setString(12, "");//username
		ps.setString(13, "信息确认通过");//phaseopinion   
		ps.execute();
		ps.close();

	}

}
