/*
 * Records one identity-check entry: who checked it, the person's name, certificate ID, gender,
 * birthday, address and issuing authority, plus channel, channel code, credit organisation, expiry
 * date and interview center. All values are Strings stored as given, with no parsing or checks.
 * The full constructor takes thirteen values by position. One of them, channel, has no field in
 * this class and so lands in state inherited from BaseDTO.
 */
package com.seldetia.dspc.entity;

public class InfoCheckLog extends BaseDTO
{
	private static final long serialVersionUID = -8293588252490448559L;
	private String serialNO;
	private String checkUserId;
	private String userName;
	private String certId;
	private String gender;
	private String birthDay;
	private String address;
	private String authoity;
	private String channelCode;
	private String CreditOrgId;
	private String expiringdate;
	private String InterviewCenter;
	
	/** 默认构造函数 */
	public InfoCheckLog() {
	}
	
	/**
	 * Thirteen positional strings; channel sits between authoity and channelCode, and an extra or
	 * missing argument shifts every later field.
	 */
	public InfoCheckLog(
		String serialNO,    
		String checkUserId, 
	    String userName,    
	    String certId,      
	    String gender,      
		String birthDay,    
		String address,     
		String authoity,    
		String channel,     
		String channelCode, 
		String creditOrgId, 
		String expiringdate,
		String interviewCenter
	){
		this.serialNO = serialNO ;
		this.checkUserId = checkUserId ;
		this.userName = userName ;
		this.certId = certId ;
		this.gender = gender ;
		this.birthDay = birthDay ;
		this.address = address ;
		this.authoity = authoity ;
		// No channel field is declared in this class, so this writes the one inherited from
		// BaseDTO; there is no channel getter here either.
		this.channel = channel ;
		this.channelCode = channelCode ;
		// The parameter is lower-case creditOrgId while the field is CreditOrgId, so no shadowing
		// happens; interviewCenter and InterviewCenter below work the same way.
		this.CreditOrgId=creditOrgId;
		this.expiringdate=expiringdate;
		this.InterviewCenter=interviewCenter;
	}
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	 
	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	 
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAuthoity() {
		return authoity;
	}

	public void setAuthoity(String authoity) {
		this.authoity = authoity;
	}
	
	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}
   
	public String getCheckUserId() {
		return checkUserId;
	}

	public void setCheckUserId(String checkUserId) {
		this.checkUserId = checkUserId;
	}
	 
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}
	 
	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getCreditOrgId() {
		return CreditOrgId;
	}

	/**
	 * The capitalised field name differs from the parameter, so the assignment needs no this.
	 * qualifier; setInterviewCenter relies on the same difference.
	 */
	public void setCreditOrgId(String creditOrgId) {
		CreditOrgId = creditOrgId;
	}

    public String getExpiringdate() {
		return expiringdate;
	}

	public void setExpiringdate(String expiringdate) {
		this.expiringdate = expiringdate;
	}

	public String getInterviewCenter() {
		return InterviewCenter;
	}

	public void setInterviewCenter(String interviewCenter) {
		InterviewCenter = interviewCenter;
	}


}
