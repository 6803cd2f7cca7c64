/*
 * Month range plus the overdue records inside it; the L5YOR row takes just the two months, and
 * each OverdueRecord becomes its own ODR row.
 */
package com.velvora.app.crqs2.i.bean.three;

import com.velvora.app.crqs2.i.bean.four.OverdueRecord;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Latest5YearOverdueRecordParent：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Latest5YearOverdueRecordParent {
	private String BeginMonth;
	private String EndMonth;
	private List<OverdueRecord> OverdueRecord;
}
