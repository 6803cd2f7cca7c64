/*
 * Decides whether a credit application passes by comparing the StaffType code of the application's
 * customer with the StaffType code of each applicant of type '030' on the same application, using
 * a fixed lookup table. getCompareAB reads the customer code first, then walks the applicant
 * codes. The first pair whose table result is "-1" or "0" gives "pass"; otherwise it gives
 * "reject". The fields custID and appID are overwritten on every call, so calls on one shared
 * instance see each other's values.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class CompareAB {

	/**
	 * Each row is {customer code, applicant code, result} for codes 010 to 080, 64 rows in all.
	 * This is not a strict ordering: for example, 030 against 050 and 050 against 030 both give
	 * "0".
	 */
	private static String[][] compareTable = {
			//A与B的对比结果表：{A等级, B等级, 比较结果}
			{"010", "010", "0"}, {"010", "020", "1"},{"010", "030", "1"},{"010", "040", "1"},{"010", "050", "1"},{"010", "060", "1"},{"010", "070", "1"},{"010", "080", "1"},  
			{"020", "010", "-1"},{"020", "020", "0"},{"020", "030", "1"},{"020", "040", "1"},{"020", "050", "1"},{"020", "060", "1"},{"020", "070", "1"},{"020", "080", "1"},
			{"030", "010", "-1"},{"030", "020", "-1"},{"030", "030", "0"},{"030", "040", "1"},{"030", "050", "0"},{"030", "060", "1"},{"030", "070", "1"},{"030", "080", "1"},
			{"040", "010", "-1"},{"040", "020", "-1"},{"040", "030", "-1"},{"040", "040", "0"},{"040", "050", "-1"},{"040", "060", "0"},{"040", "070", "1"},{"040", "080", "1"},
			{"050", "010", "-1"},{"050", "020", "-1"},{"050", "030", "0"},{"050", "040", "1"},{"050", "050", "0"},{"050", "060", "1"},{"050", "070", "1"},{"050", "080", "1"},
			{"060", "010", "-1"},{"060", "020", "-1"},{"060", "030", "-1"},{"060", "040", "0"},{"060", "050", "-1"},{"060", "060", "0"},{"060", "070", "1"},{"060", "080", "1"},
			{"070", "010", "-1"},{"070", "020", "-1"},{"070", "030", "-1"},{"070", "040", "-1"},{"070", "050", "-1"},{"070", "060", "-1"},{"070", "070", "0"},{"070", "080", "0"},
			{"080", "010", "-1"},{"080", "020", "-1"},{"080", "030", "-1"},{"080", "040", "-1"},{"080", "050", "-1"},{"080", "060", "-1"},{"080", "070", "0"},{"080", "080", "0"},};

	private String custID = "";
	private String appID = "";
	
	public String getCompareAB(String objectNo,Transaction tx) throws Exception{

		boolean flag = false;
		String sSql = "";
		String retn = "reject";//根据后台业务规则，返回审批状态
		
		//获取客户类型
		sSql = " select II.StaffType from Business_Apply BA,Ind_Info II "+
			" where SerialNo = '"+escapeSql(objectNo)+"' and BA.CustomerID = II.CustomerID ";
		// custID must end up non-null, because compareAB calls equals on it.
		custID = DataConvert.toString((String)tx.getString(sSql));
		
		//获取多个申请人的客户等级，多个比较
		sSql = " select II.StaffType as appID from Business_Applicant BAP,Ind_Info II "+
			" where BAP.ApplicantID = II.CustomerID and BAP.ObjectNo='"+escapeSql(objectNo)+"' and BAP.ApplicantType='030' and BAP.ObjectType='CBCreditApply' and II.Stafftype is not null";
		ASResultSet rs = tx.getASResultSet(sSql);
		while(rs.next()){
			appID = DataConvert.toString(rs.getString("appID"));
			//比较客户等级与申请人等级
			String result = compareAB(custID,appID);
			// Worked example: customer 030 with applicant 050 gives "0" and passes. Customer 010
			// with applicant 020 gives "1", so the loop moves to the next applicant. A pair
			// missing from the table gives "", which matches neither test.
			if(result.equals("-1") || result.equals("0")){
				flag = true;
				break;
			}
		}//end while
		// Runs after the loop finishes or breaks, so the statement is closed in both cases.
		rs.getStatement().close();
		
		//若没有申请人与客户的比较结果为-1或0，则拒绝
		if(!flag){
			return retn;
		}
		return "pass";
	}
	
	/**
	 * Scans all 64 rows with no early exit. Pairs are unique, so at most one row matches. Returns
	 * "" when a code is not in the table.
	 */
	private String compareAB (String custID, String appID) {
		String result = "";
		for (int i = 0; i < compareTable.length; i ++) {
			if(custID.equals(compareTable[i][0]) && appID.equals(compareTable[i][1])){
				result = compareTable[i][2];
			}
		}
		return result;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal. Null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
