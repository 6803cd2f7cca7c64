/*
 * Holds one raw, untyped list in parameter, which stays null until it is set.
 */
package com.velvora.app.datax.gci.service.support;

import java.util.List;

public class Input {
	private List parameter=null;

	public List getParameter() {
		return parameter;
	}

	public void setParameter(List parameter) {
		this.parameter = parameter;
	}
	
}
