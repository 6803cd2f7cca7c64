/*
 * Begin and end months, a Latest24State string and a State list, which the L24MPS rows store as
 * one text value.
 */
package com.velvora.app.crqs2.i.bean.three;

import com.velvora.app.crqs2.i.bean.four.State;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * PaymentStateParent：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class PaymentStateParent {
	private String BeginMonth;
	private String EndMonth;
	private String Latest24State;
	private List<State> State;
}
