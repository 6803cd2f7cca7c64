/*
 * Saves the prepayment details of one change request into LOAN_CHANGE_AHEAD. It deletes any row
 * with the same change serial and then inserts the passed values, so a repeated save replaces
 * rather than adds. It returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AheadChangeMessage extends Bizlet {

    /**
     * Doubles single quotes so each value can sit inside a quoted SQL literal.
     */
    private static String escapeSql(String sValue) {
        return sValue == null ? null : sValue.replace("'", "''");
    }

    public Object run(Transaction Sqlca) throws Exception {
    	String sChangeSerialNo 		= (String)this.getAttribute("ChangeSerialNo");       //变更申请编号
    	String sPutOutNo 			= (String)this.getAttribute("PutOutNo");			 //借据编号
    	String sChangeDate			= (String)this.getAttribute("ChangeDate");			 //申请提前还款的日期
    	String sAheadCorp	        = (String)this.getAttribute("AheadCorp");			 //提前全部客户
    	String sBillKind	    	= (String)this.getAttribute("BillKind");			 //提前还款类型
	    String sCorpType      	    = (String)this.getAttribute("CorpType");			 //费用处理模式
	    String sCalcPayInte			= (String)this.getAttribute("CalcPayInte");			 //应还利息
	    String sFarePayInte	        = (String)this.getAttribute("FarePayInte");          //已还利息
	    String sPoundage			= (String)this.getAttribute("Poundage");             //提前还款费用
	    
	    // Deleting first keeps a single row per change serial when the same request is saved
	    // again.
	    Sqlca.executeSQL("DELETE FROM LOAN_CHANGE_AHEAD where CHANGESERIALNO='"+escapeSql(sChangeSerialNo)+"'");
	    //插入变更信息
	    Sqlca.executeSQL(" insert into LOAN_CHANGE_AHEAD (CHANGESERIALNO,PUTOUTNO,CHANGEDATE,AHEADCORP,BILLKIND,CORPTYPE,CALCPAYINTE," +
	    		" FAREPAYINTE ,POUNDAGE) values ('"+escapeSql(sChangeSerialNo)+"','"+escapeSql(sPutOutNo)+"','"+escapeSql(sChangeDate)+"','"+escapeSql(sAheadCorp)+"','"+escapeSql(sBillKind)+"'," +
	    		"'"+escapeSql(sCorpType)+"','"+escapeSql(sCalcPayInte)+"','"+escapeSql(sFarePayInte)+"','"+escapeSql(sPoundage)+"')");
		
        // The empty result carries no status; a failing statement surfaces as the thrown
        // exception.
        return "";
    }
}
