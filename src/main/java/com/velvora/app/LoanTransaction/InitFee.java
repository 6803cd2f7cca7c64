/*
 * Copies a product's fee definitions onto a loan application. init counts the ACCT_FEE_LOAN_INFO
 * rows already tied to ApplyNo. Only when there are none does it copy each
 * ACCT_BUSINESS_FEE_LIBRARY row for ProductID under a new serial number, with LOANSERIALNO set to
 * ApplyNo and OBJECTTYPE set to "FeeCreditApply". All inserts commit together, and any exception
 * rolls back and gives "FAILD".
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InitFee {
	public static String SUCCESSED = "SUCCESSED";
	private String ApplyNo;					//申请编号
	private String ProductID;					//产品编号
	
	public void setApplyNo(String ApplyNo) {
		this.ApplyNo = ApplyNo;
	}
	public void setProductID(String ProductID) {
		this.ProductID = ProductID;
	}

	public String init(Transaction Sqlca) throws Exception {
		String sSql;String sSql1;
		String serialno = "";
		String serialno1 = "";
		String serialno2 = "";
		String serialno3 = "";
		ResultSet rs = null;
		ASResultSet rs1 = null;
		int count = 0,count1=0; //费用条数
		String OBJECTTYPE = "FeeCreditApply";
		// This local shadows the static field, so init never changes the static SUCCESSED.
		String SUCCESSED = "SUCCESSED";
		try {
			 PreparedStatement psCount = Sqlca.getConnection().prepareStatement("select count(*) from ACCT_FEE_LOAN_INFO where  LOANSERIALNO=? ");
			 psCount.setString(1, ApplyNo);
			 ResultSet rsCount = psCount.executeQuery();
			 count = Integer.parseInt(rsCount.next() ? rsCount.getString(1) : null);
			 psCount.close();
			 // Any existing row for ApplyNo skips the copy, so repeated calls add no duplicates
			 // and still return "SUCCESSED".
			 if(count <=0){  //非需求复用
					sSql1="select serialno from ACCT_BUSINESS_FEE_LIBRARY where typeno=?";
				  PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql1);
				  ps.setString(1, ProductID);
				  rs = ps.executeQuery();
				  // Each library row gets its own serial number from DBKeyHelp. The insert's
				  // select is narrowed to the current row by typeno and serialno, so three library
				  // rows give three fee rows.
				  while(rs.next()){
					serialno1 = rs.getString("serialno");
					serialno = DBKeyHelp.getSerialNo("ACCT_FEE_LOAN_INFO", "serialno", "", Sqlca);
					 sSql = "Insert  into ACCT_FEE_LOAN_INFO (SERIALNO,LOANSERIALNO,TYPENO,FEECODE,"
							+ "FEERATE,FEEFREQNCY,FEEAMOUNT,FEECALTYPE,SEGSTARTTERM,SEGENDTERM,"
							+ "ORGCOMPANYFLAG,ISINUSE,FEEPAYDATEFLAG,FEETRANSACTIONCODE,FEEOVERDUERATE,"
							+ "BEGINDATE,ENDDATE,CITY,COOPERATESIDE,FEETERM,FEESUM,LOANRATE,COOPERATEFEE,"
							+ "LOANCOST,DELAYDAYS,GRACEDAYS,FEETYPEOWNER,FEESUBBUSINESSTYPE,FEENO,FEENAME,FEECALTYPECODE,OBJECTTYPE) " 
							+" select '" +serialno+"',?,TYPENO,FEECODE,"
							+ "FEERATE,FEEFREQNCY,FEEAMOUNT,FEECALTYPE,SEGSTARTTERM,SEGENDTERM,"
							+ "ORGCOMPANYFLAG,ISINUSE,FEEPAYDATEFLAG,FEETRANSACTIONCODE,FEEOVERDUERATE,"
							+ "BEGINDATE,ENDDATE,CITY,COOPERATESIDE,FEETERM,FEESUM,LOANRATE,COOPERATEFEE,"
							+ "LOANCOST,DELAYDAYS,GRACEDAYS,FEETYPEOWNER,FEESUBBUSINESSTYPE,FEENO,FEENAME,FEECALTYPECODE,'"+OBJECTTYPE+"' "
							+" from ACCT_BUSINESS_FEE_LIBRARY "
							+" where typeno=? " 
							+" and serialno=? " 	;
				  System.out.println("-----"+sSql);
					PreparedStatement psInsert = Sqlca.getConnection().prepareStatement(sSql);
					psInsert.setString(1, ApplyNo);
					psInsert.setString(2, ProductID);
					psInsert.setString(3, serialno1);
					psInsert.executeUpdate();
					psInsert.close();
				  }
				 // Closes the statement behind rs; it is reached only when the copy branch ran.
				 rs.getStatement().close();	
				  }
			 
			 	System.out.println("-----------------------------------");
				Sqlca.getConnection().commit();
			} catch (SQLException e) {
				Sqlca.rollback();
				e.printStackTrace();
				SUCCESSED = "FAILD";
			} catch (Exception e) {
				Sqlca.rollback();
				e.printStackTrace();
				SUCCESSED = "FAILD";
			} finally {
				try {
					// Runs on every path, so the caller cannot reuse the Transaction after init.
					Sqlca.disConnect();
					Sqlca = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return SUCCESSED;
		}
}
