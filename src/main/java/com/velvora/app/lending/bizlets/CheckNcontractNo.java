/*
 * Checks whether a contract can take a new loan term. Its stored maturity date must fall after the
 * business date plus the term in months, and the contract's customer must also own collateral tied
 * to it. run does the date test and calls ownerCheck only when that test passes, returning
 * "success", "dateFailure" or "ownerFailure".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckNcontractNo  extends Bizlet{
    public Object run(Transaction Sqlca) throws Exception{
       String dbMaturityDate = "";   //到期日期
       //get parameter variable
       String sContractNo = (String)this.getAttribute("sContractNo");  //合同号码
       String tempMonth = (String)this.getAttribute("sLoanTerm"); //贷款期限
       // A null or non-numeric term throws NumberFormatException.
       int sLoanTerm = Integer.parseInt(tempMonth);
       String sql = "select maturitydate from business_contract where serialno=?";
       ResultSet rs = query(Sqlca, sql, sContractNo);
       // If several rows match, the last one read wins; no row leaves the date empty, which leads
       // to "dateFailure".
       while(rs.next()){
       	dbMaturityDate = rs.getString("maturitydate");
       }
       rs.getStatement().close();
       String sCurDate = SystemConfig.getBusinessDate(Sqlca.conn);    //当前日期
       String maturityDate = DateTools.getMaturityDate(sCurDate,"M",sLoanTerm);   //到期日期
       if(dbMaturityDate!=null&&!dbMaturityDate.equals(""))
      {
    	  // Dates are compared as strings, which orders them correctly only when both use the same
    	  // fixed-width format; an equal date fails.
    	  int temp = dbMaturityDate.compareTo(maturityDate) ;
    	  if(temp > 0)
    	  {
    		  int owner = ownerCheck(Sqlca);
    		  if(owner > 0)  return "success";
    		  else return "ownerFailure";
    	  }
    	  else return "dateFailure";
      }else {
    	  return "dateFailure";
      }
    }
    /**
     * Reads the customer's certificate type, number and full name through the contract, then
     * counts guaranty owners on the contract's CBContractApply records that match all three; run
     * treats any count above 0 as a match.
     */
    public int ownerCheck(Transaction Sqlca) throws Exception{
    	String sContractNo = (String)this.getAttribute("sContractNo");  //合同号码
    	String certType = "";   //证件类型
    	String certId = "";     //证件号码
    	String fullName = "";   //客户名称
    	String sql = "select ii.certtype,ii.certid,ii.fullname from ind_info ii,business_contract bc where bc.customerid=ii.customerid  and bc.serialno=?";
    	ResultSet rs = query(Sqlca, sql, sContractNo);
    	while(rs.next()){
    		certType =  rs.getString("certtype");
    		certId =  rs.getString("certid");
    		fullName =  rs.getString("fullname");
    	}
    	rs.getStatement().close();
    	sql = "select count(*) as icount from  guaranty_relative gr, guaranty_owner gw  where  gr.objecttype = 'CBContractApply' and objectno = ? "
			   +"and gw.certtype = ? and gw.certid = ? and gw.ownername = ? "
			   +"and gw.guarantyid = gr.guarantyid ";
    	ResultSet rsCount = query(Sqlca, sql, sContractNo, certType, certId, fullName);
    	String sCount = rsCount.next() ? rsCount.getString(1) : null;
    	rsCount.getStatement().close();
    	// COUNT(*) always yields one row, so sCount is not null here.
    	return Integer.parseInt(sCount);
    	
    }

    private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception {
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
    	for (int i = 0; i < params.length; i++) {
    		ps.setString(i + 1, params[i]);
    	}
    	return ps.executeQuery();
    }
}
