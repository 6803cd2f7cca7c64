/*
 * Builds the opening of a bank-version report in three pieces: a fixed title block, a one-row
 * strip with report number, query time and report time, and a table of the queried person's
 * details. print writes these pieces in that order, to a file path or a PrintWriter. A null Header
 * is replaced by an empty one. The two data blocks each sit in their own try, so a failure in one
 * does not stop the other from being written.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.two.MessageHeader;
import com.velvora.app.crqs2.i.bean.two.QueryReq;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * 银行版个人信用报告基本信息和打印信息
 * 
 *
 */
public class PrintHeader extends IPrintHTML{
	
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
	
	/**
	 * Ends with an open row: getMessageHeader appends three cells and then closes the row, table
	 * and div, so this string is only well-formed after that method completes it.
	 */
	protected String strMessageHeader = "<br /><div id=\"MessageHeader\" align=\"center\">"+
								tableStyle+
								trHead;
	
	//被查询者信息表头
	protected String strQueryReq = "<div id=\"QueryReq\" align=\"center\">"+
				tableStyle+
				theadHead+
				trHead+
				tdStyle+
				"\u88ab\u67e5\u8be2\u8005\u59d3\u540d"+
				tdTail+
				tdStyle+
				"\u88ab\u67e5\u8be2\u8005\u8bc1\u4ef6\u7c7b\u578b"+
				tdTail+
				tdStyle+
				"\u88ab\u67e5\u8be2\u8005\u8bc1\u4ef6\u53f7\u7801"+
				tdTail+
				tdStyle+
				"\u67e5\u8be2\u64cd\u4f5c\u5458"+
				tdTail+
				tdStyle+
				"\u67e5\u8be2\u539f\u56e0"+
				tdTail+
				trTail+
				theadTail+
				trHead;	
	
	public void print(Header object, File filePath){
		if(object == null) object = new Header();
				
		FileProcessHandler fileHandler = new FileProcessHandler();
		// The title block is written outside any try, so an exception here stops the two data
		// blocks from being written at all.
		fileHandler.stringToFile(strHeader, filePath.getPath(), true);
		
		try{
			fileHandler = new FileProcessHandler();
			fileHandler.stringToFile(getMessageHeader(object.getMessageHeader()), filePath.getPath(), true);
		}catch(Exception ex){
		}
		
		try{
			fileHandler = new FileProcessHandler();
			fileHandler.stringToFile(getQueryReq(object.getQueryReq()), filePath.getPath(), true);
		}catch(Exception ex){
		}
	}

	public void print(Header object, PrintWriter printWriter){	
		if(object == null) object = new Header();

		printWriter.print(strHeader);
		
		try{
			printWriter.print(getMessageHeader(object.getMessageHeader()));
		}catch(Exception ex){
		}
		
		try{
			printWriter.print(getQueryReq(object.getQueryReq()));
		}catch(Exception ex){
		}
	}
	
	protected String getMessageHeader(MessageHeader messageHeader){
		// A null message header becomes an empty one, so the three cells still render with
		// whatever printStyle yields for the missing values.
		if(messageHeader == null) messageHeader = new MessageHeader();

		StringBuffer sb = new StringBuffer();
		sb.append(strMessageHeader);
		sb.append("<td class=\"td-style1\" align=\"left\">\u62a5\u544a\u7f16\u53f7\uff1a"+printStyle(messageHeader.getReportSN())+tdTail);
		sb.append("<td class=\"td-style1\" align=\"center\">\u67e5\u8be2\u8bf7\u6c42\u65f6\u95f4\uff1a"+printStyle(messageHeader.getQueryTime())+tdTail);
		sb.append("<td class=\"td-style1\" align=\"right\">\u62a5\u544a\u65f6\u95f4\uff1a"+printStyle(messageHeader.getReportCreateTime())+tdTail);
		sb.append(trTail); 
		sb.append(tableTail);
		sb.append(divTail);
		
		return sb.toString();
	}

	//被查询者信息
	protected String getQueryReq(QueryReq queryReq){
		// A null request becomes an empty one, so the data row always has five cells that line up
		// with the five headings.
		if(queryReq == null) queryReq = new QueryReq();
		
		StringBuffer sb = new StringBuffer();
		sb.append(strQueryReq);
		sb.append(tdStyle+printStyle(queryReq.getName())+tdTail); 
		sb.append(tdStyle+printStyle(queryReq.getCerttype())+tdTail); 
		sb.append(tdStyle+printStyle(queryReq.getCertno())+tdTail); 
		sb.append(tdStyle+printStyle(queryReq.getUserCode())+tdTail);
		sb.append(tdStyle+printStyle(queryReq.getQueryReason())+tdTail);
		
		sb.append(trTail); 
		sb.append(tableTail);
		sb.append(divTail);
		
		return sb.toString();
	}
	
}
