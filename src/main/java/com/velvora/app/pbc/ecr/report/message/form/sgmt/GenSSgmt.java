/*
 * Plain segment with no members of its own; TableField uses it as its default template and casts
 * its copies to it.
 */
package com.velvora.app.pbc.ecr.report.message.form.sgmt;

import com.velvora.app.pbc.ecr.report.message.form.Sgmt;

public class GenSSgmt extends Sgmt{
	private static final long serialVersionUID = 1L;
}
