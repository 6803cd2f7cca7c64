/*
 * Renders the organisation-query document header as HTML, either appended to a file or written to
 * a PrintWriter. Both print overloads emit the same three blocks in the same order: a fixed title
 * block, a row with the query time and organisation code, and a four-column table of the queried
 * person's name, certificate type, certificate number and operator. Each dynamic block joins a
 * prebuilt opening fragment held in a field with cells and closing tags added in getMessageHeader
 * or getQueryReq.
 */
package com.velvora.app.crqs2.i.print.html.org;

import com.velvora.app.crqs2.i.bean.one.QueryReq;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * HTML文档头报文信息打印类。<br>
 * @see IPrintHTML
 * @see FileProcessHandler
 */
public class PrintOrgHeader extends IPrintHTML {

	protected String strHeader = new StringBuilder("<div id=\"Header\" align=\"center\">"
			).append(brTail).append(tableStyle
			).append(trHead).append(
			"<td class=\"td-style2\" align=\"center\"><strong>本机构信贷信息查询</strong></td>"
			).append(trTail).append(tableTail).append(divTail).toString();
	/**
	 * Left open inside a table row; getMessageHeader adds the two cells and closes the row, table
	 * and div.
	 */
	protected String strMessageHeader = new StringBuilder("<br /><div id=\"MessageHeader\" align=\"center\">"
			).append(tableStyle).append(trHead).toString();
	/**
	 * Ends by opening the data row, so getQueryReq must append its cells in the same order as
	 * these four header labels.
	 */
	protected String strQueryReq = new StringBuilder("<div id=\"QueryReq\" align=\"center\">"
			).append(tableStyle).append(theadHead).append(trHead
            ).append(tdStyle).append("被查询者姓名").append(tdTail
			).append(tdStyle).append("被查询者证件类型").append(tdTail
			).append(tdStyle).append("被查询者证件号码").append(tdTail
            ).append(tdStyle).append("查询操作员").append(tdTail
			).append(trTail).append(theadTail
            ).append(trHead).toString();

	/**
	 * 写入HTML文件的文档报文头。包括被查询人姓名，证件类型，证件号码。
	 * @param queryReq 查询请求对象
	 * @param file 被写入HTML文件
	 */
	public void print(QueryReq queryReq, File file) {
		// A null request is replaced by an empty one so the getters called later have an object to
		// work on.
		if(queryReq == null) queryReq = new QueryReq();
		new FileProcessHandler().stringToFile(strHeader, file.getPath(), true);
		// Each dynamic block has its own try with the exception discarded, so a failure building
		// one block leaves it out but still lets the next one be written; the title write above is
		// not guarded.
		try{
			new FileProcessHandler().stringToFile(getMessageHeader(queryReq), file.getPath(), true);
		}catch(Exception e){
			
		}
		try{		
			new FileProcessHandler().stringToFile(getQueryReq(queryReq), file.getPath(), true);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 将文档头HTML代码写入PrintWriter对象
	 */
	public void print(QueryReq queryReq, PrintWriter out) {
		if(queryReq == null) queryReq = new QueryReq();
		out.print(strHeader);
		try{
			out.print(getMessageHeader(queryReq));
		}catch(Exception e){
			
		}
		try{	
		    out.print(getQueryReq(queryReq));
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 取本次查询的请求时间、本机构代码。
	 * @param queryReq 查询请求对象
	 * @return 文档头HTML
	 */
	protected String getMessageHeader(QueryReq queryReq) {
		if(queryReq == null) queryReq = new QueryReq();
		StringBuffer sb = new StringBuffer();
		sb.append(strMessageHeader);
		sb.append(new StringBuilder("<td class=\"td-style1\" align=\"left\">查询请求时间："
				).append(printStyle(queryReq.getQueryTime())).append(tdTail).toString());
		sb.append(new StringBuilder("<td class=\"td-style1\" align=\"right\">本机构代码："
				).append(printStyle(queryReq.getTopOrgcode())).append(tdTail).toString());
		// Closes the row, table and div opened by strMessageHeader.
		sb.append(trTail).append(tableTail).append(divTail);
		return sb.toString();
	}

	/**
	 * 取被查询人姓名, 证件类型, 证件号码, 查询操作员。
	 * @param queryReq 查询请求对象
	 * @return 文档头HTML
	 */
	protected String getQueryReq(QueryReq queryReq) {
		if(queryReq == null) queryReq = new QueryReq();
		StringBuffer sb = new StringBuffer();
		sb.append(strQueryReq);
		sb.append(tdStyle).append(new StringBuilder(
				String.valueOf(printStyle(queryReq.getName()))).append(tdTail).toString());
		sb.append(tdStyle).append(new StringBuilder(
				String.valueOf(printStyle(queryReq.getCerttype()))).append(tdTail).toString());
		sb.append(tdStyle).append(new StringBuilder(
				String.valueOf(printStyle(queryReq.getCertno()))).append(tdTail).toString());

        sb.append(tdStyle).append(new StringBuilder(
				String.valueOf(printStyle(queryReq.getUserCode()))).append(tdTail).toString());

        sb.append(trTail).append(tableTail).append(divTail);
		return sb.toString();
	}
	
}
