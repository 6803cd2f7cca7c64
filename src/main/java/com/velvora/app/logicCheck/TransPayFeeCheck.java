/*
 * Validates that a fee can be posted for a loan and returns any messages under "RESULT", with
 * "ALERT" always empty. It flags the loan when it has another fee row with Status '0' whose serial
 * differs from the given fee. It also flags the given fee serial when its row already has Status
 * '1'.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 系统会计记账校验
 *
 */
public class TransPayFeeCheck implements ILogicCheck {

	@Override
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> argvList, Transaction tx) throws Exception{
		HashMap<String,ArrayList<String>> resultArray = new HashMap<String,ArrayList<String>>();
		ArrayList<String> rsl = new ArrayList<String>();
		ArrayList<String> alertM = new ArrayList<String>();
		
		String val = "";
		
		// The business date it returns is not kept.
		SystemConfig.getBusinessDate(tx.conn);
		// argvList must hold index 1; the fee serial (index 2) and object type (index 3) default
		// to "" when absent.
		String sObjectNo = argvList.get(1);
		String signalSerialNo = "";
		String sObjectType = "";
		if(argvList.size() > 2)
		{
			signalSerialNo = argvList.get(2);
		}
		
		if(argvList.size() >3)
			sObjectType = argvList.get(3);
		
		
		ASResultSet rs = tx.getASResultSet("select 1 from Acct_Fee_Info where objectno='"+ escapeSql(sObjectNo) +"' and objecttype = '"+escapeSql(sObjectType)+"' and Status='0' and serialNo <>'"+escapeSql(signalSerialNo)+"' ");
		if(rs.next())
		{
			val = ("该笔贷款["+ sObjectNo +"]已有未记账费用,请先记账或删除未记账的费用！");
			rsl.add(val);
		}
		// Closes the first statement before rs is reused for the second query.
		rs.getStatement().close();
		rs = tx.getASResultSet("select 1 from Acct_Fee_InFo where serialNo='"+escapeSql(signalSerialNo)+"' and Status='1' ");
		if(rs.next()){
			val = ("该笔贷款["+sObjectNo+"]已记账,不允许重新记账！");
			rsl.add(val);
		}
		rs.getStatement().close();
		
		resultArray.put("RESULT", rsl);
		resultArray.put("ALERT", alertM);
		
		
		return resultArray;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
