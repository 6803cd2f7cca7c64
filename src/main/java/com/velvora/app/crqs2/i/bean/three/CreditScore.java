/*
 * Score and level as strings plus a list of ScoreElements, reached from InfoSummary through
 * CreditCue.
 */
package com.velvora.app.crqs2.i.bean.three;

import com.velvora.app.crqs2.i.bean.four.ScoreElements;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * CreditScore：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CreditScore {
	private String Score;
	private List<ScoreElements> ScoreElements;
	private String ScoreLevel;
}
