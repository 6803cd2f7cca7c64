/*
 * Declares a plain Sgmt subclass whose constructor only calls Sgmt's constructor.
 */
package com.velvora.app.pbc.pidr.report.message.form.sgmt;

import com.velvora.app.pbc.pidr.report.message.form.Sgmt;

public class BsSgmt extends Sgmt {
	
	private static final long serialVersionUID = 1L;
	
	public BsSgmt(){
		super();
	}
}
