/*
 * One CivilJudgement entry of PublicInfo with eight string fields for case, court and amount data,
 * none parsed here.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * CivilJudgement：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CivilJudgement {
	private String CaseReason;
	private String CaseResult;
	private String CaseValidatedate;
	private String ClosedType;
	private String Court;
	private String RegisterDate;
	private String SuitObject;
	private String SuitObjectMoney;
}
