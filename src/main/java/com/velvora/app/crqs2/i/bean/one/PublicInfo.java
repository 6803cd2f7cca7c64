/*
 * Holds the public-record part of a report as twelve lists of entry beans plus a Sortno, all
 * reached through Lombok-generated getters and setters; a reader has to check each list for null
 * on its own, since one can be set while another is not.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.AccFund;
import com.velvora.app.crqs2.i.bean.two.AdminAward;
import com.velvora.app.crqs2.i.bean.two.AdminPunishment;
import com.velvora.app.crqs2.i.bean.two.CivilJudgement;
import com.velvora.app.crqs2.i.bean.two.Competence;
import com.velvora.app.crqs2.i.bean.two.EndowmentInsuranceDeliver;
import com.velvora.app.crqs2.i.bean.two.EndowmentInsuranceDeposit;
import com.velvora.app.crqs2.i.bean.two.ForceExecution;
import com.velvora.app.crqs2.i.bean.two.TaxArrear;
import com.velvora.app.crqs2.i.bean.two.TelPayment;
import com.velvora.app.crqs2.i.bean.two.Vehicle;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * PublicInfo：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class PublicInfo {
	private List<AccFund> AccFund;
	private List<AdminAward> AdminAward;
	private List<AdminPunishment> AdminPunishment;
	private List<CivilJudgement> CivilJudgement;
	private List<Competence> Competence;
	private List<EndowmentInsuranceDeliver> EndowmentInsuranceDeliver;
	private List<EndowmentInsuranceDeposit> EndowmentInsuranceDeposit;
	private List<ForceExecution> ForceExecution;
	/**
	 * Salvation comes from this same package, so unlike the other element types it needs no
	 * import.
	 */
	private List<Salvation> Salvation;
	/**
	 * Primitive int: reads 0 rather than null when never set.
	 */
	private int Sortno;
	private List<TaxArrear> TaxArrear;
	private List<TelPayment> TelPayment;
	private List<Vehicle> Vehicle;
}
