/* Stand-in for the user directory SDK's settings (com.pingan.um.client.service.ServiceConfig): its service addresses
 * (umcss2.* keys of SZPAB_EI_ENV.properties, on this machine) and the calling system's account. */
package com.pingan.um.client.service;

public class ServiceConfig {
	String searchUrl, adminUrl, selfServiceUrl, vUserID, vUserPassword, unitCode, companyCode;

	public void setSearchUrl(String v) { searchUrl = v; }
	public void setAdminUrl(String v) { adminUrl = v; }
	public void setSelfServiceUrl(String v) { selfServiceUrl = v; }
	public void setVUserID(String v) { vUserID = v; }
	public void setVUserPassword(String v) { vUserPassword = v; }
	public void setUnitCode(String v) { unitCode = v; }
	public void setCompanyCode(String v) { companyCode = v; }
}
