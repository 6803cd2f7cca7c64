/*
 * Builds and runs a reversal of a loan disbursement. It finds the loan by its contract serial and
 * refuses the reversal when the put-out date differs from the last interest date. It then looks up
 * the successful disbursement transaction for that loan and wraps both in a Trans_SetOff document.
 * From the reversal code it creates a transaction, attaches the loan objects, runs the script's
 * init, check and run in that order, and writes everything through an ObjectManager on the same
 * connection. It commits only when IsCommit is "1"; otherwise the changes stay in the caller's
 * transaction.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class TransSetOffLoan extends Bizlet {
 
    public Object run(Transaction Sqlca) throws Exception {
        String baSerialNo = (String) this.getAttribute("SerialNo");
        String type = (String) this.getAttribute("IsCommit");
        // 返回值
        String sReturnValue = "Suc";
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sql = "";
        String sBusinessType = "";
        String sTransSerilaNo = "";
        String loanSerialno = "";
        sql = " select BusinessType,SerialNo,putoutdate,lastintedate from acct_loan al where  al.baserialno = ? ";
        pstmt = Sqlca.getConnection().prepareStatement(sql);
        pstmt.setString(1, baSerialNo);
        rs=pstmt.executeQuery();
        // Only the first loan row for the contract is used; if there is no row at all, the "not
        // found" exception below is raised.
        if(rs.next())
        {
        	sBusinessType = rs.getString("BusinessType");
        	loanSerialno = rs.getString("SerialNo");
        	// Equal dates mean no interest period has closed since disbursement; any other pair of
        	// values blocks the reversal.
        	if(!rs.getString("putoutdate").equals(rs.getString("lastintedate")))
        		throw new Exception("已经超过一个结息周期,不允许冲正!"+loanSerialno);
        	rs.getStatement().close();
            // 得到流水号

            sql = " select SerialNo from acct_transaction t where t.relativeserialno = ? "
                    + "and t.transcode = ? and t.transstatus = '1' ";
            pstmt = Sqlca.getConnection().prepareStatement(sql);
            pstmt.setString(1, loanSerialno);
            // The disbursement transaction code comes from the business type and base code "0010";
            // only records with status '1' match.
            pstmt.setString(2, LoanTools.getTransCode(sBusinessType, "0010"));
            rs = pstmt.executeQuery();
            // If no disbursement record matches, the document serial stays an empty string.
            if(rs.next())
                sTransSerilaNo = rs.getString("SerialNo");  //支用的交易流水号

            rs.getStatement().close();
            
            // The reversal code for the same business type, built from base code "1010", selects
            // both the transaction template and its script class.
            String stransCode = LoanTools.getTransCode(sBusinessType, "1010");;
            // 定义一个冲正交易对象
            BusinessObject repaydocument = BusinessObject
                    .createBusinessobject("Trans_SetOff");
            ObjectManager manager = ObjectManager.createObjectmanager(Sqlca.getConnection());
            try {
                {
                    repaydocument.setAttribute("documentserialno",
                    		sTransSerilaNo);
                    repaydocument.setAttribute("RELATIVESERIALNO", loanSerialno);
                    repaydocument.setAttribute("Flag", "2");
                    repaydocument.setObjectstatus("insert");
                    BusinessObject transaction = TransactionTemplete
                            .createTransaction(stransCode, repaydocument);
                    List<BusinessObject> loans = manager
                            .queryBusinessObjectByKey("Loan",
                            		loanSerialno, null);
                    // Each loan gets its term parameters loaded before the script runs against it.
                    for (BusinessObject loan : loans) {
                        LoanTools.setTermParaToLoan(loan);
                    }
                    transaction.setRelativeObjects(loans);
                    // Both the occur date and the trans date take the system business date, not
                    // the wall clock.
                    transaction.setAttribute("OccurDate",
                            SystemConfig.getBusinessDate());
                    transaction.setAttribute("TransDate",
                            SystemConfig.getBusinessDate());
                    transaction.setAttribute("TransStatus", "0");
                    transaction.setObjectstatus("insert");
                    // init receives the manager so the script can reach stored objects; check and
                    // then run follow on the same transaction object.
                    TransactionTemplete.getScriptClass(stransCode).init(
                            transaction, manager);
                    TransactionTemplete.getScriptClass(stransCode).check(
                            transaction);
                    TransactionTemplete.getScriptClass(stransCode).run(
                            transaction);

                    // The loans, the related Transaction objects and the transaction itself are
                    // handed to the manager before updateDB writes them.
                    manager.setObjects(transaction.getRelativeObjects());
                    manager.setRelativeObjects(transaction
                            .getRelativeObjects("Transaction"));
                    manager.setObject(transaction);
                    manager.updateDB();
                    // IsCommit为1时在此提交
                    if (type.equals("1")) {
                        manager.commit();
                    }

                }
            } catch (Exception e) {
                sReturnValue = "fail";
  
                // The error is printed and rethrown, so callers see the original exception rather
                // than a return value.
                e.printStackTrace();
                throw e;      
            }     
            
        }
        else
        {
        	throw new Exception("找不到对应借据："+baSerialNo);
        }
        return sReturnValue;
    }
}
