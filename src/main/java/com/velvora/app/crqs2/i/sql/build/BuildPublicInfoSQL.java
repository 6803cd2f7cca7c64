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
	 * Appends one insert per public-record entry to the shared statement list. The sections run in
	 * the order of the calls below, so TaxArrear statements come first and TelPayment statements
	 * come last.
	 */
	public void buildSQL(IReportMessage infoObj,List<String> list) {
		// The helpers append to the inherited field rather than to the parameter, so this must be
		// set before any section runs.
		this.list = list;
		// If this is null, every section below fails on its first getter and adds nothing. That
		// failure is caught like any other.
		PublicInfo pInfo = infoObj.getPublicInfo();
		// Each section has its own try, so a failure such as a null list drops only that section
		// and the rest still run. Statements a section appended before it failed stay in the list.
		try {
			this.getICRP_TaxArrear(pInfo);
		}catch(Exception e ) {}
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
		// A null list throws here and the caller skips the whole section. An empty list adds no
		// statement.
		List<TaxArrear> taxArrears = pInfo.getTaxArrear();
		Iterator<TaxArrear> iter = taxArrears.iterator();
		// ItemNo is the 1-based position in this list and restarts at 1 in every section. For
		// example, three arrears give ItemNo 1, 2 and 3.
		int num = 1;
		while (iter.hasNext()) {
			TaxArrear taxArrear = iter.next();
			// Column names and values are matched by position. When a column is added or moved, l1
			// and l2 must keep the same length and the same order.
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Organname");
			l1.add("Revenuedate");
			l1.add("TaxArreaAmount");
			List<String> l2 = new LinkedList<String>();
			
			l2.add(String.valueOf(num));
			l2.add(taxArrear.getOrganname());
			l2.add(taxArrear.getRevenuedate());
			// The value list holds only strings, so the amount goes through String.valueOf. The
			// text columns are passed as the getters return them.
			l2.add(String.valueOf(taxArrear.getTaxArreaAmount()));
			list.add(SQLBuilder.buildISQL("ICRP_TaxArrear", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: 保存民事案件
	 */
	private void getICRP_CJE(PublicInfo pInfo) {
		// This section follows the same pattern as the tax arrears section: one insert per entry,
		// with ItemNo counting from 1.
		List<CivilJudgement> civilJudgements = pInfo.getCivilJudgement();
		Iterator<CivilJudgement> iter = civilJudgements.iterator();
		int num = 1;
		while (iter.hasNext()) {
			CivilJudgement civilJudgement = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("CaseReason");
			l1.add("CaseResult");
			l1.add("CaseValidatedate");
			l1.add("ClosedType");
			l1.add("Court");
			l1.add("RegisterDate");
			l1.add("SuitObject");
			l1.add("SuitObjectMoney");
			List<String> l2 = new LinkedList<String>();
			
			l2.add(String.valueOf(num));
			l2.add(civilJudgement.getCaseReason());
			l2.add(civilJudgement.getCaseResult());
			l2.add(civilJudgement.getCaseValidatedate());
			l2.add(civilJudgement.getClosedType());
			l2.add(civilJudgement.getCourt());
			l2.add(civilJudgement.getRegisterDate());
			l2.add(civilJudgement.getSuitObject());
			// SuitObjectMoney is the only value in this table converted with String.valueOf.
			l2.add(String.valueOf(civilJudgement.getSuitObjectMoney()));
			list.add(SQLBuilder.buildISQL("ICRP_CJE", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: FET
	 * @a.desc-exp:强制执行案件
	 */
	private void getICRP_FET(PublicInfo pInfo) {
		List<ForceExecution> forceExecutions = pInfo.getForceExecution();
		Iterator<ForceExecution> iter = forceExecutions.iterator();
		int num = 1;
		while (iter.hasNext()) {
			ForceExecution fe = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("AlreadyEnforceObject");
			l1.add("AlreadyEnforceObjectMoney");
			l1.add("CaseReason");
			l1.add("CaseState");
			l1.add("ClosedDate");
			l1.add("ClosedType");
			l1.add("Court");
			l1.add("EnforceObject");
			l1.add("EnforceObjectMoney");
			l1.add("RegisterDate");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(fe.getAlreadyEnforceObject());
			// Two money values need String.valueOf here: this one and EnforceObjectMoney further
			// down.
			l2.add(String.valueOf(fe.getAlreadyEnforceObjectMoney()));
			l2.add(fe.getCaseReason());
			l2.add(fe.getCaseState());
			l2.add(fe.getClosedDate());
			l2.add(fe.getClosedType());
			l2.add(fe.getCourt());
			l2.add(fe.getEnforceObject());
			l2.add(String.valueOf(fe.getEnforceObjectMoney()));
			l2.add(fe.getRegisterDate());
			list.add(SQLBuilder.buildISQL("ICRP_FET", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: APS
	 * @a.desc-exp:行政处罚信息
	 */
	private void getICRP_APS(PublicInfo pInfo) {
		List<AdminPunishment> adminPunishments = pInfo.getAdminPunishment();
		Iterator<AdminPunishment> iter = adminPunishments.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AdminPunishment adminPunishment = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("BeginDate");
			l1.add("Content");
			l1.add("EndDate");
			l1.add("Money");
			l1.add("Organname");
			l1.add("Result");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(adminPunishment.getBeginDate());
			l2.add(adminPunishment.getContent());
			l2.add(adminPunishment.getEndDate());
			// Only Money is converted. The dates and the other columns are passed through as text.
			l2.add(String.valueOf(adminPunishment.getMoney()));
			l2.add(adminPunishment.getOrganname());
			l2.add(adminPunishment.getResult());
			list.add(SQLBuilder.buildISQL("ICRP_APS", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: AccFund
	 * @a.desc-exp:保存个人公积金信息
	 */
	private void getICRP_AccFund(PublicInfo pInfo) {
		List<AccFund> accFunds = pInfo.getAccFund();
		Iterator<AccFund> iter = accFunds.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AccFund accFund = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Area");
			l1.add("ComPercent");
			l1.add("FirstMonth");
			l1.add("GetTime");
			l1.add("Organname");
			l1.add("OwnPercent");
			l1.add("Pay");
			l1.add("RegisterDate");
			l1.add("State");
			l1.add("ToMonth");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(accFund.getArea());
			// Both percentage columns are passed through unconverted. Only Pay goes through
			// String.valueOf.
			l2.add(accFund.getComPercent());
			l2.add(accFund.getFirstMonth());
			l2.add(accFund.getGetTime());
			l2.add(accFund.getOrganname());
			l2.add(accFund.getOwnPercent());
			l2.add(String.valueOf(accFund.getPay()));
			l2.add(accFund.getRegisterDate());
			l2.add(accFund.getState());
			l2.add(accFund.getToMonth());
			list.add(SQLBuilder.buildISQL("ICRP_AccFund", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_EndowmentIDS
	 * @a.desc-exp:保存个人养老保险信息（参保缴费情况）
	 */
	private void getICRP_EndowmentIDS(PublicInfo pInfo) {
		List<EndowmentInsuranceDeposit> endowmentInsuranceDeposits = pInfo.getEndowmentInsuranceDeposit();
		Iterator<EndowmentInsuranceDeposit> iter = endowmentInsuranceDeposits.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeposit e1 = iter.next();
			List<String> l1 = new LinkedList<String>();
			// MonthDuration sits right after ItemNo in both lists. If it moves, keep the two
			// orders aligned.
			l1.add("ItemNo");
			l1.add("MonthDuration");
			l1.add("Area");
			l1.add("GetTime");
			l1.add("Money");
			l1.add("Organname");
			l1.add("OwnBasicMoney");
			l1.add("PauseReason");
			l1.add("RegisterDate");
			l1.add("State");
			l1.add("WorkDate");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			// MonthDuration, Money and OwnBasicMoney are the values converted with String.valueOf
			// in this table.
			l2.add(String.valueOf(e1.getMonthDuration()));
			l2.add(e1.getArea());
			l2.add(e1.getGetTime());
			l2.add(String.valueOf(e1.getMoney()));
			l2.add(e1.getOrganname());
			l2.add(String.valueOf(e1.getOwnBasicMoney()));
			l2.add(e1.getPauseReason());
			l2.add(e1.getRegisterDate());
			l2.add(e1.getState());
			l2.add(e1.getWorkDate());
			list.add(SQLBuilder.buildISQL("ICRP_EndowmentIDS", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_EndowmentIDI
	 * @a.desc-exp:保存个人养老保险信息（参保待遇情况）
	 */
	private void getICRP_EndowmentIDI(PublicInfo pInfo) {
		List<EndowmentInsuranceDeliver> endowmentInsuranceDelivers = pInfo.getEndowmentInsuranceDeliver();
		Iterator<EndowmentInsuranceDeliver> iter = endowmentInsuranceDelivers.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeliver endowmentInsuranceDeliver = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Area");
			l1.add("GetTime");
			l1.add("Money");
			l1.add("Organname");
			l1.add("PauseReason");
			l1.add("RetiredDate");
			l1.add("RetireType");
			l1.add("WorkDate");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(endowmentInsuranceDeliver.getArea());
			l2.add(endowmentInsuranceDeliver.getGetTime());
			// Money is the only converted value in this table.
			l2.add(String.valueOf(endowmentInsuranceDeliver.getMoney()));
			l2.add(endowmentInsuranceDeliver.getOrganname());
			l2.add(endowmentInsuranceDeliver.getPauseReason());
			l2.add(endowmentInsuranceDeliver.getRetiredDate());
			l2.add(endowmentInsuranceDeliver.getRetireType());
			l2.add(endowmentInsuranceDeliver.getWorkDate());
			list.add(SQLBuilder.buildISQL("ICRP_EndowmentIDI", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Salvation
	 * @a.desc-exp:保存低保救助信息
	 */
	private void getICRP_Salvation(PublicInfo pInfo) {
		List<Salvation> salvations = pInfo.getSalvation();
		Iterator<Salvation> iter = salvations.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Salvation salvation = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Area");
			l1.add("GetTime");
			l1.add("Money");
			l1.add("Organname");
			l1.add("PassDate");
			l1.add("PersonnelType");
			l1.add("RegisterDate");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(salvation.getArea());
			l2.add(salvation.getGetTime());
			// Money is the only converted value in this table.
			l2.add(String.valueOf(salvation.getMoney()));
			l2.add(salvation.getOrganname());
			l2.add(salvation.getPassDate());
			l2.add(salvation.getPersonnelType());
			l2.add(salvation.getRegisterDate());
			list.add(SQLBuilder.buildISQL("ICRP_Salvation", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Competence
	 * @a.desc-exp:保存执（职）业资格情况
	 */
	private void getICRP_Competence(PublicInfo pInfo) {
		List<Competence> competences = pInfo.getCompetence();
		Iterator<Competence> iter = competences.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Competence competence = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Area");
			l1.add("AwardDate");
			l1.add("CompetencyName");
			l1.add("EndDate");
			l1.add("Grade");
			l1.add("Organname");
			l1.add("RevokeDate");
			List<String> l2 = new LinkedList<String>();
			
			// No conversion is needed here: apart from ItemNo, every value is passed as its getter
			// returns it.
			l2.add(String.valueOf(num));
			l2.add(competence.getArea());
			l2.add(competence.getAwardDate());
			l2.add(competence.getCompetencyName());
			l2.add(competence.getEndDate());
			l2.add(competence.getGrade());
			l2.add(competence.getOrganname());
			l2.add(competence.getRevokeDate());
			list.add(SQLBuilder.buildISQL("ICRP_Competence", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_AdminAward
	 * @a.desc-exp:保存行政奖励信息
	 */
	private void getICRP_AdminAward(PublicInfo pInfo) {
		List<AdminAward> adminAwards = pInfo.getAdminAward();
		Iterator<AdminAward> iter = adminAwards.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AdminAward adminAward = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("BeginDate");
			l1.add("Content");
			l1.add("EndDate");
			l1.add("Organname");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(adminAward.getBeginDate());
			l2.add(adminAward.getContent());
			l2.add(adminAward.getEndDate());
			l2.add(adminAward.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_AdminAward", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_Vehicle
	 * @a.desc-exp:保存车辆信息
	 */
	private void getICRP_Vehicle(PublicInfo pInfo) {
		List<Vehicle> vehicles = pInfo.getVehicle();
		Iterator<Vehicle> iter = vehicles.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Vehicle vehicle = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Brand");
			l1.add("CarType");
			l1.add("EngineCode");
			l1.add("GetTime");
			l1.add("LicenseCode");
			l1.add("PledgeFlag");
			l1.add("State");
			l1.add("UseCharacter");
			List<String> l2 = new LinkedList<String>();
			
			// Every vehicle column apart from ItemNo is passed as text without conversion.
			l2.add(String.valueOf(num));
			l2.add(vehicle.getBrand());
			l2.add(vehicle.getCarType());
			l2.add(vehicle.getEngineCode());
			l2.add(vehicle.getGetTime());
			l2.add(vehicle.getLicenseCode());
			l2.add(vehicle.getPledgeFlag());
			l2.add(vehicle.getState());
			l2.add(vehicle.getUseCharacter());
			list.add(SQLBuilder.buildISQL("ICRP_Vehicle", l1, l2));
			num++;
		}
	}
	/**
	 * @a.title: ICRP_TelPayment
	 * @a.desc-exp:保存欠费信息
	 */
	private void getICRP_TelPayment(PublicInfo pInfo) {
		List<TelPayment> telPayments = pInfo.getTelPayment();
		Iterator<TelPayment> iter = telPayments.iterator();
		int num = 1;
		while (iter.hasNext()) {
			TelPayment telPayment = iter.next();
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("ArrearMoney");
			l1.add("ArrearMonths");
			l1.add("GetTime");
			l1.add("Organname");
			l1.add("RegisterDate");
			l1.add("State");
			l1.add("Status24");
			l1.add("Type");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			// ArrearMoney goes through String.valueOf, while ArrearMonths is added directly
			// because it is already a String.
			l2.add(String.valueOf(telPayment.getArrearMoney()));
			l2.add(telPayment.getArrearMonths());
			l2.add(telPayment.getGetTime());
			l2.add(telPayment.getOrganname());
			l2.add(telPayment.getRegisterDate());
			l2.add(telPayment.getState());
			l2.add(telPayment.getStatus24());
			l2.add(telPayment.getType());
			list.add(SQLBuilder.buildISQL("ICRP_TelPayment", l1, l2));
			num++;
		}
	}
}
