/*
 * Builds an HTML section listing guarantor repayment records and writes it to a file path through
 * FileProcessHandler or to a PrintWriter. Both print overloads delegate to getAssurerRepay, which
 * outputs a title table and then a table with a header row followed by one numbered row per
 * record. A null or empty list is rendered according to the inherited iPrMode.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.two.AssurerRepay;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class PrintAssurerRepay extends IPrintHTML {
	public void print( List<AssurerRepay> assurerRepayList , File file ) {
		// Any exception from building or writing the section is swallowed here, so the caller gets
		// no exception back.
		try {
			FileProcessHandler fph = new FileProcessHandler();
			fph.stringToFile( getAssurerRepay( assurerRepayList ) , file.getPath() , true );
		} catch( Exception e ) {
		}
	}
	
	public void print( List<AssurerRepay> assurerRepayList , PrintWriter out ) {
		try {
			out.print( getAssurerRepay( assurerRepayList ) );
		} catch( Exception e ) {

		}
	}

	protected String getAssurerRepay( List<AssurerRepay> assurerRepayList ) {
		// The title begins with a line break before its div, spacing this section from whatever
		// was written before it.
		String strTitleHtml = new StringBuilder( "<br /><div id=\"AssurerRepay\" align=\"center\">" )
		 											.append( tableStyle )
		 											.append( trHead )
		 											.append( "<td class=\"td-style3\" align=\"center\">（二）保证人代偿信息</td>" )
		 											.append( trTail )
		 											.append( tableTail )
		 											.toString();
		
		String headHtml = new StringBuilder( trHead )
									.append( tdStyle )
									.append( "编号" )
									.append( tdTail )
									.append( tdStyle )
									.append( "代偿机构" )
									.append( tdTail )
									.append( tdStyle )
									.append( "最近一次代偿日期" )
									.append( tdTail )
									.append( tdStyle )
									.append( "累计代偿金额" )
									.append( tdTail )
									.append( tdStyle )
									.append( "最近一次还款日期" )
									.append( tdTail )
									.append( tdStyle )
									.append( "金额" )
									.append( tdTail )
									.append( trTail )
									.toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append( strTitleHtml );
		sb.append( tableStyle )
				.append( theadHead );
		sb.append( headHtml )
				.append( theadTail );
		
		// A null list is treated like an empty one: mode 1 appends printDefault's output for the
		// header, modes 2 and 3 return "" and drop the title as well, and other mode values keep a
		// header-only table.
		if( assurerRepayList != null && assurerRepayList.size() != 0 ) {
			AssurerRepay assetList;
			for( int i = 0 ; i < assurerRepayList.size() ; i++ ) {

				assetList = assurerRepayList.get( i );

				// The running number is i + 1, so the first record shows 1; the six cells per row
				// line up with the six header cells, and the local named assetList holds one
				// AssurerRepay.
				sb.append( new StringBuilder( trHead ).append( tdStyle ).append( i + 1 ).append( tdTail ).toString() );				
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getOrganname() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getLatestAssurerRepayDate() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getMoney() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getLatestRepayDate() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getBalance() ) ).append( tdTail ).toString() );
				sb.append( trTail );
			}
		} else {
			if( iPrMode == 1 )
				sb.append( printDefault( headHtml ) );
			
			if( iPrMode == 2 || iPrMode == 3 )
				return "";
		}

		sb.append( tableTail )
				.append( divTail );
		
		return sb.toString();
	}
}
