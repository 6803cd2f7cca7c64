/*
 * Stand-in for the platform's custom list-filter hook (com.velvora.awe.dw.ASFilterCustomWhereClauses): a template's
 * filter class gives the where clause added to the template's query from the request's filter fields.
 */
package com.velvora.awe.dw;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

public abstract class ASFilterCustomWhereClauses implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getWhereClauses(ASDataObject dataObject, HttpServletRequest request) throws Exception;

	/** The request parameter, URL-decoded (UTF-8); null when absent. */
	protected String getDecodedParamValue(String name, HttpServletRequest request) throws Exception {
		String v = request.getParameter(name);
		return v == null ? null : URLDecoder.decode(v, "UTF-8");
	}
}
