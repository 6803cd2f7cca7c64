/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.QueryReqDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class QueryReqDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String queryReason;
	private String userCode;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getQueryReason() { return queryReason; }
	public void setQueryReason(String queryReason) { this.queryReason = queryReason; }

	public String getUserCode() { return userCode; }
	public void setUserCode(String userCode) { this.userCode = userCode; }
}
