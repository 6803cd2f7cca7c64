/*
 * Recomputes a business application's loan-use code from its term. It reads the stored code and
 * turns years and months into a fractional term in years. It then maps the code by term band and
 * writes the result back to the same application.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 根据期限更新业务申请的贷款用途
 */
public class UpdateLendUse extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {
        //获取组件参数：流水号
        String sSerialno = (String)this.getAttribute("Serialno");
        String sTermYear = (String)this.getAttribute("TermYear");
        String sTermMonth = (String)this.getAttribute("TermMonth");
        String sSql="";
        double Term = 0;//期限
        String sLendUse = "";//Business_apply贷款用途
        String sLenduse2 = "";//Business_apply贷款用途
  
        
        
        // If no application row matches, the code stays null here and becomes an empty string
        // below.
        sLendUse = null;
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("select lenduse from business_apply where serialno=?");
        try {
            pstmt.setString(1, sSerialno);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                sLendUse = rs.getString(1);
            }
            rs.close();
        } finally {
            pstmt.close();
        }
       
        if(sSerialno == null) sSerialno = "";
        if(sLendUse == null) sLendUse = "";
        
        // Both a missing value and the literal text "null" count as zero.
        if("null".equals(sTermYear)||sTermYear == null) sTermYear = "0";
        if("null".equals(sTermMonth)||sTermMonth == null) sTermMonth = "0";
        // Dividing by 12.0 keeps the fraction: 0 years and 9 months give 0.75, whereas integer
        // division would give 0.
        Term = Integer.parseInt(sTermYear)+Integer.parseInt(sTermMonth)/12.0;
        //判断期限
        if (Term>0.5&&Term<=1){
        	if (sLendUse.equals("60")){
        		sLenduse2 = "10";
        	}else if (sLendUse.equals("70")){
        		sLenduse2 = "50";
        	}else
        		sLenduse2 = sLendUse;
        }else if(Term>1&&Term<=3){
        	// For terms above one year up to three, 50 becomes 70, 60 and 70 stay, and any other
        	// code, including an empty one, becomes 60. Example: 2 years and 0 months with stored
        	// "50" writes "70".
        	if (sLendUse.equals("50"))
        		sLenduse2 = "70";
        	else if (sLendUse.equals("60")||sLendUse.equals("70"))
        		sLenduse2 = sLendUse;
        	else
        		sLenduse2 = "60";
        }else{
        	// Outside both ranges the stored code is kept.
        	sLenduse2 = sLendUse;
        }
        // The update runs in every case, even when the code is unchanged or no application row was
        // found.
        sSql = "update business_apply set lenduse=? where serialno=?";
        pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try {
            pstmt.setString(1, sLenduse2);
            pstmt.setString(2, sSerialno);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        return "Commit";
    }

}
