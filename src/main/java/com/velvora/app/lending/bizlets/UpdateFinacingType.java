/*
 * Switches a financing account to a new financing type and logs the change first. The business
 * date is read from CurDeductDate in ploan_setup and a fresh log serial is drawn. A
 * finacing_change_log row then records the old and new types in the OldFinacingAccNo and
 * NewFinacingAccNo columns, with channel '1' and an empty Trans_Seq, before Finacing_Account is
 * updated.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 融资转换
 */
@SuppressWarnings("rawtypes")
public class UpdateFinacingType extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
    	String FinacingAccNo = (String) this.getAttribute("FinacingAccNo");
        String OldFinacingType = (String) this.getAttribute("OldFinacingType");//原融资类型
        String NewFinacingType = (String) this.getAttribute("NewFinacingType");//新融资类型
        String CustomerID = (String) this.getAttribute("CustomerID");//客户号
        if(FinacingAccNo==null) FinacingAccNo = "";
        if(OldFinacingType==null) OldFinacingType = "";
        if(NewFinacingType==null) NewFinacingType = "";
        if(CustomerID==null) CustomerID = "";
        
        // The log row takes its ChangeDate from this setup value, not from the system clock.
        String sBusinessDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
        // A new key is drawn from finacing_change_log's SerialNo so that each change gets its own
        // log row.
        String LogSerialNo = DBKeyHelp.getSerialNo("finacing_change_log","SerialNo", Sqlca);//流水号
        String sSql = "insert into finacing_change_log(SerialNo,ChangeDate,OldFinacingAccNo,NewFinacingAccNo,ChangeChannel,Trans_Seq,CustomerID) " +
        		"values('"+LogSerialNo+"','"+sBusinessDate+"','"+OldFinacingType.replace("'","''")+"','"+NewFinacingType.replace("'","''")+"','1','','"+CustomerID.replace("'","''")+"')";
        Sqlca.executeSQL(sSql);
        
        // Only FinacingAccNo selects the row to change, and OldFinacingType is logged but not
        // checked against the current value.
        sSql = " update Finacing_Account set FinacingType='"+NewFinacingType.replace("'","''")+"' where FinacingAccNo='"+FinacingAccNo.replace("'","''")+"'";
        Sqlca.executeSQL(sSql);
        return "success";
    }
}
