/*
 * Segment class that adds nothing to Sgmt beyond its own type.
 */
package com.velvora.app.pbc.ecr.report.message.form.sgmt;

import com.velvora.app.pbc.ecr.report.message.form.Sgmt;

public class BsSgmt extends Sgmt{
	private static final long serialVersionUID = 1L;
}
