/*
 * Turns the public-records part of a parsed report into SQL insert statements, one per record, for
 * twelve tables whose names begin with ICRP_. buildSQL stores the caller's statement list and
 * SQLBuilder in inherited fields, then runs the twelve section methods in a fixed order. Each
 * section method reads one list from PublicInfo and numbers its records from 1 as ItemNo. It pairs
 * column names with values by position and appends the text returned by sqlBuilder.buildISQL to
 * that shared list. The statements therefore come out grouped by section in call order, and within
 * a section in the list's iteration order.
 */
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

public class BuildPublicInfoSQL extends DefaultSQLBuild{
		
	/**
	 * Must run before any section method, since they all read list and sqlBuilder through the
	 * fields set here; calling it again on the same object points those fields at the new
	 * arguments. The caller's list is filled in place, so whatever it held before keeps its
	 * position ahead of the new statements. A null iReportMessage throws at the next line, outside
	 * any try.
	 */
	public void buildSQL(IReportMessage iReportMessage, List<String> list, SQLBuilder sqlBuilder){
        super.list = list;
        super.sqlBuilder = sqlBuilder;
        PublicInfo publicInfo = iReportMessage.getPublicInfo();
		// Each section sits in its own try with an empty catch, so an exception in one, such as a
		// null section list from PublicInfo, ends only that section and the rest still run.
		// Statements appended before the failure stay in list, so a section can be left partial
		// with no sign to the caller. If getPublicInfo returns null, every section throws on its
		// first line and list gets nothing new from this method.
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
	 * Emits one ICRP_TaxArrear row per tax-arrear record. num starts at 1 on each call and rises
	 * by one per record, so ItemNo is the record's 1-based position: three records give ItemNo 1,
	 * 2 and 3. An empty list appends nothing, and a null list throws at iterator() and is
	 * swallowed by the catch in buildSQL.
	 */
	private void getICRP_TaxArrear(PublicInfo publicInfo){//欠税记录TaxArrear
		List<TaxArrear> taxArrears = publicInfo.getTaxArrear();
		Iterator<TaxArrear> iter = taxArrears.iterator();		
		int num = 1;
		while (iter.hasNext()) {
			TaxArrear taxArrear = iter.next();
			// The column names in columns and the values are matched by position, so adding or reordering
			// a column means the same change in both lists.
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Organname");
			columns.add("Revenuedate");
			columns.add("TaxArreaAmount");
			List<String> values = new LinkedList<String>();
			// ItemNo goes in as text like every other value; the numeric TaxArreaAmount is passed
			// through String.valueOf so the values list holds only strings.
			values.add(String.valueOf(num));
			values.add(taxArrear.getOrganname());
			values.add(taxArrear.getRevenuedate());
			values.add(String.valueOf(taxArrear.getTaxArreaAmount()));
			// buildISQL receives the table name with the two parallel lists, both built fresh for
			// this record so nothing carries over from the previous iteration. The returned
			// statement is only appended to the shared list here, not run.
			list.add(sqlBuilder.buildISQL("ICRP_TaxArrear", columns, values));
			num++;
		}
	}

	/**
	 * Civil judgements follow the same pattern with nine columns, ItemNo first and the rest in the
	 * order listed. Only SuitObjectMoney is converted with String.valueOf; the other values are
	 * added exactly as the getters return them.
	 */
	private void getICRP_CJE(PublicInfo publicInfo){//民事判决信息记录CJE
		List<CivilJudgement> civilJudgements = publicInfo.getCivilJudgement();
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
			values.add(String.valueOf(civilJudgement.getSuitObjectMoney()));
			list.add(sqlBuilder.buildISQL("ICRP_CJE", columns, values));
			num++;
		}
	}
	
	/**
	 * Builds ICRP_FET rows from the force-execution records, eleven columns each.
	 * AlreadyEnforceObjectMoney and EnforceObjectMoney are the only values passed through
	 * String.valueOf, and each sits directly after its object column.
	 */
	private void getICRP_FET(PublicInfo publicInfo){//强制执行信息FET
		List<ForceExecution> forceExecutions = publicInfo.getForceExecution();
		Iterator<ForceExecution> iter = forceExecutions.iterator();
		int num = 1;
		while (iter.hasNext()) {
			ForceExecution forceExecution = iter.next();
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
			// The value order must follow columns exactly: the enforced object and its money come
			// before CaseReason, not after Court.
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(forceExecution.getAlreadyEnforceObject());
			values.add(String.valueOf(forceExecution.getAlreadyEnforceObjectMoney()));
			values.add(forceExecution.getCaseReason());
			values.add(forceExecution.getCaseState());
			values.add(forceExecution.getClosedDate());
			values.add(forceExecution.getClosedType());
			values.add(forceExecution.getCourt());
			values.add(forceExecution.getEnforceObject());
			values.add(String.valueOf(forceExecution.getEnforceObjectMoney()));
			values.add(forceExecution.getRegisterDate());
			list.add(sqlBuilder.buildISQL("ICRP_FET", columns, values));
			num++;
		}
	}
	
	/**
	 * Administrative punishments become ICRP_APS rows with seven columns, Money being the one
	 * converted value. If the loop throws partway, for example on a null element in the list, the
	 * rows already appended remain and buildSQL moves on to the next section.
	 */
	private void getICRP_APS(PublicInfo publicInfo){//行政处罚信息记录APS
		List<AdminPunishment> adminPunishments = publicInfo.getAdminPunishment();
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
			list.add(sqlBuilder.buildISQL("ICRP_APS", columns, values));
			num++;
		}
	}
	
	/**
	 * Each AccFund record becomes an ICRP_AccFund row with eleven columns. ComPercent and
	 * OwnPercent are added as returned, while Pay is converted with String.valueOf, so the
	 * percentages reach buildISQL in whatever text form the bean holds.
	 */
	private void getICRP_AccFund(PublicInfo publicInfo){//公积金信息记录AccFund
		List<AccFund> accFunds = publicInfo.getAccFund();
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
			list.add(sqlBuilder.buildISQL("ICRP_AccFund", columns, values));
			num++;
		}
	}
	
	/**
	 * One ICRP_EndowmentIDS row per deposit record. MonthDuration sits second here, ahead of Area,
	 * so its value must stay second in values.
	 */
	private void getICRP_EndowmentIDS(PublicInfo publicInfo){//养老保险参保缴费记录EndowmentIDS
		List<EndowmentInsuranceDeposit> endowmentInsuranceDeposits = publicInfo.getEndowmentInsuranceDeposit();
		Iterator<EndowmentInsuranceDeposit> iter = endowmentInsuranceDeposits.iterator();
		int num = 1;
		while (iter.hasNext()) {
			EndowmentInsuranceDeposit endowmentInsuranceDeposit = iter.next();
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
			// MonthDuration, Money and OwnBasicMoney are the three values converted with
			// String.valueOf here; the rest are added unchanged.
			values.add(String.valueOf(endowmentInsuranceDeposit.getMonthDuration()));
			values.add(endowmentInsuranceDeposit.getArea());
			values.add(endowmentInsuranceDeposit.getGetTime());
			values.add(String.valueOf(endowmentInsuranceDeposit.getMoney()));
			values.add(endowmentInsuranceDeposit.getOrganname());
			values.add(String.valueOf(endowmentInsuranceDeposit.getOwnBasicMoney()));
			values.add(endowmentInsuranceDeposit.getPauseReason());
			values.add(endowmentInsuranceDeposit.getRegisterDate());
			values.add(endowmentInsuranceDeposit.getState());
			values.add(endowmentInsuranceDeposit.getWorkDate());
			list.add(sqlBuilder.buildISQL("ICRP_EndowmentIDS", columns, values));
			num++;
		}
	}
	
	/**
	 * Deliver records go to ICRP_EndowmentIDI with nine columns, Money being the only converted
	 * value. Unlike the deposit rows there is no MonthDuration, OwnBasicMoney, RegisterDate or
	 * State column, and RetiredDate and RetireType take their place.
	 */
	private void getICRP_EndowmentIDI(PublicInfo publicInfo){//养老保险参保领取记录EndowmentIDI
		List<EndowmentInsuranceDeliver> endowmentInsuranceDelivers = publicInfo.getEndowmentInsuranceDeliver();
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
			list.add(sqlBuilder.buildISQL("ICRP_EndowmentIDI", columns, values));
			num++;
		}
		
	}
	
	/**
	 * Salvation records give ICRP_Salvation rows with eight columns. Money is converted, while
	 * PassDate and PersonnelType are passed through as returned.
	 */
	private void getICRP_Salvation(PublicInfo publicInfo){//救助信息记录 Salvation
		List<Salvation> salvations = publicInfo.getSalvation();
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
			list.add(sqlBuilder.buildISQL("ICRP_Salvation", columns, values));
			num++;
		}
	}
	
	/**
	 * Competence rows carry eight columns. ItemNo is the only converted value, so every other
	 * value is exactly what the getter returns.
	 */
	private void getICRP_Competence(PublicInfo publicInfo){//执业资格记录Competence
		List<Competence> competences = publicInfo.getCompetence();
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
			list.add(sqlBuilder.buildISQL("ICRP_Competence", columns, values));
			num++;
		}
	}
	
	/**
	 * ICRP_AdminAward rows use five columns: the ICRP_APS layout without Money and Result. No
	 * value other than ItemNo is converted.
	 */
	private void getICRP_AdminAward(PublicInfo publicInfo){//行政奖励信息AdminAward
		List<AdminAward> adminAwards = publicInfo.getAdminAward();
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
			list.add(sqlBuilder.buildISQL("ICRP_AdminAward", columns, values));
			num++;
		}
	}
	
	/**
	 * Vehicle rows have nine columns. Every value except ItemNo is taken from a getter without
	 * conversion.
	 */
	private void getICRP_Vehicle(PublicInfo publicInfo){//车辆信息Vehicle
		List<Vehicle> vehicles = publicInfo.getVehicle();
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
			list.add(sqlBuilder.buildISQL("ICRP_Vehicle", columns, values));
			num++;
		}
	}
	
	/**
	 * This is the last section that buildSQL runs, so its rows end what this class appends for the
	 * report. ArrearMoney is converted with String.valueOf while ArrearMonths is added as
	 * returned. The values must stay in the column order ArrearMoney, ArrearMonths, GetTime,
	 * Organname, RegisterDate, State, Status24, Type.
	 */
	private void getICRP_TelPayment(PublicInfo publicInfo){//电信欠费清单 TelPayment
		List<TelPayment> telPayments = publicInfo.getTelPayment();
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
			list.add(sqlBuilder.buildISQL("ICRP_TelPayment", columns, values));
			num++;
		}
	}
	
}
