/*
 * Groups the three summary beans of a report, each a single object rather than a list, with Lombok
 * accessors.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.CreditCue;
import com.velvora.app.crqs2.i.bean.two.OverdueAndFellback;
import com.velvora.app.crqs2.i.bean.two.ShareAndDebt;

import lombok.Getter;
import lombok.Setter;

/**
 * InfoSummary：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class InfoSummary {
	private CreditCue CreditCue;
	private OverdueAndFellback OverdueAndFellback;
	private ShareAndDebt ShareAndDebt;
	/**
	 * An int, so it is 0 when unset.
	 */
	private int Sortno;
}
