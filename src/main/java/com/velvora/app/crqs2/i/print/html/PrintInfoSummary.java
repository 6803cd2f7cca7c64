/*
 * Renders the information-summary part of a report as HTML, either appended to a file or printed
 * to a PrintWriter. Each public print overload emits an outer titled div, then three group
 * sections in fixed order: credit cues, overdue and default summaries, and credit-and-debt
 * summaries. Each group method writes its title, then the HTML strings returned by the protected
 * get* builders, then closes its own div. All of them read the inherited iPrMode to decide what to
 * do with a null bean: render an empty bean or skip the part. They build markup from inherited
 * pieces such as tableStyle, trHead, tdStyle and divTail.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.four.OverdueSum;
import com.velvora.app.crqs2.i.bean.four.ScoreElements;
import com.velvora.app.crqs2.i.bean.one.InfoSummary;
import com.velvora.app.crqs2.i.bean.three.CreditScore;
import com.velvora.app.crqs2.i.bean.three.CreditSummaryCue;
import com.velvora.app.crqs2.i.bean.three.FellbackSummary;
import com.velvora.app.crqs2.i.bean.three.GuaranteeSum;
import com.velvora.app.crqs2.i.bean.three.OverdueSummary;
import com.velvora.app.crqs2.i.bean.three.ShareAndDebtSum;
import com.velvora.app.crqs2.i.bean.two.CreditCue;
import com.velvora.app.crqs2.i.bean.two.OverdueAndFellback;
import com.velvora.app.crqs2.i.bean.two.ShareAndDebt;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * 信息概要
 *
 */
public class PrintInfoSummary extends IPrintHTML {

	/**
	 * Writes the whole summary to the file as a series of separate writes: the outer header, the
	 * three groups, then the closing div. The order matters because the divTail written last is
	 * what ends the div opened by the header; the group methods nest their own divs inside it.
	 */
	public void print(InfoSummary infoSummary,File file){
		
		StringBuffer sbBuffer = null;
		// With mode 1 a null summary is replaced by an empty InfoSummary, so the skeleton of every
		// group is still produced; with mode 2 or 3 nothing at all is written for this section.
		if(infoSummary==null){
			if(iPrMode==1){
				infoSummary = new InfoSummary();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		
		// 写入信息概要的标题头信息至html文件中
		sbBuffer = new StringBuffer();
		// The title cell is prefixed with the text printNo gives for the sort number, followed by
		// the fixed title. The small title table is closed here, but the InfoSummary div stays
		// open until the end of the method.
		sbBuffer.append(new StringBuilder("<div id=\"InfoSummary\" align=\"center\">")
		.append(tableStyle)
		.append(brTail)
		.append(trHead)
		.append("<td class=\"td-style4\" align=\"center\"><strong>")
		.append(printNo(infoSummary.getSortno()))
		.append("信息概要</strong></td>")
		.append(trTail)
		.append(tableTail)
		.toString());
		// A new FileProcessHandler is created for each write, and every write in this class passes
		// the same path and the flag true. The page structure depends on these separate writes
		// keeping the order in which they are called.
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
		
		// 输出信用提示
		printCreditCue(infoSummary.getCreditCue(),file);
		//输出逾期及违约信息概要
		printOverdueAndFellback(infoSummary.getOverdueAndFellback(),file);
		//输出授信及负债信息概要
		printShareAndDebt(infoSummary.getShareAndDebt(),file);
		
		// Closes the InfoSummary div. It is reached only when the header was written, because the
		// mode 2 or 3 return above skips both.
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
	}
	/**
	 * Writes the credit-cue group: its title, the summary-cue table, the score table, and the
	 * closing div. Each table is built as a complete string before the write, so a builder that
	 * throws leaves nothing of its table in the file.
	 */
	private void printCreditCue(CreditCue creditCue,File file){
		String tHeaderTitle = new StringBuilder("<div id=\"CreditCue\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（一）信用提示</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		StringBuffer sbBuffer = null;
		// Same null rule as the top level. In mode 2 or 3 a missing group therefore loses its
		// title as well as its tables.
		if(creditCue==null){
			if(iPrMode==1){
				creditCue = new CreditCue();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 信用提示标题
		 */
		// 写入标题信息至html文件中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
		
		// Any exception from building or writing a sub-table is swallowed. One failing table is
		// dropped, for example a score with an empty element list (see getCreditScore), while the
		// remaining table and the closing div are still written.
		try {
			new FileProcessHandler().stringToFile(getCreditSummaryCue(creditCue.getCreditSummaryCue()),file.getPath(),true);
		} catch (Exception e1) {
			;
		}
		/**
		 * 中征信信用1000评分
		 */
		try {
			new FileProcessHandler().stringToFile(getCreditScore(creditCue.getCreditScore()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		// Written unconditionally after the tables, so the div opened by the title is closed even
		// when both tables failed or returned empty strings.
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
	}
	/**
	 * Follows the same pattern as printCreditCue for the overdue-and-default group: title, default
	 * summary table, overdue summary table, closing div. Its title starts with a line break to
	 * space it from the previous group.
	 */
	private void printOverdueAndFellback(OverdueAndFellback overdueAndFellback,File file){
		
		String tHeaderTitle = new StringBuilder("<br /><div id=\"OverdueAndFellback\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（二）逾期及违约信息概要</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		StringBuffer sbBuffer = null;
		if(overdueAndFellback==null){
			if(iPrMode==1){
				overdueAndFellback = new OverdueAndFellback();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 逾期及违约信息概要标题
		 */
		// 写入标题信息至html文件中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
		
		/**
		 * 违约信息汇总
		 * 
		 */
		try {
			// getFellbackSummary returns an empty string in mode 2 or 3 when the list is null or
			// empty. In that case only this group's title and closing div end up in the file.
			new FileProcessHandler().stringToFile(getFellbackSummary(overdueAndFellback.getFellbackSummary()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		
		/**
		 * 逾期(透支)信息汇总
		 */
		try {
			new FileProcessHandler().stringToFile(getOverdueSummary(overdueAndFellback.getOverdueSummary()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
	}
	/**
	 * Writes the credit-and-debt group with four tables in order: unpaid loans, the two card
	 * summaries built from ShareAndDebtSum beans, and the guarantee summary. Each table is wrapped
	 * in its own try so that one failure does not stop the others.
	 */
	private void printShareAndDebt(ShareAndDebt shareAndDebt,File file){
		
		StringBuffer sbBuffer = null;
		String tHeaderTitle = new StringBuilder("<br /><div id=\"ShareAndDebt\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（三）授信及负债信息概要</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		if(shareAndDebt==null){
			if(iPrMode==1){
				shareAndDebt = new ShareAndDebt();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 授信及负债信息概要标题
		 */
		// 写入标题信息至html文件中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
		
		/**
		 * 未结清贷款信息汇总
		 */
		try {
			// The three account-type tables all take a ShareAndDebtSum, but each builder maps a
			// different set of fields and headings. See the builders for which getter fills which
			// column.
			new FileProcessHandler().stringToFile(getUnpaidLoan(shareAndDebt.getUnpaidLoan()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		
		/**
		 * 未销户贷记卡信息汇总
		 */
		try {
			new FileProcessHandler().stringToFile(getUndestoryLoancard(shareAndDebt.getUndestoryLoancard()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		
		/**
		 * 未销户准贷记卡信息汇总
		 */
		try {
			new FileProcessHandler().stringToFile(getUndestoryStandardLoancard(shareAndDebt.getUndestoryStandardLoancard()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		
		/**
		 * 对外担保信息汇总
		 */
		try {
			new FileProcessHandler().stringToFile(getGuaranteeSum(shareAndDebt.getGuaranteeSummary()),file.getPath(),true);
		} catch (Exception e) {
			;
		}
		// Closes the ShareAndDebt div opened by the title, whatever happened to the four tables.
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		new FileProcessHandler().stringToFile(sbBuffer.toString(), file.getPath(), true);
	}
	/**
	 * Stream counterpart of the file overload. It prints the same HTML in the same order to out,
	 * so any change to markup or ordering has to be made in both overloads and in their private
	 * helpers.
	 */
	public void print(InfoSummary infoSummary,PrintWriter out){
		
		StringBuffer sbBuffer = null;
		if(infoSummary==null){
			if(iPrMode==1){
				infoSummary = new InfoSummary();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		
		// 写入信息概要的标题头信息至输出流中
		sbBuffer = new StringBuffer();
		sbBuffer.append(new StringBuilder("<div id=\"InfoSummary\" align=\"center\">")
		.append(tableStyle)
		.append(brTail)
		.append(trHead)
		.append("<td class=\"td-style4\" align=\"center\"><strong>")
		.append(printNo(infoSummary.getSortno()))
		.append("信息概要</strong></td>")
		.append(trTail)
		.append(tableTail)
		.toString());
		// Nothing in this class flushes or closes out; the writer's lifecycle stays with the
		// caller.
		out.print(sbBuffer.toString());
		
		// 输出信用提示
		printCreditCue(infoSummary.getCreditCue(),out);
		//输出逾期及违约信息概要
		printOverdueAndFellback(infoSummary.getOverdueAndFellback(),out);
		//输出授信及负债信息概要
		printShareAndDebt(infoSummary.getShareAndDebt(),out);
		
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		out.print(sbBuffer.toString());
	}
	/**
	 * Matches the file version of printCreditCue except that fragments go to out. A failing
	 * builder prints nothing, because print is only reached after the string is fully built.
	 */
	private void printCreditCue(CreditCue creditCue,PrintWriter out){
		String tHeaderTitle = new StringBuilder("<div id=\"CreditCue\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（一）信用提示</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		StringBuffer sbBuffer = null;
		if(creditCue==null){
			if(iPrMode==1){
				creditCue = new CreditCue();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 信用提示标题
		 */
		// 写入标题信息至输出流中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		out.print(sbBuffer.toString());
		
		// As in the file version, exceptions are swallowed per table so the score table and
		// closing div still follow.
		try {
			out.print(getCreditSummaryCue(creditCue.getCreditSummaryCue()));
		} catch (Exception e1) {
			;
		}
		/**
		 * 中征信信用1000评分
		 */
		try {
			out.print(getCreditScore(creditCue.getCreditScore()));
		} catch (Exception e) {
			;
		}
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		out.print(sbBuffer.toString());
	}
	/**
	 * Stream counterpart of the file version, with the same null rule and the same per-table
	 * swallowing of exceptions.
	 */
	private void printOverdueAndFellback(OverdueAndFellback overdueAndFellback,PrintWriter out){
		
		String tHeaderTitle = new StringBuilder("<br /><div id=\"OverdueAndFellback\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（二）逾期及违约信息概要</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		StringBuffer sbBuffer = null;
		if(overdueAndFellback==null){
			if(iPrMode==1){
				overdueAndFellback = new OverdueAndFellback();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 逾期及违约信息概要标题
		 */
		// 写入标题信息至输出流中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		out.print(sbBuffer.toString());
		
		/**
		 * 违约信息汇总
		 * 
		 */
		try {
			out.print(getFellbackSummary(overdueAndFellback.getFellbackSummary()));
		} catch (Exception e) {
			;
		}
		
		/**
		 * 逾期(透支)信息汇总
		 */
		try {
			out.print(getOverdueSummary(overdueAndFellback.getOverdueSummary()));
		} catch (Exception e) {
			;
		}
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		out.print(sbBuffer.toString());
	}
	/**
	 * Stream counterpart of the file version of printShareAndDebt. It emits the same four tables
	 * in the same order, each guarded by its own try.
	 */
	private void printShareAndDebt(ShareAndDebt shareAndDebt,PrintWriter out){
		
		StringBuffer sbBuffer = null;
		String tHeaderTitle = new StringBuilder("<br /><div id=\"ShareAndDebt\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">（三）授信及负债信息概要</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		if(shareAndDebt==null){
			if(iPrMode==1){
				shareAndDebt = new ShareAndDebt();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		/**
		 * 授信及负债信息概要标题
		 */
		// 写入标题信息至输出流中
		sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		out.print(sbBuffer.toString());
		
		/**
		 * 未结清贷款信息汇总
		 */
		try {
			// A mode 2 or 3 null sub-summary yields an empty string here, which prints nothing and
			// leaves the other tables in place.
			out.print(getUnpaidLoan(shareAndDebt.getUnpaidLoan()));
		} catch (Exception e) {
			;
		}
		
		/**
		 * 未销户贷记卡信息汇总
		 */
		try {
			out.print(getUndestoryLoancard(shareAndDebt.getUndestoryLoancard()));
		} catch (Exception e) {
			;
		}
		
		/**
		 * 未销户准贷记卡信息汇总
		 */
		try {
			out.print(getUndestoryStandardLoancard(shareAndDebt.getUndestoryStandardLoancard()));
		} catch (Exception e) {
			;
		}
		
		/**
		 * 对外担保信息汇总
		 */
		try {
			out.print(getGuaranteeSum(shareAndDebt.getGuaranteeSummary()));
		} catch (Exception e) {
			;
		}
		sbBuffer = new StringBuffer();
		sbBuffer.append(divTail);
		out.print(sbBuffer.toString());
	}
	/**
	 * @function: 信用汇总提示
	 * @param creditSummaryCue 信用汇总提示对象bean
	 * @return String 类型报文
	 */
	protected String getCreditSummaryCue(CreditSummaryCue creditSummaryCue) {
		// Title block for the summary-cue table. In each group the first table's title has no
		// leading line break, while later tables start with <br /> to add spacing.
		String tHeaderTitle = new StringBuilder("<div id=\"CreditSummaryCue\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『信用汇总提示』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		// Ten header cells. The single data row below must supply exactly ten cells in the same
		// order, or the columns shift.
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("个人住房贷款笔数").append(tdTail)
		.append(tdStyle).append("个人商用房（包括商住两用）贷款笔数").append(tdTail)
		.append(tdStyle).append("其他贷款笔数").append(tdTail)
		.append(tdStyle).append("首笔贷款发放月份").append(tdTail)
		.append(tdStyle).append("贷记卡账户数").append(tdTail)
		.append(tdStyle).append("首张贷记卡发卡月份").append(tdTail)
		.append(tdStyle).append("准贷记卡账户数").append(tdTail)
		.append(tdStyle).append("首张准贷记卡发卡月份").append(tdTail)
		.append(tdStyle).append("本人声明数目").append(tdTail)
		.append(tdStyle).append("异议标注数目").append(tdTail)
		.append(trTail).toString();
		// In mode 1 a null bean becomes an empty CreditSummaryCue, so the table prints whatever
		// printStyle makes of its unset values. Mode 2 or 3 yields an empty string, which the
		// callers write as nothing.
		if(creditSummaryCue==null){
			if(iPrMode==1){
				creditSummaryCue = new CreditSummaryCue();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		// The data row opens with trHead joined to its first cell. The remaining nine cells are
		// appended one per line, and the row is closed together with the table and div at the end.
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(creditSummaryCue.getPerHouseLoanCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getPerBusinessHouseLoanCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getOtherLoanCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getFirstLoanOpenMonth())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getLoancardCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getFirstLoancardOpenMonth())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getStandardLoancardCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getFirstStandardLoancardOpenMonth())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getAnnounceCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(creditSummaryCue.getDissentCount())).append(tdTail).toString());
		
		// One call closes the data row, the table and the div opened by tHeaderTitle, so the
		// returned string is a self-contained fragment.
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}

	/**
	 * @function: 中征信信用1000评分
	 * @param creditScore 中征信信用1000评分类对象bean
	 * @return String 类型报文
	 */
	protected String getCreditScore(CreditScore creditScore) {
		// Builds the score table, where one score cell and one relative-position cell span all
		// rows and each score element gets its own row.
		String tHeaderTitle = new StringBuilder("<br /><div id=\"CreditScore\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『中征信“信用1000”评分』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("评分分数").append(tdTail)
		.append(tdStyle).append("评分因素").append(tdTail)
		.append(tdStyle).append("评分相对位置").append(tdTail)
		.append(trTail).toString();
		if(creditScore==null){
			if(iPrMode==1){
				creditScore = new CreditScore();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		// The element list must be non-null and non-empty: get(0) below throws for an empty list.
		// The caller's catch then drops the whole table, title included, since nothing is written
		// until this method returns.
		List<ScoreElements> scoreEleList = creditScore.getScoreElements();
		int scoreEleListSize = scoreEleList.size();
		// The score and position cells use a rowspan equal to the element count. With three
		// elements, the first row holds score, element 0 and position, and the loop adds two rows
		// holding only elements 1 and 2.
		sbBuffer.append(trHead).append(new StringBuilder("<td align=\"center\" rowspan=\"").append(scoreEleListSize).append("\" >").toString())
				.append(printStyle(creditScore.getScore())).append(tdTail);
		sbBuffer.append(tdStyle).append(printStyle(scoreEleList.get(0).getScoreEle())).append(tdTail);
		sbBuffer.append(new StringBuilder("<td align=\"center\" rowspan=\"").append(scoreEleListSize).append("\" >").toString())
				.append(printStyle(creditScore.getScoreLevel())).append(tdTail).append(trTail);
		// Starts at 1 because element 0 was already placed in the first row beside the spanning
		// cells.
		for(int i = 1 ; i < scoreEleList.size();i++)
		{
			sbBuffer.append(trHead).append(tdStyle).append(printStyle(scoreEleList.get(i).getScoreEle())).append(tdTail).append(trTail);
		}
		
		// No trTail is needed here because each row, including the first, was closed as it was
		// appended.
		sbBuffer.append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 违约信息汇总
	 * @param fellbackSummary 违约累计类对象bean
	 * @return String 类型报文
	 */
	protected String getFellbackSummary(List<FellbackSummary> fellbackSummary) {
		// Builds the default summary table from a list, one row per element, whereas the other
		// builders render a single bean.
		String tHeaderTitle = new StringBuilder("<div id=\"FellbackSummary\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『违约信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
	
		// Two header rows: three group cells spanning two columns each, then six count and balance
		// cells. Each data row therefore needs six cells.
		String theadStr = new StringBuilder(trHead)
		.append("<td colspan=\"2\" align=\"center\">").append("呆账信息汇总").append(tdTail)
		.append("<td colspan=\"2\" align=\"center\">").append("资产处置信息汇总").append(tdTail)
		.append("<td colspan=\"2\" align=\"center\">").append("保证人代偿信息汇总").append(tdTail)
		.append(trTail)
		.append(trHead)
		.append(tdStyle).append("笔数").append(tdTail)
		.append(tdStyle).append("余额").append(tdTail)
		.append(tdStyle).append("笔数").append(tdTail)
		.append(tdStyle).append("余额").append(tdTail)
		.append(tdStyle).append("笔数").append(tdTail)
		.append(tdStyle).append("余额").append(tdTail)
		.append(trTail).toString();

		
		
		// Here the title and header are appended before the empty check, but the mode 2 or 3
		// return discards them along with the buffer.
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		// Null and empty lists are treated alike. Mode 1 adds printDefault(6), where 6 matches the
		// column count. For a mode other than 1, 2 or 3, neither branch runs and the table closes
		// with headers but no data row.
		if(fellbackSummary==null || fellbackSummary.size()==0){
			if(iPrMode==1){
				sbBuffer.append(printDefault(6));
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		else{
			// Each list element becomes one six-cell row in header order: bad debt, asset
			// disposal, guarantor repayment, each as count then balance. If any of an element's
			// three sub-summaries is null, its two cells print "--".
			for (int i = 0; i < fellbackSummary.size(); i++) {
				FellbackSummary dept = fellbackSummary.get(i);
				sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(dept.getFellbackDebtSum()==null ? "--" : printStyle(dept.getFellbackDebtSum().getCount())).append(tdTail).toString());
				sbBuffer.append(new StringBuilder(tdStyle).append(dept.getFellbackDebtSum()==null ? "--" : printStyle(dept.getFellbackDebtSum().getBalance())).append(tdTail).toString());
				sbBuffer.append(new StringBuilder(tdStyle).append(dept.getAssetDispositionSum()==null ? "--" : printStyle(dept.getAssetDispositionSum().getCount())).append(tdTail).toString());
				sbBuffer.append(new StringBuilder(tdStyle).append(dept.getAssetDispositionSum()==null ? "--" : printStyle(dept.getAssetDispositionSum().getBalance())).append(tdTail).toString());
				sbBuffer.append(new StringBuilder(tdStyle).append(dept.getAssureerRepaySum()==null ? "--" : printStyle(dept.getAssureerRepaySum().getCount())).append(tdTail).toString());
				sbBuffer.append(new StringBuilder(tdStyle).append(dept.getAssureerRepaySum()==null ? "--" : printStyle(dept.getAssureerRepaySum().getBalance())).append(tdTail).toString());
				sbBuffer.append(trTail);
			}
		}
		// Closes the table and the FellbackSummary div after all rows, so the fragment stays
		// self-contained for any list length.
		sbBuffer.append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 逾期(透支)信息汇总
	 * @param overdueSummary 逾期(透支)账户数汇总对象bean
	 * @return String 类型报文
	 */
	protected String getOverdueSummary(OverdueSummary overdueSummary) {
		// Builds a single-row, twelve-column table of overdue and overdraft figures for three
		// account categories.
		String tHeaderTitle = new StringBuilder("<br /><div id=\"OverdueSummary\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『逾期(透支)信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
	
		// Three group cells span four columns each over twelve sub-headings. The data row lists
		// loanSum, then loancardSum, then standardLoancardSum, each as count, months, highest
		// monthly amount and longest duration, matching this order.
		String theadStr = new StringBuilder(trHead)
		.append("<td colspan=\"4\"  align=\"center\">").append("贷款逾期").append(tdTail)
		.append("<td colspan=\"4\"  align=\"center\">").append("贷记卡逾期").append(tdTail)
		.append("<td colspan=\"4\"  align=\"center\">").append("准贷记卡60天以上透支").append(tdTail)
		.append(trTail)
		.append(trHead)
		.append(tdStyle).append("笔数").append(tdTail)
		.append(tdStyle).append("月份数").append(tdTail)
		.append(tdStyle).append("单月最高逾期总额").append(tdTail)
		.append(tdStyle).append("最长逾期月数").append(tdTail)
		.append(tdStyle).append("账户数").append(tdTail)
		.append(tdStyle).append("月份数").append(tdTail)
		.append(tdStyle).append("单月最高逾期总额").append(tdTail)
		.append(tdStyle).append("最长逾期月数").append(tdTail)
		.append(tdStyle).append("账户数").append(tdTail)
		.append(tdStyle).append("月份数").append(tdTail)
		.append(tdStyle).append("单月最高透支余额").append(tdTail)
		.append(tdStyle).append("最长透支月数").append(tdTail)
		.append(trTail).toString();
		// Same null rule as the other single-bean builders: an empty bean in mode 1, an empty
		// string in mode 2 or 3.
		if(overdueSummary==null){
			if(iPrMode==1){
				overdueSummary = new OverdueSummary();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		
		// Each of the three sub-sums is replaced by an empty OverdueSum when missing, in every
		// mode. An absent category still fills its four cells and keeps the twelve columns
		// aligned.
		OverdueSum loanSum = overdueSummary.getLoanSum();
		if(loanSum==null){
			loanSum = new OverdueSum();
		}
		OverdueSum loancardSum = overdueSummary.getLoancardSum();
		if(loancardSum==null){
			loancardSum = new OverdueSum();
		}
		OverdueSum standardLoancardSum = overdueSummary.getStandardLoancardSum();
		if(standardLoancardSum==null){
			standardLoancardSum = new OverdueSum();
		}
		
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(loanSum.getCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loanSum.getMonths())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loanSum.getHighestOverdueAmountPerMon())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loanSum.getMaxDuration())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loancardSum.getCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loancardSum.getMonths())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loancardSum.getHighestOverdueAmountPerMon())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(loancardSum.getMaxDuration())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(standardLoancardSum.getCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(standardLoancardSum.getMonths())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(standardLoancardSum.getHighestOverdueAmountPerMon())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(standardLoancardSum.getMaxDuration())).append(tdTail).toString());
		
		
		// The row, table and div are closed together, giving the same self-contained fragment
		// shape as the other builders.
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 未结清贷款信息汇总
	 * @param shareAndDebt 授信及负债信息汇总
	 * @return String 类型报文
	 */
	protected String getUnpaidLoan(ShareAndDebtSum shareAndDebt) {
		// Builds the single-row, six-column table for unpaid loans from a ShareAndDebtSum.
		String tHeaderTitle = new StringBuilder("<div id=\"UnpaidLoan\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『未结清贷款信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		
		// Six headings that the getters below fill in order: getCreditLimit supplies the
		// contract-total column and getLatest6MonthUsedAvgAmount the six-month column.
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("贷款法人机构数").append(tdTail)
		.append(tdStyle).append("贷款机构数").append(tdTail)
		.append(tdStyle).append("笔数").append(tdTail)
		.append(tdStyle).append("合同总额").append(tdTail)
		.append(tdStyle).append("余额").append(tdTail)
		.append(tdStyle).append("最近6个月平均应还款").append(tdTail)
		.append(trTail).toString();
		
		// A null bean becomes an empty ShareAndDebtSum in mode 1; mode 2 or 3 returns an empty
		// string so the caller writes nothing.
		if(shareAndDebt==null){
			if(iPrMode==1){
				shareAndDebt = new ShareAndDebtSum();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(shareAndDebt.getFinanceCorpCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getFinanceOrgCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getAccountCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getCreditLimit())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getBalance())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getLatest6MonthUsedAvgAmount())).append(tdTail).toString());
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 未销户贷记卡信息汇总
	 * @param shareAndDebt 授信及负债信息汇总
	 * @return String 类型报文
	 */
	protected String getUndestoryLoancard(ShareAndDebtSum shareAndDebt) {
		// Builds the eight-column table for the first card summary. It uses the same
		// ShareAndDebtSum type as getUnpaidLoan, with the per-organisation limits and the used
		// limit added.
		String tHeaderTitle = new StringBuilder("<br /><div id=\"UndestoryLoancard\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『未销户贷记卡信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		
		// Eight headings. The eight getters below must stay in this order, so adding a column
		// means changing both lists together.
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("贷款法人机构数").append(tdTail)
		.append(tdStyle).append("发卡机构数").append(tdTail)
		.append(tdStyle).append("账户数").append(tdTail)
		.append(tdStyle).append("授信总额").append(tdTail)
		.append(tdStyle).append("单家行最高授信额").append(tdTail)
		.append(tdStyle).append("单家行最低授信额").append(tdTail)
		.append(tdStyle).append("已用额度").append(tdTail)
		.append(tdStyle).append("最近6个月平均使用额度").append(tdTail)
		.append(trTail).toString();
		
		if(shareAndDebt==null){
			if(iPrMode==1){
				shareAndDebt = new ShareAndDebtSum();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(shareAndDebt.getFinanceCorpCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getFinanceOrgCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getAccountCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getCreditLimit())).append(tdTail).toString());
		// Columns five and six come from the per-organisation maximum and minimum limits, in the
		// same order as the headings.
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getMaxCreditLimitPerOrg())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getMinCreditLimitPerOrg())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getUsedCreditLimit())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getLatest6MonthUsedAvgAmount())).append(tdTail).toString());
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 未销户准贷记卡信息汇总
	 * @param shareAndDebt 授信及负债信息汇总
	 * @return String 类型报文
	 */
	protected String getUndestoryStandardLoancard(ShareAndDebtSum shareAndDebt) {
		// Uses the same eight getters in the same order as getUndestoryLoancard; only the title,
		// the div id and the seventh heading differ.
		String tHeaderTitle = new StringBuilder("<br /><div id=\"UndestoryStandardLoancard\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『未销户准贷记卡信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("贷款法人机构数").append(tdTail)
		.append(tdStyle).append("发卡机构数").append(tdTail)
		.append(tdStyle).append("账户数").append(tdTail)
		.append(tdStyle).append("授信总额").append(tdTail)
		.append(tdStyle).append("单家行最高授信额").append(tdTail)
		.append(tdStyle).append("单家行最低授信额").append(tdTail)
		.append(tdStyle).append("透支余额").append(tdTail)
		.append(tdStyle).append("最近6个月平均使用额度").append(tdTail)
		.append(trTail).toString();
		
		if(shareAndDebt==null){
			if(iPrMode==1){
				shareAndDebt = new ShareAndDebtSum();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(shareAndDebt.getFinanceCorpCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getFinanceOrgCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getAccountCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getCreditLimit())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getMaxCreditLimitPerOrg())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getMinCreditLimitPerOrg())).append(tdTail).toString());
		// The seventh column, headed with the overdraft-balance heading in this table, is filled
		// from getUsedCreditLimit, the same getter getUndestoryLoancard uses there.
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getUsedCreditLimit())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(shareAndDebt.getLatest6MonthUsedAvgAmount())).append(tdTail).toString());
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
	/**
	 * @function: 对外担保信息汇总
	 * @param guaranteeSum 对外担保信息汇总对象bean
	 * @return String 类型报文
	 */
	protected String getGuaranteeSum(GuaranteeSum guaranteeSum) {
		// Builds the three-column guarantee table: count, amount and principal balance.
		String tHeaderTitle = new StringBuilder("<br /><div id=\"GuaranteeSum\" align=\"center\">")
		.append(tableStyle)
		.append(trHead)
		.append("<td class=\"td-style3\" align=\"center\">『对外担保信息汇总』</td>")
		.append(trTail)
		.append(tableTail)
		.toString();
		String theadStr = new StringBuilder(trHead)
		.append(tdStyle).append("担保笔数").append(tdTail)
		.append(tdStyle).append("担保金额").append(tdTail)
		.append(tdStyle).append("担保本金余额").append(tdTail)
		.append(trTail).toString();
		// Null handling matches the other single-bean builders: an empty GuaranteeSum in mode 1,
		// an empty string in mode 2 or 3.
		if(guaranteeSum==null){
			if(iPrMode==1){
				guaranteeSum = new GuaranteeSum();
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(tHeaderTitle);
		sbBuffer.append(tableStyle).append(theadHead);
		sbBuffer.append(theadStr).append(theadTail);
		// The getter order count, amount, balance matches the three headings above.
		sbBuffer.append(new StringBuilder(trHead).append(tdStyle).append(printStyle(guaranteeSum.getCount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(guaranteeSum.getAmount())).append(tdTail).toString());
		sbBuffer.append(new StringBuilder(tdStyle).append(printStyle(guaranteeSum.getBalance())).append(tdTail).toString());
		sbBuffer.append(trTail).append(tableTail).append(divTail);
		return sbBuffer.toString();
	}
}
