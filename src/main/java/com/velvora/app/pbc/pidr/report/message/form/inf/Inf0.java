/*
 * Declares a plain Inf subclass whose constructor only calls Inf's constructor.
 */
package com.velvora.app.pbc.pidr.report.message.form.inf;

import com.velvora.app.pbc.pidr.report.message.form.Inf;

public class Inf0 extends Inf {
	
	private static final long serialVersionUID = 1L;
	
	public Inf0(){
		//信息段
		super();
	}
}
