/*
 * Holds one object's type and number with a list of details that starts empty, so callers can add
 * details right after construction.
 */
package com.velvora.app.check;

import java.util.ArrayList;

/**
 * 风险模型检核错误信息
 */
public class RiskCheckError {

	public String ObjectType = ""; // 业务类型
	public String Objectno = ""; // 业务流水号
	public ArrayList<RiskCheckErrorDetail> RiskCheckErrorDetails = null;

	public RiskCheckError(String sObjectType, String sObjectno) {
		this.ObjectType = sObjectType;
		this.Objectno = sObjectno;
		this.RiskCheckErrorDetails = new ArrayList<RiskCheckErrorDetail>();
	}

}
