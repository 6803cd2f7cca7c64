/*
 * Emits the fixed notice block named in the class comment, stating that no usable credit report is
 * available, to a file path or a PrintWriter. The IReportMessage overloads ignore their message
 * argument and delegate to the single-argument versions, so the output is always the same strInfo
 * string.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * 无可用信用报告提示信息
 * 
 *
 */
public class PrintNoReport extends IPrintHTML{
	
	/**
	 * Built once per instance from inherited HTML fragments around fixed escaped text, so every
	 * call prints identical HTML.
	 */
	private String strInfo = "<div id=\"Message\" align=\"center\">"+
						brTail+
						tableStyle+
						trHead+
						"<td class=\"td-style7\" align=\"center\"><strong>\u63d0\u793a\u4fe1\u606f\uff1a"+
						"\u672c\u5ba2\u6237\u6682\u65e0\u53ef\u7528\u7684\u4fe1\u7528\u62a5\u544a\u3002"+
						"</strong></td>"+
						trTail+
						tableTail+
						divTail;
	
	/**
	 * The message object is never read, so a null argument is accepted here and changes nothing.
	 */
	public void print(IReportMessage object, File filePath){
		
		print(filePath);
	}

	public void print(IReportMessage object, PrintWriter printWriter){
		
		print(printWriter);
	}
	
	public void print(File filePath){		
		StringBuffer sb = new StringBuffer();
		sb.append(strInfo);
		
		FileProcessHandler fileHandler = new FileProcessHandler();
		fileHandler.stringToFile(sb.toString(), filePath.getPath(), true);
	}
	
	public void print(PrintWriter printWriter){
		StringBuffer sb = new StringBuffer();
		sb.append(strInfo);
		
		printWriter.print(sb.toString());
	}
}
