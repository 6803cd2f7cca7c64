/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CreditScoreDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CreditScoreDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String month;
	private String score;

	public String getMonth() { return month; }
	public void setMonth(String month) { this.month = month; }

	public String getScore() { return score; }
	public void setScore(String score) { this.score = score; }
}
