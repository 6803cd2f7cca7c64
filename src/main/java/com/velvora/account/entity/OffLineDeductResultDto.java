/*
 * Carries three String identifiers, odbId, dspmBatchId and returnFileId, as a plain mutable holder
 * with no logic. Each field stays null until it is set.
 */
package com.velvora.account.entity;

public class OffLineDeductResultDto {

	private String odbId;
	private String dspmBatchId;
	private String returnFileId;

	public String getOdbId() {
		return odbId;
	}

	public void setOdbId(String odbId) {
		this.odbId = odbId;
	}

	public String getDspmBatchId() {
		return dspmBatchId;
	}

	public void setDspmBatchId(String dspmBatchId) {
		this.dspmBatchId = dspmBatchId;
	}

	public String getReturnFileId() {
		return returnFileId;
	}

	public void setReturnFileId(String returnFileId) {
		this.returnFileId = returnFileId;
	}


}
