/*
 * Builds an HTML section listing asset disposition records and sends it either to a file path
 * through FileProcessHandler or to a PrintWriter. Both print overloads call getAssetDisposition,
 * which emits a title table, then a table with a header row and one numbered row per record. How a
 * null or empty list is shown depends on the inherited iPrMode.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.two.AssetDisposition;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class PrintAssetDisposition extends IPrintHTML {
	public void print( List<AssetDisposition> adList , File file ) {
		// Exceptions from building the HTML or writing it are caught here and not rethrown, so
		// callers see nothing when either step fails.
		try {
			FileProcessHandler fph = new FileProcessHandler();
			fph.stringToFile( getAssetDisposition( adList ) , file.getPath() , true );
		} catch( Exception e ) {
		}
	}
	
	public void print( List<AssetDisposition> adList , PrintWriter out ) {
		try {
			out.print( getAssetDisposition( adList ) );
		} catch( Exception e ) {

		}
	}
		
	protected String getAssetDisposition( List<AssetDisposition> adList ) {

		String strTitleHtml = new StringBuilder( "<div id=\"AssetDisposition\" align=\"center\">" )
		 											.append( tableStyle )
		 											.append( trHead )
		 											.append( "<td class=\"td-style3\" align=\"center\">（一）资产处置信息</td>" )
		 											.append( trTail )
		 											.append( tableTail )
		 											.toString();
		
		String headHtml = new StringBuilder( trHead )
									.append( tdStyle )
									.append( "编号" )
									.append( tdTail )
									.append( tdStyle )
									.append( "资产管理公司" )
									.append( tdTail )
									.append( tdStyle )
									.append( "债务接收日期" )
									.append( tdTail )
									.append( tdStyle )
									.append( "接收的债权金额" )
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
		
		// Null and empty lists take the same branch: mode 1 adds printDefault's output for the
		// header, modes 2 and 3 return "" so even the title is left out, and any other mode value
		// leaves a table with only its header.
		if( adList != null && adList.size() != 0 ) {
			AssetDisposition assetList;
			for( int i = 0 ; i < adList.size() ; i++ ) {

				assetList = adList.get( i );

				// Rows are numbered from 1, index 0 printing 1, and each row carries six cells to
				// match the six header cells.
				sb.append( new StringBuilder( trHead ).append( tdStyle ).append( i + 1 ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getOrganname() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( assetList.getReceiveTime() ) ).append( tdTail ).toString() );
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
