/*
 * Turns the public-information part of a parsed report into SQL statement strings, one for each
 * record, across twelve tables. buildSQL points the inherited list field at the caller's list,
 * then runs twelve private section methods in a fixed order. Each section reads one collection
 * from PublicInfo, builds a column-name list and a matching value list for every element, and
 * appends the string that SQLBuilder.buildISQL returns. Each section is guarded separately, so an
 * exception in one keeps what it already appended and lets the later sections run. Within each
 * table, rows are numbered in ItemNo from 1 in iteration order.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.PublicInfo;
import com.velvora.app.crqs2.i.bean.one.Salvation;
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
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @a.desc-exp:入库
 */
public class BuildPublicInfoSQL extends DefaultSQLBuild{
	/**
	 * Fills the given list in place and returns nothing, so the caller reads the statements from
	 * its own reference afterwards. The list is only appended to here, never cleared, so
	 * statements already in it stay ahead of the new ones.
	 */
	public void buildSQL(IReportMessage infoObj,List<String> list) {
		// This assignment must come before the sections, because they append through this field
		// rather than take the list as a parameter. The field still refers to the caller's list
		// after this method returns.
		this.list = list;
		// If getPublicInfo returns null, every section throws on its first dereference and the
		// exception is swallowed. The list then comes back with nothing added.
		PublicInfo pInfo = infoObj.getPublicInfo();
		// Each section has its own try. A failure, such as a null collection making iterator()
		// throw, skips only the rest of that section, and rows it appended before the failure stay
		// in the list.
		try {
			this.getICRP_TaxArrear(pInfo);
		}catch(Exception e ) {}
		// The call order fixes the order of statements in the list: all tax-arrear rows first,
		// then civil cases, enforcement cases and so on, with telephone-payment rows last.
		try {
			this.getICRP_CJE(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_FET(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_APS(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_AccFund(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_EndowmentIDS(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_EndowmentIDI(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_Salvation(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_Competence(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_AdminAward(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_Vehicle(pInfo);
		}catch(Exception e ) {}
		try {
			this.getICRP_TelPayment(pInfo);
		}catch(Exception e ) {}
	}

	/**
	 * @a.title: 保存 欠税记录
	 */
	private void getICRP_TaxArrear(PublicInfo pInfo) {
		// A null collection throws at iterator() and ends this section through the catch in
		// buildSQL. An empty collection appends nothing and leaves the list unchanged.
		List<TaxArrear> taxArrears = pInfo.getTaxArrear();
		Iterator<TaxArrear> iter = taxArrears.iterator();
		// ItemNo counter, which is the record's position in the collection starting at 1, so three
		// arrears get ItemNo 1, 2 and 3. Every section restarts it at 1, so ItemNo is distinct
		// only within one table for one call.
		int num = 1;
		while (iter.hasNext()) {
			TaxArrear taxArrear = iter.next();
			// Column names and values are matched by position. When a column is added or moved, columns
			// and values must keep the same length and the same order.
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Organname");
			columns.add("Revenuedate");
			columns.add("TaxArreaAmount");
			List<String> values = new LinkedList<String>();
			
			// The counter comes first in the values because ItemNo heads the column list. Every
			// section keeps this first pair.
			values.add(String.valueOf(num));
			values.add(taxArrear.getOrganname());
			values.add(taxArrear.getRevenuedate());
			// The amount is turned into text with String.valueOf, while the text getters are added
			// as returned. A null field therefore reaches buildISQL as a null element, which
			// LinkedList accepts.
			values.add(String.valueOf(taxArrear.getTaxArreaAmount()));
			// The table name and both lists are passed together, and the returned string is the
			// only output kept. It goes into the shared list in record order.
			list.add(SQLBuilder.buildISQL("ICRP_TaxArrear", columns, values));
			// The counter rises only after a row has been appended. If an element throws partway
			// through, later elements are skipped and the rows already added have no numbering
			// gaps.
			num++;
		}
	}
	/**
	 * @a.title: 保存民事案件
	 */
	private void getICRP_CJE(PublicInfo pInfo) {
		// Civil cases follow the same pattern as tax arrears. Their nine columns run in
		// alphabetical order after ItemNo, and the values mirror that order one for one.
		List<CivilJudgement> civilJudgements = pInfo.getCivilJudgement();
		Iterator<CivilJudgement> iter = civilJudgements.iterator();
		int num = 1;
		while (iter.hasNext()) {
			CivilJudgement civilJudgement = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("CaseReason");
			columns.add("CaseResult");
			columns.add("CaseValidatedate");
			columns.add("ClosedType");
			columns.add("Court");
			columns.add("RegisterDate");
			columns.add("SuitObject");
			columns.add("SuitObjectMoney");
			List<String> values = new LinkedList<String>();
			
			values.add(String.valueOf(num));
			values.add(civilJudgement.getCaseReason());
			values.add(civilJudgement.getCaseResult());
			values.add(civilJudgement.getCaseValidatedate());
			values.add(civilJudgement.getClosedType());
			values.add(civilJudgement.getCourt());
			values.add(civilJudgement.getRegisterDate());
			values.add(civilJudgement.getSuitObject());
			// Among the record fields, only the suit money goes through String.valueOf. The other
			// seven fields are added exactly as their getters return them.
			values.add(String.valueOf(civilJudgement.getSuitObjectMoney()));
			list.add(SQLBuilder.buildISQL("ICRP_CJE", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: FET
	 * @a.desc-exp:强制执行案件
	 */
	private void getICRP_FET(PublicInfo pInfo) {
		// Eleven columns. The two money fields, at positions three and ten, are the only record
		// fields converted with String.valueOf, and each sits directly after the object it belongs
		// to.
		List<ForceExecution> forceExecutions = pInfo.getForceExecution();
		Iterator<ForceExecution> iter = forceExecutions.iterator();
		int num = 1;
		while (iter.hasNext()) {
			ForceExecution fe = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("AlreadyEnforceObject");
			columns.add("AlreadyEnforceObjectMoney");
			columns.add("CaseReason");
			columns.add("CaseState");
			columns.add("ClosedDate");
			columns.add("ClosedType");
			columns.add("Court");
			columns.add("EnforceObject");
			columns.add("EnforceObjectMoney");
			columns.add("RegisterDate");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(fe.getAlreadyEnforceObject());
			values.add(String.valueOf(fe.getAlreadyEnforceObjectMoney()));
			values.add(fe.getCaseReason());
			values.add(fe.getCaseState());
			values.add(fe.getClosedDate());
			values.add(fe.getClosedType());
			values.add(fe.getCourt());
			values.add(fe.getEnforceObject());
			values.add(String.valueOf(fe.getEnforceObjectMoney()));
			values.add(fe.getRegisterDate());
			list.add(SQLBuilder.buildISQL("ICRP_FET", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: APS
	 * @a.desc-exp:行政处罚信息
	 */
	private void getICRP_APS(PublicInfo pInfo) {
		// Seven columns. Money, at position five, is the only record field converted with
		// String.valueOf.
		List<AdminPunishment> adminPunishments = pInfo.getAdminPunishment();
		Iterator<AdminPunishment> iter = adminPunishments.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AdminPunishment adminPunishment = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("BeginDate");
			columns.add("Content");
			columns.add("EndDate");
			columns.add("Money");
			columns.add("Organname");
			columns.add("Result");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(adminPunishment.getBeginDate());
			values.add(adminPunishment.getContent());
			values.add(adminPunishment.getEndDate());
			values.add(String.valueOf(adminPunishment.getMoney()));
			values.add(adminPunishment.getOrganname());
			values.add(adminPunishment.getResult());
			list.add(SQLBuilder.buildISQL("ICRP_APS", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: AccFund
	 * @a.desc-exp:保存个人公积金信息
	 */
	private void getICRP_AccFund(PublicInfo pInfo) {
		// Eleven columns. Pay, at position eight, is converted with String.valueOf, while the two
		// percentage fields go in as the getters return them, without conversion.
		List<AccFund> accFunds = pInfo.getAccFund();
		Iterator<AccFund> iter = accFunds.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AccFund accFund = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Area");
			columns.add("ComPercent");
			columns.add("FirstMonth");
			columns.add("GetTime");
			columns.add("Organname");
			columns.add("OwnPercent");
			columns.add("Pay");
			columns.add("RegisterDate");
			columns.add("State");
			columns.add("ToMonth");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(accFund.getArea());
			values.add(accFund.getComPercent());
			values.add(accFund.getFirstMonth());
			values.add(accFund.getGetTime());
			values.add(accFund.getOrganname());
			values.add(accFund.getOwnPercent());
			values.add(String.valueOf(accFund.getPay()));
			values.add(accFund.getRegisterDate());
			values.add(accFund.getState());
			values.add(accFund.getToMonth());
			list.add(SQLBuilder.buildISQL("ICRP_AccFund", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_EndowmentIDS
	 * @a.desc-exp:保存个人养老保险信息（参保缴费情况）
	 */
	private void getICRP_EndowmentIDS(PublicInfo pInfo) {
		// Unlike most sections, the column order here is not alphabetical, because MonthDuration
		// sits second, before Area. A value inserted by alphabet instead of by position would
		// shift every later pairing by one.
		List<EndowmentInsuranceDeposit> endowmentInsuranceDeposits = pInfo.getEndowmentInsuranceDeposit();
		Iterator<EndowmentInsuranceDeposit> iter = endowmentInsuranceDeposits.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeposit e1 = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("MonthDuration");
			columns.add("Area");
			columns.add("GetTime");
			columns.add("Money");
			columns.add("Organname");
			columns.add("OwnBasicMoney");
			columns.add("PauseReason");
			columns.add("RegisterDate");
			columns.add("State");
			columns.add("WorkDate");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			// Three numeric fields are converted in this section: MonthDuration, Money and
			// OwnBasicMoney, at value positions two, five and seven, which match their column
			// positions.
			values.add(String.valueOf(e1.getMonthDuration()));
			values.add(e1.getArea());
			values.add(e1.getGetTime());
			values.add(String.valueOf(e1.getMoney()));
			values.add(e1.getOrganname());
			values.add(String.valueOf(e1.getOwnBasicMoney()));
			values.add(e1.getPauseReason());
			values.add(e1.getRegisterDate());
			values.add(e1.getState());
			values.add(e1.getWorkDate());
			list.add(SQLBuilder.buildISQL("ICRP_EndowmentIDS", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_EndowmentIDI
	 * @a.desc-exp:保存个人养老保险信息（参保待遇情况）
	 */
	private void getICRP_EndowmentIDI(PublicInfo pInfo) {
		// Nine columns. Money, at position four, is the only record field converted with
		// String.valueOf, and the rest are added as returned.
		List<EndowmentInsuranceDeliver> endowmentInsuranceDelivers = pInfo.getEndowmentInsuranceDeliver();
		Iterator<EndowmentInsuranceDeliver> iter = endowmentInsuranceDelivers.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeliver endowmentInsuranceDeliver = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Area");
			columns.add("GetTime");
			columns.add("Money");
			columns.add("Organname");
			columns.add("PauseReason");
			columns.add("RetiredDate");
			columns.add("RetireType");
			columns.add("WorkDate");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(endowmentInsuranceDeliver.getArea());
			values.add(endowmentInsuranceDeliver.getGetTime());
			values.add(String.valueOf(endowmentInsuranceDeliver.getMoney()));
			values.add(endowmentInsuranceDeliver.getOrganname());
			values.add(endowmentInsuranceDeliver.getPauseReason());
			values.add(endowmentInsuranceDeliver.getRetiredDate());
			values.add(endowmentInsuranceDeliver.getRetireType());
			values.add(endowmentInsuranceDeliver.getWorkDate());
			list.add(SQLBuilder.buildISQL("ICRP_EndowmentIDI", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Salvation
	 * @a.desc-exp:保存低保救助信息
	 */
	private void getICRP_Salvation(PublicInfo pInfo) {
		// Eight columns. Money, at position four, is converted with String.valueOf, and the three
		// date-like and two text fields are added unchanged.
		List<Salvation> salvations = pInfo.getSalvation();
		Iterator<Salvation> iter = salvations.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Salvation salvation = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Area");
			columns.add("GetTime");
			columns.add("Money");
			columns.add("Organname");
			columns.add("PassDate");
			columns.add("PersonnelType");
			columns.add("RegisterDate");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(salvation.getArea());
			values.add(salvation.getGetTime());
			values.add(String.valueOf(salvation.getMoney()));
			values.add(salvation.getOrganname());
			values.add(salvation.getPassDate());
			values.add(salvation.getPersonnelType());
			values.add(salvation.getRegisterDate());
			list.add(SQLBuilder.buildISQL("ICRP_Salvation", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Competence
	 * @a.desc-exp:保存执（职）业资格情况
	 */
	private void getICRP_Competence(PublicInfo pInfo) {
		// All seven record fields are added as returned, with no conversion. Only the ItemNo
		// counter goes through String.valueOf.
		List<Competence> competences = pInfo.getCompetence();
		Iterator<Competence> iter = competences.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Competence competence = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Area");
			columns.add("AwardDate");
			columns.add("CompetencyName");
			columns.add("EndDate");
			columns.add("Grade");
			columns.add("Organname");
			columns.add("RevokeDate");
			List<String> values = new LinkedList<String>();
			
			values.add(String.valueOf(num));
			values.add(competence.getArea());
			values.add(competence.getAwardDate());
			values.add(competence.getCompetencyName());
			values.add(competence.getEndDate());
			values.add(competence.getGrade());
			values.add(competence.getOrganname());
			values.add(competence.getRevokeDate());
			list.add(SQLBuilder.buildISQL("ICRP_Competence", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_AdminAward
	 * @a.desc-exp:保存行政奖励信息
	 */
	private void getICRP_AdminAward(PublicInfo pInfo) {
		// The smallest section, with five columns, laid out like the punishment section but
		// without Money and Result.
		List<AdminAward> adminAwards = pInfo.getAdminAward();
		Iterator<AdminAward> iter = adminAwards.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AdminAward adminAward = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("BeginDate");
			columns.add("Content");
			columns.add("EndDate");
			columns.add("Organname");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(adminAward.getBeginDate());
			values.add(adminAward.getContent());
			values.add(adminAward.getEndDate());
			values.add(adminAward.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_AdminAward", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Vehicle
	 * @a.desc-exp:保存车辆信息
	 */
	private void getICRP_Vehicle(PublicInfo pInfo) {
		// Nine columns. Every vehicle field is added unconverted, so the values hold whatever
		// strings or nulls the getters return.
		List<Vehicle> vehicles = pInfo.getVehicle();
		Iterator<Vehicle> iter = vehicles.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Vehicle vehicle = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Brand");
			columns.add("CarType");
			columns.add("EngineCode");
			columns.add("GetTime");
			columns.add("LicenseCode");
			columns.add("PledgeFlag");
			columns.add("State");
			columns.add("UseCharacter");
			List<String> values = new LinkedList<String>();
			
			values.add(String.valueOf(num));
			values.add(vehicle.getBrand());
			values.add(vehicle.getCarType());
			values.add(vehicle.getEngineCode());
			values.add(vehicle.getGetTime());
			values.add(vehicle.getLicenseCode());
			values.add(vehicle.getPledgeFlag());
			values.add(vehicle.getState());
			values.add(vehicle.getUseCharacter());
			list.add(SQLBuilder.buildISQL("ICRP_Vehicle", columns, values));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_TelPayment
	 * @a.desc-exp:保存欠费信息
	 */
	private void getICRP_TelPayment(PublicInfo pInfo) {
		// ArrearMoney is converted with String.valueOf, while ArrearMonths is added as returned.
		// Status24 is stored under a column of the same name.
		List<TelPayment> telPayments = pInfo.getTelPayment();
		Iterator<TelPayment> iter = telPayments.iterator();
		int num = 1;
		while (iter.hasNext()) {
			TelPayment telPayment = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ArrearMoney");
			columns.add("ArrearMonths");
			columns.add("GetTime");
			columns.add("Organname");
			columns.add("RegisterDate");
			columns.add("State");
			columns.add("Status24");
			columns.add("Type");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(telPayment.getArrearMoney()));
			values.add(telPayment.getArrearMonths());
			values.add(telPayment.getGetTime());
			values.add(telPayment.getOrganname());
			values.add(telPayment.getRegisterDate());
			values.add(telPayment.getState());
			values.add(telPayment.getStatus24());
			values.add(telPayment.getType());
			// This is the last table written, so its rows end the list for this call.
			list.add(SQLBuilder.buildISQL("ICRP_TelPayment", columns, values));
			num++;
		}
	}
}
