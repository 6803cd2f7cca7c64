/*
 * Writes a report as one HTML document, either appended to a file or printed to a PrintWriter.
 * Both printHtml overloads follow the same order: page head and print toolbar, then the body
 * sections, then a closing chosen by the report's format type. A report flagged as erroneous gets
 * only the error section. Otherwise the header is followed either by six data sections or by a
 * no-data notice, depending on getQueryResultCue. Each section printer runs in its own try block
 * whose exception is discarded, so one failing section does not stop later ones or the closing.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.print.DefaultPrint;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

	/**
	 * 该类是对个人信用报告实体打印为HTML格式的控制器。
	 * <p>
	 * 主要负责控制HTML的样式，头尾文件，以及各子表打印的顺序。
	 */
	public class IPrintHTML extends DefaultPrint{
		/**
		 * Toolbar with print, direct print, page setup and preview buttons that call ExecWB on the
		 * embedded WebBrowser object. Its Noprint class ties it to the print-media rule in
		 * htmlHead, which hides it on paper. Instance initialisers run after the superclass
		 * constructor, so iLength is read once per object here; later changes to it do not reach
		 * this string, htmlTail or tableStyle.
		 */
		protected String jsStr="<center class=\"Noprint\" ><p><OBJECT id=WebBrowser classid=CLSID:8856F961-340A-11D0-A96B-00C04FD705A2 height=0 width=0></OBJECT>"+
				"<input type=button value=打印 onclick=document.all.WebBrowser.ExecWB(6,1)></input>&nbsp;" +
				"<input type=button value=直接打印 onclick=document.all.WebBrowser.ExecWB(6,6)></input>&nbsp;" +
				"<input type=button value=页面设置 onclick=document.all.WebBrowser.ExecWB(8,1)></input>&nbsp;" +
				"<input type=button value=打印预览 onclick=document.all.WebBrowser.ExecWB(7,1)></input><br />" +
				"<hr align=\"center\" width=\""+iLength+"\" size=\"1\" noshade></hr>"+
				
				"</p><br /></center>";
		
		/**
		 * Declares GBK as the charset and leaves the body open; every section printer writes
		 * inside that body, and one of the tails closes it.
		 */
		protected String htmlHead = "<!DOCTYPE html PUBLIC \" -//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"+
									"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\" />"+
									"<title>信用报告展示</title><style media=print>.Noprint {display: none;}</style></head>"+
									"<style type=\"text/css\">table{ border-collapse:collapse; }"+
									"td{ border:#ccc solid 1px; padding:5px; font-size: 13px;}"+
									".td-style1{ border: #FFF solid 0px;}"+
									".td-style2{ border: #FFF solid 0px;font-size: 25px;font-weight: bold;}"+
									".td-style3{ border: #FFF solid 0px;font-size: 15px;}"+
									".td-style4{ border: #FFF solid 0px;font-size: 18px;font-weight: bold;}"+
									".td-style5{ background: #CAD5F9;}"+
									".td-style6{ border: #FFF solid 0px;font-size: 13px;font-weight: bold;}"+
									".td-style7{ border: #FFF solid 0px;font-size: 22px;font-weight: bold;}"+
									".thead-style1{ background: #9999FF;}"+
									"thead{background:#CAD5F9;}"+
									"</style><body>";
		/**
		 * Full closing with the numbered report notes, used when the format type is 111; it ends
		 * the body and html.
		 */
		protected String htmlTail = "<div id=\"Tailer\" align=\"center\"><br /><table width=\""+iLength+"\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">"+
								"<tr><td class=\"td-style4\" align=\"center\"><strong>报告说明</strong></td></tr></table>"+
								"<table width=\""+iLength+"\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"+
								"<tr><td class=\"td-style1\" align=\"left\">"+
								"1.\t本报告由中国人民银行征信中心出具，依据截至报告时间个人征信系统记录的信息生成。除查询记录外，其他信息均由相关机构提供，征信中心不保证其真实性和准确性，但承诺在信息汇总、加工、整合的全过程中保持客观、中立的地位。"+
								"<br />2.\t本报告中的评分仅供使用本信用报告的银行等授信机构参考，授信机构因使用评分引起的消费者的异议、纠纷应自行解决，并自行承担由此引起的任何法律责任。"+
								"<br />3.\t“评分因素”是消费者未能获得更高评分分数的原因；“评分相对位置”是消费者的评分分数在全部评分人群中的百分比排序位置。"+
								"<br />4.\t本报告中如果没有“逾期及违约信息概要”信息，说明消费者最近5年内没有连续逾期。"+
								"<br />5.\t本报告中的金额类数据均以人民币计算，精确到元。"+
								"<br />6.\t本报告不展示5年前已经结束的逾期及违约行为，以及5年前的欠税记录、强制执行记录、民事判决记录、行政处罚记录、电信欠费记录。"+
								"<br />7.\t贷款（发卡）机构说明是数据报送机构对具体业务添加的特别说明信息。"+
								"<br />8.\t本人声明是消费者对信用报告中的信息所附注的简要说明，消费者对本人声明的真实性负责。"+
								"<br />9.\t异议标注是征信中心添加的，用于说明消费者对信用报告中的哪些信息有异议，以及商业银行对异议信息的核实情况。"+
								"<br />10.\t本报告内容涉及个人隐私，查询者应依法使用、妥善保管。因使用不当造成个人隐私泄露的，征信中心将不承担相关责任。"+
								"</td></tr></table></div></body></html>";
		/**
		 * Bare closing used when the format type is 211.
		 */
		protected String htmlTail2 = "</body></html>";
		/**
		 * Cell openers; the number in each later name matches its colspan, while tdStyle and
		 * tdStyle_2 are single cells, the latter with the shaded td-style5 background.
		 */
		protected String tdStyle = "<td align=\"center\">";
		protected String tdStyle_2 = "<td align=\"center\" class=\"td-style5\">";
		protected String tdStyle2 = "<td colspan=\"2\" align=\"center\">";
		protected String tdStyle3 = "<td colspan=\"3\" align=\"center\">";
		protected String tdStyle4 = "<td colspan=\"4\" align=\"center\">";
		protected String tdStyle5 = "<td colspan=\"5\" align=\"center\">";
		protected String tdStyle7 = "<td colspan=\"7\" align=\"center\">";
		protected String tdStyle8 = "<td colspan=\"8\" align=\"center\">";
		protected String tdStyle10 = "<td colspan=\"10\" align=\"center\">";
		protected String tdStyle19 = "<td colspan=\"19\" align=\"center\">";
		protected String tdStyle20 = "<td colspan=\"20\" align=\"center\">";
		protected String tdStyle24 = "<td colspan=\"24\" align=\"center\">";
		protected String tableStyle = "<table width=\"" + iLength + "\" border=\"0\"style=\"border-collapse:collapse\" " +
		 								"align=\"center\" style=\"font-size:18px;\">";
		protected String theadHead2 = "<thead class=\"thead-style1\">";
		
		
		
		/**
		 * 获取文件流，输出HTML文件。
		 * 
		 * @param report 需要打印的数据实体。
		 * @param file 打印成功的文件存放位置。
		 * @throws () 异常请使用处自行获取file来判断。
		 */
		public void printHtml(IReportMessage report,File file) {
			// The header must go first, because the section printers then write into the same file
			// path after it.
			appendFileHeader(file);//写入文件头。
			
			if (report.isErrFlag()) {//当报错被标记时，表明整个报文有大段错误，需要直接打印错误文件。
				try {
					// Only the error content is printed here; header and data sections are
					// skipped, but the tail below still runs.
					new PrintErrReport().print(report, file);
				}
				
				catch (Exception e) {
				}
			}
			
			else {
				//报告头
				try {
					new PrintHeaderEx().print(report.getHeader(), file);
				}
				
				catch (Exception e) {
				}
				
				// False selects the no-data notice instead of all six sections.
				if (report.getQueryResultCue()) {//报文有数据
					//基本信息
					try {
						// The order of these blocks fixes the order of sections on the page; each
						// catch discards its exception, so a failing section leaves a gap instead
						// of ending the output.
						new PrintPersonalInfo().print(report.getPersonalInfo(), file);
					}
					
					catch (Exception e) {
					}
					
					//信息概要
					try {
						new PrintInfoSummary().print(report.getInfoSummary(), file);
					}
					
					catch (Exception e) {
					}
					
					//信贷交易明细
					try {
						new PrintCreditDetail().print(report.getCreditDetail(), file);
					}
					
					catch (Exception e) {
					}
					
					//公共信息
					try {
						new PrintPublicInfo().print(report.getPublicInfo(), file);
					}
					
					catch (Exception e) {
					}
					
					//声明
					try {
						new PrintAnnounce().print(report.getAnnounce(), file);
					}
					
					catch (Exception e) {
					}
					
					//打印查询记录
					try {
						new PrintQueryRecord().print(report.getQueryRecord(), file);
					}
					
					catch (Exception e) {					
					}
				}
				
				else {//报文无数据
					//写入无数据提示信息
					try {
						new PrintNoReport().print(file);
					}
					
					catch (Exception e) {
					}
				}
			}			
			
			//报告说明
			appendFileTail(report,file);
		}
		
		/**
		 * 向打印流输出HTML内容。
		 * 
		 * @param report 需要打印的数据实体。
		 * @param out 打印流。
		 */
		public void printHtml(IReportMessage report,PrintWriter out) {
			// Same flow as the File overload, written to out; the writer is neither flushed nor
			// closed here, so the caller keeps ownership of it.
			appendFileHeader(out);
			
			if (report.isErrFlag()) {//当报错被标记时，表明整个报文有大段错误，需要直接打印错误文件。
				try {
					new PrintErrReport().print(report, out);
				}
				
				catch (Exception e) {
				}
			}
			
			else {
				//报告头
				try {
					new PrintHeaderEx().print(report.getHeader(), out);
				}
				
				catch (Exception e) {
				}
				
				
				if (report.getQueryResultCue()) {//报文有数据
					
					//基本信息
					try {
						new PrintPersonalInfo().print(report.getPersonalInfo(), out);
					}
					
					catch (Exception e) {
					}
					
					//信息概要
					try {
						new PrintInfoSummary().print(report.getInfoSummary(), out);
					}
					
					catch (Exception e) {
					}
					
					//信贷交易明细
					try {
						new PrintCreditDetail().print(report.getCreditDetail(), out);
					}
					
					catch (Exception e) {
					}
					
					//公共信息
					try {
						new PrintPublicInfo().print(report.getPublicInfo(), out);
					}
					
					catch (Exception e) {
					}
					
					//声明
					try {
						new PrintAnnounce().print(report.getAnnounce(), out);
					}
					
					catch (Exception e) {
					}
					
					//打印查询记录
					try {
						new PrintQueryRecord().print(report.getQueryRecord(), out);
					}
					
					catch (Exception e) {
			}
		}
				
				else {//报文无数据
					//写入无数据提示信息
					try {
						new PrintNoReport().print(out);
					}
					
					catch (Exception e) {
		}
				}
			}
			
			//报告说明
			appendFileTail(report,out);
			}
		
		protected void appendFileHeader(File file) {
			// Writes the head and toolbar in one piece through FileProcessHandler.stringToFile
			// with the file's path and true.
			new FileProcessHandler().stringToFile(htmlHead + jsStr, file.getPath(), true);
			
		}
		
		protected void appendFileHeader(PrintWriter out) {
			out.print(htmlHead + jsStr.toString());
		}
		
		protected void appendFileTail(IReportMessage report,PrintWriter out) {
			// The format type picks the closing: 111 adds the report notes, 211 only the closing
			// tags, and any other value writes nothing.
			if (report.getFormatType() == 111) {
				out.print(htmlTail);
			}
			
			if (report.getFormatType() == 211) {
				out.print(htmlTail2);
			}	
		}
		
		/**
		 * File counterpart of the tail selection above, passing the chosen string to
		 * FileProcessHandler.stringToFile.
		 */
		protected void appendFileTail(IReportMessage report,File file) {
			if (report.getFormatType() == 111) {
				new FileProcessHandler().stringToFile(htmlTail, file.getPath(), true);
			}
			
			if (report.getFormatType() == 211) {
				new FileProcessHandler().stringToFile(htmlTail2, file.getPath(), true);			
			}	
		}
		
		@Override
		protected String printStyle(String msg) {
			// When iPrType is 2 and the text splits on '|' into exactly two parts, only the part
			// after the bar is styled. 'A|B' and '|B' both become 'B'. 'A|B|C' gives three parts,
			// and 'A|' gives one because split drops the trailing empty part, so both pass through
			// unchanged. A null message skips the check.
			if (iPrType == 2 && msg != null && msg.contains("|") && msg.split("\\|").length == 2) {
				msg = msg.split("\\|")[1]; 
			}
			return super.printStyle(msg);
		}
	}
