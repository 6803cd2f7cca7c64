package com.velvora.app.crqs2.thread.i.build;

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
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns the public-information part of a report into insert statements, one table per record type,
 * appended in the order of the calls in buildSQL.
 */
public class BuildPublicInfoSQL extends DefaultSQLBuild{
		
	/**
	 * Resets the inherited list and sqlBuilder, then runs every section. Every statement is
	 * appended to the list the caller passed in, so the caller sees them in this order: tax
	 * arrears first, telecom payments last.
	 */
	public void buildSQL(IReportMessage iReportMessage, List<String> list, SQLBuilder sqlBuilder){
        // The section methods read these inherited fields, so they must be set before any section
        // runs.
        super.list = list;
        super.sqlBuilder = sqlBuilder;
        PublicInfo publicInfo = iReportMessage.getPublicInfo();
		// Each section has its own try so an exception in one, such as a null list whose
		// iterator() throws, only stops that section. Rows it already appended stay in the list,
		// and the later sections still run. Nothing is logged.
		try {getICRP_TaxArrear(publicInfo);} catch (Exception e1) {};
		try {getICRP_CJE(publicInfo);} catch (Exception e2) {};
		try {getICRP_FET(publicInfo);} catch (Exception e3) {};
		try {getICRP_APS(publicInfo);} catch (Exception e4) {};
		try {getICRP_AccFund(publicInfo);} catch (Exception e5) {};
		try {getICRP_EndowmentIDS(publicInfo);} catch (Exception e6) {};
		try {getICRP_EndowmentIDI(publicInfo);} catch (Exception e7) {};
		try {getICRP_Salvation(publicInfo);} catch (Exception e8) {};
		try {getICRP_Competence(publicInfo);} catch (Exception e9) {};
		try {getICRP_AdminAward(publicInfo);} catch (Exception e10) {};
		try {getICRP_Vehicle(publicInfo);} catch (Exception e11) {};
		try {getICRP_TelPayment(publicInfo);} catch (Exception e12) {};
	}
	/**
	 * One ICRP_TaxArrear row per entry. An empty list adds nothing. For three entries, ItemNo runs
	 * 1, 2, 3.
	 */
	private void getICRP_TaxArrear(PublicInfo publicInfo){//欠税记录TaxArrear
		List<TaxArrear> taxArrears = publicInfo.getTaxArrear();
		Iterator<TaxArrear> iter = taxArrears.iterator();		
		// ItemNo starts at 1 and is local to this section, so every table's numbering restarts at
		// 1 for each report.
		int num = 1;
		while (iter.hasNext()) {
			TaxArrear taxArrear = iter.next();
			// Column names in l1 and values in l2 are matched by position, so adding or reordering
			// a column means the same change in both lists.
			List<String> l1 = new LinkedList<String>();
			l1.add("ItemNo");
			l1.add("Organname");
			l1.add("Revenuedate");
			l1.add("TaxArreaAmount");
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(taxArrear.getOrganname());
			l2.add(taxArrear.getRevenuedate());
			// String.valueOf turns the amount into text because buildISQL takes every value as a
			// String.
			l2.add(String.valueOf(taxArrear.getTaxArreaAmount()));
			list.add(sqlBuilder.buildISQL("ICRP_TaxArrear", l1, l2));
			num++;
		}
	}

	/**
	 * One ICRP_CJE row per civil judgement. Only SuitObjectMoney goes through String.valueOf; the
	 * other values are added as the getters return them.
	 */
	private void getICRP_CJE(PublicInfo publicInfo){//民事判决信息记录CJE
		List<CivilJudgement> civilJudgements = publicInfo.getCivilJudgement();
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
			l2.add(String.valueOf(civilJudgement.getSuitObjectMoney()));
			list.add(sqlBuilder.buildISQL("ICRP_CJE", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_FET row per forced execution. It has eleven columns including ItemNo, and both
	 * money fields go through String.valueOf.
	 */
	private void getICRP_FET(PublicInfo publicInfo){//强制执行信息FET
		List<ForceExecution> forceExecutions = publicInfo.getForceExecution();
		Iterator<ForceExecution> iter = forceExecutions.iterator();
		int num = 1;
		while (iter.hasNext()) {
			ForceExecution forceExecution = iter.next();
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
			// The value order must follow l1 exactly: the enforced object and its money come
			// before CaseReason, not after Court.
			List<String> l2 = new LinkedList<String>();
			l2.add(String.valueOf(num));
			l2.add(forceExecution.getAlreadyEnforceObject());
			l2.add(String.valueOf(forceExecution.getAlreadyEnforceObjectMoney()));
			l2.add(forceExecution.getCaseReason());
			l2.add(forceExecution.getCaseState());
			l2.add(forceExecution.getClosedDate());
			l2.add(forceExecution.getClosedType());
			l2.add(forceExecution.getCourt());
			l2.add(forceExecution.getEnforceObject());
			l2.add(String.valueOf(forceExecution.getEnforceObjectMoney()));
			l2.add(forceExecution.getRegisterDate());
			list.add(sqlBuilder.buildISQL("ICRP_FET", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_APS row per administrative punishment. Money is the only value converted with
	 * String.valueOf.
	 */
	private void getICRP_APS(PublicInfo publicInfo){//行政处罚信息记录APS
		List<AdminPunishment> adminPunishments = publicInfo.getAdminPunishment();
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
			l2.add(String.valueOf(adminPunishment.getMoney()));
			l2.add(adminPunishment.getOrganname());
			l2.add(adminPunishment.getResult());
			list.add(sqlBuilder.buildISQL("ICRP_APS", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_AccFund row per accumulation-fund entry. ComPercent and OwnPercent are added as the
	 * getters return them, and only Pay is converted.
	 */
	private void getICRP_AccFund(PublicInfo publicInfo){//公积金信息记录AccFund
		List<AccFund> accFunds = publicInfo.getAccFund();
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
			l2.add(accFund.getComPercent());
			l2.add(accFund.getFirstMonth());
			l2.add(accFund.getGetTime());
			l2.add(accFund.getOrganname());
			l2.add(accFund.getOwnPercent());
			l2.add(String.valueOf(accFund.getPay()));
			l2.add(accFund.getRegisterDate());
			l2.add(accFund.getState());
			l2.add(accFund.getToMonth());
			list.add(sqlBuilder.buildISQL("ICRP_AccFund", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_EndowmentIDS row per deposit record. MonthDuration sits second here, ahead of Area,
	 * so its value must stay second in l2.
	 */
	private void getICRP_EndowmentIDS(PublicInfo publicInfo){//养老保险参保缴费记录EndowmentIDS
		List<EndowmentInsuranceDeposit> endowmentInsuranceDeposits = publicInfo.getEndowmentInsuranceDeposit();
		Iterator<EndowmentInsuranceDeposit> iter = endowmentInsuranceDeposits.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeposit endowmentInsuranceDeposit = iter.next();
			List<String> l1 = new LinkedList<String>();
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
			l2.add(String.valueOf(endowmentInsuranceDeposit.getMonthDuration()));
			l2.add(endowmentInsuranceDeposit.getArea());
			l2.add(endowmentInsuranceDeposit.getGetTime());
			l2.add(String.valueOf(endowmentInsuranceDeposit.getMoney()));
			l2.add(endowmentInsuranceDeposit.getOrganname());
			l2.add(String.valueOf(endowmentInsuranceDeposit.getOwnBasicMoney()));
			l2.add(endowmentInsuranceDeposit.getPauseReason());
			l2.add(endowmentInsuranceDeposit.getRegisterDate());
			l2.add(endowmentInsuranceDeposit.getState());
			l2.add(endowmentInsuranceDeposit.getWorkDate());
			list.add(sqlBuilder.buildISQL("ICRP_EndowmentIDS", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_EndowmentIDI row per pension payout record, with Money converted through
	 * String.valueOf.
	 */
	private void getICRP_EndowmentIDI(PublicInfo publicInfo){//养老保险参保领取记录EndowmentIDI
		List<EndowmentInsuranceDeliver> endowmentInsuranceDelivers = publicInfo.getEndowmentInsuranceDeliver();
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
			l2.add(String.valueOf(endowmentInsuranceDeliver.getMoney()));
			l2.add(endowmentInsuranceDeliver.getOrganname());
			l2.add(endowmentInsuranceDeliver.getPauseReason());
			l2.add(endowmentInsuranceDeliver.getRetiredDate());
			l2.add(endowmentInsuranceDeliver.getRetireType());
			l2.add(endowmentInsuranceDeliver.getWorkDate());
			list.add(sqlBuilder.buildISQL("ICRP_EndowmentIDI", l1, l2));
			num++;
		}
		
	}
	
	/**
	 * One ICRP_Salvation row per assistance record, with Money converted through String.valueOf.
	 */
	private void getICRP_Salvation(PublicInfo publicInfo){//救助信息记录 Salvation
		List<Salvation> salvations = publicInfo.getSalvation();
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
			l2.add(String.valueOf(salvation.getMoney()));
			l2.add(salvation.getOrganname());
			l2.add(salvation.getPassDate());
			l2.add(salvation.getPersonnelType());
			l2.add(salvation.getRegisterDate());
			list.add(sqlBuilder.buildISQL("ICRP_Salvation", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_Competence row per qualification. Every value except ItemNo is added as returned,
	 * without conversion.
	 */
	private void getICRP_Competence(PublicInfo publicInfo){//执业资格记录Competence
		List<Competence> competences = publicInfo.getCompetence();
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
			l2.add(String.valueOf(num));
			l2.add(competence.getArea());
			l2.add(competence.getAwardDate());
			l2.add(competence.getCompetencyName());
			l2.add(competence.getEndDate());
			l2.add(competence.getGrade());
			l2.add(competence.getOrganname());
			l2.add(competence.getRevokeDate());
			list.add(sqlBuilder.buildISQL("ICRP_Competence", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_AdminAward row per award, with four data columns after ItemNo.
	 */
	private void getICRP_AdminAward(PublicInfo publicInfo){//行政奖励信息AdminAward
		List<AdminAward> adminAwards = publicInfo.getAdminAward();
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
			list.add(sqlBuilder.buildISQL("ICRP_AdminAward", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_Vehicle row per vehicle. All values except ItemNo are added as returned.
	 */
	private void getICRP_Vehicle(PublicInfo publicInfo){//车辆信息Vehicle
		List<Vehicle> vehicles = publicInfo.getVehicle();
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
			l2.add(String.valueOf(num));
			l2.add(vehicle.getBrand());
			l2.add(vehicle.getCarType());
			l2.add(vehicle.getEngineCode());
			l2.add(vehicle.getGetTime());
			l2.add(vehicle.getLicenseCode());
			l2.add(vehicle.getPledgeFlag());
			l2.add(vehicle.getState());
			l2.add(vehicle.getUseCharacter());
			list.add(sqlBuilder.buildISQL("ICRP_Vehicle", l1, l2));
			num++;
		}
	}
	
	/**
	 * One ICRP_TelPayment row per telecom record. ArrearMoney is converted, while ArrearMonths is
	 * added as returned.
	 */
	private void getICRP_TelPayment(PublicInfo publicInfo){//电信欠费清单 TelPayment
		List<TelPayment> telPayments = publicInfo.getTelPayment();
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
			l2.add(String.valueOf(telPayment.getArrearMoney()));
			l2.add(telPayment.getArrearMonths());
			l2.add(telPayment.getGetTime());
			l2.add(telPayment.getOrganname());
			l2.add(telPayment.getRegisterDate());
			l2.add(telPayment.getState());
			l2.add(telPayment.getStatus24());
			l2.add(telPayment.getType());
			list.add(sqlBuilder.buildISQL("ICRP_TelPayment", l1, l2));
			num++;
		}
	}
	
}
