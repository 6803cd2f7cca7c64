/*
 * Renders the block naming who started the query: a one-column table with a heading row, a
 * user-code row and a user-name row taken from an IReportMessage. Output goes to a file path
 * through FileProcessHandler or to a PrintWriter, like the other print sections.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

public class PrintWebUserInfo extends IPrintHTML {
	/**
	 * Opening fragment built once per instance in the constructor; it opens the div, the table and
	 * the first row and closes none of them, so getWebUserInfo must supply the matching closing
	 * pieces.
	 */
	protected String strWebUserInfo;
	
	public PrintWebUserInfo() {
		strWebUserInfo = new StringBuilder( "<br /><div id=\"WebUserInfo\" align=\"center\">" )
	 											.append( tableStyle )
	 											.append( trHead )
	 											.toString();
	}
	
	public void print( IReportMessage iReport , File file ) {
		try {
			FileProcessHandler fph = new FileProcessHandler();
			fph.stringToFile( getWebUserInfo( iReport ) , file.getPath() , true );
		} catch( Exception e ) {
		}
	}
	
	public void print( IReportMessage iReport , PrintWriter out ) {
		try {
			out.print( getWebUserInfo( iReport ) );
		} catch( Exception e ) {

		}
	}
		
	protected String getWebUserInfo( IReportMessage iReport ) {
		// A null report becomes an empty IReportMessage so the getters can be called; this method
		// has no iPrMode check, so the block prints whatever the input.
		if( iReport == null )
			iReport = new IReportMessage();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( strWebUserInfo );
		
		sb.append( new StringBuilder( "<td class=\"td-style1\" align=\"center\">--本次查询请求发起人--" )
						.append( tdTail )
						.toString() );
		sb.append( trTail )
			.append( trHead );
		sb.append( new StringBuilder( "<td class=\"td-style1\" align=\"center\">用户编号：" )
						.append( printStyle( iReport.getWebUserCode() ) )
						.append( tdTail )
						.toString() );
		sb.append( trTail )
			.append( trHead );
		sb.append( new StringBuilder( "<td class=\"td-style1\" align=\"center\">用户姓名：" )
						.append( printStyle( iReport.getWebUserName() ) )
						.append( tdTail )
						.toString() );
		// Closes the last row, then the table and the div opened by strWebUserInfo.
		sb.append( trTail )
	 		.append( tableTail )
	 		.append( divTail );

		return sb.toString();
	}
}
