/*
 * Holds string constants that name the accounting business objects, such as transaction records,
 * ledgers, schedules, loans and contracts. It also holds the insert, update and delete operation
 * modes for those objects and a set of organisation account category codes. The class has only
 * public static final String fields and no methods, so callers refer to the names directly, for
 * example BUSINESSOBJECT_CONSTATNTS.loan for "Loan". A field name and its value can differ in case
 * or wording, as with pay_document giving "Trans_Repayment" or business_contract giving
 * "Contract", so code should rely on the value. Because these are compile-time constants, Java
 * inlines their values into the classes that use them, so changing a value means recompiling those
 * callers.
 */
package com.velvora.app.accounting.entity;

/**
 * 标准账务交易对象
 */
public class BUSINESSOBJECT_CONSTATNTS {

	/** 交易对象 */
	/** 交易流水记录 */
	public static final String TRANSRECORD = "TransActionRecord";
	/** 交易操作记录 */
	public static final String TRANSRLOG = "TransActionLog";
	/** 交易变更表 */
	public static final String trans_change_log = "TransChangeLog";
	/** 交易项对象 */
	public static final String subledger_detail = "SubLedgerDetail";
	/** 分户帐 */
	public static final String subsidiary_ledger = "SubsidiaryLedger";
	/** 还款计划 */
	public static final String payment_schedule = "PaymentSchedule";
	/** 交易对象 */
	public static final String transaction = "Transaction";
	/** 相关交易 */
	public static final String relativetransaction = "RelativeTransaction";
	/** 费用交易 */
	public static final String feeTransaction = "FeeTransaction";

	/** 欠息转当 */
	public final static String settleInte = "SettleInte";
	/** 特殊分类处理分户帐 */
	public static final String billDetail = "BackBillDetail";
	/** 核销损失 */
	public static final String recoveryLoss = "RecoveryLoss";
	/** 借据 */
	public static final String loan = "Loan";
	/** 手续费信息表 */
	public static final String feedetail = "FeeDetail";
	/** 贷款费用 */
	public static final String loanfeeinfo = "Fee";
	/** 产品费用 */
	public static final String productfeeinfo = "FeeProductInfo";

	/** 资产 */
	public static final String asset = "Asset";
	/** 不良资产 */
	public static final String badasset = "BadAsset";
	/** 应收应付款 */
	public static final String acct_recvable = "AcctRecvable";
	/** 分户帐关联 */
	public static final String subledger_relative = "SubLedgerRelative";

	/** 出账信息 */
	public static final String loan_businessputout = "BusinessPutout";

	/** 投资者详细信息表 */
	public static final String nnvestor_Detail = "InvestorDetail";

	/** 还款单据 */
	public static final String pay_document = "Trans_Repayment";
	/** 借据变更 */
	public static final String trans_loan_change = "LoanChange";
	/** 核心系统传递交易登记 */
	public static final String core_detail = "CoreDetail";
	/** 合同 */
	public static final String business_contract = "Contract";
	/** 垫款合同 */
	public static final String diankuan_contract = "DianKuanContract";
	/** 转让 */
	public static final String acct_transfer = "Transfer";

	/** 贷款申请信息表 */
	public static final String loan_yt_putout = "ApplyInfoYT";

	/** 业务申请信息表 */
	public static final String Business_Apply = "BusinessApply";
	
	/*实体结构组件对应的实体*/
	/**利率实体*/
	public static final String loan_rate_schedule = "RATESchedule";
	/**费用实体*/
	public static final String loan_fee_schedule = "FEESchedule";
	/**还款计划实体*/
	public static final String loan_rpt_schedule = "RPTSchedule";
	/**待实还款计划实体*/
	public static final String loan_spt_schedule = "SPTSchedule";

	/** 实体的操作模式 */
	/** 新增 */
	public static final String operateflag_new = "insert";
	/** 更新 */
	public static final String operateflag_update = "update";
	/** 删除 */
	public static final String operateflag_delete = "delete";
	
	/** 借据信息表 */
	public static final String BusinessDuebill = "BusinessDuebill";
	
	/** 期限变更交易 */
	public final static String Trans_LoanChange_LoanTerm = "Trans_LoanChange_LoanTerm";
	
	/** 冲销交易 */
	public static final String SETOFF_PUTOUT ="Trans_SetOff";
	
	
	/** 科目类别:0101-现金类   0102-存放商业银行   0103-存出保证金 */
	public static final String OrgAccountType_0101 = "0101";
	/**
	 * Each category constant holds the same four digits as its name suffix. Keep the two matching
	 * when adding codes, since nothing checks them against each other.
	 */
	public static final String OrgAccountType_0102 = "0102";
	/**
	 * The codes are strings, so comparisons need equals rather than ==, and the leading zero is
	 * part of the value.
	 */
	public static final String OrgAccountType_0103 = "0103";
	
	/** 科目类别:0201-同业拆放   0202-拆出资金 */
	public static final String OrgAccountType_0201 = "0201";
	/**
	 * The 02xx group is told apart from the 01xx codes by its first two digits.
	 */
	public static final String OrgAccountType_0202 = "0202";
	
	/** 科目类别:0105-发放贷款   0104-投资 */
	public static final String OrgAccountType_0105 = "0105";
	/**
	 * 0104 is declared after 0105 but still belongs to the 01xx group; field order in the class
	 * does not affect the values.
	 */
	public static final String OrgAccountType_0104 = "0104";
	

}
