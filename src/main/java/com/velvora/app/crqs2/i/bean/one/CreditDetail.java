/*
 * Holds the credit-detail part of a parsed report as six lists of record beans;
 * BuildCreditDetailSQL reads them through the Lombok getters, each list feeding its own top-level
 * table.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.AssetDisposition;
import com.velvora.app.crqs2.i.bean.two.AssurerRepay;
import com.velvora.app.crqs2.i.bean.two.GuaranteeInfo;
import com.velvora.app.crqs2.i.bean.two.Loan;
import com.velvora.app.crqs2.i.bean.two.Loancard;
import com.velvora.app.crqs2.i.bean.two.StandardLoancard;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * CreditDetail：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CreditDetail {
	private List<AssetDisposition> AssetDisposition;
	private List<AssurerRepay> AssurerRepay;
	private List<GuaranteeInfo> GuaranteeInfo;
	private List<Loan> Loan;
	private List<Loancard> Loancard;
	/**
	 * A primitive int, so it reads 0, never null, when unset.
	 */
	private int Sortno;
	private List<StandardLoancard> StandardLoancard;
}
