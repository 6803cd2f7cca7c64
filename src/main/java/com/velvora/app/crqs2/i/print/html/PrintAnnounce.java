/*
 * Writes the self-declaration part of a credit report as HTML to a file or a PrintWriter: an
 * opening div, a numbered table of declarations, a table of dissent notes, then the closing div.
 * print stores the Announce in a field because both table builders read its sort number from
 * there. The declaration builder advances that number, so the dissent title gets the next one.
 * iPrMode decides what happens with missing data: mode 1 prints placeholder tables, while modes 2
 * and 3 omit the part or the table.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class PrintAnnounce extends IPrintHTML {

	/**
	 * Opens the wrapping div that divTail closes at the end of print.
	 */
	protected String strAnnounce = new StringBuilder("<div id=\"PersonalInfo\" align=\"center\">")
													.append(brTail).toString();			
	protected Announce announce = null;
	
	/**
	 * 打印 本人声明
	 */
	public void print(Announce announce,File file){
		// With a null Announce, mode 1 prints the part from an empty Announce and modes 2 and 3
		// write nothing at all.
		if(announce==null){
			if(iPrMode==1){
				announce = new Announce();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		// Must be set before the table builders run, since they read and change the sort number on
		// this field.
		this.announce = announce;
		
		StringBuffer sb = new StringBuffer();

		// 本人声明
		sb.append(strAnnounce);
		new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
		
		// Each table is written in its own try block, so a failure in one still lets the other and
		// the closing div be written.
		try{
			//个人声明
			new FileProcessHandler().stringToFile(getAnnounceInfo(announce.getAnnounceInfo()), file.getPath(), true);
		}catch(Exception e){}
		try{
			//个人异议
			new FileProcessHandler().stringToFile(getDissentInfo(announce.getDissentInfo()), file.getPath(), true);
		}catch(Exception e){}
		
		sb = new StringBuffer();
		sb.append(divTail);
		new FileProcessHandler().stringToFile(sb.toString(), file.getPath(), true);
		
	}
	
	/**
	 * 打印 本人声明
	 */
	public void print(Announce announce,PrintWriter out){
		if(announce==null){
			if(iPrMode==1){
				announce = new Announce();
			}
			if(iPrMode==2 || iPrMode==3){
				return;
			}
		}
		this.announce = announce;
		
		StringBuffer sb = new StringBuffer();

		// 本人声明
		sb.append(strAnnounce);
		out.print(sb.toString());
		
		try{
			//个人声明
			out.print(getAnnounceInfo(announce.getAnnounceInfo()));
		}catch(Exception e){}
		
		try{
			//个人异议
			out.print(getDissentInfo(announce.getDissentInfo()));
		}catch(Exception e){}

		sb = new StringBuffer();
		sb.append(divTail);
		out.print(sb.toString());
	}
	
	/**
	 * 本人声明
	 */
	protected String getAnnounceInfo(List<AnnounceParent> list){
		
		StringBuffer sb = null;
		
		String tHeaderTitle = new StringBuilder("<div id=\"AnnounceInfo\" align=\"center\">")
					.append(tableStyle).append(trHead)
					.append("<td class=\"td-style4\" align=\"center\"><strong>")
					.append(printNo(announce.getSortno()))
					.append("本人声明")
					.append("</strong></td>")
					.append(trTail).append(tableTail).toString();
		
		String tHeader = new StringBuilder(trHead)
			.append(tdStyle).append("编号").append(tdTail)
			.append(tdStyle).append("声明内容").append(tdTail)
			.append(tdStyle).append("添加日期").append(tdTail)
			.append(trTail).toString();
		
		sb = new StringBuffer();
		sb.append(tHeaderTitle);
		// Advanced after the title is built: with a sort number of 6, this title gets printNo(6)
		// and the dissent title that follows gets printNo(7).
		announce.setSortno(announce.getSortno() + 1);
		
		sb.append(tableStyle).append(theadHead);		
		sb.append(tHeader).append(theadTail);

		// For an empty or null list, mode 1 adds the printDefault row under the column header,
		// while modes 2 and 3 drop the whole table, title included, by returning an empty string.
		if(list == null || list.size() ==0){
			if(iPrMode==1){
				sb.append(printDefault(tHeader));
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}else{
			for(int i=0;i<list.size();i++){
				AnnounceParent pr = list.get(i);
				
				sb.append(trHead);
				// Rows are numbered from 1 by position in the list, not by any field of the entry.
				sb.append(new StringBuilder(tdStyle).append((i+1)).append(tdTail).toString());
				sb.append(new StringBuilder(tdStyle).append(printStyle(pr.getContent())).append(tdTail).toString());
				sb.append(new StringBuilder(tdStyle).append(printStyle(pr.getGetTime())).append(tdTail).toString());
				sb.append(trTail);
			}
		}
		sb.append(tableTail).append(divTail);
		
		return sb.toString();
	}
	
	/**
	 * 个人异议标注
	 */
	protected String getDissentInfo(List<Dissent> list){
		StringBuffer sb = null;
		String tHeaderTitle = new StringBuilder("<br /><div id=\"DissentInfo\" align=\"center\">")
					.append(tableStyle).append(trHead)
					.append("<td class=\"td-style4\" align=\"center\"><strong>")
					.append(printNo(announce.getSortno()))
					.append("异议标注")
					.append("</strong></td>")
					.append(trTail).append(tableTail).toString();
				
		String tHeader = new StringBuilder(trHead)
			.append(tdStyle).append("编号").append(tdTail)
			.append(tdStyle).append("标注内容").append(tdTail)
			.append(tdStyle).append("添加日期").append(tdTail)
			.append(trTail).toString();
		
		sb = new StringBuffer();
		sb.append(tHeaderTitle);
		
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		
		if(list == null || list.size() ==0){
			if(iPrMode==1){
				sb.append(printDefault(tHeader));
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}else{
			for(int i=0;i<list.size();i++){
				Dissent pr = list.get(i);
				
				sb.append(trHead);
				sb.append(new StringBuilder(tdStyle).append((i+1)).append(tdTail).toString());
				sb.append(new StringBuilder(tdStyle).append(printStyle(pr.getContent())).append(tdTail).toString());
				sb.append(new StringBuilder(tdStyle).append(printStyle(pr.getGetTime())).append(tdTail).toString());
				sb.append(trTail);
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
	
}
