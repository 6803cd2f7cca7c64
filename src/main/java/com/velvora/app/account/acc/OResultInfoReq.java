/*
 * Carries the fields of an account-system result request as plain strings. They are set one by one
 * through setters, and the class offers no getters or validation.
 */
package com.velvora.app.account.acc;

/**
 * The plain part of an account-system result request, sent as JSON (AccData).
 */
public class OResultInfoReq {
	/**
	 * Every field is a String, so times, states and identifiers are kept as text with no format
	 * checked here.
	 */
	private String product_type;
	private String anshuo_loan_accept_id;
	private String bargain_id;
	private String lufax_loan_req_id;
	private String lufax_investor_username;
	private String identitycard_type;
	private String identitycard_no;
	private String mobile_no;
	private String invest_time;
	private String invest_state;

	/**
	 * Each setter stores its argument as given, null included, and overwrites any earlier value.
	 */
	public void setProduct_type(String product_type) { this.product_type = product_type; }
	public void setAnshuo_loan_accept_id(String anshuo_loan_accept_id) { this.anshuo_loan_accept_id = anshuo_loan_accept_id; }
	public void setBargain_id(String bargain_id) { this.bargain_id = bargain_id; }
	public void setLufax_loan_req_id(String lufax_loan_req_id) { this.lufax_loan_req_id = lufax_loan_req_id; }
	public void setLufax_investor_username(String lufax_investor_username) { this.lufax_investor_username = lufax_investor_username; }
	public void setIdentitycard_type(String identitycard_type) { this.identitycard_type = identitycard_type; }
	public void setIdentitycard_no(String identitycard_no) { this.identitycard_no = identitycard_no; }
	public void setMobile_no(String mobile_no) { this.mobile_no = mobile_no; }
	public void setInvest_time(String invest_time) { this.invest_time = invest_time; }
	public void setInvest_state(String invest_state) { this.invest_state = invest_state; }
}
