/*
 * Applies the outcome of a credit change approval. ApproveStatus "3" only marks the credit_change
 * row with status '3'. Status "2" reads the change row, applies it to the related
 * business_contract according to its ChangeType, and then marks the change with status '2'. Any
 * other status makes no update, and "S" is returned whenever nothing throws. Both helpers bind
 * every parameter as a string and close their statements.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SubmitApproveResult extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        String serialNo = (String)this.getAttribute("SerialNo");
        String contractNo = (String)this.getAttribute("ContractNo");
        String approveStatus = (String)this.getAttribute("ApproveStatus");
        String sSql = "";
        String sChangeType = "",sBusinessSum  = "",sFreezeFlag = "";
        String sCreditBeginDate = "",sCreditEndDate = "";
        // Missing attributes become empty strings, so the equals checks and the bound parameters
        // get no null from these three values.
        if(serialNo == null) serialNo = "";
        if(contractNo == null) contractNo = "";
        if(approveStatus == null) approveStatus = "";

        if("3".equals(approveStatus)) {
            sSql = "update credit_change set ApproveStatus = '3' where serialno = ?";
            executeUpdate(Sqlca, sSql, new String[]{serialNo});
        }
        if("2".equals(approveStatus)) {
        	PreparedStatement ps = Sqlca.conn.prepareStatement("select RelativeContractNo,BusinessSum,FreezeFlag,CreditBeginDate,CreditEndDate,ChangeType FROM CREDIT_CHANGE where serialno = ?");
        	ps.setString(1, serialNo);
        	ResultSet rs = ps.executeQuery();
    		// The contract number from the change row replaces the ContractNo attribute. If no row
    		// is found, ChangeType stays empty and no contract is touched, yet credit_change is
    		// still marked '2' below.
    		if(rs.next())
    		{
    	        contractNo = DataConvert.toString(rs.getString("RelativeContractNo"));
    	        sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
    	        sFreezeFlag = DataConvert.toString(rs.getString("FreezeFlag"));
    	        sCreditBeginDate = DataConvert.toString(rs.getString("CreditBeginDate"));
    	        sCreditEndDate = DataConvert.toString(rs.getString("CreditEndDate"));
    	        sChangeType = DataConvert.toString(rs.getString("ChangeType"));
    		}
    		rs.close();
    		ps.close();
            
            // 010 copies the credit dates and 020 the business sum. 030 and 040 set FreezeFlag to
            // '2' and '1', and 050 sets it to '3'. Any other type leaves the contract unchanged.
            if("010".equals(sChangeType))
            {
            	sSql = "update business_contract set CreditBeginDate = ?,CreditEndDate = ? where serialno = ?";
            	executeUpdate(Sqlca, sSql, new String[]{sCreditBeginDate, sCreditEndDate, contractNo});
            }
            else if("020".equals(sChangeType))
            {
                sSql = "update business_contract set BusinessSum = ? where serialno = ?";
                executeUpdate(Sqlca, sSql, new String[]{sBusinessSum, contractNo});
            }
            else if("030".equals(sChangeType))
            {
                sSql = "update business_contract set FreezeFlag = '2' where serialno = ?";
                executeUpdate(Sqlca, sSql, new String[]{contractNo});
            }
            else if("040".equals(sChangeType))
            {
                sSql = "update business_contract set FreezeFlag = '1' where serialno = ?";
                executeUpdate(Sqlca, sSql, new String[]{contractNo});
            }
            else if("050".equals(sChangeType))
            {
            	// The query yields "1" when the contract still has a loan_balance row with
            	// loanStatus 0 or 1. FinishDate is set to the current business date only when no
            	// such row exists.
            	String sExist = DataConvert.toString(queryString(Sqlca, "select 1 from loan_balance where loanStatus in('0','1') and contractserialno = ?", new String[]{contractNo}));
            	if("1".equals(sExist))
            	{
                    sSql = "update business_contract set FreezeFlag = '3' where serialno = ?";
            	}
            	else
            	{
                    sSql = "update business_contract set FreezeFlag = '3',FinishDate ='"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where serialno = ?";
            	}
                executeUpdate(Sqlca, sSql, new String[]{contractNo});
            }
            sSql = "update credit_change set ApproveStatus = '2' where serialno = ?";
            executeUpdate(Sqlca, sSql, new String[]{serialNo});
        }
        return "S";
    }

    /**
     * Binds params in order to placeholders 1..n and returns the updated row count. The finally
     * block closes the statement even if binding or execution throws.
     */
    private static int executeUpdate(Transaction Sqlca, String sSql, String[] params) throws Exception
    {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
        try
        {
            for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    private static String queryString(Transaction Sqlca, String sSql, String[] params) throws Exception
    {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
        try
        {
            for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            try
            {
                // Returns the first column of the first row, or null when the query yields no
                // rows.
                return rs.next() ? rs.getString(1) : null;
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            ps.close();
        }
    }
    
}
