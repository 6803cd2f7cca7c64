/*
 * Posts actual overdue principal and interest for a bill through the inherited LedgerDeal, using
 * today's date, organisation 1, currency RMB, and null for both BackBill and LoanBalance. The
 * caller supplies the detail and general ledger writers. This method opens them and executes their
 * batches, then leaves them open for the caller to close.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.util.HashMap;

public class LoanCancelPayOffProvider extends TransProvider {
	public void LoanCancelPayoff(String TransNo,String PutOutNo,String BillNo,double ActualOverdueCorp,double ActualInte,LedgerDetail LDetail,LedgerGeneral LGeneral,Connection conn) throws Exception
	{
        LDetail.OpenInsertLedgerDetail(conn);
        LGeneral.OpenUpAndInLedgerGeneral(conn);
        HashMap  HMapInputPara= new HashMap<String,AttributeField>();
        
        HMapInputPara=this.SetInputPara(HMapInputPara,"PutOutNo", PutOutNo ); 
        HMapInputPara=this.SetInputPara(HMapInputPara,"TransNo",  TransNo); 
        HMapInputPara=this.SetInputPara(HMapInputPara,"BillNo",   BillNo ); 
        // SerialNo is the bill number alone, not TransNo plus BillNo as in the other Deal classes.
        HMapInputPara=this.SetInputPara(HMapInputPara,"SerialNo", BillNo ); 
        // AccDate is the current date from StringFunction, not a business date read from
        // configuration.
        HMapInputPara=this.SetInputPara(HMapInputPara,"AccDate",  StringFunction.getToday());
        HMapInputPara=this.SetInputPara(HMapInputPara,"OrgID","1");
        
//      收款记账部分默认币种
        HMapInputPara=this.SetInputPara(HMapInputPara,"Currency","RMB"); 

        HMapInputPara=this.SetInputPara(HMapInputPara,"ActualOverdueCorp",ActualOverdueCorp); //实收逾期本金
        HMapInputPara=this.SetInputPara(HMapInputPara,"ActualInte",   ActualInte); //实收利息
        
        this.LedgerDeal(LDetail,LGeneral,HMapInputPara,  register("BackBill",null).register("LoanBalance",null));
        LDetail.executeBatch();
        LGeneral.executeBatch();
	}	
}
