/*
 * Holds query history: a list of RecordInfo entries, one RecordSummary, and an int Sortno that
 * reads 0 when unset.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.RecordInfo;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * QueryRecord：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class QueryRecord {
	private List<RecordInfo> RecordInfo;
	private RecordSummary RecordSummary;
	private int Sortno;
}
