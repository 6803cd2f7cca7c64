/*
 * Records amounts recovered on a loan within a loan stripping list in Asset_Loan_Bill. Rows are
 * keyed by the combination of RelativeAssetNo, RelativeLoanNo and ObjectType. A matching row gets
 * its six amount columns overwritten; otherwise a new row is created with Status '0' plus the user
 * and organization. Returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：<br>
 * 	插入Asset_Loan_Bill（贷款剥离清单）表中数据
 * 参数：<br>
 * 	RelativeLoanNo：------贷款编号
 * Remark：<br> RelativeAssetNo ----关联资产编号
 * 	RepayCorp：<br> ------回收本金
 * 	RepayInte：<br> ------回收利息
 * 	UserID : <br>------输入人
 * 	ObjectType：<br> -----资产类型
 * 	
 * 返回值<br>
 * 	true---成功
 *
 * 
 */
public class InsertAssetLoanBill extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectType = (String) this.getAttribute("ObjectType");
		String sRelativeLoanNo = (String) this.getAttribute("RelativeLoanNo");
		String sRelativeAssetNo = (String) this.getAttribute("RelativeAssetNo");
		 // Each amount attribute must hold numeric text: Double.valueOf throws
		 // NullPointerException on a missing attribute and NumberFormatException on other text,
		 // before any SQL runs.
		 double dRepayCorp = Double.valueOf((String) this.getAttribute("dRepayCorp"));
		 double dRepayInte =Double.valueOf( (String) this.getAttribute("dRepayInte"));
		 double dRepayFine =Double.valueOf( (String) this.getAttribute("dRepayFine"));
		 double dSuitFee =Double.valueOf( (String) this.getAttribute("dSuitFee"));
		 double dGuaFee =Double.valueOf( (String) this.getAttribute("dGuaFee"));
		 double dOtherFee =Double.valueOf( (String) this.getAttribute("dOtherFee"));

		String sUserID = (String) this.getAttribute("UserID");
		String sOrgID = (String) this.getAttribute("OrgID");
		
		// The key fields default to "" so the lookup compares against empty strings rather than
		// the text null.
		if(sRelativeLoanNo == null) sRelativeLoanNo = "";
		if(sRelativeAssetNo == null) sRelativeAssetNo = "";
		if(sUserID == null) sUserID = "";
		if(sOrgID == null) sOrgID = "";
		if(sObjectType == null) sObjectType = "";
		
		ASResultSet rs = null;
		
		rs = Sqlca.getASResultSet("select SerialNo from Asset_Loan_Bill where RelativeAssetNo = '"+escapeQuotes(sRelativeAssetNo)+"' "+
									                   "and RelativeLoanNo = '"+escapeQuotes(sRelativeLoanNo)+"' "+
									                   "and ObjectType = '"+escapeQuotes(sObjectType)+"'");
		// Only the first matching row is updated; UserID, OrgID and Status of an existing row are
		// left unchanged.
		if(rs.next()){
			String SeriaNo = DataConvert.toString(rs.getString("SerialNo"));
			// The amounts are written as their Double.toString text, e.g. 1500 becomes 1500.0.
			Sqlca.executeSQL(" update Asset_Loan_Bill set RepayCorp = "+dRepayCorp+
						  	 ",RepayInte = "+dRepayInte+",RepayFine = "+dRepayFine+",SuitFee = "+dSuitFee+",GuaFee = "+dGuaFee+",OtherFee = "+dOtherFee+" where SerialNo = '"+escapeQuotes(SeriaNo)+"'");
		}else{
			// The new key is obtained from DBKeyHelp with the table, column and prefix "DZ".
			String SerialNo = DBKeyHelp.getSerialNo("Asset_Loan_Bill", "SerialNo", "DZ", null);
			String sSql=" insert into Asset_Loan_Bill(SerialNo,RelativeAssetNo, RelativeLoanNo,"+
					    "RepayCorp,RepayInte,RepayFine,Status,UserID,OrgID,SuitFee,GuaFee,OtherFee,ObjectType) "+
					    "values('"+escapeQuotes(SerialNo)+"','"+escapeQuotes(sRelativeAssetNo)+"','"+escapeQuotes(sRelativeLoanNo)+"',"+
					    dRepayCorp+","+dRepayInte+","+dRepayFine+",'0','"+escapeQuotes(sUserID)+"','"+escapeQuotes(sOrgID)+"',"+
					    dSuitFee+","+dGuaFee+","+dOtherFee+",'"+escapeQuotes(sObjectType)+"')";
			
			Sqlca.executeSQL(sSql);
		}
		// The lookup statement is closed after the update or insert has run.
		rs.getStatement().close();
		return "true" ;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
