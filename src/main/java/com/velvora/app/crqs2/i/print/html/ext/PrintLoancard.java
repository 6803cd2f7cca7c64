/*
 * Renders the credit-card section of an HTML report. print wraps a list of Loancard beans in a
 * titled div and, for each card, emits a cue table and a chain of sub-tables. The output goes
 * either through FileProcessHandler to a file path or to a PrintWriter. Each protected get* method
 * turns one part of a card into an HTML string, built from markup fragments, printStyle and the
 * iPrMode and isDetail settings inherited from IPrintHTML. For most get* methods iPrMode decides
 * what an absent part yields: mode 1 renders placeholder "--" cells, while modes 2 and 3 give an
 * empty string. The colspans in each header row add up to 24 column units.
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
import com.velvora.app.crqs2.i.bean.two.Loancard;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrintLoancard extends IPrintHTML{

	public PrintLoancard(){}
	
	/**
	 * The map is assigned before initIProperties runs, so the inherited settings are initialised
	 * from this map.
	 */
	public PrintLoancard(Map<String,String> iProperties){
		this.iProperties=iProperties;
		initIProperties();
	}
	
	/**
	 * Writes the section fragment by fragment, each through its own stringToFile call on the same
	 * path with the same flag, so the order of calls is the order of the markup.
	 */
	public void print(List<Loancard> loancardS,File file){
		
		// The title opens the Loancard div and closes its own heading table; the div stays open
		// until divTail is written at the end.
		String title = new StringBuilder().append("<br />")
				 				  .append("<div id=\"Loancard\" align=\"center\">")
								  .append(tableStyle)
								  .append(trHead)
								  .append("<td class=\"td-style3\" align=\"center\">（三）贷记卡</td>")
								  .append(trTail)
								  .append(tableTail)
								  .toString();
		StringBuffer sb = new StringBuffer();
		sb.append(title);
		// A null list and an empty list take the same else branch.
		if(loancardS!=null&&loancardS.size()!=0){
			
			// The title goes out only once at least one card exists, before the per-card loop.
			new FileProcessHandler().stringToFile(sb.toString(),file.getPath(),true);
			//遍历所有的贷记卡
			for(int i=0;i<loancardS.size();i++){
				Loancard loancard = loancardS.get(i);
				//提示信息
				try {
					// Every section sits in its own try with an empty catch, so an exception while
					// building one fragment drops only that fragment and the rest of the card is
					// still written.
					new FileProcessHandler().stringToFile(getCue(loancard,i),file.getPath(),true);
				} catch (Exception e) {
				}
				
				//表格开始
				if(!isSettled(loancard.getState())||loancard.getLatest5YearOverdueRecord()!=null){
					// The outer table opens under exactly the same test that guards the closing
					// tableTail below, so for each card the two are written together or not at
					// all.
					new FileProcessHandler().stringToFile(tableStyle,file.getPath(),true);
				}
				
				//已销户 无需显示使用/还款情况
				if(!isSettled_loancard(loancard.getState())){
					//使用/还款情况
					try {
						// The state is passed separately because the first column of the repayment
						// table shows the card's state rather than a field of the repayment bean.
						new FileProcessHandler().stringToFile(getRepayInfo(loancard.getRepayInfo(),loancard.getState()),file.getPath(),true);
					} catch (Exception e) {
					}
					
					//当前逾期信息
					try {
						new FileProcessHandler().stringToFile(getCurrOverdue(loancard.getCurrOverdue()),file.getPath(),true);
					} catch (Exception e) {
					}
					
					//最近24月还款状态
					try {
						new FileProcessHandler().stringToFile(getLatest24MonthPaymentState(loancard.getLatest24MonthPaymentState()),file.getPath(),true);
					} catch (Exception e) {
					}
				}
				
				//最近5年内的逾期记录
				try {
					// Unlike the blocks above and below, the overdue record and special trade
					// sections have no state test and are attempted for every card.
					new FileProcessHandler().stringToFile(getLatest5YearOverdueRecord(loancard.getLatest5YearOverdueRecord()),file.getPath(),true);
				} catch (Exception e) {
				}
				
				//特殊交易信息
				try {
					new FileProcessHandler().stringToFile(getSpecialTrade(loancard.getSpecialTrade()),file.getPath(),true);
				} catch (Exception e) {
				}
				
				//与该笔业务相关的贷款机构说明 已结清的贷记卡无需显示
				if(!isSettled_loan(loancard.getState())){
					try {
						// This block is guarded by isSettled_loan, a different check from the
						// isSettled_loancard test used for the repayment sections.
						new FileProcessHandler().stringToFile(getBankIlluminate(loancard.getBankIlluminate()),file.getPath(),true);
					} catch (Exception e) {
					}
				}
				
				//若为销户则不显示异议标注和本人声明
				if(!isSettled(loancard.getState())||loancard.getLatest5YearOverdueRecord()!=null){
					//本人声明
					try {
						// The announcement is written before the dissent notes, and both come
						// before the table close, under the same condition that opened the table.
						new FileProcessHandler().stringToFile(getAnnounceInfo(loancard.getAnnounceInfo()),file.getPath(),true);
					} catch (Exception e) {
					}
					//异议标注
					try {
						new FileProcessHandler().stringToFile(getDissentInfo(loancard.getDissentInfo()),file.getPath(),true);
					} catch (Exception e) {
					}
					//表格结尾
					new FileProcessHandler().stringToFile(tableTail,file.getPath(),true);
				}
				
			}//贷记卡for结束
			
		}else{
			
			if(iPrMode==1){
				loancardS = new LinkedList<Loancard>();
				Loancard loancard = new Loancard();
				loancardS.add(loancard);
			}
			
			// Modes 2 and 3 return before anything is written, so neither the title nor the div
			// appears; divTail is also skipped, which keeps the markup balanced.
			if(iPrMode==2||iPrMode==3){
				return;
			}
			
			// In other modes an empty list still produces the title, followed by the closing div.
			new FileProcessHandler().stringToFile(sb.toString(),file.getPath(),true);
			
		}
		
		//层的结束标签
		sb = new StringBuffer();
		// divTail closes the div opened by the title on both the non-empty and the title-only
		// paths.
		sb.append(divTail);
		new FileProcessHandler().stringToFile(sb.toString(),file.getPath(),true);
		
	}
	
	/**
	 * Produces the same markup in the same order as the file overload, but prints to out. It
	 * neither flushes nor closes the writer, so the caller keeps ownership of it.
	 */
	public void print(List<Loancard> loancardS,PrintWriter out){
		
		String title = new StringBuilder().append("<br />")
				 				  .append("<div id=\"Loancard\" align=\"center\">")
								  .append(tableStyle)
								  .append(trHead)
								  .append("<td class=\"td-style3\" align=\"center\">（三）贷记卡</td>")
								  .append(trTail)
								  .append(tableTail)
								  .toString();
		StringBuffer sb = new StringBuffer();
		sb.append(title);
		if(loancardS!=null&&loancardS.size()!=0){
			// As in the file version, the title is printed only when the list holds at least one
			// card.
			out.print(sb.toString());
			//遍历所有的贷记卡
			for(int i=0;i<loancardS.size();i++){
				Loancard loancard = loancardS.get(i);
				//提示信息
				try {
					// The loop index is passed so the cue can number cards from 1.
					out.print(getCue(loancard,i));
				} catch (Exception e) {
				}
				
				//表格开始
				if(!isSettled(loancard.getState())||loancard.getLatest5YearOverdueRecord()!=null){
					// This opening table is matched by the tableTail printed inside the identical
					// condition further down.
					out.print(tableStyle);
				}
				
				//已销户 无需显示使用/还款情况
				if(!isSettled_loancard(loancard.getState())){
					//使用/还款情况
					try {
						out.print(getRepayInfo(loancard.getRepayInfo(),loancard.getState()));
					} catch (Exception e) {
					}
					
					//当前逾期信息
					try {
						out.print(getCurrOverdue(loancard.getCurrOverdue()));
					} catch (Exception e) {
					}
					
					//最近24月还款状态
					try {
						out.print(getLatest24MonthPaymentState(loancard.getLatest24MonthPaymentState()));
					} catch (Exception e) {
					}
				}
				
				//最近5年内的逾期记录
				try {
					// Printed for every card regardless of state; the method decides for itself
					// what to emit for a null record.
					out.print(getLatest5YearOverdueRecord(loancard.getLatest5YearOverdueRecord()));
				} catch (Exception e) {
				}
				
				//特殊交易信息
				try {
					out.print(getSpecialTrade(loancard.getSpecialTrade()));
				} catch (Exception e) {
				}
				
				//与该笔业务相关的贷款机构说明 已结清的贷记卡无需显示
				if(!isSettled_loan(loancard.getState())){
					try {
						out.print(getBankIlluminate(loancard.getBankIlluminate()));
					} catch (Exception e) {
					}
				}
				
				//若为销户则不显示异议标注和本人声明
				if(!isSettled(loancard.getState())||loancard.getLatest5YearOverdueRecord()!=null){
					//本人声明
					try {
						out.print(getAnnounceInfo(loancard.getAnnounceInfo()));
					} catch (Exception e) {
					}
					//异议标注
					try {
						out.print(getDissentInfo(loancard.getDissentInfo()));
					} catch (Exception e) {
					}
					//表格结尾
					out.print(tableTail);
				}
				
			}//贷记卡for结束
			
		}else{
			
			if(iPrMode==1){
				loancardS = new LinkedList<Loancard>();
				Loancard loancard = new Loancard();
				loancardS.add(loancard);
			}
			
			// Returning here prints nothing, so callers in modes 2 and 3 see no credit-card
			// section at all for an empty list.
			if(iPrMode==2||iPrMode==3){
				return;
			}
			
			out.print(sb.toString());
			
		}
		
		//层的结束标签
		sb = new StringBuffer();
		sb.append(divTail);
		// Closes the Loancard div opened in the title.
		out.print(sb.toString());
		
	}
	
	/**
	 * 基本信息提示，outLine为贷记卡序号（从0开始）
	 */
	protected String getCue(Loancard loancard,int outLine){
		
		// Builds a complete table of its own, opened with tableStyle and closed by the tableTail
		// in the chain below, independent of the card's outer table.
		StringBuffer sb = new StringBuffer();
		
		// Two line breaks separate this card from the previous one before the cue table starts.
		sb.append(brTail).append(brTail).append(tableStyle);
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("基本信息提示").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(trHead).append(iTdStyle_l);
		
		// outLine is zero-based, so the first card (index 0) is shown as "1." followed by its cue
		// text, and the third (index 2) as "3.".
		sb.append(new StringBuilder(String.valueOf(outLine+1))
				       .append(".").append(loancard.getCue())
 				       .append(tdTail)
 				       .append(trTail)
 				       .append(tableTail)
 				       .toString());
		
		// Only detail mode adds a trailing break after the cue table.
		if(isDetail)
			sb.append(brTail);
		
		return sb.toString();
	}
	
	/**
	 * Builds a one-row table of issuer, institution type, account, currency, open date, credit
	 * limit and guarantee type; the print methods in this class do not call it.
	 */
	protected String getAwardCreditInfo(AwardCreditInfoParent awardCreditInfo){
		
		String thead_str = "<tr class=\"font\"><td colspan=\"3\" align=\"center\">发卡机构</td><td colspan=\"3\" align=\"center\">机构类型</td><td colspan=\"3\" align=\"center\">业务号</td><td colspan=\"3\" align=\"center\">"
				 + "币种</td><td colspan=\"4\" align=\"center\">发卡日期</td><td colspan=\"4\" align=\"center\">授信额度</td><td colspan=\"4\" align=\"center\">担保方式</td>";
		
		// Mode 1 swaps a null bean for an empty one so the row still renders through printStyle,
		// while modes 2 and 3 omit the section.
		if(awardCreditInfo==null){
			if(iPrMode==1)
				awardCreditInfo = new AwardCreditInfoParent();
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("贷记卡授信情况").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		//标题
		sb.append(theadHead);
		//显示内容
		sb.append(thead_str).append(trTail).append(theadTail);
		// The first four cells use tdStyle3 and the last three tdStyle4, matching the 3-wide and
		// 4-wide header cells (4×3 + 3×4 = 24).
		sb.append(trHead).append(tdStyle3).append(printStyle(awardCreditInfo.getFinanceOrg())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(awardCreditInfo.getFinanceType())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(awardCreditInfo.getAccount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(awardCreditInfo.getCurrency())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(awardCreditInfo.getOpenDate())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(awardCreditInfo.getCreditLimitAmount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(awardCreditInfo.getGuaranteeType())).append(tdTail);
		sb.append(trTail);
		
		return sb.toString();
		
	}
	
	/**
	 * Returns one row showing the card's state, preceded in detail mode by a titled header.
	 */
	protected String getState(Loancard loancard){
		
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("账户状态").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(trHead)
		  .append(tdStyle24)
		  .append("账户状态：")
		  .append(printStyle(loancard.getState()))
		  .append(tdTail)
		  .append(trTail);
		
		return sb.toString();
		
	}
	
	/**
	 * Renders an eight-column usage and repayment row, each cell three units wide.
	 */
	protected String getRepayInfo(RepayInfoParent repayInfo,String state){
		
		String thead_str = "<tr class=\"font\"><td colspan=\"3\" align=\"center\">账户状态</td><td colspan=\"3\" align=\"center\">已用额度</td><td colspan=\"3\" align=\"center\">最近6个月平均使用额度</td><td colspan=\"3\" align=\"center\">"
				 + "最大使用额度</td><td colspan=\"3\" align=\"center\">账单日</td><td colspan=\"3\" align=\"center\">本月应还款</td><td colspan=\"3\" align=\"center\">"
				 + "本月实还款</td><td colspan=\"3\" align=\"center\">最近一次还款日期</td>";
		
		// A null bean in mode 1 becomes an empty bean, so the header and a row of printStyle
		// output still appear.
		if(repayInfo==null){
			if(iPrMode==1)
				repayInfo = new RepayInfoParent();
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("使用/还款情况").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		//标题
		sb.append(theadHead);
		//显示内容
		sb.append(thead_str).append(trTail).append(theadTail);
		// The state cell comes from the argument, not from repayInfo, so it is filled even when
		// the bean is a placeholder.
		sb.append(trHead).append(tdStyle3).append(printStyle(state)).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getUsedCreditLimitAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getLatest6MonthUsedAvgAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getUsedHighestAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getScheduledPaymentDate())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getScheduledPaymentAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getActualPaymentAmount())).append(tdTail);
		sb.append(tdStyle3).append(printStyle(repayInfo.getRecentPayDate())).append(tdTail);
		sb.append(trTail);
		
		return sb.toString();
		
	}
	
	
	/**
	 * Renders the current overdue row: period count, amount, and the outstanding amounts in four
	 * overdue-age bands, six cells of four units each.
	 */
	protected String getCurrOverdue(CurrOverdueParent currOverdue){
		
		String thead_str = "<tr class=\"font\"><td colspan=\"4\" align=\"center\">当前逾期期数</td><td colspan=\"4\" align=\"center\">当前逾期金额</td><td colspan=\"4\" align=\"center\">"
				 + "逾期31—60天未还本金</td><td colspan=\"4\" align=\"center\">逾期61－90天未还本金</td><td colspan=\"4\" align=\"center\">"
				 + "逾期91－180天未还本金</td><td colspan=\"4\" align=\"center\">逾期180天以上未还本金</td>";
		
		// Same null rule as the other sections: placeholder bean in mode 1, empty string in modes
		// 2 and 3.
		if(currOverdue==null){
			if(iPrMode==1)
				currOverdue = new CurrOverdueParent();
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("当前逾期信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		//标题
		sb.append(theadHead);
		//显示内容
		sb.append(thead_str).append(trTail).append(theadTail);
		sb.append(trHead).append(tdStyle4).append(printStyle(currOverdue.getCurrOverdueCyc())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(currOverdue.getCurrOverdueAmount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(currOverdue.getOverdue31To60Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(currOverdue.getOverdue61To90Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(currOverdue.getOverdue91To180Amount())).append(tdTail);
		sb.append(tdStyle4).append(printStyle(currOverdue.getOverdueOver180Amount())).append(tdTail);
		sb.append(trTail);
		
		return sb.toString();
		
	}
	
	/**
	 * Renders a heading with the month range, then one row of exactly 24 single-character cells
	 * taken from the state string.
	 */
	protected String getLatest24MonthPaymentState(PaymentStateParent latest24MonthPaymentState){
		
		if(latest24MonthPaymentState==null){
			if(iPrMode==1)
				latest24MonthPaymentState = new PaymentStateParent();
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		StringBuffer sb = new StringBuffer();
		//标题
		sb.append(theadHead2);
		
		// The theadHead2 block is opened in every mode here; only the detail title row depends on
		// isDetail, and the month-range row is always inside it.
		if(isDetail)
			//标题
			sb.append(trHead).append(tdStyle24).append("最近24个月还款状态").append(tdTail).append(trTail);
		
		sb.append(trHead)
		  .append(tdStyle24)
		  .append(printStyle(latest24MonthPaymentState.getBeginMonth()))
		  .append("-")
		  .append(printStyle(latest24MonthPaymentState.getEndMonth()))
		  .append("还款记录")
		  .append(tdTail)
		  .append(trTail);
		
		sb.append(theadTail);
		
		//还款状态
		String state = latest24MonthPaymentState.getLatest24State();
		
		// A null state is treated as empty, which then pads out to 24 dashes.
		if(state==null)
			state = "";
		
		// Short strings are padded on the right: for example, a 3-character state gives sLength
		// 21, so 21 dashes are appended and the string reaches 24.
		int sLength = 24-state.length();
		
		//不足24位时以"-"补齐
		if(sLength>0){
			for(int i=0;i<sLength;i++){
				state = new StringBuilder().append(state).append("-").toString();
			}
		}
		
		//显示内容
		sb.append(trHead);
		// Exactly 24 cells are emitted; a state longer than 24 characters has sLength negative, so
		// no padding is added and only its first 24 characters are shown.
		for(int j=0;j<24;j++){
			sb.append(new StringBuilder()
							  .append(tdStyle)
							  .append(state.charAt(j))
							  .append(tdTail)
							  .toString());
		}
		sb.append(trTail);
		
		return sb.toString();
		
	}
	
	/**
	 * Renders a heading with the begin and end months, then the paired overdue detail table built
	 * by getOverdueRecord.
	 */
	protected String getLatest5YearOverdueRecord(Latest5YearOverdueRecordParent latest5YearOverdueRecord){
		
		if(latest5YearOverdueRecord==null){
			if(iPrMode==1)
				latest5YearOverdueRecord = new Latest5YearOverdueRecordParent();
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		StringBuffer sb = new StringBuffer();
		//标题
		sb.append(theadHead2);
		
		if(isDetail)
			//标题
			sb.append(trHead).append(tdStyle24).append("最近5年内的逾期记录").append(tdTail).append(trTail);
		
		sb.append(trHead)
		  .append(tdStyle24)
		  .append(printStyle(latest5YearOverdueRecord.getBeginMonth()))
		  .append("-")
		  .append(printStyle(latest5YearOverdueRecord.getEndMonth()))
		  .append("逾期记录")
		  .append(tdTail)
		  .append(trTail);
		
		// The heading rows are kept even when getOverdueRecord returns an empty string in modes 2
		// and 3 for a missing list.
		sb.append(theadTail);
		
		//逾期明细
		sb.append(getOverdueRecord(latest5YearOverdueRecord.getOverdueRecord()));
		
		return sb.toString();
		
	}
	
	/**
	 * 逾期明细，每行显示两条记录
	 */
	protected String getOverdueRecord(List<OverdueRecord> overdueRecord){
		
		// The header repeats the month, duration and amount columns twice, because each body row
		// carries two records side by side.
		String thead_str = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">逾期月份</td><td colspan=\"4\" align=\"center\">逾期持续月数</td><td colspan=\"4\" align=\"center\">逾期金额</td>"+
						   "<td colspan=\"4\" align=\"center\">逾期月份</td><td colspan=\"4\" align=\"center\">逾期持续月数</td><td colspan=\"4\" align=\"center\">逾期金额</td>";
		
		StringBuffer sb = new StringBuffer();
		//标题
		sb.append(theadHead);
		sb.append(thead_str).append(trTail).append(theadTail);
		
		if(overdueRecord!=null&&overdueRecord.size()!=0){
			
			// Records are consumed in pairs: with three records, the first row holds records 0 and
			// 1, the i++ inside the loop plus the loop increment move i to 2, and the second row
			// holds record 2 with three "--" cells.
			for(int i=0;i<overdueRecord.size();i++){
				
				OverdueRecord overdueleft = overdueRecord.get(i);
				
				sb.append(trHead).append(tdStyle4).append(printStyle(overdueleft.getMonth())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(overdueleft.getLastMonths())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(overdueleft.getAmount())).append(tdTail);
				
				if(i+1<overdueRecord.size()){
					OverdueRecord overdueright = overdueRecord.get(i+1);
					sb.append(tdStyle4).append(printStyle(overdueright.getMonth())).append(tdTail);
					sb.append(tdStyle4).append(printStyle(overdueright.getLastMonths())).append(tdTail);
					sb.append(tdStyle4).append(printStyle(overdueright.getAmount())).append(tdTail);
					// This extra increment skips the record just placed in the right half, so no
					// record is printed twice.
					i++;
				}else{
					// An odd final record has its right half filled with dashes so the row keeps
					// six cells.
					sb.append(tdStyle4).append("--").append(tdTail);
					sb.append(tdStyle4).append("--").append(tdTail);
					sb.append(tdStyle4).append("--").append(tdTail);
				}
				sb.append(trTail);
			}
			
		}else{
			
			if(iPrMode==1){
				sb.append(trHead).append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			// In modes 2 and 3 the header built above is discarded along with the body; any other
			// mode keeps the header with no data rows.
			if(iPrMode==2||iPrMode==3)
				return "";
			
		}
		
		return sb.toString();
	}
	
	/**
	 * Renders one row per special trade: type, date, months changed and amount at four units each,
	 * then the detail content at eight units.
	 */
	protected String getSpecialTrade(List<SpecialTradeParent> specialTrade){
		
		String thead_str = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">特殊交易类型</td><td colspan=\"4\" align=\"center\">发生日期</td><td colspan=\"4\" align=\"center\">变更月数</td>"+
				           "<td colspan=\"4\" align=\"center\">发生金额</td><td colspan=\"8\" align=\"center\">明细记录</td>";
		
		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("特殊交易信息").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		//标题
		sb.append(theadHead);
		sb.append(thead_str).append(trTail).append(theadTail);
		
		SpecialTradeParent strade = null;
		
		// With a non-empty list every element is rendered; an empty list in mode 1 yields a single
		// row of dashes that follows the same column widths.
		if(specialTrade!=null&&specialTrade.size()!=0){
			for(int i=0;i<specialTrade.size();i++){
				strade = specialTrade.get(i);
				sb.append(trHead).append(tdStyle4).append(printStyle(strade.getType())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(strade.getGetTime())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(strade.getChangingMonths())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(strade.getChangingAmount())).append(tdTail);
				sb.append(tdStyle8).append(printStyle(strade.getContent())).append(tdTail).append(trTail);
			}
		}else{
			
			if(iPrMode==1){
				sb.append(trHead).append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail);
				sb.append(tdStyle8).append("--").append(tdTail).append(trTail);
			}
			
			if(iPrMode==2||iPrMode==3)
				return "";
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Lists institution notes with a running number and two ten-unit columns for content and date.
	 */
	protected String getBankIlluminate(List<BankIlluminateParent> bankIlluminate){
		
		String thead_str = " <tr class=\"font\"><td colspan=\"4\" align=\"center\">编号</td><td colspan=\"10\" align=\"center\">发卡机构说明</td><td colspan=\"10\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		//标题
		if(isDetail){
			sb.append(theadHead2);
			sb.append(trHead).append(tdStyle24).append("与该笔业务相关的贷款机构说明").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		sb.append(theadHead);
		sb.append(thead_str).append(trTail).append(theadTail);
		
		BankIlluminateParent ilun = null;
		
		if(bankIlluminate!=null&&bankIlluminate.size()!=0){
			
			for(int i=0;i<bankIlluminate.size();i++){
				
				ilun = bankIlluminate.get(i);
				
				// Rows are numbered from 1 using the loop index, not from any field of the note.
				sb.append(trHead).append(tdStyle4).append(i+1).append(tdTail);
				sb.append(tdStyle10).append(printStyle(ilun.getContent())).append(tdTail);
				sb.append(tdStyle10).append(printStyle(ilun.getGetTime())).append(tdTail).append(trTail);
			}
			
		}else{
			
			if(iPrMode==1){
				// The placeholder row in mode 1 shows 0 in the number column to signal that no
				// notes exist.
				sb.append(trHead).append(tdStyle4).append("0").append(tdTail);
				sb.append(tdStyle10).append("--").append(tdTail);
				sb.append(tdStyle10).append("--").append(tdTail).append(trTail);
			}
			
			if(iPrMode==2||iPrMode==3)
				return "";
			
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Renders dissent notes as a 20-unit content cell and a 4-unit date cell per entry.
	 */
	protected String getDissentInfo(List<Dissent> dissent){
		
		String thead_str = " <tr class=\"font\"><td colspan=\"20\" align=\"center\">异议标注</td><td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("异议标注").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(thead_str).append(trTail).append(theadTail);
		
		Dissent ilun = null;
		
		if(dissent!=null&&dissent.size()!=0){
			
			for(int i=0;i<dissent.size();i++){
				
				ilun = dissent.get(i);
				
				sb.append(trHead).append(tdStyle20).append(printStyle(ilun.getContent())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(ilun.getGetTime())).append(tdTail).append(trTail);
			}
			
		}else{
			
			if(iPrMode==1){
				sb.append(trHead).append(tdStyle20).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			
			// As in the other list sections, modes 2 and 3 return nothing for a missing list,
			// header included.
			if(iPrMode==2||iPrMode==3)
				return "";
			
		}
		
		return sb.toString();
	}
	
	/**
	 * Same layout and empty-list rules as the dissent table, filled from the announcement entries.
	 */
	protected String getAnnounceInfo(List<AnnounceParent> announce){

		String thead_str = " <tr class=\"font\"><td colspan=\"20\" align=\"center\">本人声明</td><td colspan=\"4\" align=\"center\">添加日期</td>";

		StringBuffer sb = new StringBuffer();
		
		if(isDetail){
			sb.append(theadHead2);
			//标题
			sb.append(trHead).append(tdStyle24).append("本人声明").append(tdTail).append(trTail);
			sb.append(theadTail);
		}
		
		sb.append(theadHead);
		sb.append(thead_str).append(trTail).append(theadTail);
		
		AnnounceParent ilun = null;
		
		if(announce!=null&&announce.size()!=0){
			
			for(int i=0;i<announce.size();i++){
				ilun = announce.get(i);
				sb.append(trHead).append(tdStyle20).append(printStyle(ilun.getContent())).append(tdTail);
				sb.append(tdStyle4).append(printStyle(ilun.getGetTime())).append(tdTail).append(trTail);
			}
			
		}else{
			
			if(iPrMode==1){
				sb.append(trHead).append(tdStyle20).append("--").append(tdTail);
				sb.append(tdStyle4).append("--").append(tdTail).append(trTail);
			}
			
			if(iPrMode==2||iPrMode==3)
				return "";
			
		}
		
		return sb.toString();
		
	}
		
}
