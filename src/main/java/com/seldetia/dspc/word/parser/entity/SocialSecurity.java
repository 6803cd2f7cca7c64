package com.seldetia.dspc.word.parser.entity;

/**
 * Every field is kept as text exactly as given, including the month counts and the monthly amount.
 * Nothing here parses, trims or validates, so callers must convert values and handle null or
 * non-numeric text themselves.
 */
public class SocialSecurity {
	/**
	 * 参保地
	 */
	private String ginsengto;
	/**
	 * 初次参保年月
	 */
	private String insuredDate;
	/**
	 * 累计缴费月数
	 */
	private String countMonth;
	/**
	 * 实际工作月数
	 */
	private String jobMonth;
	/**
	 * 参保状态
	 */
	private String status;
	/**
	 * 个人编号
	 */
	private String personageCostNumber;
	/**
	 * 月缴费金额
	 */
	private String monthAmount;
	/**
	 * 信息更新时间
	 */
	private String messageUpdateDate;
	/**
	 * 单位名称
	 */
	private String unit;
	/**
	 * 变更原因
	 */
	private String cause;
	/**
	 * 参保地
	 * @return
	 */
	public String getGinsengto() {
		return ginsengto;
	}
	/**
	 * 参保地
	 * @param ginsengto
	 */
	public void setGinsengto(String ginsengto) {
		this.ginsengto = ginsengto;
	}
	/**
	 * 初次参保年月
	 * @return
	 */
	public String getInsuredDate() {
		return insuredDate;
	}
	/**
	 * 初次参保年月
	 * @param insuredDate
	 */
	public void setInsuredDate(String insuredDate) {
		this.insuredDate = insuredDate;
	}
	/**
	 * 累计缴费月数
	 * @return
	 */
	public String getCountMonth() {
		// Returns null until set. countMonth and jobMonth are stored independently, and this class
		// never checks one against the other.
		return countMonth;
	}
	/**
	 * 累计缴费月数
	 * @param countMonth
	 */
	public void setCountMonth(String countMonth) {
		this.countMonth = countMonth;
	}
	/**
	 * 实际工作月数
	 * @return
	 */
	public String getJobMonth() {
		return jobMonth;
	}
	/**
	 * 实际工作月数
	 * @param jobMonth
	 */
	public void setJobMonth(String jobMonth) {
		this.jobMonth = jobMonth;
	}
	/**
	 * 参保状态
	 * @return
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * 参保状态
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * 个人编号
	 * @return
	 */
	public String getPersonageCostNumber() {
		return personageCostNumber;
	}
	/**
	 * 个人编号
	 * @param personageCostNumber
	 */
	public void setPersonageCostNumber(String personageCostNumber) {
		this.personageCostNumber = personageCostNumber;
	}
	/**
	 * 月缴费金额
	 * @return
	 */
	public String getMonthAmount() {
		return monthAmount;
	}
	/**
	 * 月缴费金额
	 * @param monthAmount
	 */
	public void setMonthAmount(String monthAmount) {
		this.monthAmount = monthAmount;
	}
	/**
	 * 信息更新时间
	 * @return
	 */
	public String getMessageUpdateDate() {
		return messageUpdateDate;
	}
	/**
	 * 信息更新时间
	 * @param messageUpdateDate
	 */
	public void setMessageUpdateDate(String messageUpdateDate) {
		this.messageUpdateDate = messageUpdateDate;
	}
	/**
	 * 单位名称
	 * @return
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * 单位名称
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * 变更原因
	 * @return
	 */
	public String getCause() {
		return cause;
	}
	/**
	 * 变更原因
	 * @param cause
	 */
	public void setCause(String cause) {
		this.cause = cause;
	}
}
