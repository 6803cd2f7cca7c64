/*
 * Writes an error page made of a fixed title block followed by a message block that holds the text
 * from an IReportMessage. The output is either written via FileProcessHandler to a file path or
 * printed to a PrintWriter, and both overloads build the same string through getInformation.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * 个人征信系统错误信息
 * 
 *
 */
public class PrintErrReport extends IPrintHTML{
	
	protected String strHeader = "<div id=\"Header\" align=\"center\">"+
								brTail+
								tableStyle+
								trHead+
								"<td class=\"td-style2\" align=\"center\"><strong>\u4e2a\u4eba\u4fe1\u7528\u62a5\u544a</strong></td>"+
								trTail+
								trHead+
								"<td class=\"td-style3\" align=\"center\">\uff08\u94f6\u884c\u4e13\u4e1a\u7248\uff09</td>"+
								trTail+
								tableTail+
								divTail;	
	
	public void print(IReportMessage object, File filePath){
		
		StringBuffer sb = new StringBuffer();
		sb.append(strHeader);
		sb.append(getInformation(object));
		
		FileProcessHandler fileHandler = new FileProcessHandler();
		fileHandler.stringToFile(sb.toString(), filePath.getPath(), true);
	}

	public void print(IReportMessage object, PrintWriter printWriter){
		
		StringBuffer sb = new StringBuffer();
		sb.append(strHeader);
		sb.append(getInformation(object));
		
		printWriter.print(sb.toString());
	}
	
	/**
	 * A null or empty information string is replaced with a fixed escaped fallback text, so the
	 * message cell is never blank; any other text is inserted as is between the strong tags.
	 */
	protected String getInformation(IReportMessage object){
		
		String strTxt = object.getInformation();

		if(strTxt == null || "".equalsIgnoreCase(strTxt)){
			strTxt = "\u672a\u77e5\u9519\u8bef";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"Message\" align=\"center\">");
		sb.append(brTail);
		sb.append(tableStyle);
		sb.append(trHead);
		sb.append("<td class=\"td-style7\" align=\"center\"><strong>\u901a\u7528\u5e94\u7b54\uff1a");
		sb.append(strTxt);
		sb.append("</strong></td>");
		sb.append(trTail); 
		sb.append(tableTail);
		sb.append(divTail);
		
		return sb.toString();
	}
	
}
