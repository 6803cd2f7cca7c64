/*
 * Copies one result status, the ApproveResult attribute, into BACK_BILL.Billstatus,
 * PAY_TOTAL_AMT.AccFlag and BUSINESS_PL_BATCH.status for the row whose key equals the SerialNo
 * attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

/*
	将结果状态写入 BACK_BILL、PAY_TOTAL_AMT、BUSINESS_PL_BATCH
 */

public class Tabulation extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        String sBillNo      = (String)this.getAttribute("SerialNo");//获取流水号
        String sBillStatus  = (String)this.getAttribute("ApproveResult");//结果状态
        // A missing attribute becomes "" so escapeSql and the SQL text never receive null.
        if (sBillNo == null) sBillNo = "";
        if (sBillStatus == null) sBillStatus = "";

        sBillNo = StringEscapeUtils.escapeSql(sBillNo);
        sBillStatus = StringEscapeUtils.escapeSql(sBillStatus);

        // Row counts are not checked, so a key absent from a table just updates nothing there.
        // "succeed" is returned unless executeSQL throws.
        Sqlca.executeSQL("update BACK_BILL set BACK_BILL.Billstatus='"+sBillStatus+"' where BILLNO='"+sBillNo+"'");
        Sqlca.executeSQL("update PAY_TOTAL_AMT set PAY_TOTAL_AMT.AccFlag='"+sBillStatus+"' where SERIALNO='"+sBillNo+"'");
        Sqlca.executeSQL("update BUSINESS_PL_BATCH set BUSINESS_PL_BATCH.status='"+sBillStatus+"' where Batchno='"+sBillNo+"'");

        return "succeed";
    }
}
