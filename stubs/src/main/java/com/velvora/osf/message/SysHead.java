/* Stand-in for the platform's message system head (com.velvora.osf.message.SysHead): service id, user, response code and message. */
package com.velvora.osf.message;

public class SysHead implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String serviceId;
	private String userId;
	private String orgId;
	private String responseCode;
	private String responseMessage;

	public String getServiceId() { return serviceId; }
	public void setServiceId(String serviceId) { this.serviceId = serviceId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getOrgId() { return orgId; }
	public void setOrgId(String orgId) { this.orgId = orgId; }
	public String getResponseCode() { return responseCode; }
	public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
	public String getResponseMessage() { return responseMessage; }
	public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
}
