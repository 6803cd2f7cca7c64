/*
 * Amount, balance and count of guarantees, all strings, with Lombok accessors.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * GuaranteeSum：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class GuaranteeSum {
	private String Amount;
	private String Balance;
	private String Count;
}
