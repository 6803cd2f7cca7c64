/*
 * Copies the ACC_EDEP row whose SerialNo matches the SerialNo attribute into ACC_EDEP_LOG, putting
 * the current database time as text just before SERIALNO; failures are only printed and an empty
 * string is returned either way.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * EDEP数据备份
 *
 */
public class BackUpAccEDEP extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String EDEP_NO = (String)this.getAttribute("SerialNo");
		
		//将ACC_EDEP中的记录连同备份时间复制到ACC_EDEP_LOG
		try {
			Sqlca.executeSQL("Insert into acc_edep_log select CONTRACTSERIALNO,CR_LINE_DESC,MAINT_STS,PAYM_OC_IND,SETL_OC_IND,INT_ADJ_PCT,STS, "+
					"UPDATEDATE,ACCT_NO,MAX_PCT,MAX_AMT,APPROVEUSER, INPUTDATE,INPUTUSERID,UPDATEUSERID,ISACCEPTAPPLY, to_CHAR(sysdate,'YYYY/MM/DD HH24:MI:SS' )," +
					"SERIALNO from acc_edep where SerialNo='"+StringEscapeUtils.escapeSql(EDEP_NO)+"'");
			// Commits on the shared connection, so any other uncommitted work on Sqlca is
			// committed together with the log row.
			Sqlca.conn.commit();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return "";
	}

}
