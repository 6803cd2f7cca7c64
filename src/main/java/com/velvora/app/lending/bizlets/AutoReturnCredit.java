/*
 * Sends a credit application back from phase 1000 of the credit-verify flow to phase 0010, inside
 * one transaction guarded by a savepoint. run reads the SerialNo attribute and passes it to
 * autoReturnToDISPCredit. That method looks up the relative serial of the phase-1000 task and
 * clears the end time, action and opinion on the task with that serial. It then deletes the
 * phase-1000 task, resets the flow object's phase and clears the loan's flags. The connection's
 * auto-commit mode is saved first and restored at the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 自动退回风控授权
 *
 */
public class AutoReturnCredit extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		
		String sFlowSerialno 	= "";
		String sSerialno 		= DataConvert.toString((String)this.getAttribute("SerialNo"));
		
		return autoReturnToDISPCredit(Sqlca,sSerialno);//自动退回风控授权
		
	}
	/**
	 * 自动退回风控授权
	 * @param Sqlca
	 * @param sSerialno
	 * @return 提交成功时返回流程对象编号，否则为空串
	 */
	public String autoReturnToDISPCredit(Transaction Sqlca,String sSerialno){
		// Stays empty unless the commit runs, so callers can test for an empty string to detect
		// that nothing was returned.
		String sReturnSerialno 	= "";
		boolean bStarted = false;
		boolean bAutoCommit = true;
		java.sql.Savepoint sp = null;
		try{
			
		if(sSerialno != null && !"".equals(sSerialno)){
			// Saves the caller's auto-commit mode so finally can restore it; bStarted marks that
			// there is a mode to restore.
			bAutoCommit = Sqlca.conn.getAutoCommit();
			Sqlca.conn.setAutoCommit(false);
			bStarted = true;
			sp = Sqlca.conn.setSavepoint();
			//拼入SQL前转义单引号
			sSerialno = escapeSql(sSerialno);
			
			// Only the task in phase 1000 of CBCreditVerifyType for this object is looked up.
			String sFlowSerialno = Sqlca.getString("select ft.relativeserialno from flow_task ft where ft.objecttype = 'CBCreditVerifyType' and ft.phaseno = '1000' and ft.objectno = '"+sSerialno+"'");
			
			//流程对象编号存在且各语句均有更新时才提交
			if(sFlowSerialno != null && !"".equals(sFlowSerialno)
					&& Sqlca.executeSQL("update flow_task f set f.endtime = '', f.phaseaction = '', f.phaseopinion1 = '',f.checklistresult = '1' where f.serialno = '"+sFlowSerialno+"'") > 0
					&& Sqlca.executeSQL("delete flow_task f where f.serialno = (select ft.serialno from flow_task ft where ft.objecttype = 'CBCreditVerifyType' and ft.phaseno = '1000' and ft.objectno = '"+sSerialno+"')") > 0
					&& Sqlca.executeSQL("update flow_object fo set fo.phasetype = '0010', fo.phaseno   = '0010', fo.phasename = '征信授权核查' where fo.flowno = 'CBCreditVerifyFlow'   and fo.objectno = '"+sSerialno+"'") > 0
					&& Sqlca.executeSQL("update apply_loan_info al set al.trusteflag = '0',al.loanstatus = '00' where al.serialno = '"+sSerialno+"'") > 0){
				
				// Reached only when every statement in the && chain changed at least one row. The
				// chain short-circuits, so the first statement that changes no row skips the rest
				// and goes to the rollback.
				Sqlca.conn.commit();
				sReturnSerialno = sFlowSerialno;
			}else{
				Sqlca.conn.rollback(sp);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			// sp is still null when the failure came before the savepoint was set, such as in
			// getAutoCommit, so there is nothing to roll back.
			if(sp != null){
				try{ Sqlca.conn.rollback(sp); }catch(Exception e1){ e1.printStackTrace(); }
			}
		}finally{
			if(bStarted){
				try{ Sqlca.conn.setAutoCommit(bAutoCommit); }catch(Exception e2){ e2.printStackTrace(); }
			}
			// Because the return is in finally, an exception is printed and swallowed, and the
			// caller gets an empty string.
			return sReturnSerialno;
		}
		
		
	}
	
	//单引号转义，防止SQL注入
	private static String escapeSql(String sValue){
		// Doubling each quote turns O'Brien into O''Brien, which SQL reads inside a literal as a
		// single quote.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
