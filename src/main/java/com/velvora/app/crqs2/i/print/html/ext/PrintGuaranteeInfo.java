/*
 * Renders guarantee data as HTML: a section title, then for each GuaranteeInfo a sub-heading
 * chosen from its guarantee format followed by a table of its Guarantee entries. getGuaranteeInfo
 * loops over the groups and calls getGuarantee for each inner list; getGuarantee returns a bare
 * table that the caller wraps with a heading and a closing divTail. Output goes to a file path
 * through FileProcessHandler or to a PrintWriter, and empty input is handled by the inherited
 * iPrMode.
 */
package com.velvora.app.crqs2.i.print.html.ext;

import com.velvora.app.crqs2.i.bean.three.Guarantee;
import com.velvora.app.crqs2.i.bean.two.GuaranteeInfo;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrintGuaranteeInfo extends IPrintHTML {
	public void print( List<GuaranteeInfo> guaranteeInfoList , File file ) {
		// Exceptions from building or writing are caught and not passed on, so a failed write
		// raises nothing to the caller.
		try {
			FileProcessHandler fph = new FileProcessHandler();
			fph.stringToFile( getGuaranteeInfo( guaranteeInfoList ) , file.getPath() , true );
		} catch( Exception e ) {
		}
	}
	
	public void print( List<GuaranteeInfo> guaranteeInfoList , PrintWriter out ) {
		try {
			out.print( getGuaranteeInfo( guaranteeInfoList ) );
		} catch( Exception e ) {

		}
	}
		
	protected String getGuaranteeInfo( List<GuaranteeInfo> guaranteeInfoList ) {
		String strTitleHtml = new StringBuilder( "<br /><div id=\"GuaranteeInfo\" align=\"center\">" )
		 											.append( tableStyle )
		 											.append( trHead )
		 											.append( "<td class=\"td-style3\" align=\"center\">（五）担保信息</td>" )
		 											.append( trTail )
		 											.append( tableTail )
		 											.toString();
		
		// headHtml starts as the generic sub-heading; it is printed as is for the empty-list case
		// in mode 1 and for any item reached before a format key has matched.
		String headHtml = new StringBuilder( "<br /><div id=\"Guarantee\" align=\"center\">" )
																	.append( tableStyle )
																	.append( trHead )
																	.append( "<td class=\"td-style3\" align=\"center\">『对外担保信息』</td>" )
																	.append( trTail )
																	.append( tableTail )
																	.toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append( strTitleHtml );

		if( guaranteeInfoList != null && guaranteeInfoList.size() != 0 ) {
			GuaranteeInfo guaranteeInfo;
			for( Iterator<GuaranteeInfo> iter = guaranteeInfoList.iterator() ; iter.hasNext() ; ) {
				guaranteeInfo = iter.next();
				
				// headHtml is reassigned only when the format matches one of the two keys and is
				// never reset between items, so an item with another format reuses the previous
				// item's heading; for items [loan format, unknown format] the loan heading prints
				// twice.
				if( "1|对外贷款担保".equalsIgnoreCase( guaranteeInfo.getGuaranteeFormat() ) )
					headHtml = new StringBuilder( "<br /><div id=\"Guarantee\" align=\"center\">" )
						.append( tableStyle )
						.append( trHead )
						.append( "<td class=\"td-style3\" align=\"center\">『对外贷款担保信息』</td>" )
						.append( trTail )
						.append( tableTail )
						.toString();
				
				if( "2|对外信用卡担保".equalsIgnoreCase( guaranteeInfo.getGuaranteeFormat() ) )
					headHtml = new StringBuilder( "<br /><div id=\"Guarantee\" align=\"center\">" )
						.append( tableStyle )
						.append( trHead )
						.append( "<td class=\"td-style3\" align=\"center\">『对外信用卡担保信息』</td>" )
						.append( trTail )
						.append( tableTail )
						.toString();
				
				// Each item opens its own div through the heading, adds its table and closes with
				// divTail; the divTail after the loop pairs with the div opened by the title.
				sb.append( headHtml );
				sb.append( getGuarantee( guaranteeInfo.getGuarantee() ) );
				sb.append( divTail );
			}
		} else {
			// With no groups, mode 1 still prints the generic heading and an empty table, since
			// getGuarantee in mode 1 fills an empty list with printDefault output; modes 2 and 3
			// return "" and drop the title.
			if( iPrMode == 1 ) {
				sb.append( headHtml );
				sb.append( getGuarantee( new LinkedList<Guarantee>() ) );
				sb.append( divTail );
			}
			
			if( iPrMode == 2 || iPrMode == 3 )
				return "";
		}
		
		sb.append( divTail );
		return sb.toString();
	}

	/**
	 * Builds one nine-column table of guarantees, numbered from 1, with no surrounding div. In
	 * modes 2 and 3 an empty or null list gives "", while the caller still appends its heading and
	 * divTail around that empty result.
	 */
	protected String getGuarantee( List<Guarantee> guaranteeList ) {

		String headHtml = new StringBuilder( trHead )
										.append( tdStyle )
										.append( "编号" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款发放机构" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款合同金额" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款发放日期" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款到期日期" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保金额" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款本金余额" )
										.append( tdTail )
										.append( tdStyle )
										.append( "担保贷款五级分类" )
										.append( tdTail )
										.append( tdStyle )
										.append( "应还款日" )
										.append( tdTail )
										.append( trTail )
										.toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append( tableStyle )
		.append( theadHead );
		sb.append( headHtml )
				.append( theadTail );
		
		if( guaranteeList != null && guaranteeList.size() != 0 ) {
			Guarantee g;
			for( int i = 0 ; i < guaranteeList.size() ; i++ ) {
				g = guaranteeList.get( i );
				
				sb.append( new StringBuilder( trHead ).append( tdStyle ).append( i + 1 ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getOrganname() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getContractMoney() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getBeginDate() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getEndDate() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getGuananteeMoney() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getGuaranteeBalance() ) ).append( tdTail ).toString() );
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getClass5State() ) ).append( tdTail ).toString() );
				// The ninth cell closes the row in the same builder, which is why no separate
				// trTail follows inside the loop.
				sb.append( new StringBuilder( tdStyle ).append( printStyle( g.getBillingDate() ) ).append( tdTail ).append( trTail ).toString() );
			}
		} else {
			if( iPrMode == 1 )
				sb.append( printDefault( headHtml ) );
			
			if( iPrMode == 2 || iPrMode == 3 )
				return "";
		}

		sb.append( tableTail );
		return sb.toString();
	}
}
