/*
 * Records the ledger postings for an automatic write-off of a loan bill. It reads the bill's
 * contract number, PayOverdueCorp amount, org and currency from back_bill, and looks up the
 * contract's business type in gjj_business_info. It then passes these to the inherited LedgerDeal
 * together with detail and general ledger writers opened on the caller's connection. Both writers
 * are executed only after LedgerDeal returns, so no ledger row is written before then.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class GJJTransLoanPutOutRush extends TransProvider{

	
	/**
	 * 我行还本自动冲销事后处理
	 * @param sLSh
	 * @param sZhh
	 * @param accdate
	 * @param conn
	 * @throws Exception
	 */
	public void PutOutLoanRushAcc( String sLSh,
			 String sZhh,String accdate,Connection conn) throws Exception  { 
			// These defaults stay in force when no back_bill row matches sZhh. The postings then
			// still go ahead, with an empty contract, org and currency and an amount of 0.
			String sPutOutNo ="";
			String sOrgID="";
			String sCurrency="";
			double dBusinessSum =0d; 
			String sPrepareSQL="select * from back_bill where billno=?";
			PreparedStatement sPrepareStatement=conn.prepareStatement(sPrepareSQL);
			sPrepareStatement.setString(1, sZhh);
			ResultSet rs=sPrepareStatement.executeQuery();
			if(rs.next()){
				sPutOutNo= DataConvert.toString(rs.getString("PutoutNo")); //获得台账号
				dBusinessSum=rs.getDouble("PayOverdueCorp"); //获得金额
				sOrgID=DataConvert.toString(rs.getString("OrgID")); //获得OrgID
				sCurrency=DataConvert.toString(rs.getString("Currency")); //获得币种
			}
			rs.close();
			sPrepareStatement.close();
            
			LedgerDetail ledgerdetail=new LedgerDetail(); //台账登记簿
			LedgerGeneral ledgergeneral=new LedgerGeneral(); //总账登记簿
			ledgerdetail.OpenInsertLedgerDetail(conn);
			ledgergeneral.OpenUpAndInLedgerGeneral(conn);
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			// The serial number is the transaction number followed by the bill number, so for
			// example T01 and B7 give T01B7. The same pair always yields the same serial.
			input = SetInputPara(input, "SerialNo", sLSh+sZhh);
			input = SetInputPara(input, "TransNo", sLSh);
			input = SetInputPara(input, "PutOutNo", sPutOutNo);//业务合同号
			input = SetInputPara(input, "BillNo", sZhh);//借据号
			input = SetInputPara(input, "AccDate", accdate);
			input = SetInputPara(input, "OrgID", sOrgID);
			input = SetInputPara(input, "Currency", sCurrency);
			input = SetInputPara(input, "BusinessSum", dBusinessSum);
			
			//查询业务品种
			String sBusinessType="";
			String sPrepareSQL_gjj="select BusinessType from gjj_business_info where SerialNo=?";
			PreparedStatement sPrepareStatement_gjj=conn.prepareStatement(sPrepareSQL_gjj);
			// The business type is keyed by the contract number read above, so a missing bill row
			// also leaves it empty.
			sPrepareStatement_gjj.setString(1, sPutOutNo);
			ResultSet rs_gjj=sPrepareStatement_gjj.executeQuery();
			if(rs_gjj.next()){
				sBusinessType= DataConvert.toString(rs_gjj.getString("BusinessType")); //获得业务品种
			}
			rs_gjj.close();
			
			input = SetInputPara(input, "BusinessType", sBusinessType);

			// BackBill and LoanBalance are both registered with null here, so no bill object is
			// handed to LedgerDeal.
			LedgerDeal(ledgerdetail,ledgergeneral,input,register("BackBill", null).register("LoanBalance", null));
			
			// Detail rows are executed before general-ledger rows, and both only after LedgerDeal
			// has queued all postings.
			ledgerdetail.executeBatch();
			ledgergeneral.executeBatch();
			sPrepareStatement_gjj.close();
			ledgerdetail.close();
			ledgergeneral.close();
	}
	

}
