/*
 * Produces an alternative report header laid out as a two-column label/value table instead of the
 * row of columns used elsewhere. print first writes a report-number line joined to the fixed title
 * block, then the label/value table, to a file path or a PrintWriter. Each of the two writes is
 * wrapped in a try with an empty catch. If building the table throws, only the table is missing,
 * while the report number and title remain.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * 银行版个人信用报告基本信息和打印信息
 * 
 *
 */
public class PrintHeaderEx extends IPrintHTML{
	
	protected String strHeader = "<div id=\"Header\" align=\"center\">"+
								brTail+
								tableStyle+
								trHead+
								"<td class=\"td-style2\" align=\"center\"><strong>\u4e2a\u4eba\u4fe1\u7528\u62a5\u544a</strong></td>"+
								trTail+
								trHead+
								"<td class=\"td-style3\" align=\"center\">\uff08\u94f6\u884c\u7248\uff09</td>"+
								trTail+
								tableTail+
								divTail;	
	
	public void print(Header object, File filePath){
		if(object == null) object = new Header();
		
		FileProcessHandler fileHandler;
		try{
			fileHandler = new FileProcessHandler();
			// getReportNo returns an empty string when the message header or its report number is
			// null, so the title block is still written, just without a number line in front.
			fileHandler.stringToFile(getReportNo(object)+strHeader, filePath.getPath(), true);
		}catch(Exception ex){			
		}
		
		try{
			fileHandler = new FileProcessHandler();
			fileHandler.stringToFile(getHeader(object), filePath.getPath(), true);
		}catch(Exception ex){			
		}
	}

	public void print(Header object, PrintWriter printWriter){
		if(object == null) object = new Header();
				
		try{
			printWriter.print(getReportNo(object)+strHeader);
		}catch(Exception ex){			
		}
		
		try{
			printWriter.print(getHeader(object));
		}catch(Exception ex){			
		}
	}
	
	/**
	 * Label cells are right-aligned and strCol0 opens a left-aligned value cell, so each row pairs
	 * one label with one value. The rows appear in the order of the appends below, not in the
	 * order of the strColN names: strCol9 comes first. If getQueryReq or getMessageHeader returns
	 * null, the exception raised here is caught in print and the whole table is left out.
	 */
	protected String getHeader(Header object){
		
		String strCol1 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u67e5\u8be2\u8bf7\u6c42\u65f6\u95f4\uff1a</td>";
		String strCol2 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u62a5\u544a\u65f6\u95f4\uff1a</td>";
		String strCol3 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u88ab\u67e5\u8be2\u8005\u59d3\u540d\uff1a</td>";
		String strCol4 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u88ab\u67e5\u8be2\u8005\u8bc1\u4ef6\u7c7b\u578b\uff1a</td>";
		String strCol5 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u88ab\u67e5\u8be2\u8005\u8bc1\u4ef6\u53f7\u7801\uff1a</td>";
		String strCol6 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u67e5\u8be2\u539f\u56e0\uff1a</td>";
		String strCol7 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u67e5\u8be2\u64cd\u4f5c\u5458\uff1a</td>";
		String strCol8 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u67e5\u8be2\u673a\u6784\uff1a</td>";
		String strCol9 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"right\" bgcolor=\"#FFFFFF\">\u67e5\u8be2\u7ed3\u679c\u63d0\u793a\uff1a</td>";
		String strCol0 = "<td class=\"td-style4\" width=\"50%\" height=\"24\" align=\"left\" bgcolor=\"#FFFFFF\">";
		
		StringBuffer sb = new StringBuffer();
		sb.append(divHead);
		sb.append(brTail);
		sb.append(tableStyle);
		// The result cue, certificate type and query reason pass through printSplit after
		// printStyle; every other value uses printStyle alone.
		sb.append(trHead).append(strCol9+strCol0+printSplit(printStyle(object.getQueryReq().getQueryResultCue()))+tdTail+trTail);
		sb.append(trHead).append(strCol3+strCol0+printStyle(object.getQueryReq().getName())+tdTail+trTail);
		sb.append(trHead).append(strCol4+strCol0+printSplit(printStyle(object.getQueryReq().getCerttype()))+tdTail+trTail);
		sb.append(trHead).append(strCol5+strCol0+printStyle(object.getQueryReq().getCertno())+tdTail+trTail);
		sb.append(trHead).append(strCol8+strCol0+printStyle(object.getQueryReq().getQueryOrg())+tdTail+trTail);
		sb.append(trHead).append(strCol7+strCol0+printStyle(object.getQueryReq().getUserCode())+tdTail+trTail);
		sb.append(trHead).append(strCol6+strCol0+printSplit(printStyle(object.getQueryReq().getQueryReason()))+tdTail+trTail);
		sb.append(trHead).append(strCol1+strCol0+printStyle(object.getMessageHeader().getQueryTime())+tdTail+trTail);
		sb.append(trHead).append(strCol2+strCol0+printStyle(object.getMessageHeader().getReportCreateTime())+tdTail+trTail);
		
		sb.append(tableTail);
		sb.append(brTail);
		sb.append(divTail);
		
		return sb.toString();
	}
	
	
	/**
	 * Returns a one-row table with the report number after a fixed prefix only when both the
	 * message header and its report number are present. Otherwise it returns an empty string, so
	 * print's output starts directly at the title block.
	 */
	protected String getReportNo(Header object){
		
		if(object.getMessageHeader() == null) return "";
		if(object.getMessageHeader().getReportSN() == null) return "";		
		
		StringBuffer sb = new StringBuffer();		
		sb.append(tableStyle);
		sb.append(trHead);
		sb.append("<td class=\"td-style6\" height=\"24\" align=\"left\" bgcolor=\"#FFFFFF\">"+"NO\uff1a"+object.getMessageHeader().getReportSN()+"</td>");
		sb.append(trTail);
		sb.append(tableTail);
		
		return sb.toString();
	}
}
