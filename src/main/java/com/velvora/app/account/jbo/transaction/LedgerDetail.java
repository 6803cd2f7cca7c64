/*
 * A plain data holder for one ledger detail row. String fields identify the transaction, account,
 * subject, organisation and dates, and six double fields hold amounts and balances. Nothing here
 * computes or checks values; each getter returns exactly what its setter last stored.
 */
package com.velvora.app.account.jbo.transaction;

/**
 *账户明细pojo，用于在内存中和明细表进行映射
 */
public class LedgerDetail {
	/**
	 * The transaction serial number for this row. Like every String field here, it stays null
	 * until set.
	 */
	private String transSerialNo;
	private String transType;   //交易类型
	private String BillNo;      //借据编号
	private String TrransID;   //交易ID
	private String accountNo;  //账户编号
	private String accNo;		//租户ID
	private String sortID;		//清算排序
	private String occurTime;	//业务发生时间
	private String occurDate;	//业务日期
	private String currency;	//币种
	private String subjectNo;	//科目编号
	private String mainSubjectno;	//主科目编号
	/**
	 * Amount and balance fields start at 0.0, so an unset one reads as zero rather than absent,
	 * unlike the String fields, which stay null.
	 */
	private double creditAmt = 0.0;	//贷方金额
	private double debitAmt = 0.0;	//借方金额
	private String status;		//状态
	private String orgID;		//机构代码
	/**
	 * Credit and debit balances are kept apart, and nothing here derives them from creditAmt or
	 * debitAmt, so callers must set them.
	 */
	private double creditBalance = 0.0;
	private double debitBalance = 0.0;
	/**
	 * The pre balances sit alongside the current ones and, like them, hold only what callers set.
	 */
	private double preCreditBalance = 0.0;
	private double preDebitBalance = 0.0;
	private String desc;
	
	public double getPreCreditBalance() {
		return preCreditBalance;
	}

	public void setPreCreditBalance(double preCreditBalance) {
		this.preCreditBalance = preCreditBalance;
	}

	public double getPreDebitBalance() {
		return preDebitBalance;
	}

	public void setPreDebitBalance(double preDebitBalance) {
		this.preDebitBalance = preDebitBalance;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTransSerialNo() {
		return transSerialNo;
	}

	public void setTransSerialNo(String transSerialNo) {
		this.transSerialNo = transSerialNo;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getSortID() {
		return sortID;
	}

	public void setSortID(String sortID) {
		this.sortID = sortID;
	}

	public String getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(String occurTime) {
		this.occurTime = occurTime;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSubjectNo() {
		return subjectNo;
	}

	public void setSubjectNo(String subjectNo) {
		this.subjectNo = subjectNo;
	}

	public double getCreditAmt() {
		return creditAmt;
	}

	/**
	 * Amounts are stored as double, so a decimal figure such as 0.1 is held as the nearest binary
	 * value, not exactly.
	 */
	public void setCreditAmt(double creditAmt) {
		this.creditAmt = creditAmt;
	}

	public double getDebitAmt() {
		return debitAmt;
	}

	public void setDebitAmt(double debitAmt) {
		this.debitAmt = debitAmt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public double getCreditBalance() {
		return creditBalance;
	}

	public void setCreditBalance(double creditBalance) {
		this.creditBalance = creditBalance;
	}

	public double getDebitBalance() {
		return debitBalance;
	}

	public void setDebitBalance(double debitBalance) {
		this.debitBalance = debitBalance;
	}
	
	public String getMainSubjectno() {
		return mainSubjectno;
	}

	public void setMainSubjectno(String mainSubjectno) {
		this.mainSubjectno = mainSubjectno;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	/**
	 * The field is named BillNo, but the accessors are getBillNo and setBillNo, so property-based
	 * mapping sees "billNo".
	 */
	public String getBillNo() {
		return BillNo;
	}

	public void setBillNo(String billNo) {
		BillNo = billNo;
	}

	public String getTrransID() {
		return TrransID;
	}

	/**
	 * The field is named TrransID, but the accessors give the property name "trransID", and
	 * mapping must use that spelling.
	 */
	public void setTrransID(String trransID) {
		TrransID = trransID;
	}

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}
}
