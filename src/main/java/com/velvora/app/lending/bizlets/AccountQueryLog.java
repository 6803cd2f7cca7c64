/*
 * Writes one audit row to Account_query for a page query. run reads nine attributes and replaces
 * null with an empty string for all of them except sCurrency. It takes a new serial number from
 * DBFunction.getSerialNo for the Account_query SerialNo column with "QES". It then inserts the ten
 * values with quotes escaped, prints the statement and returns the fixed marker " s".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
* 页面查询日志记录
*/

public class AccountQueryLog extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
	
		String sDeductAccNo = (String)this.getAttribute("deductNo");
		String sAccBankFlag = (String)this.getAttribute("bankFlag");
		String sCurrency = (String) this.getAttribute("sCurrency");
		String sUserID = (String) this.getAttribute("sUserID");
		String sTime = (String) this.getAttribute("sTime");
		String sRemark = (String) this.getAttribute("sRemark");
		String sPutoutCardID = (String) this.getAttribute("putoutCardID");
		String sUserName = (String) this.getAttribute("sUserName");
		String sputoutNo = (String) this.getAttribute("sputoutNo");
		// Currency is not defaulted here, so a missing sCurrency reaches escapeSql as null.
		if(sDeductAccNo==null) sDeductAccNo = "";
		if(sAccBankFlag==null) sAccBankFlag = "";
		if(sUserID==null) sUserID = "";
		if(sTime==null) sTime = "";
		if(sRemark==null) sRemark = "";
		if(sPutoutCardID==null) sPutoutCardID = "";
		if(sUserName==null) sUserName = "";
		if(sputoutNo==null) sputoutNo = "";
		String sql="";
		String SerialNo=DBFunction.getSerialNo("Account_query","SerialNo","QES",Sqlca);
		sql = "insert into Account_query (DEDUCTACCNO," +
			 " ACCBANKFLAG,"
			+" CURRENCY,"
			+" QUERYTIME," 
			+" QUERYUSERID,"
			+" QUERYUSERNAME,"
			+" REMARK,"
			+" PUTOUTCARDID,"
			+" SERIALNO,"
			+" PUTOUTNO)" 
			+"values ("
			+"'"+escapeSql(sDeductAccNo)+"', "
			+"'"+escapeSql(sAccBankFlag)+"', "
			+"'"+escapeSql(sCurrency)+"', "
			+"'"+escapeSql(sTime)+"', "
			+"'"+escapeSql(sUserID)+"', "
			+"'"+escapeSql(sUserName)+"', "
			+"'"+escapeSql(sRemark)+"', "
			+"'"+escapeSql(sPutoutCardID)+"', "
			+"'"+SerialNo+"', "
			+"'"+escapeSql(sputoutNo)+"')";	
		System.out.println(sql);
		// The insert runs inside the caller's transaction; any SQL error propagates to the caller.
		Sqlca.executeSQL(sql);
		return " s";
	}

	// 转义单引号，避免值中的引号破坏SQL语句
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
