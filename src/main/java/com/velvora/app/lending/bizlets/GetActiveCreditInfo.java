/*
 * Finds the active credit approval for a certificate number that is in force on the business date,
 * and returns its serial number and scheme code joined by '@'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据证件号获取存量授信信息
 *
 */
public class GetActiveCreditInfo extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sCertID = (String) this.getAttribute("CertID");		//证件号
		String sBusinessDate = (String) this.getAttribute("BusinessDate");//当前营业日期
		// The subquery repeats the outer filters and picks the latest INPUTDATE, so only the
		// records entered last among those valid on the date qualify; if several share that date,
		// only the first row read is used.
		String sSql = " select SERIALNO,LOANSCHEMECODE from ActiveCreditList where  CERTID = '"+escapeSql(sCertID)+"'" 
					  +" and STATE = '1' and DATEOFCOMMENCEMENT<='"+escapeSql(sBusinessDate)+"' and DATEOFEXPIRY>='"+escapeSql(sBusinessDate)+"'"
					  +" and INPUTDATE = (select max(INPUTDATE) from  ActiveCreditList where CERTID = '"+escapeSql(sCertID)+"'"
					  +" and STATE = '1' and DATEOFCOMMENCEMENT<='"+escapeSql(sBusinessDate)+"' and DATEOFEXPIRY>='"+escapeSql(sBusinessDate)+"') ";
		String sActiveSer = ""; //存量授信批复流水号
		String sActiveCode = "";//存量授信方案代码
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sActiveSer = DataConvert.toString(rs.getString("SERIALNO"));
			sActiveCode = DataConvert.toString(rs.getString("LOANSCHEMECODE"));
		}
		rs.close();
		// With no matching record both parts stay empty and the result is "@".
		return sActiveSer+"@"+sActiveCode;
	}
}
