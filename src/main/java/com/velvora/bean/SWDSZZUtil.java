/*
 * Requests a capital freeze for one putout through an ESB call and reports the outcome as
 * "status@message" text. For type "1" it first requires a credit_freeze_acct row matching the
 * serial number with FreezeStatus 'A'. It then reads the putout card and sums the matching
 * PUTOUT_ACCOUNT amounts. It passes these values, with the unescaped serial number, to
 * FCRESBInstance. Any exception becomes an "F@" string, and the result set is closed in finally if
 * it was opened.
 */
package com.velvora.bean;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class SWDSZZUtil {
    // Returns "status@message"; failures are reported as "F@..." instead of being thrown
    public static String SWDSZZCapitalFreeze(String serialNo, String type,String userId, String orgId, Transaction Sqlca) throws Exception {
        ASResultSet rs = null;
        String errorStr = "F@";
        try {
            String sqlSerialNo = escapeSql(serialNo);
            if(type.equals("1")) {
                rs = Sqlca.getASResultSet("select 'X' from credit_freeze_acct where Status='"+sqlSerialNo+"' and FreezeStatus='A'");
                if (!rs.next()) {
                    return errorStr + "找不到该笔出账的止付记录";
                }
            }

            String paybankNo = Sqlca.getString("select PutOutCardID from business_putout where SerialNo='" + sqlSerialNo + "'");
            String orgFrom = "0";
            String SQL= " select SUM(SUM) from PUTOUT_ACCOUNT where RelativeSerialNo = '" + sqlSerialNo + "' ";
            SQL=SQL+" and IsTodayTrans='0' ";
            // Only rows with IsTodayTrans '0' whose SerialNo does not start with KH are summed;
            // when no rows match, SUM yields SQL NULL.
            SQL=SQL+" and SerialNo not like'KH%'";
            String amount = DataConvert.toString(Sqlca.getString(SQL));

            CompositeData cd = new FCRESBInstance().capitalFreezeDs(paybankNo, type, amount, orgFrom, serialNo, userId, orgId);
            String status = (String) FCRESBInstance.getValue(cd, "RET_STATUS");
            String message = (String) FCRESBInstance.getValue(cd, "RET_MSG");

            return status + "@" + message;
        } catch (Exception e) {
            e.printStackTrace();
            // A message that already contains F@ is returned unchanged so the prefix is not
            // doubled. A null message gets the generic text, and any other message is appended
            // after F@.
            if (e.getMessage() == null || e.getMessage().indexOf("F@") != -1) {
                if (e.getMessage() == null) {
                    errorStr += "交易出现异常";
                } else {
                    errorStr = e.getMessage();
                }
            } else {
                errorStr += e.getMessage();
            }
            return errorStr;
        }finally {
        	try{
            	if (rs!= null){
            		rs.close();
            	}
            }catch(Exception ee){
            	ee.printStackTrace();
            }
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
