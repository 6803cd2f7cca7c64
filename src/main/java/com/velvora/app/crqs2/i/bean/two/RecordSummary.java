/*
 * Plain data holder for three query-count summaries, each a list of SumDetailByQueryReason, with
 * no logic beyond getters and setters. Setters store the given list reference and getters return
 * that same list, so changes made through either side are visible to the other. Each field is null
 * until set, and because the fields are package-private, code in this package can also assign them
 * directly.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;

import java.util.List;

/**
 * 信息概要-->>信息记录汇总
 *
 */
public class RecordSummary {
	/**
	 * 最近一个月内的查询机构数-->>分机构类型
	 */
	List<SumDetailByQueryReason> LatestMonthQueryorgSum;
	/**
	 * 最近一个月内的查询记录数-->>分查询原因
	 */
	List<SumDetailByQueryReason> LatestMonthQueryrecordSum;
	/**
	 * 最近两年内的机构查询记录明细汇总-->>分机构类型
	 */
	List<SumDetailByQueryReason> TwoyearQueryrecordSum;

	public List<SumDetailByQueryReason> getLatestMonthQueryorgSum() {
		return LatestMonthQueryorgSum;
	}

	public void setLatestMonthQueryorgSum(List<SumDetailByQueryReason> latestMonthQueryorgSum) {
		LatestMonthQueryorgSum = latestMonthQueryorgSum;
	}

	public List<SumDetailByQueryReason> getLatestMonthQueryrecordSum() {
		return LatestMonthQueryrecordSum;
	}

	public void setLatestMonthQueryrecordSum(List<SumDetailByQueryReason> latestMonthQueryrecordSum) {
		LatestMonthQueryrecordSum = latestMonthQueryrecordSum;
	}

	public List<SumDetailByQueryReason> getTwoyearQueryrecordSum() {
		return TwoyearQueryrecordSum;
	}

	public void setTwoyearQueryrecordSum(List<SumDetailByQueryReason> twoyearQueryrecordSum) {
		TwoyearQueryrecordSum = twoyearQueryrecordSum;
	}

}
