/*
 * Returns the status-1 appointment for a certificate number as one comma-joined string built in
 * SQL, or "fail" when that query yields no text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 *根据证件号检索客户状态为1的预约信息
 *
 */
public class GetBanKeAppointmentInfo extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		
		// 客户证件号信息
		String sCertId = DataConvert.toString((String) this.getAttribute("CertID"));
		
		// Fields are joined with Oracle's || in a fixed order that callers split by position.
		// decode fills POSITIONNAME (defaulting to '1' when null) only for customer type '060' and
		// leaves it empty for every other type.
		String sSql =" select "
				+" CUSTOMERNAME||','||CUSTOMERTYPE ||','||CELLPHONE ||','|| "
				+" LINEID||','||SALESASSISTANT||','||SALESMANAGER||','|| "
				+" SIGNCENTER ||','|| CHANNELCODE||','||ORGID||','|| "
				+" INPUTDATE||','||DSPCRELATIVESERIALNO||','||CHANNEL||','|| "
				+" BIZSOURCE||','||CREDITTYPE||','||WORKADD||','||FAMILYADD||','|| "
				+" AUTHORREASON ||','|| "
				+" decode(customertype, '060', nvl(POSITIONNAME,'1'), '') ||','|| "
				+" PRIMARYPRODUCT ||','||SECONDPRODUCT ||','||BUSINESSSUM "
				+" as re "
				+" from BANKE_APPOINTMENT_INFO where "
				+" CERTID='"+escapeSql(sCertId)+"'"
				+" and STATUS = '1' ";
		
		String result = DataConvert.toString(Sqlca.getString(sSql));
		if(!"".equals(result) ){
			return result;
		}else{
			return  "fail";
		}
	}
}
