/*
 * Middle link of the summary tree: InfoSummary holds one CreditCue, which holds one CreditScore
 * and one CreditSummaryCue.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.CreditScore;
import com.velvora.app.crqs2.i.bean.three.CreditSummaryCue;

import lombok.Getter;
import lombok.Setter;

/**
 * CreditCue：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CreditCue {
	private CreditScore CreditScore;
	private CreditSummaryCue CreditSummaryCue;
}
