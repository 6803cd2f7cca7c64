/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.SpecialTradeDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class SpecialTradeDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double changingAmount;
	private Integer changingMonths;
	private String content;
	private String getTime;
	private String refid;
	private String type;

	public Double getChangingAmount() { return changingAmount; }
	public void setChangingAmount(Double changingAmount) { this.changingAmount = changingAmount; }

	public Integer getChangingMonths() { return changingMonths; }
	public void setChangingMonths(Integer changingMonths) { this.changingMonths = changingMonths; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
