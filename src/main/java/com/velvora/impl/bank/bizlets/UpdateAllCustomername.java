/*
 * Copies a customer's new name into 25 tables that store it, running one parameterised update per
 * table keyed by the customer ID. Every statement goes through updateName on Sqlca's connection,
 * in the listed order. There is no commit or rollback here, so the updates share whatever
 * transaction that connection is in. An exception from any table stops the run and leaves the
 * later tables untouched. The return value is always the text "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class UpdateAllCustomername extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 获取组件参数：客户编号
		String sCustomerID = (String) this.getAttribute("CustomerID");
        // 获取组件参数：修改后客户名称
        String sCustomerName = (String) this.getAttribute("CustomerName");
        
        String sSql="";
        //客户申请信息表
        sSql = "update APPLY_ADD           set customername=? where customerid=?    ";
        // Each call prepares and closes its own statement, so no statement is reused between
        // tables.
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //业务申请信息表
        sSql = "update BUSINESS_APPLY      set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //业务批复信息表
        sSql = "update BUSINESS_APPROVE    set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //合同基本信息表
        sSql = "update BUSINESS_CONTRACT   set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //借据基本信息表
        sSql = "update BUSINESS_DUEBILL    set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //出账信息表
        sSql = "update BUSINESS_PUTOUT     set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //借据还款台账表
        sSql = "update BUSINESS_WASTEBOOK  set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //额度基本信息表
        sSql = "update CL_INFO             set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //额度变化任务
        sSql = "update CL_INFO_HIS         set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //额度操作信息表
        sSql = "update CL_INFO_LOG         set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //核心客户信息登记薄
        sSql = "update CUSTOMER_CORE       set customername=? where CoreCustomerID=?";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //客户信息表
        sSql = "update CUSTOMER_INFO       set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //客户关联信息表
        sSql = "update CUSTOMER_RELATIVE   set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //客户特殊信息
        sSql = "update CUSTOMER_SPECIAL    set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //贷款企业信息表
        sSql = "update EXAMPLE_INFO        set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //客户分组变更记录表
        sSql = "update GROUP_CHANGE        set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //信息报告基本信息表
        sSql = "update INFO_ERROR_REPORT   set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //合作协议表
        sSql = "update T_CREDIT_AGREEMENT  set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //实际贷款余额信息表
        sSql = "update T_FACT_LOAN         set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //实际贷款余额旬表
        sSql = "update T_FACT_LOAN_D       set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //实际贷款余额月表
        sSql = "update T_FACT_LOAN_M       set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //微贷客户记录表
        sSql = "update WLS_RECORD          set customername=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //业务申请人基本信息表
        sSql = "update BUSINESS_APPLICANT          set ApplicantName=? where ApplicantID=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //自然人基本信息维护
        sSql = "update IND_INFO          set FullName=? where customerid=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        //担保合同信息
        sSql = "update GUARANTY_CONTRACT          set GuarantorName=? where GuarantorID=?    ";
        updateName(Sqlca, sSql, sCustomerName, sCustomerID);
        
		return "Commit";
	}

	/**
	 * Binds the name to the first placeholder and the ID to the second, so every statement passed
	 * in must put the SET value before the WHERE key. The statement is closed in finally even when
	 * the update throws. The affected row count is discarded, so a table with no matching rows is
	 * not an error.
	 */
	private static void updateName(Transaction Sqlca, String sSql, String sName, String sID) throws Exception {
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			pstmt.setString(1, sName);
			pstmt.setString(2, sID);
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

}
