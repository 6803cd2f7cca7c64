/*
 * Renames a corporate customer in CUSTOMER_INFO, replacing its certificate type, certificate
 * number and loan card number, then copies the new name into the name columns of seven other
 * tables that refer to the same customer ID. Each input attribute is turned from null to empty and
 * has its single quotes doubled before being spliced into SQL text. All eight updates run in a
 * fixed order on the caller's Transaction, nothing here catches an exception from executeSQL, and
 * the method returns "Success" once the last statement has been issued.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 对公客户信息变更
 *
 */
@SuppressWarnings("rawtypes")
public class UpdateCustomerInfoForEnt extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
        String sCustomerID = (String) this.getAttribute("CustomerID");
        String sNewCustomerName = (String) this.getAttribute("NewCustomerName");// 新客户名称
        String sNewCertType = (String) this.getAttribute("NewCertType");// 新证件类型
        String sNewCertID = (String) this.getAttribute("NewCertID");// 新证件号码
        String sNewLoanCardNo = (String) this.getAttribute("NewLoanCardNo");// 新贷款卡号
        // Null inputs become empty strings so that the replace calls below cannot fail; a missing
        // customer ID therefore ends up as the literal '' in every WHERE clause.
        if (sCustomerID == null)
            sCustomerID = "";
        if (sNewCustomerName == null)
            sNewCustomerName = "";
        if (sNewCertType == null)
            sNewCertType = "";
        if (sNewCertID == null)
            sNewCertID = "";
        if (sNewLoanCardNo == null)
            sNewLoanCardNo = "";
        // Doubling quotes keeps each value inside its SQL literal, for example O'Neil becomes
        // 'O''Neil', which the database reads back as O'Neil.
        sCustomerID = sCustomerID.replace("'", "''");
        sNewCustomerName = sNewCustomerName.replace("'", "''");
        sNewCertType = sNewCertType.replace("'", "''");
        sNewCertID = sNewCertID.replace("'", "''");
        sNewLoanCardNo = sNewLoanCardNo.replace("'", "''");

        String sSql = "";
        String sCustomerType = "";
        // All four columns are always set, so a new value left empty overwrites the stored value
        // with an empty string rather than keeping it.
        sSql = " update CUSTOMER_INFO set  CustomerName = '" + sNewCustomerName + "', "+
                " CertType='"+sNewCertType+"', "+
                " CertID = '" + sNewCertID + "', "+
                " LoanCardNo = '" + sNewLoanCardNo + "' "+
        " where CUSTOMERID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        sSql = " update BUSINESS_PUTOUT set  CustomerName = '" + sNewCustomerName + "' "
                + " where CustomerID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        sSql = " update BUSINESS_CONTRACT set  CustomerName = '" + sNewCustomerName + "' "
                + " where CustomerID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        sSql = " update LOAN_BALANCE set  CustomerName = '" + sNewCustomerName + "' "
                + " where CustomerID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        // This table keys the customer by ApplicantID and stores the name in ApplicantName, not
        // CustomerID and CustomerName.
        sSql = " update BUSINESS_APPLICANT set  ApplicantName = '" + sNewCustomerName + "' "
                + " where ApplicantID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        sSql = " update BUSINESS_APPLY set  CustomerName = '" + sNewCustomerName + "' "
                + " where CustomerID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        sSql = " update business_duebill_tmp set  CustomerName = '" + sNewCustomerName + "' "
                + " where CustomerID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        // Matching on RELATIVEID renames the rows where this customer is the related party, not
        // the rows owned by it.
        sSql = " update CUSTOMER_RELATIVE set  CustomerName = '" + sNewCustomerName + "' "
                + " where RELATIVEID = '" + sCustomerID + "' ";
        Sqlca.executeSQL(sSql);

        return "Success";
    }
}
