/*
 * Plain holder for three subject strings, each with a getter and a setter and no other logic.
 */
package com.velvora.account.ledger;

public class SubjectMapping {
	private String subject133;
	private String subject132;
	private String subject501;

	public String getSubject133() {
		return subject133;
	}

	public void setSubject133(String subject133) {
		this.subject133 = subject133;
	}

	public String getSubject132() {
		return subject132;
	}

	public void setSubject132(String subject132) {
		this.subject132 = subject132;
	}

	public String getSubject501() {
		return subject501;
	}

	public void setSubject501(String subject501) {
		this.subject501 = subject501;
	}

}
