/*
 * Checks an ID number with IDCardUtils; only an exact "true" yields the pass text, and any other
 * answer is returned as the message.
 */
package com.velvora.app.lending.bizlets;

import com.seldetia.dspc.util.IDCardUtils;

/**
 * 身份证号码校验(KeSiYunLaiController 调用): 通过返回"验证通过!", 否则返回错误信息
 */
public class CheckCertId {

	public String checkidcard(String certID) {
		String result = IDCardUtils.IDCardValidate(certID);
		return "true".equals(result) ? "验证通过!" : result;
	}
}
