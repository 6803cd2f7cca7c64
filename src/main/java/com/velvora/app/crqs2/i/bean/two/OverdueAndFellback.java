/*
 * Overdue and fellback summary for InfoSummary: any number of FellbackSummary entries in a list,
 * but a single OverdueSummary object.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.FellbackSummary;
import com.velvora.app.crqs2.i.bean.three.OverdueSummary;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * OverdueAndFellback：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class OverdueAndFellback {
	private List<FellbackSummary> FellbackSummary;
	private OverdueSummary OverdueSummary;
}
