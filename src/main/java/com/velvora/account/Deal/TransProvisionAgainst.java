/*
 * Posts the month's provision and fee write-back to the ledgers. It sums the Credit_Provision and
 * Fee_Against amounts for the month, stores the totals with fixed identifiers in an attribute map,
 * and runs the RegisterLoanObject form of LedgerDeal. The detail and general writers are opened on
 * the caller's connection before posting, their batches run after it, and both writers are closed
 * last. The connection is neither committed nor closed here.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransProvisionAgainst extends TransProvider{

	public void transUpdateLedger(String occurMonth,String accDate,Connection conn)
	throws Exception {
		String currentDate = DateTools.getStringDate(accDate);//发生日期
		
		//账务分录表处理对象
		LedgerDetail Ldt=new LedgerDetail();
		Ldt.OpenInsertLedgerDetail(conn);//打开账务分录明细连接游标 初始化数据库连接
		//账务总揽表处理对象
		LedgerGeneral Lgen =new LedgerGeneral();
		Lgen.OpenUpAndInLedgerGeneral(conn);//打开账务总览连接游标 初始化数据库连接
				
		PreparedStatement psIntAgainst = conn.prepareStatement("select round(sum(nvl(Currentamt,0)),2) as ProAmt from Credit_Provision"+
															" where occurmonth=?");
		PreparedStatement psFeeAgainst =conn.prepareStatement("select round(sum(nvl(Currentamt,0)),2) as FeeAmt from Fee_Against" +
															" where occurmonth=?");
		double dblProvisionAmt = 0.0;
		double dblFeeAmt = 0.0;
		psIntAgainst.setString(1, occurMonth);
		ResultSet rs = psIntAgainst.executeQuery();
		// With no matching rows, SUM returns a single NULL row, which getDouble reads as 0.0, so
		// an empty month posts zero amounts.
		if(rs.next()){
			dblProvisionAmt = NumberTools.round(rs.getDouble("ProAmt"),2);
		}
		rs.close();
		psFeeAgainst.setString(1, occurMonth);
		rs = psFeeAgainst.executeQuery();
		if(rs.next()){
			dblFeeAmt = NumberTools.round(rs.getDouble("FeeAmt"),2);
		}
		rs.close();
		
		HashMap<String, AttributeField> AttrFieldHm = new HashMap<String, AttributeField>();
		String strPutoutno = "9999";
		// The bill number joins "9999", "999999" and the formatted date, and is used as both
		// BillNo and SerialNo.
		String billno = strPutoutno+"999999"+currentDate;
		AttrFieldHm = SetInputPara(AttrFieldHm, "PutOutNo", "999999");//借据
		AttrFieldHm = SetInputPara(AttrFieldHm, "BillNo", billno);//流水号
		AttrFieldHm = SetInputPara(AttrFieldHm, "ProAmt", dblProvisionAmt);//计提冲回
		AttrFieldHm = SetInputPara(AttrFieldHm, "FeeAmt", dblFeeAmt);//费用冲回
		AttrFieldHm = SetInputPara(AttrFieldHm, "TransNo", strPutoutno);//交易编号
		AttrFieldHm = SetInputPara(AttrFieldHm, "SerialNo", billno);//序列号
		AttrFieldHm = SetInputPara(AttrFieldHm, "AccDate", accDate);//会计日期
		AttrFieldHm = SetInputPara(AttrFieldHm, "Currency", "RMB");//币种
		AttrFieldHm = SetInputPara(AttrFieldHm, "OrgID", "1");//机构编号
		AttrFieldHm = SetInputPara(AttrFieldHm, "BankCodeNo", "999999999999");//银行代码
		
		//调用台账范本方法
		LedgerDeal(Ldt,Lgen,AttrFieldHm,register("LoanBalance", null).register("BackBill", null));
		
		//批量提交
		Ldt.executeBatch();
		Lgen.executeBatch();
		
		psIntAgainst.close();
		psFeeAgainst.close();
		//关闭台账处理对象
		Ldt.close();
		Lgen.close();

	}
	
}
