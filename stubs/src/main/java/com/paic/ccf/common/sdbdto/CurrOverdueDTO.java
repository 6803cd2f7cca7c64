/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CurrOverdueDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CurrOverdueDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double currOverdueAmount;
	private Integer currOverdueCyc;
	private Double overdue31To60Amount;
	private Double overdue61To90Amount;
	private Double overdue91To180Amount;
	private Double overdueOver180Amount;
	private String recordId;
	private String refid;

	public Double getCurrOverdueAmount() { return currOverdueAmount; }
	public void setCurrOverdueAmount(Double currOverdueAmount) { this.currOverdueAmount = currOverdueAmount; }

	public Integer getCurrOverdueCyc() { return currOverdueCyc; }
	public void setCurrOverdueCyc(Integer currOverdueCyc) { this.currOverdueCyc = currOverdueCyc; }

	public Double getOverdue31To60Amount() { return overdue31To60Amount; }
	public void setOverdue31To60Amount(Double overdue31To60Amount) { this.overdue31To60Amount = overdue31To60Amount; }

	public Double getOverdue61To90Amount() { return overdue61To90Amount; }
	public void setOverdue61To90Amount(Double overdue61To90Amount) { this.overdue61To90Amount = overdue61To90Amount; }

	public Double getOverdue91To180Amount() { return overdue91To180Amount; }
	public void setOverdue91To180Amount(Double overdue91To180Amount) { this.overdue91To180Amount = overdue91To180Amount; }

	public Double getOverdueOver180Amount() { return overdueOver180Amount; }
	public void setOverdueOver180Amount(Double overdueOver180Amount) { this.overdueOver180Amount = overdueOver180Amount; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
}
