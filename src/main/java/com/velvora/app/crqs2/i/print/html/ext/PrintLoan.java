/*
 * Renders the loan section of a credit report as HTML, either appended to a file or printed to a
 * PrintWriter; the two print overloads emit the same markup in the same order. Each loan gets a
 * numbered cue table, then one table that stacks its sections, and each section is built as a
 * string by a protected getter that reads one sub-object of the Loan. Which sections appear
 * depends on the loan's state and on whether a five-year overdue record object exists. The
 * inherited iPrMode decides what missing data does: mode 1 prints placeholder rows of "--", while
 * modes 2 and 3 return an empty string for that section. The inherited isDetail adds a title row
 * above most sections.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.four.OverdueRecord;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.ContractInfo;
import com.velvora.app.crqs2.i.bean.three.CurrAccountInfo;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;
import com.velvora.app.crqs2.i.bean.two.Loan;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * 打印贷款部分
 *
 */
public class PrintLoan extends IPrintHTML {

	public PrintLoan() {
	}

	public PrintLoan(Map<String, String> iProperties) {
		// iProperties is assigned before initIProperties is called, so the inherited
		// initialisation runs with the supplied map already in place.
		this.iProperties = iProperties;
		this.initIProperties();
	}

	/**
	 * 打印贷款部分
	 * 
	 * @param loans
	 *            信用报告的贷款集合
	 * @param file
	 *            生成的文件
	 */
	public void print(List<Loan> loans, File file) {
		// The section opens a div and a one-row title table that is closed at once, so the title
		// stands apart from the per-loan tables written after it.
		String divStyle = "<br /><div id=\"Loan\" align=\"center\">";
		String biaoStyle = tableStyle;
		String content = trHead + "<td class=\"td-style3\" align=\"center\">（二）贷款</td>" + trTail;

		StringBuffer sb = new StringBuffer();
		sb.append(divStyle).append(biaoStyle).append(content).append(tableTail);

		// With no loans, mode 1 writes the title table and falls through to the closing div below.
		// Modes 2 and 3 return before anything is written, so neither the opening div nor its
		// closing tag appears in the output.
		if (loans == null || loans.size() == 0) {
			// 留空打印
			if (iPrMode == 1) {
				new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return;
			}
		} else {
			// The title goes out once, before the loop. Each later piece goes to the same file
			// path through its own FileProcessHandler call, in the order the PrintWriter overload
			// prints them.
			new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
			for (int i = 0; i < loans.size(); i++) {

				Loan loan = loans.get(i);
				
				// An exception thrown while one section is built is swallowed. Only that piece is
				// skipped; the loan's other sections and the following loans still print. The list
				// index is passed so the cue can be numbered.
				try {
					new FileProcessHandler().stringToFile(getCue(loan,i), file.getPath(), true);
				} catch (Exception e) {
				}
				
				// Every loan's sections go into one table: a settled loan's special trades are printed too
				new FileProcessHandler().stringToFile(tableStyle, file.getPath(), true);
				
				//不是结清的贷款才有的部分
				if (!isSettled_loan(loan.getState())) {
					// Current account, current overdue and 24-month payment state are written only
					// when isSettled_loan reports the state as not settled. The state string is
					// passed along because getCurrAccountInfo prints it in its first column.
					try {
						new FileProcessHandler().stringToFile(getCurrAccountInfo(loan.getCurrAccountInfo(), loan.getState()), file.getPath(), true);
					} catch (Exception e) {
					}
					try {
						new FileProcessHandler().stringToFile(getCurrOverdue(loan.getCurrOverdue()), file.getPath(), true);
					} catch (Exception e) {
					}
					try {
						new FileProcessHandler().stringToFile(getLatest24MonthPaymentState(loan.getLatest24MonthPaymentState()), file.getPath(), true);
					} catch (Exception e) {
					}
				}
				try {
					// The five-year overdue record and the special trades are written for every
					// loan, whatever its state.
					new FileProcessHandler().stringToFile(getLatest5YearOverdueRecord(loan.getLatest5YearOverdueRecord()), file.getPath(), true);
				} catch (Exception e) {
				}
				try {
					new FileProcessHandler().stringToFile(getSpecialTrade(loan.getSpecialTrade()), file.getPath(), true);
				} catch (Exception e) {
				}
				//不是结清的贷款才有的部分
				if (!isSettled_loan(loan.getState())) {
					try {
						new FileProcessHandler().stringToFile(getBankIlluminate(loan.getBankIlluminate()), file.getPath(), true);
					} catch (Exception e) {
					}
				}
				//未结清或发生了五年内逾期的贷款才会有本人声明等部分
				if (!isSettled(loan.getState()) || loan.getLatest5YearOverdueRecord() != null) {
					// This test uses isSettled rather than isSettled_loan. It also admits any loan
					// whose five-year overdue record object is non-null, even when that object
					// holds no entries.
					try {
						new FileProcessHandler().stringToFile(getAnnounceInfo(loan.getAnnounceInfo()), file.getPath(), true);
					} catch (Exception e) {
					}
					try {
						new FileProcessHandler().stringToFile(getDissentInfo(loan.getDissentInfo()), file.getPath(), true);
					} catch (Exception e) {
					}
				}
				// Closes the table opened after the cue, so each loan's sections end up in one
				// table.
				new FileProcessHandler().stringToFile(tableTail, file.getPath(), true);
			}
		}
		// The closing div is written after all loans, and also after the mode 1 empty-list title.
		sb = new StringBuffer();
		sb.append(divTail);
		new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
	}

	/**
	 * Mirrors the file overload step for step, but prints to out. The writer is neither flushed
	 * nor closed here.
	 */
	public void print(List<Loan> loans, PrintWriter out) {
		String divStyle = "<br /><div id=\"Loan\" align=\"center\">";
		String biaoStyle = tableStyle;
		String content = trHead + "<td class=\"td-style3\" align=\"center\">（二）贷款</td>" + trTail;

		StringBuffer sb = new StringBuffer();
		sb.append(divStyle).append(biaoStyle).append(content).append(tableTail);

		if (loans == null || loans.size() == 0) {
			// 留空打印
			if (iPrMode == 1) {
				out.print(sb.toString());
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return;
			}
		} else {
			// As in the file overload, the title table is printed once, before the per-loan loop.
			out.print(sb.toString());
			for (int i = 0; i < loans.size(); i++) {

				Loan loan = loans.get(i);
				
				try {
					out.print(getCue(loan,i));
				} catch (Exception e) {
				}
				
				// Every loan's sections go into one table: a settled loan's special trades are printed too
				out.print(tableStyle);
				
				//不是结清的贷款才有的部分
				if (!isSettled_loan(loan.getState())) {
					try {
						out.print(getCurrAccountInfo(loan.getCurrAccountInfo(), loan.getState()));
					} catch (Exception e) {
					}
					try {
						out.print(getCurrOverdue(loan.getCurrOverdue()));
					} catch (Exception e) {
					}
					try {
						out.print(getLatest24MonthPaymentState(loan.getLatest24MonthPaymentState()));
					} catch (Exception e) {
					}
				}
				try {
					out.print(getLatest5YearOverdueRecord(loan.getLatest5YearOverdueRecord()));
				} catch (Exception e) {
				}
				try {
					out.print(getSpecialTrade(loan.getSpecialTrade()));
				} catch (Exception e) {
				}
				//不是结清的贷款才有的部分
				if (!isSettled_loan(loan.getState())) {
					try {
						out.print(getBankIlluminate(loan.getBankIlluminate()));
					} catch (Exception e) {
					}
				}
				//未结清或发生了五年内逾期的贷款才会有本人声明等部分
				if (!isSettled(loan.getState()) || loan.getLatest5YearOverdueRecord() != null) {
					try {
						out.print(getAnnounceInfo(loan.getAnnounceInfo()));
					} catch (Exception e) {
					}
					try {
						out.print(getDissentInfo(loan.getDissentInfo()));
					} catch (Exception e) {
					}
				}
				out.print(tableTail);
			}
		}
		// The closing div matches the opening div printed with the title; the early return for
		// modes 2 and 3 skips both.
		sb = new StringBuffer();
		sb.append(divTail);
		out.print(sb.toString());
	}

	/**
	 * 打印出基本信息提示
	 */
	protected String getCue(Loan loan,int i){
		// Builds a standalone table that is closed before returning. The number is the zero-based
		// index plus one: the third loan (i = 2) prints as "3." followed by its cue text. The cue
		// text is appended as is, without printStyle.
		StringBuffer sb = new StringBuffer();
		sb.append(brTail).append(brTail).append(tableStyle);
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("基本信息提示").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		sb.append(trHead).append(iTdStyle_l);
		sb.append((i+1) + "." +loan.getCue() + tdTail).append(trTail);
		sb.append(tableTail);
		if(isDetail){
			// In detail mode an extra break separates the cue from the section table that print
			// opens next.
			sb.append(brTail);
		}
		return sb.toString();
	}
	/**
	 * 获取合同信息
	 */
	protected String getContractInfo(ContractInfo loan) {
		// Eleven header columns whose colspans add up to 24 (2 ×9 + 3 ×2). That is the same width
		// as the 24 payment-state cells, so sections stacked in one table share a grid.
		String contract_info = "<tr class=\"font\"><td colspan=\"2\" align=\"center\">贷款机构</td><td colspan=\"2\" align=\"center\">机构类型</td><td colspan=\"2\" align=\"center\">业务号</td><td colspan=\"2\" align=\"center\">贷款种类细分</td>" + 
		"<td colspan=\"2\" align=\"center\">币种</td><td colspan=\"2\" align=\"center\">发放日期</td><td colspan=\"2\" align=\"center\">到期日期</td><td colspan=\"3\" align=\"center\">合同金额</td>" + 
		"<td colspan=\"2\" align=\"center\">担保方式</td><td colspan=\"2\" align=\"center\">还款频率</td><td colspan=\"3\" align=\"center\">还款期数</td>";
		// 报告模型中未定义时，留空打印
		if (loan == null) {
			// In mode 1 a missing contract is replaced by an empty ContractInfo, so every cell
			// still goes through printStyle with the bean's default values. Modes 2 and 3 return
			// an empty string before any header is built.
			if (iPrMode == 1) {
				loan = new ContractInfo();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer sb = new StringBuffer();

		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("贷款的合同信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		// The header strings open a tr but never close it, so trTail is appended after each one
		// here and in the other sections.
		sb.append(contract_info).append(trTail).append(theadTail);

		// Data cells follow the header order. The contract-amount and repayment-count columns use
		// tdStyle3, matching their header colspan of 3.
		sb.append(trHead).append(tdStyle2).append(printStyle(loan.getFinanceOrg())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getFinanceType())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getAccount())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getType())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getCurrency())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getOpenDate())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getEndDate())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getCreditLimitAmount())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getGuaranteeType())).append(tdTail);
		sb.append(tdStyle2).append(printStyle(loan.getPaymentRating())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getPaymentCyc())).append(tdTail).append(trTail);
		return sb.toString();
	}

	/**
	 * 获取账户状态
	 */
	protected String getState(Loan loan) {
		// This has no null handling, so the loan must not be null. It emits one full-width row
		// holding a label and the state.
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("账户状态").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(trHead).append(tdStyle24).append("账户状态：").append(printStyle(loan.getState()))
				.append(tdTail).append(trTail);
		return sb.toString();
	}

	/**
	 * 获取当前账户信息
	 */
	protected String getCurrAccountInfo(CurrAccountInfo loan, String state) {
		// Eight columns of colspan 3, totalling 24.
		String currAccountInfo = "<tr class=\"font\"><td colspan=\"3\" align=\"center\">账户状态</td><td colspan=\"3\" align=\"center\">五级分类</td>" + 
		"<td colspan=\"3\" align=\"center\">本金余额</td><td colspan=\"3\" align=\"center\">剩余还款期数</td><td colspan=\"3\" align=\"center\">本月应还款</td>" + 
		"<td colspan=\"3\" align=\"center\">应还款日</td><td colspan=\"3\" align=\"center\">本月实还款</td><td colspan=\"3\" align=\"center\">最近一次还款日期</td>";

		if (loan == null) {
			if (iPrMode == 1) {
				loan = new CurrAccountInfo();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer sb = new StringBuffer();

		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("当前账户信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(currAccountInfo).append(trTail).append(theadTail);

		// The first column comes from the state argument rather than from CurrAccountInfo, which
		// is why print passes loan.getState() alongside it.
		sb.append(trHead).append(tdStyle3).append(printStyle(state)).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getClass5State())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getBalance())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getRemainPaymentCyc())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getScheduledPaymentAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getScheduledPaymentDate())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getActualPaymentAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(loan.getRecentPayDate())).append(tdTail).append(trTail);
		return sb.toString();
	}

	/**
	 * 获取当前逾期
	 */
	protected String getCurrOverdue(CurrOverdueParent loan) {
		// Six columns of colspan 4, totalling 24, covering the overdue count, the overdue amount
		// and four age bands of unpaid principal.
		String currOverdue = "<tr class=\"font\"><td colspan=\"4\" align=\"center\">当前逾期期数</td><td colspan=\"4\" align=\"center\">当前逾期金额</td>" + 
		"<td colspan=\"4\" align=\"center\">逾期31—60天未还本金</td><td colspan=\"4\" align=\"center\">逾期61－90天未还本金</td>" + 
		"<td colspan=\"4\" align=\"center\">逾期91－180天未还本金</td><td colspan=\"4\" align=\"center\">逾期180天以上未还本金</td>";

		if (loan == null) {
			if (iPrMode == 1) {
				// Mode 1 substitutes an empty bean so the row prints with default values. Modes 2
				// and 3 drop the whole section.
				loan = new CurrOverdueParent();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer sb = new StringBuffer();

		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("当前逾期信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(currOverdue).append(trTail).append(theadTail);

		sb.append(trHead).append(tdStyle4).append(printStyle(loan.getCurrOverdueCyc())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(loan.getCurrOverdueAmount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(loan.getOverdue31To60Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(loan.getOverdue61To90Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(loan.getOverdue91To180Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(loan.getOverdueOver180Amount())).append(tdTail).append(trTail);

		return sb.toString();
	}

	/**
	 * 获取最近24个月还款状态
	 */
	protected String getLatest24MonthPaymentState(PaymentStateParent loan) {
		if (loan == null) {
			if (iPrMode == 1) {
				loan = new PaymentStateParent();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer sb = new StringBuffer();
		
		// Unlike most sections, the thead wrapper is always written and only the title row depends
		// on isDetail. The begin-to-end month row is always present.
		sb.append(theadHead2);
		if(isDetail){
			sb.append(trHead).append(tdStyle24).append("最近24个月还款状态").append(tdTail).append(trTail);
		}

		sb.append(trHead).append(tdStyle24).append(printStyle(loan.getBeginMonth())).append("-")
				.append(printStyle(loan.getEndMonth())).append("还款记录").append(tdTail).append(trTail);
		sb.append(theadTail);

		String state = loan.getLatest24State();
		// A null state is treated as empty, so the row becomes 24 dashes.
		if (state == null)
			state = "";
		// Pads to 24 characters: a state of length 20 gets four "-" appended. A state longer than
		// 24 gives a negative sLength and no padding, and the loop below shows only its first 24
		// characters.
		int sLength = 24 - state.length();
		// 位数不足24时 用 - 做补充
		if (sLength > 0) {
			for (int i = 0; i < sLength; i++) {
				state += "-";
			}
		}
		sb.append(trHead);
		// One cell per character, always exactly 24 cells, so charAt never goes past the padded
		// string.
		for (int j = 0; j < 24; j++) {
			sb.append(tdStyle).append(state.charAt(j)).append(tdTail);
		}
		sb.append(trTail);

		return sb.toString();
	}

	/**
	 * 获取最近5年逾期记录
	 */
	protected String getLatest5YearOverdueRecord(Latest5YearOverdueRecordParent loan) {
		if (loan == null) {
			if (iPrMode == 1) {
				loan = new Latest5YearOverdueRecordParent();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer sb = new StringBuffer();
		
		// As with the 24-month state, the thead wrapper and the period row are written whether or
		// not isDetail is set.
		sb.append(theadHead2);
		if(isDetail){
			sb.append(trHead).append(tdStyle24).append("最近5年内的逾期记录").append(tdTail).append(trTail);
		}
		
		sb.append(trHead).append(tdStyle24).append(printStyle(loan.getBeginMonth())).append("-")
				.append(printStyle(loan.getEndMonth())).append("逾期记录").append(tdTail).append(trTail);
		sb.append(theadTail);

		// In modes 2 and 3 an empty or null record list makes getOverdueRecord return an empty
		// string, leaving this title and period row with no record table under it.
		sb.append(getOverdueRecord(loan.getOverdueRecord()));

		return sb.toString();
	}
	//查询逾期记录明细
	protected String getOverdueRecord(List<OverdueRecord> loan) {
		// Six header columns hold two records side by side, three columns each.
		String title = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">逾期月份</td><td colspan=\"4\" align=\"center\">逾期持续月数</td><td colspan=\"4\" align=\"center\">逾期金额</td>" + 
		"<td colspan=\"4\" align=\"center\">逾期月份</td><td colspan=\"4\" align=\"center\">逾期持续月数</td><td colspan=\"4\" align=\"center\">逾期金额</td>";
		
		StringBuffer sb = new StringBuffer();
		sb.append(theadHead);
		sb.append(title).append(trTail).append(theadTail);
		// Records are paired per row: i advances one extra step when a second record exists. With
		// 3 records, row one holds records 0 and 1 (i goes from 0 to 1 inside, then to 2 at the
		// loop step), and row two holds record 2 with three "--" cells on the right.
		if(loan != null && loan.size() != 0){
			for(int i = 0;i < loan.size();i++){
				OverdueRecord load1 = loan.get(i);
				
				sb.append(trHead).append(tdStyle4).append(printStyle(load1.getMonth())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load1.getLastMonths())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load1.getAmount())).append(tdTail);
				
				if(i+1 < loan.size()){
					OverdueRecord load2 = loan.get(i+1);
					
					sb.append(tdStyle4).append(printStyle(load2.getMonth())).append(tdTail);
					sb.append(tdStyle4).append(printStyle(load2.getLastMonths())).append(tdTail);
					sb.append(tdStyle4).append(printStyle(load2.getAmount())).append(tdTail);
					i++;
				}else{
					sb.append(tdStyle4).append("--").append(tdTail);
					sb.append(tdStyle4).append("--").append(tdTail);
					sb.append(tdStyle4).append("--").append(tdTail);
				}
				sb.append(trTail);
			}
		}else{
			// An empty or null list gives one row of six "--" cells in mode 1. Modes 2 and 3
			// discard even the header built above and return an empty string.
			if(iPrMode == 1){
				sb.append(trHead).append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			if(iPrMode == 2 || iPrMode == 3){
				return "";
			}
		}
		return sb.toString();
	}

	/**
	 * 获取特殊交易
	 */
	protected String getSpecialTrade(List<SpecialTradeParent> loan) {
		// Four columns of width 4 plus a detail column of 8, totalling 24.
		String speptrade = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">特殊交易类型</td><td colspan=\"4\" align=\"center\">发生日期</td>" + 
		"<td colspan=\"4\" align=\"center\">变更月数</td><td colspan=\"4\" align=\"center\">发生金额</td><td colspan=\"8\" align=\"center\">明细记录</td>";

		// No null check comes first here. The optional title and the header are built, and then
		// the list decides the body.
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("特殊交易信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(speptrade).append(trTail).append(theadTail);
		
		// One row per trade, in list order, with the detail text in the 8-wide cell.
		if(loan != null && loan.size() != 0){
			for(int j = 0;j < loan.size();j++){
				SpecialTradeParent load = loan.get(j);
				
				sb.append(trHead).append(tdStyle4).append(printStyle(load.getType())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load.getGetTime())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load.getChangingMonths())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load.getChangingAmount())).append(tdTail);
				sb.append(tdStyle8).append(printStyle(load.getContent())).append(tdTail).append(trTail);
			}
		}else{
			// An empty or null list yields a single "--" row in mode 1. Modes 2 and 3 return an
			// empty string, so the header built above is dropped too.
			if(iPrMode == 1){
				sb.append(trHead).append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle8).append("--").append(tdTail).append(trTail);
			}
			if(iPrMode == 2 || iPrMode == 3){
				return "";
			}
		}
		return sb.toString();
	}

	/**
	 * 获取与该笔业务相关的贷款机构说明
	 */
	protected String getBankIlluminate(List<BankIlluminateParent> loan) {
		// Colspans 4 + 10 + 10 = 24, for the number, the explanation and the date.
		String bank_illu = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">编号</td><td colspan=\"10\" align=\"center\">发卡机构说明</td><td colspan=\"10\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("与该笔业务相关的贷款机构说明").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(bank_illu).append(trTail).append(theadTail);
		
		if(loan != null && loan.size() != 0){
			for(int j = 0;j < loan.size();j++){
				BankIlluminateParent load = loan.get(j);
				
				// Rows are numbered from 1 (j + 1). The mode 1 placeholder row puts "0" in that
				// column instead.
				sb.append(trHead).append(tdStyle4).append(j + 1).append(tdTail);
				sb.append(tdStyle10).append(printStyle(load.getContent())).append(tdTail);
				sb.append(tdStyle10).append(printStyle(load.getGetTime())).append(tdTail).append(trTail);
			}
		}else{
			if(iPrMode == 1){
				sb.append(trHead).append(tdStyle4).append("0").append(tdTail);
				sb.append(tdStyle10).append("--").append(tdTail);
				sb.append(tdStyle10).append("--").append(tdTail).append(trTail);
			}
			if(iPrMode == 2 || iPrMode == 3){
				return "";
			}
		}
		return sb.toString();
	}

	/**
	 * 获取异议标注
	 */
	protected String getDissentInfo(List<Dissent> loan) {
		// The content takes 20 of the 24 columns and the date the remaining 4. getAnnounceInfo
		// uses the same layout.
		String dissent = " <tr class=\"font\"><td colspan=\"20\" align=\"center\">异议标注</td><td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("异议标注").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(dissent).append(trTail).append(theadTail);
		
		if(loan != null && loan.size() != 0){
			for(int j = 0;j < loan.size();j++){
				Dissent load = loan.get(j);
				
				sb.append(trHead).append(tdStyle20).append(printStyle(load.getContent())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load.getGetTime())).append(tdTail).append(trTail);
			}
		}else{
			// With no dissents, mode 1 prints one placeholder row. Modes 2 and 3 return an empty
			// string and drop the header as well.
			if(iPrMode == 1){
				sb.append(trHead).append(tdStyle20).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			if(iPrMode == 2 || iPrMode == 3){
				return "";
			}
		}
		return sb.toString();
	}

	/**
	 * 获取本人声明
	 */
	protected String getAnnounceInfo(List<AnnounceParent> loan) {
		// Same shape as getDissentInfo: one row per statement with its date. print writes the
		// announcements before the dissents.
		String announce = " <tr class=\"font\"><td colspan=\"20\" align=\"center\">本人声明</td><td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("本人声明").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(announce).append(trTail).append(theadTail);
		
		if(loan != null && loan.size() != 0){
			for(int j = 0;j < loan.size();j++){
				AnnounceParent load = loan.get(j);
				
				sb.append(trHead).append(tdStyle20).append(printStyle(load.getContent())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(load.getGetTime())).append(tdTail).append(trTail);
			}
		}else{
			// With no statements, mode 1 prints one "--" row across the content and date columns.
			// Modes 2 and 3 return an empty string, so no header appears either.
			if(iPrMode == 1){
				sb.append(trHead).append(tdStyle20).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			if(iPrMode == 2 || iPrMode == 3){
				return "";
			}
		}
		return sb.toString();
	}
}
