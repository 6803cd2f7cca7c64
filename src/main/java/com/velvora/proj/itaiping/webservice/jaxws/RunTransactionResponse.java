/*
 * JAXB-bound holder for a runTransactionResponse element in the service namespace, carrying one
 * string result through its getter and setter.
 */
package com.velvora.proj.itaiping.webservice.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 功能：名称：框架response
 */
@XmlRootElement(name="runTransactionResponse", namespace="http://ws.service.velvora.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="runTransactionResponse", namespace="http://ws.service.velvora.com/")
public class RunTransactionResponse {

	/**
	 * The empty namespace puts the runTransaction child element in no namespace, although the root
	 * element sits in the service namespace; field access lets JAXB bind this private field
	 * directly.
	 */
	@XmlElement(name="runTransaction", namespace="")
	private String runTransaction;

	public String getRunTransaction() {
		return runTransaction;
	}

	public void setRunTransaction(String runTransaction) {
		this.runTransaction = runTransaction;
	}
}
