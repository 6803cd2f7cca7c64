/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ReportHeaderDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ReportHeaderDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String queryTime;
	private String reportCreateTime;
	private String reportSN;

	public String getQueryTime() { return queryTime; }
	public void setQueryTime(String queryTime) { this.queryTime = queryTime; }

	public String getReportCreateTime() { return reportCreateTime; }
	public void setReportCreateTime(String reportCreateTime) { this.reportCreateTime = reportCreateTime; }

	public String getReportSN() { return reportSN; }
	public void setReportSN(String reportSN) { this.reportSN = reportSN; }
}
