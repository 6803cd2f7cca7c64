/*
 * One ForceExecution entry of PublicInfo with ten string fields; enforced and already-enforced
 * object and money values are kept as four separate raw strings.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * ForceExecution：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class ForceExecution {
	private String AlreadyEnforceObject;
	private String AlreadyEnforceObjectMoney;
	private String CaseReason;
	private String CaseState;
	private String ClosedDate;
	private String ClosedType;
	private String Court;
	private String EnforceObject;
	private String EnforceObjectMoney;
	private String RegisterDate;
}
