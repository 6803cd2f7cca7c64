/* Stand-in for the platform's business-logic unit (com.velvora.biz.bizlet.Bizlet): attributes set by name, then run(Transaction). */
package com.velvora.biz.bizlet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

public abstract class Bizlet {
	protected ASValuePool attributes = new ASValuePool();

	public Object getAttribute(String name) {
		return attributes.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.setAttribute(name, value);
	}

	public abstract Object run(Transaction Sqlca) throws Exception;

	/** The bizlet's attributes as one pool (006 scripts hand them to AmarInterpreter.addDictionaries). */
	public ASValuePool getContext() {
		return attributes;
	}
}
