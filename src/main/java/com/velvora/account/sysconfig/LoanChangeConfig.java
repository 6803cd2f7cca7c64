/*
 * Loads loan change types from Code_Library rows whose CodeNo is 'CreditChangeType' and that are
 * in use, and keeps two static maps keyed by ItemNo. One map holds a LoanChange template whose
 * inputParameters holds, as upper-case keys with null values, the input parameter column names
 * from DataObject_Library. The other holds the executor class named in RelativeCode.
 * initLoanChangeConfig must run before either getter, because both maps stay null until it does.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class LoanChangeConfig {

	/**
	 * Change type (ItemNo) to executor class; the class is loaded once during init and then
	 * instantiated on each lookup.
	 */
	private static HashMap<String, Class> loanChangeExecuteHashMap;
	private static HashMap<String, LoanChange> loanChangeHashMap;
	
	public static void initLoanChangeConfig(Connection conn) throws Exception {
		
		HashMap<String, LoanChange> temploanChangeHashMap = new HashMap<String, LoanChange>();
		HashMap<String, Class> temploanChangeExecuteHashMap = new HashMap<String, Class>();
		
		Statement st = conn.createStatement();
		Statement st2 = conn.createStatement();
		ResultSet rs = st.executeQuery("select * from Code_Library "
				 + " where CodeNo = 'CreditChangeType' and IsInuse='1' ");
		while (rs.next()) {
			String executeClassName = rs.getString("RelativeCode");
			String changeType = rs.getString("ItemNo");
			String changeTypeName = rs.getString("ItemName");
			String paramConfig = rs.getString("ItemDescribe");
			
			LoanChange loanChange = new LoanChange();
			loanChange.setChangeType(changeType);
			loanChange.setChangeTypeName(changeTypeName);
			// If RelativeCode names no loadable class, Class.forName throws and init stops before
			// the swap below, so any maps from an earlier load stay in place.
			temploanChangeExecuteHashMap.put(changeType, Class.forName(executeClassName));
			//查询改变类型对应的输入参数
			ResultSet rs2 = st2.executeQuery("select * from DataObject_Library where dono = '"
					+ StringEscapeUtils.escapeSql(paramConfig)
					+ "'  "
					+ " and ColAttribute = 'InputParameter' order by dono ");
			while (rs2.next()) {
				// Duplicate column names in different case end up as one key, because every name
				// is upper-cased.
				loanChange.inputParameters.put(rs2.getString("ColName").toUpperCase(), null);
			}
			rs2.close();
			
			temploanChangeHashMap.put(changeType, loanChange);
		}
		rs.getStatement().close();
		st.close();
		st2.close();
		// Both maps are built in locals and assigned only at the end, so a failed load never
		// leaves them half filled.
		loanChangeHashMap = temploanChangeHashMap;
		loanChangeExecuteHashMap = temploanChangeExecuteHashMap;
	}
	
	public static LoanChange getLoanChange(String changeType) throws LoanException,Exception{
		LoanChange loanChange = loanChangeHashMap.get(changeType);
		if(loanChange == null){
			throw new LoanException("传入的变更类型" + changeType + "不正确，请确认");
		}
		// A clone of the stored template is returned, and the template itself stays in the map for
		// later calls.
		return loanChange.clone();
	}
	
	public static ILoanChangeExecute getILoanChangeExecute(String changeType) throws LoanException{
		Class class1 = loanChangeExecuteHashMap.get(changeType);
		if(class1 == null){
			throw new LoanException("传入的变更类型" + changeType + "不正确，请确认");
		}
		ILoanChangeExecute loanChangeExecute = null;
		try {
			// Each call creates a new executor through the no-argument constructor, and any
			// failure is reported with the same message as an unknown type.
			loanChangeExecute = (ILoanChangeExecute) class1.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LoanException("传入的变更类型" + changeType + "不正确，请确认");
		} 
		return loanChangeExecute;
	}
}
