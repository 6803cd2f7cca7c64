/*
 * Parses enterprise credit report HTML by passing it to the shared table parser with report type
 * ECR.
 */
package com.velvora.app.crq.sync.parse;

import com.velvora.app.crq.CRQParser;
import com.velvora.app.crq.report.CreditReport;

/**
 * 企业信用报告(ECR) HTML 解析
 */
public class ECRHtmlCRQParser extends CRQParser {
	public CreditReport parse(String html) {
		return parse(html, "ECR");
	}
}
