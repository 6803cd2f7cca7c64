/*
 * Holds one SubjectMapped code row. It pairs the internal subject number from Attribute1 with the
 * subject number from RelativeCode, and takes business, fare and asset type from Attribute2 to
 * Attribute4. loanTransConfig appends each row to a static list.
 */
package com.velvora.app.account.jbo.transaction;

/**
 * 业务科目映射
 *
 */
public class SubjectMapped {
	
	private String wSubjectNo ;
	private String nSubjectNo ;
	private String BusinessType ;
	private String fareType ;
	private String AssetType ;
	
	public String getFareType() {
		return fareType;
	}
	public void setFareType(String fareType) {
		this.fareType = fareType;
	}
	public String getWSubjectNo() {
		return wSubjectNo;
	}
	public void setWSubjectNo(String wSubjectNo) {
		this.wSubjectNo = wSubjectNo;
	}
	public String getNSubjectNo() {
		return nSubjectNo;
	}
	public void setNSubjectNo(String nSubjectNo) {
		this.nSubjectNo = nSubjectNo;
	}
	public String getBusinessType() {
		return BusinessType;
	}
	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}
	public String getAssetType() {
		return AssetType;
	}
	public void setAssetType(String assetType) {
		AssetType = assetType;
	}
	
}
