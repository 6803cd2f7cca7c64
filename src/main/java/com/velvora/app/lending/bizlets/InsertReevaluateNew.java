/*
 * Duplicates an existing guaranty_change record, chosen by the SerialNo attribute, under a freshly
 * drawn serial number. The copy forces ChangeMethod to '01' and then stamps the input user on the
 * new row. Columns left out of the copy list are not carried over.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 插入评估信息
 */
public class InsertReevaluateNew extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sReevaluateSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		
		// The user record is loaded so that its BelongOrgName can be written to the new row's
		// inputorgid.
		ASUser user = new ASUser(sUserID, Sqlca);

		// 押品变化台帐
		String sNewSerialNo = DBFunction.getSerialNo("guaranty_change", "SerialNo",Sqlca);
		
		// 复制原评估记录为新记录
		String sSql=" insert into guaranty_change(SerialNo,GuarantyID,ChangeDate,ChangeType,ChangeMethod,Balance,NewConfirmValue,InputDate,UpdateDate,OldExponent,NewExponent,OldGuarantyRate,Status,OldConfirmValue,MaxOverDays,"+
				"INIT_EVAL_DATE,INIT_EVAL_VALUE,INIT_EVAL_INDEX,CONTRANCTNO,CONTRANCTSUM,CLASSIFYRESULT,OPERATEORGID,INIT_EVAL_RATE,BASE_VALUE,BASE_INDEX,CURR_INDEX,CURR_INDEX_EVAL_VALUE,BASE_DATE,BASE_TYPE,GUARANTYNAME,"+
				" before_eval_date,before_eval_value,curr_eval_value,curr_eval_date,EVAL_VALUE,EVAL_MONTH,EVAL_DATE,CURR_EVAL_MARK,EVAL_MARK,CURR_DATE) select '"+
				sNewSerialNo+"' as SerialNo,GuarantyID,ChangeDate,ChangeType,'01',Balance,NewConfirmValue,InputDate,UpdateDate,OldExponent,NewExponent,OldGuarantyRate,Status,OldConfirmValue,MaxOverDays,"+
				"INIT_EVAL_DATE,INIT_EVAL_VALUE,INIT_EVAL_INDEX,CONTRANCTNO,CONTRANCTSUM,CLASSIFYRESULT,OPERATEORGID,INIT_EVAL_RATE,BASE_VALUE,BASE_INDEX,CURR_INDEX,CURR_INDEX_EVAL_VALUE,BASE_DATE,BASE_TYPE,GUARANTYNAME," +
				" guaranty_change.before_eval_date,guaranty_change.before_eval_value,curr_eval_value,curr_eval_date,EVAL_VALUE,EVAL_MONTH,EVAL_DATE,CURR_EVAL_MARK,EVAL_MARK,CURR_DATE"+
				" from guaranty_change where serialno='"+sReevaluateSerialNo.replace("'", "''")+"'";
		// When no row has the given serial number, the insert-select copies nothing, and the
		// update below then matches no row either.
		Sqlca.executeSQL(sSql);
		
		// inputuserid and inputorgid are set in a separate update because the copy does not
		// include them.
		Sqlca.executeSQL("update guaranty_change set inputuserid='"+sUserID.replace("'", "''")+"',inputorgid='"+user.BelongOrgName+"' where serialno='"+sNewSerialNo+"'");
		// The empty result is returned whether or not a row was copied.
		return "";
	}
}
