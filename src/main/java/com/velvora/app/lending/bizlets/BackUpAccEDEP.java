/*
 * Copies the acc_edep row with the given SerialNo into acc_edep_log, adding the current database
 * time as a formatted text column before the serial. It then commits the caller's transaction
 * immediately.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class BackUpAccEDEP extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		try{
			String sql = new StringBuilder().append(" Insert into acc_edep_log select CONTRACTSERIALNO,")
					.append("CR_LINE_DESC,MAINT_STS,PAYM_OC_IND,SETL_OC_IND,INT_ADJ_PCT,STS, ")
					.append("UPDATEDATE,ACCT_NO,MAX_PCT,MAX_AMT,APPROVEUSER, ")
					.append("INPUTDATE,INPUTUSERID,UPDATEUSERID,ISACCEPTAPPLY, ")
					.append("to_CHAR(sysdate,'YYYY/MM/DD HH24:MI:SS' ),SERIALNO ")
					.append("from acc_edep ")
					.append("where SerialNo='"+escapeLiteral(sSerialNo)+"'")
					.toString();
			Sqlca.executeSQL(sql);
			Sqlca.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
