/*
 * Registers a submitted loan application in one database transaction. It reads the applicant and
 * pre-contract number from loan_apply and copies the product's fee templates into
 * ACCT_FEE_LOAN_INFO, but only when the application has no fee rows yet. It then creates the
 * contract and project rows, refreshes account_detail and snapshots the customer's personal, work,
 * relative and asset rows into loan_-prefixed tables keyed by the application number. Next it sets
 * the application status, runs the "DrawDownConsult" transaction, records a User_Preagreement row
 * and builds the contract PDF. Everything is committed once at the end; an exception rolls back
 * and returns "FAILD", and the finally block disconnects. Callers set ApplyNo and ProductID before
 * calling init.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.web.service.imp.transclass.JsptoTrans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**提交担保公司、客户信息，报文登记*/
public class LoanSubmit {
	private String ApplyNo;//业务申请流水号
	private String ProductID;//产品分类
	/**
	 * Value returned by init when every step finishes without an exception.
	 */
	public static String SUCCESSED = "SUCCESSED";
	public void setApplyNo(String ApplyNo){
		this.ApplyNo = ApplyNo;
	}
	public void setProductID(String ProductID){
		this.ProductID = ProductID;
	}
	
	/**
	 * Returns SUCCESSED or "FAILD"; each SQL statement runs on the single connection taken from
	 * Sqlca.
	 */
	public String init(Transaction Sqlca) throws Exception{
		String serialno = "";
		String CustomerID = "";
		String sPrecontractNo = "";
		String sAccountNo ="";
		String sEDUEXPERIENCE = "";
		String sSex = "";
		String sMARRIAGE = "";
		String sUNITKIND = "";
		String sHABITATION_TYPE = "";
		String sFamilyAdd = "";
		String sFamilyTel = "";
		String sAge = "";
		String sSql = "";
		String sserialno = "";
		String serialno1 = ""; 
		String sSql1 = "";
		ASResultSet rs = null;
		int count = 0;
		String OBJECTTYPE = "FeeCreditApply";//对象类型
		PreparedStatement statement = null;
		try {
				Connection conn = Sqlca.getConnection();
				// queryString returns null when loan_apply has no row for ApplyNo, and that null
				// is then bound into every customer query below.
				CustomerID=queryString(conn,"select userid from loan_apply where ApplyNo=? ",ApplyNo);
				sPrecontractNo=queryString(conn,"select precontractno from loan_apply where ApplyNo=? ",ApplyNo);
				// Counting existing fee rows first means a repeated submit does not copy the fee
				// templates a second time.
				count = Integer.parseInt(queryString(conn,"select count(*) from ACCT_FEE_LOAN_INFO where  LOANSERIALNO=? ",ApplyNo));
				if(count <= 0){
					sSql1 = "select serialno from ACCT_BUSINESS_FEE_LIBRARY where typeno=:typeno";
					// Each template row for the product yields one copy; for example, 3 library
					// rows for ProductID give 3 inserts, each with a fresh serial number from
					// DBKeyHelp.
					rs = Sqlca.getASResultSet(new SqlObject(sSql1).setParameter("typeno",ProductID));
					while(rs.next()){
						serialno1 = rs.getString("serialno");
						sserialno = DBKeyHelp.getSerialNo("ACCT_FEE_LOAN_INFO","serialno", "",Sqlca);
						// The four placeholders are bound in order: new serial, application
						// number, product type, template serial. OBJECTTYPE is concatenated into
						// the SQL text, so every copied row gets 'FeeCreditApply'.
						sSql = "Insert  into ACCT_FEE_LOAN_INFO (SERIALNO,LOANSERIALNO,TYPENO,FEECODE,FEERATE,FEEFREQNCY,FEEAMOUNT,FEECALTYPE,SEGSTARTTERM,SEGENDTERM,ORGCOMPANYFLAG,"
							+"ISINUSE,FEEPAYDATEFLAG,FEETRANSACTIONCODE,FEEOVERDUERATE,BEGINDATE,ENDDATE,CITY,COOPERATESIDE,FEETERM,FEESUM,LOANRATE,COOPERATEFEE,LOANCOST,"
							+"DELAYDAYS,GRACEDAYS,FEETYPEOWNER,FEESUBBUSINESSTYPE,FEENO,FEENAME,FEECALTYPECODE,OBJECTTYPE) "
							+" select ?,?,TYPENO,FEECODE,FEERATE,FEEFREQNCY,FEEAMOUNT,FEECALTYPE,SEGSTARTTERM,SEGENDTERM,ORGCOMPANYFLAG,"
							+"ISINUSE,FEEPAYDATEFLAG,FEETRANSACTIONCODE,FEEOVERDUERATE,BEGINDATE,ENDDATE,CITY,COOPERATESIDE,FEETERM,FEESUM,LOANRATE,COOPERATEFEE,LOANCOST,"
							+"DELAYDAYS,GRACEDAYS,FEETYPEOWNER,FEESUBBUSINESSTYPE,FEENO,FEENAME,FEECALTYPECODE,'"+OBJECTTYPE+"' " 
							+" from ACCT_BUSINESS_FEE_LIBRARY "
							+" where typeno=? "
							+" and serialno=? ";
						System.out.println("-----"+sSql);
						executeUpdate(conn,sSql,sserialno,ApplyNo,ProductID,serialno1);
					}
					// Closes the statement behind the ASResultSet once every template row has been
					// read.
					rs.getStatement().close();
				}
				// The card flagged ISRETURNCARD='1' becomes PUTOUTCARDID on the contract; if
				// several rows match, queryString takes the first.
				sAccountNo = queryString(conn,"select AccountNo from Account_Info where ISRETURNCARD='1' and UserID=? ",CustomerID);
				// The contract's serialno is loan_apply.precontractno, so the contract key equals
				// sPrecontractNo. The inner joins on typeno insert nothing if the product lacks a
				// core_business_type or acct_business_define row.
				sSql = "Insert  into BUSINESS_CONTRACT (serialno,BASERIALNO,customerid,customername,BUSINESSSUM,PUTOUTCARDID,"
								+"LOANTERM,PREAPPROVERID,PRODUCTSUBCLASS,FEE1RATE,REPAYMENTMETHOD,RATEMODE,BUSINESSTYPE,"
								+"PAYCYC,BAINPUTDATE,BUSINESSRATE,PutoutWay,APPROVEAMOUNT,Currency) "
								+" select la.precontractno,la.loanno,la.userid,la.username,la.APPROVEAMOUNT1,?,la.RepayTimes,la.APPROVERID,"
								+"la.PROJECTTYPE,la.GRANANTEERATE,bd.REPAYMENTMETHOD,bd.FINERATEMODE,la.ProductID,bd.RETURNPERIOD,la.ApplyTime,"
								+"bd.LOANRATE,bt.PutoutWay,la.APPROVEAMOUNT1,'01' "
								+" from loan_apply la,core_business_type bt,acct_business_define bd "
								+" where ApplyNo=? "   
								+" and bt.typeno=la.productid "
								+" and bd.typeno=bt.typeno ";
				executeUpdate(conn,sSql,sAccountNo,ApplyNo);
				// project_info links to the contract through contractid = precontractno, starts
				// with status '0', and starts REMAINAMOUNT at the approved amount.
				serialno = DBKeyHelp.getSerialNo("project_info","serialno", "",Sqlca);
				sSql = " Insert  into project_info (serialno,contractid,PROJECTNAME,LOANAMOUNT,LOANTERM,LOANRATE,STATUS,LOANPURPOSE,"
						+"GRANANTORNAME,GRANANTEERATE,REMAINAMOUNT,MONTHREPAYAMOUNT,APPROVETERM,EXECUTERATE,FULLLIMIT,PAYMENTMETHOD) "
						+" select ?,la.precontractno,la.PROJECTNAME,la.APPROVEAMOUNT1,la.RepayTimes,bd.LOANRATE,'0',la.FUNDSOURCE,"
						+"la.GRANANTORNAME,la.GRANANTEERATE,la.APPROVEAMOUNT1,la.MONTHREPAYAMOUNT,la.APPROVETERM,la.EXECUTERATE,la.ALLAMOUNT,bd.REPAYMENTMETHOD"
						+" from loan_apply la,core_business_type bt,acct_business_define bd "
						+" where ApplyNo=? "   
						+" and bt.typeno=la.productid "
						+" and bd.typeno=bt.typeno ";
				executeUpdate(conn,sSql,serialno,ApplyNo);
				System.out.println("CustomerID="+CustomerID);
				// Each field is a separate query; a missing Ind_Info row leaves that field null,
				// and the null is written into account_detail.
				sEDUEXPERIENCE = queryString(conn,"select EDUEXPERIENCE from Ind_Info where CustomerID=? ",CustomerID);//文化程度
				sSex = queryString(conn,"select Sex from Ind_Info where CustomerID=? ",CustomerID);//性别
				sMARRIAGE = queryString(conn,"select MARRIAGE from Ind_Info where CustomerID=? ",CustomerID);//婚姻状况
				sHABITATION_TYPE = queryString(conn,"select HABITATION_TYPE from Ind_Info where CustomerID=? ",CustomerID);//住房性质
				sFamilyAdd = queryString(conn,"select FamilyAdd from Ind_Info where CustomerID=? ",CustomerID);//住址
				sFamilyTel = queryString(conn,"select FamilyTel from Ind_Info where CustomerID=? ",CustomerID);//家庭电话
				sAge = queryString(conn,"select Age from Ind_Info where CustomerID=? ",CustomerID);//年龄
				sUNITKIND = queryString(conn,"select UNITKIND from Customer_Work where CustomerID=? ",CustomerID);//工作单行业
				// Placeholder order must match the arguments: UNITKIND fills INDUSTRIALTYPE and
				// HABITATION_TYPE fills LIVESTATE.
				String sSql6 = " update account_detail set education=?,sexual=?,MARRIAGE=?,"//所有者信息更新
								+"INDUSTRIALTYPE=?,LIVESTATE=?,familyadd=?,"
								+"familytel=?,age=? where userid=?";//更新
				executeUpdate(conn,sSql6,sEDUEXPERIENCE,sSex,sMARRIAGE,sUNITKIND,sHABITATION_TYPE,sFamilyAdd,sFamilyTel,sAge,CustomerID);
				// With no column list, the insert fills columns in table order, so loan_Ind_Info
				// must have applyno followed by Ind_Info's columns in the same order; the same
				// holds for the three snapshots below.
				String sSql2 =" insert into loan_Ind_Info  "//客户信息
							+" select ? as applyno,ii.* from Ind_Info ii where CustomerID=? ";
				executeUpdate(conn,sSql2,ApplyNo,CustomerID);
				String sSql3 =" insert into  loan_Customer_Work  "//客户工作单位信息
							+" select ? as applyno,cw.* from Customer_Work cw where CustomerID=? ";
				executeUpdate(conn,sSql3,ApplyNo,CustomerID);
				// Every Customer_Relative row of the customer is copied, not just one.
				String sSql4 =" insert into  loan_Customer_Relative " //客户配偶信息
							+" select ? as applyno,cr.* "
							+" from Customer_Relative cr where CustomerID=?  ";
				executeUpdate(conn,sSql4,ApplyNo,CustomerID);
				String sSql5 =" insert into  loan_Capital_Info "//客户资产信息
							 +" select ? as applyno,ci.* from Capital_Info ci where CustomerID=? ";
				executeUpdate(conn,sSql5,ApplyNo,CustomerID);
				// Status '020' is written inside the same uncommitted work, so a failure before
				// the commit below leads to Sqlca.rollback.
				String sSql7 = " update loan_apply set applystatus='020' where ApplyNo=? ";
				executeUpdate(conn,sSql7,ApplyNo);
				// The transaction object is handed the same connection, so its work shares this
				// method's commit and rollback.
				JsptoTrans jt = new JsptoTrans();//公共交易类
				jt.setMethod("DrawDownConsult");
				jt.setObjectNo(ApplyNo);
				jt.setUserID(CustomerID);
				jt.setConn(conn);
				jt.runPutout();//调用交易
				// inputtime gets the current date-time and signdate today's date; one row is
				// inserted for each account_detail row joined to this user's application.
				serialno = DBKeyHelp.getSerialNo("User_Preagreement","serialno", "",Sqlca);
				String sSql9 =" Insert  into User_Preagreement (serialno,inputtime,signdate,USERID,CERTTYPE,CERTID) "
					 +" select ?,? as inputtime,? as signdate," +
					 		"ad.USERID,ad.CERTTYPE,ad.CERTID"
					 +" from Account_Detail ad,loan_apply la"
					 +" where ad.userId=la.userId "
					 +" and la.userId=? " 
					 +" and la.applyno=? ";
				executeUpdate(conn,sSql9,serialno,StringFunction.getTodayNow(),StringFunction.getToday(),CustomerID,ApplyNo);
				System.out.println("applyno-===========" +ApplyNo);
				CreateContractPDFCreator c = new CreateContractPDFCreator();
				c.setApplyNo(ApplyNo);
				c.setUserID(CustomerID);
				c.run();
				Configure CurConfig = Configure.getInstance();
				// The file name is the pre-contract number, which is also the BUSINESS_CONTRACT
				// serial number inserted above.
				String PDFfile = CurConfig.getConfigure("FileSavePath")+"/precontract/"+sPrecontractNo+".pdf";
				// The only commit, covering every insert and update above.
				Sqlca.getConnection().commit();
		} 
		catch (SQLException e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";
		} 
		catch (Exception e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";
		} 
		finally {
			try {
				if (statement != null) {
					statement.close();
				}
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return SUCCESSED;
	}

	/**
	 * Binds every argument as a string at positions 1..n and returns column 1 of the first row, or
	 * null when no row matches; the result set and statement are closed even when an exception is
	 * thrown.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds arguments like queryString and returns the affected row count, which init does not
	 * read.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
