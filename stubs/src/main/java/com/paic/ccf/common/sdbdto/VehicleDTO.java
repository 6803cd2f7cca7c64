/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.VehicleDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class VehicleDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String brand;
	private String carType;
	private String engineCode;
	private String getTime;
	private String licenseCode;
	private String pledgeFlag;
	private String recordId;
	private Integer seqNo;
	private String state;
	private String useCharacter;

	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }

	public String getCarType() { return carType; }
	public void setCarType(String carType) { this.carType = carType; }

	public String getEngineCode() { return engineCode; }
	public void setEngineCode(String engineCode) { this.engineCode = engineCode; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getLicenseCode() { return licenseCode; }
	public void setLicenseCode(String licenseCode) { this.licenseCode = licenseCode; }

	public String getPledgeFlag() { return pledgeFlag; }
	public void setPledgeFlag(String pledgeFlag) { this.pledgeFlag = pledgeFlag; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }

	public String getUseCharacter() { return useCharacter; }
	public void setUseCharacter(String useCharacter) { this.useCharacter = useCharacter; }
}
