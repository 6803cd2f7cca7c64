/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.TaxArrearDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class TaxArrearDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String organname;
	private String recordId;
	private String revenuedate;
	private Integer seqNo;
	private Double taxArreaAmount;

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRevenuedate() { return revenuedate; }
	public void setRevenuedate(String revenuedate) { this.revenuedate = revenuedate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public Double getTaxArreaAmount() { return taxArreaAmount; }
	public void setTaxArreaAmount(Double taxArreaAmount) { this.taxArreaAmount = taxArreaAmount; }
}
