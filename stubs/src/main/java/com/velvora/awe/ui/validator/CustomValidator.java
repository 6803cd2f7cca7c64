/*
 * Stand-in for the platform's custom field validator (com.velvora.awe.ui.validator.CustomValidator): a template column
 * names a subclass; valid(value) answers "" when the value passes, else the failure text.
 */
package com.velvora.awe.ui.validator;

public abstract class CustomValidator {
	protected abstract String valid(String value) throws Exception;

	/** The failure text of the value; null when it passes. */
	public String check(String value) throws Exception {
		String r = valid(value);
		return r == null || r.isEmpty() ? null : r;
	}
}
