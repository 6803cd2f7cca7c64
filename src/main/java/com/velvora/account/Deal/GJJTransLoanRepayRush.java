/*
 * Records the ledger postings for an automatic write-off of a repayment on a loan bill, by the
 * same path as the put-out write-off. It reads the bill from back_bill, looks up the contract's
 * business type, and hands a parameter map to the inherited LedgerDeal along with detail and
 * general ledger writers opened on the caller's connection. It differs in the amounts posted: the
 * bill's ActualOverdueCorp and ActualInte instead of a single BusinessSum. The ledger batches run
 * only after LedgerDeal returns.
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

public class GJJTransLoanRepayRush extends TransProvider{

	
	/**
	 * 我行还本自动冲销事后处理
	 * @param sLSh
	 * @param sZhh
	 * @param accdate
	 * @param conn
	 * @throws Exception
	 */
	public void RepayLoanRushAcc( String sLSh,
			 String sZhh,String accdate,Connection conn) throws Exception  { 
			// These defaults are used when sZhh matches no back_bill row. The postings then go
			// ahead with empty strings and zero amounts.
			String sPutOutNo ="";
			String sOrgID="";
			String sCurrency="";
			double dActualOverdueCorp =0d; 
			double dActualInte=0d; 
			String sPrepareSQL="select * from back_bill where billno=?";
			PreparedStatement sPrepareStatement=conn.prepareStatement(sPrepareSQL);
			sPrepareStatement.setString(1, sZhh);
			ResultSet rs=sPrepareStatement.executeQuery();
			if(rs.next()){
				sPutOutNo= DataConvert.toString(rs.getString("PutoutNo"));
				dActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
				dActualInte=rs.getDouble("ActualInte");
				sOrgID=DataConvert.toString(rs.getString("OrgID"));
				sCurrency=DataConvert.toString(rs.getString("Currency"));
			}
			rs.close();
			sPrepareStatement.close();
            
			LedgerDetail ledgerdetail=new LedgerDetail();
			LedgerGeneral ledgergeneral=new LedgerGeneral();
			ledgerdetail.OpenInsertLedgerDetail(conn);
			ledgergeneral.OpenUpAndInLedgerGeneral(conn);
			
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			// The serial number is the transaction number concatenated with the bill number, for
			// example T01 plus B7 gives T01B7.
			input = SetInputPara(input, "SerialNo", sLSh+sZhh);
			input = SetInputPara(input, "TransNo", sLSh);
			input = SetInputPara(input, "PutOutNo", sPutOutNo);//业务合同号
			input = SetInputPara(input, "BillNo", sZhh);//借据号
			input = SetInputPara(input, "AccDate", accdate);
			input = SetInputPara(input, "OrgID", sOrgID);
			input = SetInputPara(input, "Currency", sCurrency);
			// Both actual amounts are passed as separate parameters, so LedgerDeal can post
			// principal and interest on their own.
			input = SetInputPara(input, "ActualOverdueCorp", dActualOverdueCorp);
			input = SetInputPara(input, "ActualInte", dActualInte);
			
			//查询业务品种
			String sBusinessType="";
			String sPrepareSQL_gjj="select BusinessType from gjj_business_info where SerialNo=?";
			PreparedStatement sPrepareStatement_gjj=conn.prepareStatement(sPrepareSQL_gjj);
			// The lookup uses the contract number from back_bill, so an unmatched bill also leaves
			// BusinessType empty.
			sPrepareStatement_gjj.setString(1, sPutOutNo);
			ResultSet rs_gjj=sPrepareStatement_gjj.executeQuery();
			if(rs_gjj.next()){
				sBusinessType= DataConvert.toString(rs_gjj.getString("BusinessType")); //获得业务品种
			}
			rs_gjj.close();
			
			input = SetInputPara(input, "BusinessType", sBusinessType);

			// Both names are registered with null, so LedgerDeal gets no bill object to update.
			LedgerDeal(ledgerdetail,ledgergeneral,input,register("BackBill", null).register("LoanBalance", null));
			
			// Detail rows are flushed first, then general rows, both after all postings are
			// queued.
			ledgerdetail.executeBatch();
			ledgergeneral.executeBatch();
			sPrepareStatement_gjj.close();
			ledgerdetail.close();
			ledgergeneral.close();
	}

	

}
