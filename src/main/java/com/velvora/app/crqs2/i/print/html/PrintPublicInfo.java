/*
 * Renders the public-records part of a report as HTML, either appended to a file or printed to a
 * PrintWriter. Both print methods emit a titled header block, then twelve record sections in a
 * fixed order (TaxArrear, CivilJudgement, ForceExecution, AdminPunishment, AccFund,
 * EndowmentInsuranceDeposit, EndowmentInsuranceDeliver, Salvation, Competence, AdminAward,
 * Vehicle, TelPayment), then a closing divTail. Each protected get method turns one bean list into
 * a complete, self-contained section string, built from the markup fragments and the iPrMode value
 * inherited from IPrintHTML. iPrMode decides what happens on empty input: 1 puts placeholder
 * content in place of real rows, while 2 or 3 drop the section or the whole block.
 */
package com.velvora.app.crqs2.i.print.html;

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
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no state of its own; every method reads only its arguments and the fields and helpers
 * inherited from IPrintHTML, so the two print overloads produce the same markup and differ only in
 * where it goes.
 */
public class PrintPublicInfo extends IPrintHTML {

	/**
	 * Appends the whole public-information block to the given file in one fixed section order.
	 * Each piece is written with a separate stringToFile call on file.getPath() with the same true
	 * flag. The opening div written first is only closed by the divTail write at the end, so the
	 * header write and that final write must stay paired.
	 */
	public void print(PublicInfo prPublicInfo, File file) {
		// A null bean is handled by mode: in mode 1 an empty PublicInfo replaces it so the rest of
		// the method runs on a real object, while modes 2 and 3 write nothing at all, not even the
		// header.
		if (prPublicInfo == null) {
			if (iPrMode == 1) {
				prPublicInfo = new PublicInfo();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return;
			}
		}

		// The header is one table holding a single bold cell: the number produced by printNo from
		// the bean's sortno, followed by the block title.
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("<div id=\"PublicInfo\" align=\"center\">").append(tableStyle)
				.append(brTail).append(trHead)
				.append("<td class=\"td-style4\" align=\"center\"><strong>")
				.append(printNo(prPublicInfo.getSortno())).append("公共信息明细</strong></td>")
				.append(trTail).append(tableTail).toString());
		// The header is written outside any try block, so a failure here stops the method before
		// any section is written.
		new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
		// Each section sits in its own try with an empty catch, so an exception in one section
		// builder or write skips only that section. Because the string is built before
		// stringToFile is called, a section that throws while being built leaves nothing partial
		// in the file.
		try {
			new FileProcessHandler().stringToFile(getTaxArrear(prPublicInfo.getTaxArrear()),
					file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(
					getCivilJudgement(prPublicInfo.getCivilJudgement()), file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(
					getForceExecution(prPublicInfo.getForceExecution()), file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(
					getAdminPunishment(prPublicInfo.getAdminPunishment()), file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(getAccFund(prPublicInfo.getAccFund()),
					file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(
					getEndowmentInsuranceDeposit(prPublicInfo.getEndowmentInsuranceDeposit()), file.getPath(),
					true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(
					getEndowmentInsuranceDeliver(prPublicInfo.getEndowmentInsuranceDeliver()), file.getPath(),
					true);
		} catch (Exception ex) {
		}
		// The Salvation list comes from the same PublicInfo bean, even though Salvation is
		// imported from the bean.one package and the other record types come from bean.two.
		try {
			new FileProcessHandler().stringToFile(getSalvation(prPublicInfo.getSalvation())
					, file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(getCompetence(prPublicInfo.getCompetence()),
					file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(getAdminAward(prPublicInfo.getAdminAward()),
					file.getPath(), true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(getVehicle(prPublicInfo.getVehicle()), file.getPath(),
					true);
		} catch (Exception ex) {
		}
		try {
			new FileProcessHandler().stringToFile(getTelPayment(prPublicInfo.getTelPayment()),
					file.getPath(), true);
		} catch (Exception ex) {
		}
		// The StringBuffer is reused only to hold divTail, which closes the PublicInfo div opened
		// in the header string.
		sb = new StringBuffer();
		sb.append(divTail);
		new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
	}
	
	/**
	 * Mirrors the file overload step by step: the same null handling, the same header, the same
	 * section order and the same per-section exception swallowing. The only difference is that
	 * each piece goes to out.print instead of a file write. Any change to the section list or
	 * order should be made in both overloads to keep the two outputs identical.
	 */
	public void print(PublicInfo prPublicInfo, PrintWriter out) {
		if (prPublicInfo == null) {
			if (iPrMode == 1) {
				prPublicInfo = new PublicInfo();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return;
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("<div id=\"PublicInfo\" align=\"center\">").append(tableStyle)
				.append(brTail).append(trHead)
				.append("<td class=\"td-style4\" align=\"center\"><strong>")
				.append(printNo(prPublicInfo.getSortno())).append("公共信息明细</strong></td>")
				.append(trTail).append(tableTail).toString());
		// The header print is also unguarded here; only the section prints further down are
		// wrapped in try blocks.
		out.print(sb.toString());
		try {
			out.print(getTaxArrear(prPublicInfo.getTaxArrear()));
		} catch (Exception ex) {
		}
		try {
			out.print(getCivilJudgement(prPublicInfo.getCivilJudgement()));
		} catch (Exception ex) {
		}
		try {
			out.print(getForceExecution(prPublicInfo.getForceExecution()));
		} catch (Exception ex) {
		}
		try {
			out.print(getAdminPunishment(prPublicInfo.getAdminPunishment()));
		} catch (Exception ex) {
		}
		try {
			out.print(getAccFund(prPublicInfo.getAccFund()));
		} catch (Exception ex) {
		}
		try {
			out.print(getEndowmentInsuranceDeposit(prPublicInfo.getEndowmentInsuranceDeposit()));
		} catch (Exception ex) {
		}
		try {
			out.print(getEndowmentInsuranceDeliver(prPublicInfo.getEndowmentInsuranceDeliver()));
		} catch (Exception ex) {
		}
		try {
			out.print(getSalvation(prPublicInfo.getSalvation()));
		} catch (Exception ex) {
		}
		try {
			out.print(getCompetence(prPublicInfo.getCompetence()));
		} catch (Exception ex) {
		}
		try {
			out.print(getAdminAward(prPublicInfo.getAdminAward()));
		} catch (Exception ex) {
		}
		try {
			out.print(getVehicle(prPublicInfo.getVehicle()));
		} catch (Exception ex) {
		}
		try {
			out.print(getTelPayment(prPublicInfo.getTelPayment()));
		} catch (Exception ex) {
		}
		// Printing divTail last closes the PublicInfo div that the header string opened.
		sb = new StringBuffer();
		sb.append(divTail);
		out.print(sb.toString());
	}
	
	/**
	 * Builds the TaxArrear section: a title table inside a new div, then one data table with a
	 * four-column header. After that come either one row per record or the empty-input handling,
	 * and finally tableTail and divTail, which close the table and the div.
	 */
	protected String getTaxArrear(List<TaxArrear> taxs) {
		String tHeaderTitle = new StringBuilder("<div id=\"TaxArrear\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『欠税记录』</td>").append(trTail)
				.append(tableTail).toString();
		// The header row is kept in a variable because it is needed twice: once under theadHead,
		// and again as the argument to printDefault when there is no data.
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("主管税务机关</td>")
				.append(tdStyle).append("欠税总额</td>")
				.append(tdStyle).append("欠税统计日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// A null list and an empty list are treated the same. For a mode other than 1, 2 or 3,
		// neither branch runs, so the section still shows its title and column header but no rows.
		if (taxs == null || taxs.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Rows are numbered from one, so for example the third record gets a first cell of 3.
			// Each field is passed through printStyle before being placed in its cell.
			for (int i = 0; i < taxs.size(); i++) {
				TaxArrear taxArrear = taxs.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(taxArrear.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(taxArrear.getTaxArreaAmount())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(taxArrear.getRevenuedate())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// Closes both the data table and the div opened at the start of tHeaderTitle; the returned
		// string therefore needs no further closing by the caller.
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Shows each CivilJudgement twice inside one table. Under the first header row it gives court,
	 * reason, register date and closing type; under a second header row it gives result, effective
	 * date, suit object and amount. With three judgements the output is rows 1 to 3 under the
	 * first header and then rows 1 to 3 again under the second, so the numbers link the two halves
	 * of each record.
	 */
	protected String getCivilJudgement(List<CivilJudgement> judgements) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"CivilJudgement\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『民事判决记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("立案法院</td>")
				.append(tdStyle).append("案由</td>")
				.append(tdStyle).append("立案日期</td>")
				.append(tdStyle).append("结案方式</td>")
				.append(trTail).toString();
		// Both header rows have five tdStyle cells, so the two halves of the table line up column
		// for column.
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("判决/调解结果</td>")
				.append(tdStyle).append("判决/调解生效日期</td>")
				.append(tdStyle).append("诉讼标的</td>")
				.append(tdStyle).append("诉讼标的金额</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		// In mode 1 an empty list gets a printDefault placeholder under each header. Modes 2 and 3
		// return an empty string, so no title is printed for an empty section.
		if (judgements == null || judgements.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader1));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < judgements.size(); i++) {
				CivilJudgement civilJudgement = judgements.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getCourt())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getCaseReason())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getClosedType())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// A second theadHead is opened inside the same table rather than starting a new table, so
		// both halves share one tableStyle and one closing tableTail.
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		// This repeats the empty-input test on the same list, so the second half always takes the
		// same branch as the first.
		if (judgements == null || judgements.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < judgements.size(); i++) {
				CivilJudgement civilJudgement = judgements.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getCaseResult())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getCaseValidatedate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getSuitObject())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(civilJudgement.getSuitObjectMoney())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Like the civil judgement section, this shows each ForceExecution across two header rows in
	 * one table. Here the columns are widened with explicit colspans so that the two halves cover
	 * the same width.
	 */
	protected String getForceExecution(List<ForceExecution> executions) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"ForceExecution\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『强制执行记录』</td>").append(trTail)
				.append(tableTail).toString();
		// If each tdStyle cell is counted as one column, this row spans 1 + 2 + 3 + 3 + 1 = 10
		// columns. The second header gives 1 + 1 + 1 + 2 + 2 + 2 + 1 = 10, so the colspans in each
		// data row must keep matching these values.
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append("<td align=\"center\" colspan=\"2\">执行法院</td>")
				.append("<td align=\"center\" colspan=\"3\">执行案由</td>")
				.append("<td align=\"center\" colspan=\"3\">立案日期</td>")
				.append(tdStyle).append("结案方式</td>")
				.append(trTail).toString();
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("案件状态</td>")
				.append(tdStyle).append("结案日期</td>")
				.append("<td align=\"center\" colspan=\"2\">申请执行标的</td>")
				.append("<td align=\"center\" colspan=\"2\">申请执行标的价值</td>")
				.append("<td align=\"center\" colspan=\"2\">已执行标的</td>")
				.append(tdStyle).append("已执行标的金额</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		if (executions == null || executions.size() == 0) {
			if (iPrMode == 1) {
				// The list is replaced only in this local variable; the caller's list or null is
				// left unchanged.
				executions = new LinkedList<ForceExecution>();
				executions.add(new ForceExecution());
			}
			// Modes 2 and 3 return an empty string, so the title is dropped along with the rest of
			// the section.
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// The colspans in this row (2, 3, 3) are the same as those on the first header row,
			// which keeps each value under its heading.
			for (int i = 0; i < executions.size(); i++) {
				ForceExecution forceExecution = executions.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(forceExecution.getCourt())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(forceExecution.getCaseReason())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(forceExecution.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(forceExecution.getClosedType())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// The second header lists case state, closing date, and the requested and executed objects
		// and amounts for the same records, in the same order.
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		if (executions == null || executions.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Row numbers restart at one, so row n here belongs to the same ForceExecution as row
			// n in the first half.
			for (int i = 0; i < executions.size(); i++) {
				ForceExecution forceExecution = executions.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(forceExecution.getCaseState())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(forceExecution.getClosedDate())).append(tdTail)
						.toString());
				// These three cells use colspan 2, the same as the matching headings in tHeader2.
				// Changing one without the other would shift every later column.
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(forceExecution.getEnforceObject())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(forceExecution.getEnforceObjectMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(forceExecution.getAlreadyEnforceObject())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(forceExecution.getAlreadyEnforceObjectMoney())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the AdminPunishment section as a single table with seven columns: number,
	 * organisation, content, money, begin date, end date and result. Empty input is handled by
	 * mode in the same way as the tax arrear section.
	 */
	protected String getAdminPunishment(List<AdminPunishment> punishments) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"AdminPunishment\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『行政处罚记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("处罚机构</td>")
				.append(tdStyle).append("处罚内容</td>")
				.append(tdStyle).append("处罚金额</td>")
				.append(tdStyle).append("生效日期</td>")
				.append(tdStyle).append("截止日期</td>")
				.append(tdStyle).append("行政复议结果</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// Mode 1 puts printDefault output for the header row in place of data; modes 2 and 3
		// return "", which leaves this section out entirely.
		if (punishments == null || punishments.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each punishment produces exactly seven cells, one per header column, in header
			// order.
			for (int i = 0; i < punishments.size(); i++) {
				AdminPunishment punishment = punishments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getContent())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getBeginDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getEndDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(punishment.getResult())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the AccFund section. Under the first header it has nine single-cell columns; under
	 * the second it shows the organisation (colspan 6) and the update time (colspan 2). Counting
	 * each tdStyle cell as one column, that is 1 + 6 + 2 = 9, matching the first header.
	 */
	protected String getAccFund(List<AccFund> accFunds) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"AccFund\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『住房公积金参缴记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("参缴地</td>")
				.append(tdStyle).append("参缴日期</td>")
				.append(tdStyle).append("初缴月份</td>")
				.append(tdStyle).append("缴至月份</td>")
				.append(tdStyle).append("缴费状态</td>")
				.append(tdStyle).append("月缴存额</td>")
				.append(tdStyle).append("个人缴存比例</td>")
				.append(tdStyle).append("单位缴存比例</td>")
				.append(trTail).toString();
		// The second header groups the fields that would not fit into the nine-column first row,
		// reusing the same row numbering.
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append("<td align=\"center\" colspan=\"6\">缴费单位</td>")
				.append("<td align=\"center\" colspan=\"2\">信息更新日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		// As in the ForceExecution section, mode 1 swaps in a one-element list with a blank
		// AccFund. The first half then shows no row, and the second half shows one row, numbered
		// 1, built from the blank bean.
		if (accFunds == null || accFunds.size() == 0) {
			if (iPrMode == 1) {
				// The substitute list is LinkedList-backed, but the loops use get(i). That access
				// is only cheap because this list never holds more than one element.
				accFunds = new LinkedList<AccFund>();
				accFunds.add(new AccFund());
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < accFunds.size(); i++) {
				AccFund accFund = accFunds.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getArea())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getFirstMonth())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getToMonth())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getState())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getPay())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getOwnPercent())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(accFund.getComPercent())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// The second half opens a new thead inside the same table that the first half started.
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		// After the mode 1 substitution this test sees size 1, not 0, so the else branch prints
		// the blank row instead of calling printDefault.
		if (accFunds == null || accFunds.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < accFunds.size(); i++) {
				AccFund accFund = accFunds.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				// The colspans 6 and 2 must match those in tHeader2, or the organisation and
				// update-time values will not sit under their headings.
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"6\">")
						.append(this.printStyle(accFund.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(accFund.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the EndowmentInsuranceDeposit section. The first header has nine columns: area,
	 * register date, months paid, work date, state, base, amount and update time, after the
	 * number. The second header has the organisation (colspan 5) and the pause reason (colspan 3),
	 * which is 1 + 5 + 3 = 9 when each tdStyle cell counts as one.
	 */
	protected String getEndowmentInsuranceDeposit(List<EndowmentInsuranceDeposit> endowments) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"EndowmentInsuranceDeposit\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『养老保险金缴存记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("参保地</td>")
				.append(tdStyle).append("参保日期</td>")
				.append(tdStyle).append("累计缴费月数</td>")
				.append(tdStyle).append("参加工作月份</td>")
				.append(tdStyle).append("缴费状态</td>")
				.append(tdStyle).append("个人缴费基数</td>")
				.append(tdStyle).append("本月缴费金额</td>")
				.append(tdStyle).append("信息更新日期</td>")
				.append(trTail).toString();
		// The second header's spans of 5 and 3 are set so that this row covers the same width as
		// the nine-cell first row.
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append("<td align=\"center\" colspan=\"5\">缴费单位</td>")
				.append("<td align=\"center\" colspan=\"3\">中断或终止缴费原因</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		// Mode 1 uses a one-element list with a blank EndowmentInsuranceDeposit. That gives no row
		// in the first half and one blank row, numbered 1, in the second. Modes 2 and 3 return "".
		if (endowments == null || endowments.size() == 0) {
			if (iPrMode == 1) {
				// Only the local reference changes; the argument list itself is not modified.
				endowments = new LinkedList<EndowmentInsuranceDeposit>();
				endowments.add(new EndowmentInsuranceDeposit());
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each deposit writes eight value cells after its number, in the same order as the
			// columns of tHeader1.
			for (int i = 0; i < endowments.size(); i++) {
				EndowmentInsuranceDeposit endowment = endowments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getArea())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getMonthDuration())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getWorkDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getState())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getOwnBasicMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		// The same test is run again, so the second half follows whichever case the first half
		// took, including the substituted single-element list.
		if (endowments == null || endowments.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < endowments.size(); i++) {
				EndowmentInsuranceDeposit endowment = endowments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"5\">")
						.append(this.printStyle(endowment.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(endowment.getPauseReason())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the EndowmentInsuranceDeliver section. The first half has seven columns, from area to
	 * pause reason. The second half has the organisation (colspan 4) and the update time (colspan
	 * 2), which is 1 + 4 + 2 = 7 when each tdStyle cell counts as one column.
	 */
	protected String getEndowmentInsuranceDeliver(List<EndowmentInsuranceDeliver> endowments) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"EndowmentInsuranceDeliver\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『养老保险金发放记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("发放地</td>")
				.append(tdStyle).append("离退休类别</td>")
				.append(tdStyle).append("离退休月份</td>")
				.append(tdStyle).append("参加工作月份</td>")
				.append(tdStyle).append("本月实发养老金</td>")
				.append(tdStyle).append("停发原因</td>")
				.append(trTail).toString();
		// The colspans 4 and 2 were chosen so the second header spans the same seven columns as
		// tHeader1.
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append("<td align=\"center\" colspan=\"4\">原单位名称</td>")
				.append("<td align=\"center\" colspan=\"2\">信息更新日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		// Mode 1 again substitutes a single blank EndowmentInsuranceDeliver. Only the second half
		// gets a row from it, numbered 1. Modes 2 and 3 drop the section.
		if (endowments == null || endowments.size() == 0) {
			if (iPrMode == 1) {
				endowments = new LinkedList<EndowmentInsuranceDeliver>();
				endowments.add(new EndowmentInsuranceDeliver());
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each row writes six value cells after the row number, in the same order as tHeader1.
			for (int i = 0; i < endowments.size(); i++) {
				EndowmentInsuranceDeliver endowment = endowments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getArea())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getRetireType())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getRetiredDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getWorkDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(endowment.getPauseReason())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// The second half reuses the same table, with a new thead for the organisation and
		// update-time header.
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		// Because the first half may have replaced the list, this test runs against the local
		// variable's current value, not the original argument.
		if (endowments == null || endowments.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < endowments.size(); i++) {
				EndowmentInsuranceDeliver endowment = endowments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"4\">")
						.append(this.printStyle(endowment.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"2\">")
						.append(this.printStyle(endowment.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the Salvation section as one table with eight columns: number, personnel type, area,
	 * organisation, money, register date, pass date and update time. Empty input is handled by
	 * mode in the same way as the other single-table sections.
	 */
	protected String getSalvation(List<Salvation> salvations) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"Salvation\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『低保救助记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>").append(tdStyle).append("人员类别</td>")
				.append(tdStyle).append("所在地</td>").append(tdStyle).append("工作单位</td>")
				.append(tdStyle).append("家庭月收入</td>")
				.append(tdStyle).append("申请日期</td>")
				.append(tdStyle).append("批准日期</td>")
				.append(tdStyle).append("信息更新日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// A null or empty list in mode 1 gets printDefault output under the header. Modes 2 and 3
		// return "". Other modes print the header with no rows.
		if (salvations == null || salvations.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// The seven value cells come in the same order as the header, and each is passed
			// through printStyle.
			for (int i = 0; i < salvations.size(); i++) {
				Salvation salvation = salvations.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getPersonnelType())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getArea())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getPassDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(salvation.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the Competence section as one eight-column table: number, name, grade, award date,
	 * end date, revoke date, organisation and area.
	 */
	protected String getCompetence(List<Competence> competences) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"Competence\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『执业资格记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("执业资格名称</td>")
				.append(tdStyle).append("等级</td>")
				.append(tdStyle).append("获得日期</td>")
				.append(tdStyle).append("到期日期</td>")
				.append(tdStyle).append("吊销日期</td>")
				.append(tdStyle).append("颁发机构</td>")
				.append(tdStyle).append("机构所在地</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// The empty-input handling is the same as in the other single-table sections: a
		// printDefault placeholder in mode 1, and an empty string in modes 2 and 3.
		if (competences == null || competences.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each competence gives seven value cells after its one-based number, matching tHeader
			// column for column.
			for (int i = 0; i < competences.size(); i++) {
				Competence competence = competences.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getCompetencyName())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getGrade())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getAwardDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getEndDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getRevokeDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(competence.getArea())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the AdminAward section as one five-column table: number, organisation, content, begin
	 * date and end date.
	 */
	protected String getAdminAward(List<AdminAward> awards) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"AdminAward\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『行政奖励记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead)
				.append(tdStyle).append("编号</td>")
				.append(tdStyle).append("奖励机构</td>")
				.append(tdStyle).append("奖励内容</td>")
				.append(tdStyle).append("生效日期</td>")
				.append(tdStyle).append("截止日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// Mode 1 shows printDefault output for the header row; modes 2 and 3 return "", which
		// leaves this section out.
		if (awards == null || awards.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each award row has four value cells after its number, in header order.
			for (int i = 0; i < awards.size(); i++) {
				AdminAward adminAward = awards.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(adminAward.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(adminAward.getContent())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(adminAward.getBeginDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(adminAward.getEndDate())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the Vehicle section as one nine-column table: number, licence code, engine code,
	 * brand, car type, use character, state, pledge flag and update time.
	 */
	protected String getVehicle(List<Vehicle> vehicles) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"Vehicle\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『车辆交易和抵押记录』</td>").append(trTail)
				.append(tableTail).toString();
		String tHeader = null;
		tHeader = new StringBuilder().append(trHead).append(tdStyle).append("编号</td>")
				.append(tdStyle).append("车牌号码</td>")
				.append(tdStyle).append("发动机号</td>")
				.append(tdStyle).append("品牌</td>")
				.append(tdStyle).append("车辆类型</td>")
				.append(tdStyle).append("使用性质</td>")
				.append(tdStyle).append("车辆状态</td>")
				.append(tdStyle).append("抵押标记</td>")
				.append(tdStyle).append("信息更新日期</td>")
				.append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		// Empty input follows the shared rule: a printDefault placeholder in mode 1, an empty
		// string in modes 2 and 3.
		if (vehicles == null || vehicles.size() == 0) {
			if (iPrMode == 1) {
				sb.append(this.printDefault(tHeader));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// Each vehicle row has eight value cells after its one-based number, matching the
			// order of the header columns.
			for (int i = 0; i < vehicles.size(); i++) {
				Vehicle vehicle = vehicles.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getLicenseCode())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getEngineCode())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getBrand())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getCarType())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getUseCharacter())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getState())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getPledgeFlag())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append(tdStyle)
						.append(this.printStyle(vehicle.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
	/**
	 * Builds the TelPayment section. The first half has one summary row per record. The second
	 * half has one cell per month for 24 months, taken from the status24 string. Both halves are
	 * in the same table and are numbered from one, so row n in each half refers to the same
	 * record.
	 */
	protected String getTelPayment(List<TelPayment> telPayments) {
		String tHeaderTitle = new StringBuilder("<br /><div id=\"TelPayment\" align=\"center\">")
				.append(tableStyle).append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『电信缴费记录』</td>").append(trTail)
				.append(tableTail).toString();
		// If the number cell counts as one column, this row spans 1 + 4 + 4 + 4 + 3 + 3 + 3 + 3 =
		// 25 columns. The second header gives 1 + 24 = 25, and each status row below has a number
		// cell plus 24 month cells.
		String tHeader1 = null;
		tHeader1 = new StringBuilder().append(trHead).append("<td align=\"center\">编号</td>")
				.append("<td align=\"center\" colspan=\"4\">电信运营商</td>")
				.append("<td align=\"center\" colspan=\"4\">业务类型</td>")
				.append("<td align=\"center\" colspan=\"4\">业务开通日期</td>")
				.append("<td align=\"center\" colspan=\"3\">当前缴费状态</td>")
				.append("<td align=\"center\" colspan=\"3\">当前欠费金额</td>")
				.append("<td align=\"center\" colspan=\"3\">当前欠费月数</td>")
				.append("<td align=\"center\" colspan=\"3\">记账年月</td>").append(trTail).toString();
		// The second header puts one 24-column heading over the month cells, one cell per month.
		String tHeader2 = null;
		tHeader2 = new StringBuilder().append(trHead).append("<td align=\"center\" colspan=\"1\">编号</td>")
				.append("<td align=\"center\" colspan=\"24\">最近24个月缴费记录</td>").append(trTail).toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(tHeaderTitle);
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader1).append(theadTail);
		// In mode 1 a blank TelPayment with status24 set to "" is swapped in. The first half shows
		// no row; the second half shows one row of 24 padding cells. Setting status24 matters
		// because the month loop reads its length and characters.
		if (telPayments == null || telPayments.size() == 0) {
			if (iPrMode == 1) {
				telPayments = new LinkedList<TelPayment>();
				TelPayment tPay = new TelPayment();
				tPay.setStatus24("");
				telPayments.add(tPay);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			// The summary cells use explicit colspans (4, 4, 4, 3, 3, 3, 3) that match tHeader1,
			// so each value sits under its heading across the 25-column grid.
			for (int i = 0; i < telPayments.size(); i++) {
				TelPayment telPayment = telPayments.get(i);
				sb.append(new StringBuilder().append(trHead)
						.append(tdStyle).append(i + 1).append(tdTail).toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"4\">")
						.append(this.printStyle(telPayment.getOrganname())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"4\">")
						.append(this.printStyle(telPayment.getType())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"4\">")
						.append(this.printStyle(telPayment.getRegisterDate())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(telPayment.getState())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(telPayment.getArrearMoney())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(telPayment.getArrearMonths())).append(tdTail)
						.toString());
				sb.append(new StringBuilder().append("<td align=\"center\" colspan=\"3\">")
						.append(this.printStyle(telPayment.getGetTime())).append(tdTail)
						.append(trTail).toString());
			}
		}
		// The month grid is opened as a second thead in the same table.
		sb.append(theadHead);
		sb.append(tHeader2).append(theadTail);
		// This loop runs for every record in the current list, including the single blank record
		// that mode 1 substitutes, and it has no separate empty-input branch.
		for (int i = 0; i < telPayments.size(); i++) {
			TelPayment telPayment = telPayments.get(i);
			sb.append(new StringBuilder().append(trHead)
					.append(tdStyle).append(i + 1).append(tdTail).toString());
			// status24 must be non-null here, since its length is read straight away. The blank
			// mode 1 record meets this requirement by having it set to "".
			String status24 = telPayment.getStatus24();
			// pad the status string with "-" up to 24 months
			int tempInt = 24 - status24.length();
			// For example, a three-character status gets 21 dashes appended, making 24 characters.
			// An empty status becomes 24 dashes. A status of 24 or more characters is left as it
			// is.
			if (tempInt > 0) {
				for (int j = 0; j < tempInt; j++) {
					status24 = new StringBuilder().append(status24).append("-").toString();
				}
			}
			// Exactly 24 characters are printed, each in its own cell, in the order they appear in
			// the string. If status24 is longer than 24, the characters after the 24th are not
			// shown.
			for (int j = 0; j < 24; j++) {
				sb.append(new StringBuilder().append(tdStyle).append(status24.charAt(j)).append(tdTail)
						.toString());
			}
			sb.append(trTail);
		}
		// A single tableTail and divTail close the shared table and the section div, whether the
		// month grid printed real rows or only the mode 1 placeholder.
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}

}
