/*
 * Submits a batch of credit-verification flow tasks in one call. run splits the '#'-separated
 * SerialNo and PhaseNo attributes and pairs them by position, e.g. 'A1#A2' with 'P1#P2' submits A1
 * at P1 and A2 at P2. For each application it marks its type-4210 ecm_page rows with status '1'.
 * It then finds the newest CBCreditVerifyFlow task serial number and runs DoSubmitAction as user
 * OPS on the same Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CreditVerifyBatchSubmitTask extends Bizlet {

	/**
	 * Returns the first column of the first row, or null when there is none.
	 */
	private static String queryString(Transaction tx, String sql, String... params) throws Exception {
		PreparedStatement ps = tx.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	public Object run(Transaction tx) throws Exception {
		// A missing SerialNo or PhaseNo throws before the try block, so the exception reaches the
		// caller instead of producing 'Failure'.
		String applyStr = (String)getAttribute("SerialNo");
		String[] applySeraialNo = applyStr.split("#");
		String phaseStr = (String)getAttribute("PhaseNo");
		String[] sPhaseNo = phaseStr.split("#");
		String sPhaseAction = (String)getAttribute("PhaseAction");
		String result = "";
		try {
			// PhaseNo needs at least as many entries as SerialNo. The first exception stops the
			// loop and yields 'Failure'. Updates already made for earlier applications stay in the
			// transaction, since nothing here commits or rolls back.
			for(int i=0;i<applySeraialNo.length;i++){
				DoSubmitAction obj = new DoSubmitAction();
				obj.setAttribute("sObjectType","CBCreditVerifyFlow");
				obj.setAttribute("sSerialNo",applySeraialNo[i]);
				obj.setAttribute("PhaseNo",sPhaseNo[i]);
				obj.setAttribute("PhaseAction",sPhaseAction);
				obj.setAttribute("UserID", "OPS");
				//更新ecm_page处理状态为直接经过
				PreparedStatement psPage = tx.conn.prepareStatement("update ecm_page set status='1' where objectno=? and typeno = '4210'");
				psPage.setString(1, applySeraialNo[i]);
				psPage.executeUpdate();
				psPage.close();
				String flowSeraialNo = DataConvert.toString(queryString(tx, " select max(ft.serialno) from FLOW_TASK ft where ft.objectno = ? and flowno = 'CBCreditVerifyFlow'  ", applySeraialNo[i]));
				obj.setAttribute("SerialNo",DataConvert.toString(queryString(tx, " select max(ft.serialno) from FLOW_TASK ft where ft.objectno = ? and flowno = 'CBCreditVerifyFlow'  ", applySeraialNo[i])));
				System.out.println("applySeraialNo:"+applyStr+",sPhaseNo:"+phaseStr+",sPhaseAction:"+sPhaseAction+",maxSerialNo:"+flowSeraialNo);
				obj.run(tx);
			}
			String retMsg = "Success";
			System.out.println("征信核查CreditVerifyService.pushFlow()-----");
			return retMsg;
		} catch (Exception e){
			e.printStackTrace();
		}
		String retMsg = "Failure";
		return retMsg;
	}
}
