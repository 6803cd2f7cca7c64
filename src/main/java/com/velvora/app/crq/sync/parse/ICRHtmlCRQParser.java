/*
 * Passes its text to the inherited two-argument parse, always with "ICR" as the second argument.
 */
package com.velvora.app.crq.sync.parse;

import com.velvora.app.crq.CRQParser;
import com.velvora.app.crq.report.CreditReport;

/**
 * 个人信用报告(ICR) HTML 解析
 */
public class ICRHtmlCRQParser extends CRQParser {
	public CreditReport parse(String html) {
		return parse(html, "ICR");
	}
}
