/*
 * Performs a manual collateral revaluation on guaranty_change using several SQL statements on the
 * same transaction. It reads the current evaluation fields for the serial number, moves them into
 * the before_ and EVAL_ columns of the row with CHANGEMETHOD '02', and clears the current fields.
 * It then copies that updated row into a new record with a fresh serial number and CHANGEMETHOD
 * '01'. Finally it stamps the new record with the user ID and the user's organization, and returns
 * an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 押品人工重估：更新估值信息，并复制生成一条新的押品台账记录
 */
public class UpdateReevaluate extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//押品台账流水号
		String sGuarantySerialNo = DataConvert.toString((String)this.getAttribute("SerialNo")).replace("'", "''");
		//用户编号
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		//创建用户对象
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		
		String sCurrEvalDate = "";//评估基准日期
		String sCurrEvalValue = "";//评估金额
		String sEvalValue = "";//认定价值
		String sEvalMonth = "";//评估月期（成数）
		String sEvalDate = "";//评估日期（参照日 ）
		String sCurrEvalMark = "";//当前评估标记
		String sSql = "";
		
		ASResultSet as = Sqlca.getASResultSet("select CURR_EVAL_DATE,CURR_EVAL_VALUE,EVAL_VALUE,EVAL_MONTH,EVAL_DATE,CURR_EVAL_MARK from guaranty_change where serialno='"+sGuarantySerialNo+"'");
		// If several rows share the serial number, the values from the last row read are kept; if
		// there are none, every field stays an empty string.
		while(as.next()){
			sCurrEvalDate = as.getString("CURR_EVAL_DATE");
			sCurrEvalValue = as.getString("CURR_EVAL_VALUE");
			sEvalValue = as.getString("EVAL_VALUE");
			sEvalMonth = as.getString("EVAL_MONTH");
			sEvalDate = as.getString("EVAL_DATE");
			sCurrEvalMark = as.getString("CURR_EVAL_MARK");
		}
		as.close();
		
		// The current values become both the before_ values and the recognized EVAL_ values,
		// EVAL_MONTH receives the manual-revaluation label, and the current fields are emptied;
		// only rows with CHANGEMETHOD '02' are changed.
		sSql = "update guaranty_change set before_eval_date='"+sCurrEvalDate+"',before_eval_value='"+sCurrEvalValue+"',"+
				" EVAL_VALUE='"+sCurrEvalValue+"',"+
				"EVAL_MONTH='人工重估',EVAL_DATE='"+sCurrEvalDate+"',"+
				" CURR_EVAL_DATE='',CURR_EVAL_VALUE=''"+
				" where serialno='"+sGuarantySerialNo+"' and CHANGEMETHOD='02'";
		Sqlca.executeSQL(sSql);
		
		sSql = "";
		
		//获取押品台账流水号
		String sNewSerialNo = DBFunction.getSerialNo("guaranty_change","SerialNo",Sqlca);
		
		// This runs after the update, so the copy carries the values that were just moved and the
		// cleared current fields; the literal '01' replaces ChangeMethod so the copy does not
		// match the '02' filter. Input user and organization are not copied and are set
		// separately.
		sSql +=" insert into guaranty_change(SerialNo,GuarantyID,ChangeDate,ChangeType,ChangeMethod,Balance,NewConfirmValue,"
			+"UpdateDate,OldExponent,NewExponent,"
			+"OldGuarantyRate,Status,OldConfirmValue,MaxOverDays,"
			+"INIT_EVAL_DATE,INIT_EVAL_VALUE,INIT_EVAL_INDEX,"
			+"CONTRANCTNO,CONTRANCTSUM,CLASSIFYRESULT,"
			+"OPERATEORGID,INIT_EVAL_RATE,BASE_VALUE,"
			+"BASE_INDEX,CURR_INDEX,CURR_INDEX_EVAL_VALUE,"
			+"BASE_DATE,BASE_TYPE,GUARANTYNAME, "
			+"before_eval_date,before_eval_value,curr_eval_value,curr_eval_date,EVAL_VALUE,EVAL_MONTH,EVAL_DATE,CURR_EVAL_MARK,EVAL_MARK,"
			+"CURR_DATE,CUSTOMERNAME,CONTRANCT_CLTV,EVAL_FLOAT_RATE) "
			+"select '"+sNewSerialNo+"' as SerialNo,GuarantyID,ChangeDate,ChangeType,'01',Balance,NewConfirmValue,UpdateDate,OldExponent,NewExponent,"
			+"OldGuarantyRate,Status,OldConfirmValue,MaxOverDays,"
			+"INIT_EVAL_DATE,INIT_EVAL_VALUE,INIT_EVAL_INDEX,"
			+"CONTRANCTNO,CONTRANCTSUM,CLASSIFYRESULT,"
			+"OPERATEORGID,INIT_EVAL_RATE,BASE_VALUE,"
			+"BASE_INDEX,CURR_INDEX,CURR_INDEX_EVAL_VALUE,"
			+"BASE_DATE,BASE_TYPE,GUARANTYNAME,"
			+" before_eval_date,before_eval_value,curr_eval_value,curr_eval_date,EVAL_VALUE,EVAL_MONTH,EVAL_DATE,CURR_EVAL_MARK,EVAL_MARK,"
			+"CURR_DATE,CUSTOMERNAME,CONTRANCT_CLTV,EVAL_FLOAT_RATE"
			+" from guaranty_change where serialno='"+sGuarantySerialNo+"' and CHANGEMETHOD='02'";
		
		Sqlca.executeSQL(sSql);
		
		// The user ID is escaped here because it was read without escaping above.
		sSql ="update guaranty_change set inputuserid='"+sUserID.replace("'", "''")+"',inputorgid='"+CurUser.OrgID+"' where serialno='"+sNewSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		return "";
	}
}
