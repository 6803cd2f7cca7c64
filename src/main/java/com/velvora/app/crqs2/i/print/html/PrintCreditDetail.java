/*
 * Renders the credit-transaction detail section of a report as HTML, either to a file path or to a
 * PrintWriter. Both print overloads follow the same sequence. Each opens a div with a numbered
 * title table, hands each sub-object of the CreditDetail to its own section printer in a fixed
 * order, and then closes the div so that the sub-printers' output sits inside it. The inherited
 * iPrMode decides what a null input does and which loan printers are used. Only mode 3 passes the
 * configured iProperties map on to those printers.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.CreditDetail;
import com.velvora.app.crqs2.i.print.html.ext.PrintAssetDisposition;
import com.velvora.app.crqs2.i.print.html.ext.PrintAssurerRepay;
import com.velvora.app.crqs2.i.print.html.ext.PrintGuaranteeInfo;
import com.velvora.app.crqs2.i.print.html.ext.PrintLoan;
import com.velvora.app.crqs2.i.print.html.ext.PrintLoancard;
import com.velvora.app.crqs2.i.print.html.ext.PrintStandardLoancard;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;

/**
 * 信贷交易信息明细
 * 
 *
 */
public class PrintCreditDetail extends IPrintHTML{
	
	/**
	 * 默认构造函数，使用系统默认配置参数生成HTML
	 */
	public PrintCreditDetail(){

	}
	
	/**
	 * 构造函数
	 * @param pro 用于设置iProperties属性（报告打印模式、自定义报告模板）
	 */
	public PrintCreditDetail(Map<String,String> pro){
		// iProperties is assigned before initIProperties, an inherited method, so that method runs
		// with the supplied map already in place.
		this.iProperties = pro;
		initIProperties();
	}
	
	/**
	 * 生成《信贷交易信息明细》
	 * @param object  信贷交易信息明细
	 * @param filePath   存贮地址 
	 */
	public void print(CreditDetail object, File filePath){
		//对象为空时按打印模式处理
		if(object == null){
			// With a null object, mode 1 prints an empty CreditDetail so the section frame still
			// appears, while modes 2 and 3 print nothing at all.
			if(super.iPrMode == 1) object = new CreditDetail();
			if(super.iPrMode == 2 || super.iPrMode == 3) return;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"CreditDetail\" align=\"center\">");
		sb.append(tableStyle);
		sb.append(brTail);
		sb.append(trHead);
		sb.append("<td class=\"td-style4\" align=\"center\"><strong>");
		// The value printNo returns for the object's sort number is placed ahead of the escaped
		// title text in the same bold cell.
		sb.append(printNo(object.getSortno()));
		sb.append("\u4fe1\u8d37\u4ea4\u6613\u4fe1\u606f\u660e\u7ec6");
		sb.append("</strong></td>");
		sb.append(trTail);
		sb.append(tableTail);
		
		// The title table is written before any section printer runs, so every section's output
		// follows it inside the still-open div.
		FileProcessHandler fileHandler = new FileProcessHandler();
		fileHandler.stringToFile(sb.toString(), filePath.getPath(), true);
		
		//资产处置信息
		try{
			// Each section printer sits in its own try block with an empty catch, so a failure in
			// one section is dropped and the following sections and the closing div are still
			// written.
			PrintAssetDisposition printAssetDisposition = new PrintAssetDisposition();
			printAssetDisposition.print(object.getAssetDisposition(), filePath);
		}catch (Exception ex){	
		}
		
		//为他人担保欠款信息
		try{
			PrintAssurerRepay printAssurerRepay = new PrintAssurerRepay();
			printAssurerRepay.print(object.getAssurerRepay(), filePath);
		}catch (Exception ex){	
		}
		
		// Modes 1 and 2 build the loan, loancard and standard loancard printers with their default
		// constructors; with a non-null object and any mode other than 1, 2 or 3, all three are
		// skipped.
		if(super.iPrMode == 1 || super.iPrMode == 2){
			//非循环贷
			try{
				PrintLoan printLoan = new PrintLoan();
				printLoan.print(object.getLoan(), filePath);
			}catch (Exception ex){	
			}		
			//循环贷 
			try{
				PrintLoancard printLoancard = new PrintLoancard();
				printLoancard.print(object.getLoancard(), filePath);
			}catch (Exception ex){	
			}		
			//贷款卡
			try{
				PrintStandardLoancard printroCard = new PrintStandardLoancard();
				printroCard.print(object.getStandardLoancard(), filePath);
			}catch (Exception ex){	
			}		
		}
		
		//使用配置属性打印
		if(super.iPrMode == 3){
			//非循环贷
			try{
				// Mode 3 passes iProperties to these three printers only; the asset disposition,
				// assurer repay and guarantee printers are always built with their default
				// constructors.
				PrintLoan printLoan = new PrintLoan(iProperties);
				printLoan.print(object.getLoan(), filePath);
			}catch (Exception ex){	
			}		
			//循环贷 
			try{
				PrintLoancard printLoancard = new PrintLoancard(iProperties);
				printLoancard.print(object.getLoancard(), filePath);
			}catch (Exception ex){	
			}		
			//贷款卡
			try{
				PrintStandardLoancard printroCard = new PrintStandardLoancard(iProperties);
				printroCard.print(object.getStandardLoancard(), filePath);
			}catch (Exception ex){	
			}		
		}
		
		//对外担保信息
		try{
			PrintGuaranteeInfo printGuaranteeInfo = new PrintGuaranteeInfo();
			printGuaranteeInfo.print(object.getGuaranteeInfo(), filePath);
		}catch (Exception ex){	
		}
		
		//尾部div
		sb = new StringBuffer();
		// Written last so that it closes the div opened at the start, after every section's
		// output.
		sb.append(divTail);
		fileHandler = new FileProcessHandler();
		fileHandler.stringToFile(sb.toString(), filePath.getPath(), true);
	}
	
	/**
	 * Follows the same sequence as the File overload, but each fragment is printed to the given
	 * PrintWriter instead of going through FileProcessHandler; the writer is neither flushed nor
	 * closed here.
	 */
	public void print(CreditDetail object, PrintWriter printWriter){
		
		//对象为空时按打印模式处理
		if(object == null){
			if(super.iPrMode == 1) object = new CreditDetail();
			if(super.iPrMode == 2 || super.iPrMode == 3) return;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"CreditDetail\" align=\"center\">");
		sb.append(tableStyle);
		sb.append(brTail);
		sb.append(trHead);
		sb.append("<td class=\"td-style4\" align=\"center\"><strong>");
		sb.append(printNo(object.getSortno()));
		sb.append("\u4fe1\u8d37\u4ea4\u6613\u4fe1\u606f\u660e\u7ec6");
		sb.append("</strong></td>");
		sb.append(trTail);
		sb.append(tableTail);
		
		printWriter.print(sb.toString());
		
		//资产处置信息
		try{
			PrintAssetDisposition printAssetDisposition = new PrintAssetDisposition();
			printAssetDisposition.print(object.getAssetDisposition(), printWriter);
		}catch (Exception ex){	
		}
		
		//为他人担保欠款信息
		try{
			PrintAssurerRepay printAssurerRepay = new PrintAssurerRepay();
			printAssurerRepay.print(object.getAssurerRepay(), printWriter);
		}catch (Exception ex){	
		}
		
		if(super.iPrMode == 1 || super.iPrMode == 2){

			//非循环贷
			try{
				PrintLoan printLoan = new PrintLoan();
				printLoan.print(object.getLoan(), printWriter);
			}catch (Exception ex){	
			}		

			//循环贷 
			try{
				PrintLoancard printLoancard = new PrintLoancard();
				printLoancard.print(object.getLoancard(), printWriter);
			}catch (Exception ex){	
			}		

			//贷款卡
			try{
				PrintStandardLoancard printroCard = new PrintStandardLoancard();
				printroCard.print(object.getStandardLoancard(), printWriter);
			}catch (Exception ex){	
			}		
		}
		
		//使用配置属性打印
		if(super.iPrMode == 3){
			//非循环贷
			try{
				PrintLoan printLoan = new PrintLoan(iProperties);
				printLoan.print(object.getLoan(), printWriter);
			}catch (Exception ex){	
			}		
			//循环贷 
			try{
				PrintLoancard printLoancard = new PrintLoancard(iProperties);
				printLoancard.print(object.getLoancard(), printWriter);
			}catch (Exception ex){	
			}		
			//贷款卡
			try{
				PrintStandardLoancard printroCard = new PrintStandardLoancard(iProperties);
				printroCard.print(object.getStandardLoancard(), printWriter);
			}catch (Exception ex){	
			}		
		}		
				
		//对外担保信息
		try{
			PrintGuaranteeInfo printGuaranteeInfo = new PrintGuaranteeInfo();
			printGuaranteeInfo.print(object.getGuaranteeInfo(), printWriter);
		}catch (Exception ex){	
		}
		
		//尾部div
		sb = new StringBuffer();
		sb.append(divTail);
		printWriter.print(sb.toString());
	}
}
