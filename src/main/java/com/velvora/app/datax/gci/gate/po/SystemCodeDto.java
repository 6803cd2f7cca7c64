/**
 * One offline-deduct configuration row as the deduct platform answers it (getAllOfflineDeductConfigURL):
 * application, partner, settlement day, deduct mode and remark (maximum deduct count).
 */
package com.velvora.app.datax.gci.gate.po;

public class SystemCodeDto {
	private String orgId;
	private String companyId;
	private String deductDate;
	private String deductMode;
	private String remark;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDeductDate() {
		return deductDate;
	}

	public void setDeductDate(String deductDate) {
		this.deductDate = deductDate;
	}

	public String getDeductMode() {
		return deductMode;
	}

	public void setDeductMode(String deductMode) {
		this.deductMode = deductMode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
