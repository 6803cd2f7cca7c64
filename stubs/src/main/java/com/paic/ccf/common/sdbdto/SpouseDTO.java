/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.SpouseDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class SpouseDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String certno;
	private String certtype;
	private String employer;
	private String name;
	private String telephoneNo;

	public String getCertno() { return certno; }
	public void setCertno(String certno) { this.certno = certno; }

	public String getCerttype() { return certtype; }
	public void setCerttype(String certtype) { this.certtype = certtype; }

	public String getEmployer() { return employer; }
	public void setEmployer(String employer) { this.employer = employer; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getTelephoneNo() { return telephoneNo; }
	public void setTelephoneNo(String telephoneNo) { this.telephoneNo = telephoneNo; }
}
