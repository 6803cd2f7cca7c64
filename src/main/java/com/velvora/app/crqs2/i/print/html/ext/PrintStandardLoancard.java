/*
 * Renders a list of StandardLoancard records as an HTML section, either appended to a file through
 * FileProcessHandler or printed to a PrintWriter. Both print overloads write a heading that opens
 * a div, then for each card a numbered cue followed by section tables built by the protected get*
 * helpers, and finally divTail. Each helper assembles markup in a StringBuffer from fragments and
 * flags inherited from IPrintHTML: isDetail adds a section title row, and iPrMode decides what
 * missing data does, with mode 1 printing placeholders and modes 2 and 3 dropping the section.
 * Each helper call in the card loop sits in its own try block, so an exception loses only that
 * section.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.four.OverdueRecord;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.AwardCreditInfoParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.RepayInfoParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;
import com.velvora.app.crqs2.i.bean.two.StandardLoancard;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; every flag and markup fragment it reads (iPrMode, isDetail,
 * tableStyle, tdTail and the rest) comes from IPrintHTML, so the output depends on how those are
 * set before print is called.
 */
public class PrintStandardLoancard  extends IPrintHTML{

	/**
	 * Leaves iProperties unassigned and does not call initIProperties; only the map-taking
	 * constructor does both.
	 */
	public PrintStandardLoancard() {
	}

	// prop初始化参数的时，会自动调用初始化函数（initIProperties） 
	public PrintStandardLoancard(Map<String, String> prop) {
		iProperties = prop; 
		// Runs only after iProperties holds the given map, so the initialisation works on the
		// caller's properties.
		initIProperties();
	}

	public void print(List<StandardLoancard> list,File file) {
		// The div opened here is not closed in this string; it stays open across every card and is
		// closed only by divTail at the end, so all card output lands inside it.
		String strThead = "<br /><div id=\"Loancard\" align=\"center\">" + tableStyle + trHead + "<td class=\"td-style3\" align=\"center\">（四）准贷记卡</td>" + trTail + tableTail;
		StringBuffer strHtml =new  StringBuffer();
		strHtml.append(strThead);
		
		// 无数据直接输出表头
		// 有数据则输出所有数据
		if (list == null || list.size() == 0) { 
			if(iPrMode==1){
				list = new LinkedList<StandardLoancard>();
				StandardLoancard standardLoancard = new StandardLoancard();
				 list.add(standardLoancard);
				}
			// Modes 2 and 3 return before anything is written, so an empty list yields no heading
			// and no divTail; any other mode writes the heading and then falls through to divTail.
			if(iPrMode==2||iPrMode==3){
				return ;
				}
			new FileProcessHandler().stringToFile(strHtml.toString(), file.getPath(), true);
		}else{
			// Each fragment is handed to stringToFile in turn with the same path and the flag
			// true, so the order of these calls is the order of the fragments in the output.
			new FileProcessHandler().stringToFile(strHtml.toString(), file.getPath(), true);

			for (int i = 0; i < list.size(); i++) {
				StandardLoancard standardLoancard = list.get(i);
			
				//基本信息提示  
				try {
					// The card index i is passed so the cue can be numbered from 1.
					new FileProcessHandler().stringToFile(getCue(standardLoancard, i), file.getPath(), true);
				} catch (Exception e) {
				} 
				// A card gets its own table only when isSettled reports it unsettled or it has a
				// 5-year overdue record; the same test guards tableTail below, so the opening and
				// closing tags are written in pairs.
				if (!isSettled(standardLoancard.getState()) || standardLoancard.getLatest5YearOverdueRecord()!=null) {
					new FileProcessHandler().stringToFile(tableStyle, file.getPath(), true);
				}
				//准贷记卡使用/还款情况
				if(!isSettled_loancard(standardLoancard.getState())){
					try {
						new FileProcessHandler().stringToFile(getRepayInfo(standardLoancard.getRepayInfo(),standardLoancard.getCurrOverdue(),standardLoancard.getState()), file.getPath(), true);
					} catch (Exception e) { 
					}   
					
				//最近24个月还款状态
					try {
						new FileProcessHandler().stringToFile(getLatest24MonthPaymentState(standardLoancard.getLatest24MonthPaymentState()), file.getPath(), true);
					} catch (Exception e) {
					}	
				}
				//最近5年内的透支记录
					try {
						// The 5-year record and special trades are requested for every card
						// whatever its state; the helpers decide by iPrMode whether a missing
						// value gives placeholders or an empty string.
						new FileProcessHandler().stringToFile(getLatest5YearOverdueRecord(standardLoancard.getLatest5YearOverdueRecord()), file.getPath(), true);
					} catch (Exception e) {
					}
				//特殊交易信息
					try {
						new FileProcessHandler().stringToFile(getSpecialTrade(standardLoancard.getSpecialTrade()), file.getPath(), true);
					} catch (Exception e) {
					}
				//与该笔业务相关的贷款机构说明 
				
				if(!isSettled_loancard(standardLoancard.getState())){
					try {
						// Institution notes follow the same isSettled_loancard test as the
						// repayment block.
						new FileProcessHandler().stringToFile(getBankIlluminate(standardLoancard.getBankIlluminate()), file.getPath(), true);
					} catch (Exception e) { 
					}
				}			
				//本人声明、异议标注
				if (!isSettled(standardLoancard.getState()) || standardLoancard.getLatest5YearOverdueRecord()!=null) {
					try {					
						new FileProcessHandler().stringToFile(getAnnounceInfo(standardLoancard.getAnnounceInfo()), file.getPath(), true);
					} catch (Exception e) {
					}
					
					try {
						new FileProcessHandler().stringToFile(getDissentInfo(standardLoancard.getDissentInfo()), file.getPath(), true);
					} catch (Exception e) {
					}
		
					// Closes the card table opened under the identical condition above.
					new FileProcessHandler().stringToFile(tableTail, file.getPath(), true);
				}
			} 
		}  
		// Reached after either branch unless the mode 2/3 early return fired, closing the div from
		// the heading.
		strHtml=new  StringBuffer();
		strHtml.append(divTail);
		new FileProcessHandler().stringToFile(strHtml.toString(), file.getPath(), true);
	}
	
	/**
	 * Prints each fragment straight to out in the same order as the file overload; it neither
	 * flushes nor closes the writer, which stays owned by the caller.
	 */
	public void print(List<StandardLoancard> list,PrintWriter out) {
		String strThead = "<br /><div id=\"Loancard\" align=\"center\">" + tableStyle + trHead + "<td class=\"td-style3\" align=\"center\">（四）准贷记卡</td>" + trTail + tableTail;
		StringBuffer strHtml =new  StringBuffer();
		strHtml.append(strThead);
		
		// 无数据直接输出表头
		// 有数据则输出所有数据
		if (list == null || list.size() == 0) { 
			if(iPrMode==1){
				list = new LinkedList<StandardLoancard>();
				StandardLoancard standardLoancard = new StandardLoancard();
				 list.add(standardLoancard);
				}
			if(iPrMode==2||iPrMode==3){
				return ;
				}
			out.print(strHtml.toString());
		}else{
			out.print(strHtml.toString());

			for (int i = 0; i < list.size(); i++) {
				StandardLoancard standardLoancard = list.get(i);
			
				//基本信息提示  
				try {
					out.print(getCue(standardLoancard, i));
				} catch (Exception e) {
				}
				// Guarded by the same test as the tableTail print further down so the tags pair
				// up.
				if (!isSettled(standardLoancard.getState()) || standardLoancard.getLatest5YearOverdueRecord()!=null) {
					strHtml = new StringBuffer();
					strHtml.append(tableStyle);
					out.print(strHtml.toString());
				}
				//准贷记卡使用/还款情况
				if(!isSettled_loancard(standardLoancard.getState())){
					try {
						out.print(getRepayInfo(standardLoancard.getRepayInfo(),standardLoancard.getCurrOverdue(),standardLoancard.getState()));
					} catch (Exception e) { 
					}   
					
				//最近24个月还款状态
					try {
						out.print(getLatest24MonthPaymentState(standardLoancard.getLatest24MonthPaymentState()));
					} catch (Exception e) {
					}	
				}
				//最近5年内的透支记录
					try {
						out.print(getLatest5YearOverdueRecord(standardLoancard.getLatest5YearOverdueRecord()));
					} catch (Exception e) {
					}
				//特殊交易信息
					try {
						out.print(getSpecialTrade(standardLoancard.getSpecialTrade()));
					} catch (Exception e) {
					}
				//与该笔业务相关的贷款机构说明 
				
				if(!isSettled_loan(standardLoancard.getState())){
					try {
						out.print(getBankIlluminate(standardLoancard.getBankIlluminate()));
					} catch (Exception e) {
					}
				}			
				//本人声明、异议标注
				if (!isSettled(standardLoancard.getState()) || standardLoancard.getLatest5YearOverdueRecord()!=null) {
					try {					
						out.print(getAnnounceInfo(standardLoancard.getAnnounceInfo()));
					} catch (Exception e) {
					}
					
					try {
						out.print(getDissentInfo(standardLoancard.getDissentInfo()));
					} catch (Exception e) {
					}
		
					// Ends the card table opened under the identical condition above.
					strHtml=new  StringBuffer();
					strHtml.append(tableTail);
					out.print(strHtml.toString());
				}
			} 
		} 
		strHtml=new  StringBuffer();
		strHtml.append(divTail);
		out.print(strHtml.toString());
	}
	
	//==============================================内部函数 

	/**
	 * 基本信息提示
	 * 
	 * @param standardLoancard
	 * @return String
	 */
	protected String getCue(StandardLoancard standardLoancard, int i) {
		// Builds a self-contained table: two breaks, the optional title, then one left-aligned row
		// "n.cue" with n = i + 1, so the first card (i = 0) reads "1." followed by getCue(). The
		// table is closed inside this string, before the caller opens the card table.
		StringBuffer strHtml = new StringBuffer();

		strHtml.append(brTail).append(brTail).append(tableStyle);
		if (isDetail) { 
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("基本信息提示").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}

		strHtml.append(trHead).append(iTdStyle_l);
		strHtml.append((i + 1) + "." + standardLoancard.getCue() + tdTail + trTail + tableTail);

		// The trailing break is added only in detail mode.
		if (isDetail) {
			strHtml.append(brTail);
		}
		return strHtml.toString();
	}

	/**
	 * 贷记卡授信情况
	 * 
	 * @param awardCreditInfo
	 * @return String
	 */
	protected String getAwardCreditInfo(AwardCreditInfoParent awardCreditInfo) {
		// Column spans 3+3+3+3+4+4+4 add up to 24, the width of the tdStyle24 title row.
		String strTitle = "<tr class=\"font\">"
				+ "<td colspan=\"3\" align=\"center\">发卡机构</td>" + "<td colspan=\"3\" align=\"center\">机构类型</td>"
				+ "<td colspan=\"3\" align=\"center\">业务号</td>" + "<td colspan=\"3\" align=\"center\">币种</td>"
				+ "<td colspan=\"4\" align=\"center\">发卡日期</td>" + "<td colspan=\"4\" align=\"center\">授信额度</td>"
				+ "<td colspan=\"4\" align=\"center\">担保方式</td>";

		// Mode 1 substitutes an empty bean so every cell prints through printStyle; modes 2 and 3
		// skip the whole block.
		if (awardCreditInfo == null) {
			if (iPrMode == 1) {
				awardCreditInfo = new AwardCreditInfoParent();
			}

			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}
		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("贷记卡授信情况").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}

		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// Cell styles mirror the header spans: tdStyle3 for the first four columns, tdStyle4 for
		// the last three.
		strHtml.append(trHead).append(tdStyle3).append(printStyle(awardCreditInfo.getFinanceOrg())).append(tdTail);
		strHtml.append(tdStyle3).append(printStyle(awardCreditInfo.getFinanceType())).append(tdTail);
		strHtml.append(tdStyle3).append(printStyle(awardCreditInfo.getAccount())).append(tdTail);
		strHtml.append(tdStyle3).append(printStyle(awardCreditInfo.getCurrency())).append(tdTail);
		strHtml.append(tdStyle4).append(printStyle(awardCreditInfo.getOpenDate())).append(tdTail);
		strHtml.append(tdStyle4).append(printStyle(awardCreditInfo.getCreditLimitAmount())).append(tdTail);
		strHtml.append(tdStyle4).append(printStyle(awardCreditInfo.getGuaranteeType())).append(tdTail).append(trTail);
		return strHtml.toString();
	}

	/**
	 * 账户状态
	 */
	protected String getState(StandardLoancard standardLoancard) {
		// Produces one full-width row labelled with the state, preceded by a title row only in
		// detail mode.
		StringBuffer strHtml = new StringBuffer();

		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("账户状态").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(trHead + tdStyle24 + "账户状态：" + printStyle(standardLoancard.getState()) + tdTail + trTail);
		return strHtml.toString();
	}

	/**
	 * The first column shows the state passed in by the caller, not a value taken from repayInfo.
	 * The last column comes from currOverdue; a null currOverdue prints as an empty placeholder. Any exception
	 * is swallowed by the caller and drops the whole block.
	 */
	protected String getRepayInfo(RepayInfoParent repayInfo,CurrOverdueParent currOverdue,String state) {
		// Eight columns of span 3 fill the same 24-column width as the other sections.
		String strTitle = "<tr class=\"font\">"
				+ "<td colspan=\"3\" align=\"center\">账户状态</td>" 
				+ "<td colspan=\"3\" align=\"center\">透支余额</td>"
				+ "<td colspan=\"3\" align=\"center\">最近6个月平均透支余额</td>" 
				+ "<td colspan=\"3\" align=\"center\">最大透支余额</td>"
				+ "<td colspan=\"3\" align=\"center\">账单日</td>"
				+ "<td colspan=\"3\" align=\"center\">本月实还款</td>"
				+ "<td colspan=\"3\" align=\"center\">最近一次还款日期</td>"
				+ "<td colspan=\"3\" align=\"center\">透支180天以上未还本金</td>";
		// In mode 1 a null repayInfo is replaced with a placeholder; a null currOverdue always is.
		// Modes 2 and 3 skip the block when repayInfo is null.
		if (currOverdue == null) {
			currOverdue = new CurrOverdueParent();
		}
		if (repayInfo == null) {
			if (iPrMode == 1) {
				repayInfo = new RepayInfoParent();
			}

			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}
		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("使用/还款情况").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// Row cells follow the header order, so a new column needs a matching header cell and
		// getter cell at the same position.
		strHtml.append(trHead+tdStyle3 + printStyle(state) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getUsedCreditLimitAmount()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getLatest6MonthUsedAvgAmount()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getUsedHighestAmount()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getScheduledPaymentDate()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getActualPaymentAmount()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(repayInfo.getRecentPayDate()) + tdTail);
		strHtml.append(tdStyle3 + printStyle(currOverdue.getOverdueOver180Amount()) + tdTail + trTail);
		return strHtml.toString();
	}

	/**
	 * 当前逾期
	 * 
	 * @param currOverdue
	 *            CurrOverdue
	 * @return String
	 */
	protected String getCurrOverdue(CurrOverdueParent currOverdue) {
		// Six columns of span 4 make up the 24-column width.
		String strTitle = "<tr class=\"font\">"
				+ "<td colspan=\"4\" align=\"center\">当前逾期期数</td>" 
				+ "<td colspan=\"4\" align=\"center\">当前逾期金额</td>"
				+ "<td colspan=\"4\" align=\"center\">逾期31—60天未还本金</td>" 
				+ "<td colspan=\"4\" align=\"center\">逾期61－90天未还本金</td>"
				+ "<td colspan=\"4\" align=\"center\">逾期91－180天未还本金</td>" 
				+ "<td colspan=\"4\" align=\"center\">逾期180天以上未还本金</td>";

		// Mode 1 prints an empty bean's fields; modes 2 and 3 omit the section.
		if (currOverdue == null) {
			if (iPrMode == 1) {
				currOverdue = new CurrOverdueParent();
			}

			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		}

		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("当前逾期信息").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		strHtml.append(trHead + tdStyle4 + printStyle(currOverdue.getCurrOverdueCyc()) + tdTail);
		strHtml.append(tdStyle4 + printStyle(currOverdue.getCurrOverdueAmount()) + tdTail);
		strHtml.append(tdStyle4 + printStyle(currOverdue.getOverdue31To60Amount()) + tdTail);
		strHtml.append(tdStyle4 + printStyle(currOverdue.getOverdue61To90Amount()) + tdTail);
		strHtml.append(tdStyle4 + printStyle(currOverdue.getOverdue91To180Amount()) + tdTail);
		strHtml.append(tdStyle4 + printStyle(currOverdue.getOverdueOver180Amount()) + tdTail + trTail);
		return strHtml.toString();
	}

	/**
	 * 最近24个月还款状态
	 * 
	 * @return String
	 */
	protected String getLatest24MonthPaymentState(PaymentStateParent latest24MonthPaymentState) {
		// Mode 1 falls back to an empty bean, so the period and state come from its getters; modes
		// 2 and 3 omit the section.
		if (latest24MonthPaymentState == null) { 
			if (iPrMode == 1) {
				latest24MonthPaymentState = new PaymentStateParent();
			} 
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}  
		}
		StringBuffer strHtml = new StringBuffer();

		// The header block is always opened here; isDetail adds only the title row, while the
		// "begin-end" period row is always printed.
		strHtml.append(theadHead2);
		if (isDetail) {
			strHtml.append(trHead).append(tdStyle24).append("最近24个月还款状态").append(tdTail).append(trTail);
		}
		strHtml.append(trHead + tdStyle24 + printStyle(latest24MonthPaymentState.getBeginMonth()) + "-"+ printStyle(latest24MonthPaymentState.getEndMonth())+ "还款记录" + tdTail + trTail);

		strHtml.append(theadTail);

		String latest24State = latest24MonthPaymentState.getLatest24State();
		if (latest24State == null) {
			latest24State = "";
		}

		// 不足24位时以"-"补齐
		int sLength = 24 - latest24State.length();
		if (sLength > 0) {
			for (int i = 0; i < sLength; i++) {
				latest24State += "-";
			}
		}

		strHtml.append(trHead);
		// Exactly 24 cells are printed, one character each, so a string longer than 24 shows only
		// its first 24 characters.
		for (int j = 0; j < 24; j++) {
			strHtml.append(tdStyle+latest24State.charAt(j)+tdTail);
		}

		strHtml.append(trTail);
		return strHtml.toString();
	}

 
	/**
	 * 最近5年内的透支记录
	 * 
	 * @return String
	 */
	protected String getLatest5YearOverdueRecord(Latest5YearOverdueRecordParent latest5YearOverdueRecord) {
		// Mode 1 builds an empty record so the period row and the placeholder table still print;
		// modes 2 and 3 return "".
		if (latest5YearOverdueRecord == null) { 
			if (iPrMode == 1) {
				latest5YearOverdueRecord = new Latest5YearOverdueRecordParent();
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}
		StringBuffer strHtml = new StringBuffer();
		String latest5 = "透支记录";

		strHtml.append(theadHead2);
		if (isDetail) {
			strHtml.append(trHead).append(tdStyle24).append("最近5年内的透支记录").append(tdTail).append(trTail);
		}
		// The period row reads begin month, "-", end month, then the label.
		strHtml.append(trHead + tdStyle24 + printStyle(latest5YearOverdueRecord.getBeginMonth()) + "-"+ printStyle(latest5YearOverdueRecord.getEndMonth()) + latest5 + tdTail + trTail);
		strHtml.append(theadTail);

		// The records table is built by getOverdueRecord; if it returns "" in modes 2 and 3, the
		// header and period row built above still remain.
		strHtml.append(getOverdueRecord(latest5YearOverdueRecord.getOverdueRecord()));
		return strHtml.toString();
	}

	// 每行输出两条透支记录
	protected String getOverdueRecord(List<OverdueRecord> list) {
		// Two identical three-column groups, each column span 4, so one row holds two records
		// across 24 columns.
		String strTitle = " <tr class=\"font\">"
				+ "<td colspan=\"4\" align=\"center\">透支月份</td>" 
				+ "<td colspan=\"4\" align=\"center\">透支持续月数</td>"
				+ "<td colspan=\"4\" align=\"center\">透支金额</td>" 
				+ "<td colspan=\"4\" align=\"center\">透支月份</td>"
				+ "<td colspan=\"4\" align=\"center\">透支持续月数</td>" 
				+ "<td colspan=\"4\" align=\"center\">透支金额</td>";
		StringBuffer strHtml = new StringBuffer();

		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// With no records, mode 1 prints one row of six "--" cells; modes 2 and 3 return "" and
		// discard the header already built.
		if (list == null || list.size() == 0) {
			if (iPrMode == 1) {
				strHtml.append(trHead + tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail + trTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			// Records are paired into rows: with 3 records, row one holds records 1 and 2 and row
			// two holds record 3 plus three "--" cells.
			for (int i = 0; i < list.size(); i++) {
				OverdueRecord overdueRecord = list.get(i);
				strHtml.append(trHead + tdStyle4 + printStyle(overdueRecord.getMonth()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(overdueRecord.getLastMonths()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(overdueRecord.getAmount()) + tdTail);

				if (i + 1 < list.size()) {
					OverdueRecord overdueRecord2 = list.get(i + 1);
					strHtml.append(tdStyle4 + printStyle(overdueRecord2.getMonth()) + tdTail);
					strHtml.append(tdStyle4 + printStyle(overdueRecord2.getLastMonths()) + tdTail);
					strHtml.append(tdStyle4 + printStyle(overdueRecord2.getAmount()) + tdTail);

					// Together with the loop's own increment this advances two records per row, so
					// the partner record is not printed again.
					i++;
				} else {
					strHtml.append(tdStyle4 + "--" + tdTail);
					strHtml.append(tdStyle4 + "--" + tdTail);
					strHtml.append(tdStyle4 + "--" + tdTail);
				}
				strHtml.append(trTail);
			}
		}
		return strHtml.toString();
	}

	/**
	 * 特殊交易信息
	 * 
	 * @return String
	 */
	protected String getSpecialTrade(List<SpecialTradeParent> list) {
		// Spans 4+4+4+4+8 give 24 columns, with the widest cell for the detail text.
		String strTitle = " <tr class=\"font\">"
				+ "<td colspan=\"4\" align=\"center\">特殊交易类型</td>" 
				+ "<td colspan=\"4\" align=\"center\">发生日期</td>"
				+ "<td colspan=\"4\" align=\"center\">变更月数</td>" 
				+ "<td colspan=\"4\" align=\"center\">发生金额</td>"
				+ "<td colspan=\"8\" align=\"center\">明细记录</td>";

		StringBuffer strHtml = new StringBuffer();

		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("特殊交易信息").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// Empty input gives a single "--" row in mode 1 and an empty string in modes 2 and 3,
		// header included.
		if (list == null || list.size() == 0) {
			if (iPrMode == 1) {
				strHtml.append(trHead + tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail);
				strHtml.append(tdStyle8 + "--" + tdTail + trTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			for (int j = 0; j < list.size(); j++) {
				SpecialTradeParent trade = list.get(j);
				strHtml.append(trHead + tdStyle4 + printStyle(trade.getType()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(trade.getGetTime()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(trade.getChangingMonths()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(trade.getChangingAmount()) + tdTail);
				strHtml.append(tdStyle8 + printStyle(trade.getContent()) + tdTail + trTail);
			}
		}
		return strHtml.toString();
	}

	// 与该笔业务相关的贷款机构说明
	protected String getBankIlluminate(List<BankIlluminateParent> list) {
		// Spans 4+10+10 give the 24-column width.
		String strTitle = " <tr class=\"font\">"
				+ "<td colspan=\"4\" align=\"center\">编号</td>" 
				+ "<td colspan=\"10\" align=\"center\">发卡机构说明</td>"
				+ "<td colspan=\"10\" align=\"center\">添加日期</td>";

		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("与该笔业务相关的贷款机构说明").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		if (list == null || list.size() == 0) {
			if (iPrMode == 1) {
				// The number column shows "0" when there are no notes, in place of a sequence
				// number.
				strHtml.append(trHead + tdStyle4 + "0" + tdTail);
				strHtml.append(tdStyle10 + "--" + tdTail);
				strHtml.append(tdStyle10 + "--" + tdTail + trTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			for (int j = 0; j < list.size(); j++) {
				BankIlluminateParent trade = list.get(j);
				// Notes are numbered from 1 by list position, so the first note shows 1.
				strHtml.append(trHead + tdStyle4 + (j + 1) + tdTail);
				strHtml.append(tdStyle10 + printStyle(trade.getContent()) + tdTail);
				strHtml.append(tdStyle10 + printStyle(trade.getGetTime()) + tdTail + trTail);
			}
		}
		return strHtml.toString();
	}

	// 异议标注
	protected String getDissentInfo(List<Dissent> list) {
		// One 20-column text cell and one 4-column date cell per row.
		String strTitle = " <tr class=\"font\">"
				+ "<td colspan=\"20\" align=\"center\">异议标注</td>"
				+ "<td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("异议标注").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// Mode 1 prints a placeholder row for an empty list; modes 2 and 3 return "", dropping the
		// header too.
		if (list == null || list.size() == 0) {
			if (iPrMode == 1) {
				strHtml.append(trHead + tdStyle4 + "0" + tdTail);
				strHtml.append(tdStyle20 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail + trTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			// Each entry gets one row with its content and date; unlike the institution notes,
			// rows are not numbered.
			for (int j = 0; j < list.size(); j++) {
				Dissent trade = list.get(j);
				strHtml.append(trHead + tdStyle20 + printStyle(trade.getContent()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(trade.getGetTime()) + tdTail + trTail);
			}
		}
		return strHtml.toString();
	}

	// 本人声明
	protected String getAnnounceInfo(List<AnnounceParent> list) {
		// Same two-column layout as the dissent table: 20 columns of text, 4 of date.
		String strTitle = " <tr class=\"font\">"
				+ "<td colspan=\"20\" align=\"center\">本人声明</td>"
				+ "<td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer strHtml = new StringBuffer();
		if (isDetail) {
			strHtml.append(theadHead2);
			strHtml.append(trHead).append(tdStyle24).append("本人声明").append(tdTail).append(trTail);
			strHtml.append(theadTail);
		}
		strHtml.append(theadHead);
		strHtml.append(strTitle).append(trTail).append(theadTail);

		// Mode 1 prints a "--" row for no statements; modes 2 and 3 return an empty string.
		if (list == null || list.size() == 0) {
			if (iPrMode == 1) {
				strHtml.append(trHead + tdStyle20 + "--" + tdTail);
				strHtml.append(tdStyle4 + "--" + tdTail + trTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			// One row per statement, in list order, with content and date passed through
			// printStyle.
			for (int j = 0; j < list.size(); j++) {
				AnnounceParent trade = list.get(j);
				strHtml.append(trHead + tdStyle20 + printStyle(trade.getContent()) + tdTail);
				strHtml.append(tdStyle4 + printStyle(trade.getGetTime()) + tdTail + trTail);
			}
		}
		return strHtml.toString();
	}
	

	//==============================================内部函数===================================end	
}
