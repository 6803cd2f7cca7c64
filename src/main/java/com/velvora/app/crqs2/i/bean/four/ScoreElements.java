/*
 * Holds a single score element string, set and read with no checks.
 */
package com.velvora.app.crqs2.i.bean.four;

//指定用途的审批信用评分/评级相关要素
public class ScoreElements {
	private String ScoreEle;

	public String getScoreEle() {
		return ScoreEle;
	}

	public void setScoreEle(String scoreEle) {
		ScoreEle = scoreEle;
	}

}
