/*
 * Returns an application from the credit verification flow to its earlier step. Four dependent
 * updates run inside one manual transaction, which is committed only if each one touches at least
 * one row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class ReturnToCreditVerfiy extends Bizlet  {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String returny = "";
		String serialno = DataConvert.toString((String) this.getAttribute("Serialno"));
		System.out.println("获取到信任用户界面传来参数------"+serialno);
		// The bizlet result is the string from returnToCredit, either success or false.
		return returnToCredit(Sqlca,serialno);
	}
	
	/**
	 * @param Sqlca 
	 * @param serialno 申请流水号
	 */
	public String returnToCredit(Transaction Sqlca,String serialno) {
		String  result = "false";
		try {
			// A null or empty serial number returns false without touching the connection.
			if (serialno != null && !"".equals(serialno)) {
				serialno = serialno.replace("'", "''");
				//开启手动提交，结束之前如果有异常，进行catch 回滚
				Sqlca.conn.setAutoCommit(false);
				//判定是欧否进行退回
				String maxrelativeserialno = Sqlca.getString("select ft.relativeserialno from flow_task ft where ft.objecttype = "
						+ "'CBCreditVerifyType' and ft.phaseno = '1000' and ft.objectno = '"+serialno+"'");//能够退回的流程编号
				if (maxrelativeserialno != null  && !"".equals(maxrelativeserialno)) {
					//所退回的流程在流程表中描叙清空
					int c_result = Sqlca.executeSQL("update flow_task f set f.endtime = '',"
							+ " f.phaseaction = '', f.phaseopinion1 = '' where f.serialno = '"+maxrelativeserialno+"'");
					//删除本次信用额度审核
					if (c_result > 0) {
						int m_result_a = Sqlca.executeSQL("delete flow_task f where f.serialno = "
								+ "(select ft.serialno from flow_task ft where ft.objecttype = 'CBCreditVerifyType' and "
								+ "ft.phaseno = '1000' and ft.objectno = '"+serialno+"')");
						if (m_result_a > 0) {
							// Resetting the flow object to phase 0010 matches the removal of the
							// phase 1000 task above.
							int m_result_c = Sqlca.executeSQL("update flow_object fo set fo.phasetype = '0010', fo.phaseno   = '0010', "
									+ "fo.phasename = '征信授权核查' where fo.flowno = 'CBCreditVerifyFlow'   and fo.objectno = '"+serialno+"'");
							if (m_result_c > 0) {
								int m_result_b = Sqlca.executeSQL("update apply_loan_info al set al.trusteflag = '0',al.loanstatus = '00' where al.serialno = '"+serialno+"'");
								if (m_result_b > 0) {
									Sqlca.conn.commit();// 手动提交
									result = "success";// 成功
								}
							}
						}
					}
				}
				// Any step that matched no rows ends up here, and the rollback undoes the steps
				// before it.
				if (!"success".equals(result)) {
					Sqlca.conn.rollback();
				}
			}
		
		} catch (Exception e) {
			// Exceptions are caught, so callers get false rather than an error.
			try {
				//进行回滚
				Sqlca.conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return result;
		
	}//退回方法结束
	
} // end of class
