/*
 * Bundles three FellbackSum totals, each a count and a balance, so one object covers recovered
 * debts, asset disposals and guarantor repayments.
 */
package com.velvora.app.crqs2.i.bean.three;

import com.velvora.app.crqs2.i.bean.four.FellbackSum;

public class FellbackSummary {
	/**
	 * 被追偿债务信息
	 */
	FellbackSum fellbackDebtSum;
	/**
	 * 资产处置信息
	 */
	FellbackSum assetDispositionSum;
	/**
	 * 担保人代为清偿信息
	 */
	FellbackSum assureerRepaySum;
	/**
	 * Each getter returns the stored object itself or null; the three fields are independent,
	 * though a caller could set one instance into several.
	 */
	public FellbackSum getFellbackDebtSum() {
		return fellbackDebtSum;
	}
	public void setFellbackDebtSum(FellbackSum fellbackDebtSum) {
		this.fellbackDebtSum = fellbackDebtSum;
	}
	public FellbackSum getAssetDispositionSum() {
		return assetDispositionSum;
	}
	public void setAssetDispositionSum(FellbackSum assetDispositionSum) {
		this.assetDispositionSum = assetDispositionSum;
	}
	public FellbackSum getAssureerRepaySum() {
		return assureerRepaySum;
	}
	public void setAssureerRepaySum(FellbackSum assureerRepaySum) {
		this.assureerRepaySum = assureerRepaySum;
	}
}
