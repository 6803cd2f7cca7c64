/*
 * Records the details of an early-repayment change for a loan: nine string attributes are written
 * as one row of LOAN_CHANGE_AHEAD, keyed by the change serial number. Any existing row with that
 * serial is deleted first, so a repeated run replaces the row instead of adding another. Both
 * statements run on the caller's Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AheadChangeMessage extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {
        String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo");
        String sPutOutNo = (String) this.getAttribute("PutOutNo");
        String sChangeDate = (String) this.getAttribute("ChangeDate");
        String sAheadCorp = (String) this.getAttribute("AheadCorp");
        String sBillKind = (String) this.getAttribute("BillKind");
        String sCorpType = (String) this.getAttribute("CorpType");
        String sCalcPayInte = (String) this.getAttribute("CalcPayInte");
        String sFarePayInte = (String) this.getAttribute("FarePayInte");
        String sPoundage = (String) this.getAttribute("Poundage");
        // Deleting before inserting keeps a single row per ChangeSerialNo. Nothing is committed
        // here, so the caller decides whether both statements commit together.
        String sSqlDel="DELETE FROM LOAN_CHANGE_AHEAD where CHANGESERIALNO='"+escapeLiteral(sChangeSerialNo)+"'";
    	Sqlca.executeSQL(sSqlDel);
        String sSql = " insert into LOAN_CHANGE_AHEAD " +
        " (CHANGESERIALNO,PUTOUTNO,CHANGEDATE,AHEADCORP,BILLKIND,CORPTYPE,CALCPAYINTE, FAREPAYINTE ,POUNDAGE) "
                + "values ('"+escapeLiteral(sChangeSerialNo)+"','"+escapeLiteral(sPutOutNo)+"' " +
                		",'"+escapeLiteral(sChangeDate)+"','"+escapeLiteral(sAheadCorp)+"','"+escapeLiteral(sBillKind)+"' " +
                		",'"+escapeLiteral(sCorpType)+"','"+escapeLiteral(sCalcPayInte)+"','"+escapeLiteral(sFarePayInte)+"','"+escapeLiteral(sPoundage)+"')";
        Sqlca.executeSQL(sSql);
        return "";
    }

    /**
     * Doubles single quotes so that a value such as O'Neil becomes O''Neil inside a quoted SQL
     * literal; null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
