/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CreditSummaryCueDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CreditSummaryCueDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Integer announceCount;
	private Integer dissentCount;
	private String firstLoanOpenMonth;
	private String firstLoancardOpenMonth;
	private String firstStandardLoancardOpenMonth;
	private Integer houseLoanCount;
	private Integer loancardCount;
	private Integer otherLoanCount;
	private String recordId;
	private Integer standardLoancardCount;

	public Integer getAnnounceCount() { return announceCount; }
	public void setAnnounceCount(Integer announceCount) { this.announceCount = announceCount; }

	public Integer getDissentCount() { return dissentCount; }
	public void setDissentCount(Integer dissentCount) { this.dissentCount = dissentCount; }

	public String getFirstLoanOpenMonth() { return firstLoanOpenMonth; }
	public void setFirstLoanOpenMonth(String firstLoanOpenMonth) { this.firstLoanOpenMonth = firstLoanOpenMonth; }

	public String getFirstLoancardOpenMonth() { return firstLoancardOpenMonth; }
	public void setFirstLoancardOpenMonth(String firstLoancardOpenMonth) { this.firstLoancardOpenMonth = firstLoancardOpenMonth; }

	public String getFirstStandardLoancardOpenMonth() { return firstStandardLoancardOpenMonth; }
	public void setFirstStandardLoancardOpenMonth(String firstStandardLoancardOpenMonth) { this.firstStandardLoancardOpenMonth = firstStandardLoancardOpenMonth; }

	public Integer getHouseLoanCount() { return houseLoanCount; }
	public void setHouseLoanCount(Integer houseLoanCount) { this.houseLoanCount = houseLoanCount; }

	public Integer getLoancardCount() { return loancardCount; }
	public void setLoancardCount(Integer loancardCount) { this.loancardCount = loancardCount; }

	public Integer getOtherLoanCount() { return otherLoanCount; }
	public void setOtherLoanCount(Integer otherLoanCount) { this.otherLoanCount = otherLoanCount; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getStandardLoancardCount() { return standardLoancardCount; }
	public void setStandardLoancardCount(Integer standardLoancardCount) { this.standardLoancardCount = standardLoancardCount; }
}
