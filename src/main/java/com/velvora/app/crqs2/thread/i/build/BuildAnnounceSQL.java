/*
 * Adds one insert statement to the shared list for each announcement entry and each dissent entry
 * in a report's Announce section, numbering entries from 1 within each table. Each part swallows
 * its own exceptions. A failure in one part does not stop the other part, and statements added
 * before the failure stay in the list.
 */
package com.velvora.app.crqs2.thread.i.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildAnnounceSQL extends DefaultSQLBuild{

	public void buildSQL(IReportMessage message, List<String> list, SQLBuilder sqlBuilder) {
		// The list and builder go into inherited fields so the private helpers can use them.
		// buildSQL must therefore run before either helper.
		this.list = list;
		this.sqlBuilder = sqlBuilder;
		Announce announce = message.getAnnounce();
		//公共信息-公共声明-声明信息
		try {
			getICRP_AnnounceInfo(announce);
		} catch (Exception e) {
			
		}
		//公共信息-公共声明-异议信息
		try {
			getICRP_DissentInfo(announce);
		} catch (Exception e) {
		}
		
	}

	private void getICRP_AnnounceInfo(Announce announce) {
		List<AnnounceParent> announceInfos = announce.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		// ItemNo is the position in the list, starting at 1. With three announcements, the rows
		// get 1, 2 and 3.
		int n=1;
		while(iter.hasNext()){
			AnnounceParent announceInfo = iter.next();
			List<String> names = new LinkedList<String>();
			names.add("ItemNo");
			names.add("Content");
			names.add("GetTime");
			List<String> values = new LinkedList<String>();
			// Values are added in the same order as the names, position by position.
			values.add(String.valueOf(n));// 序号
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_AnnounceInfo", names, values));
			n++;
		}
		
	}

	private void getICRP_DissentInfo(Announce announce) {
		List<Dissent> dissents = announce.getDissentInfo();
		Iterator<Dissent> iter = dissents.iterator();
		// Dissent numbering starts again at 1 and does not depend on the number of announcements.
		int n=1;
		while(iter.hasNext()){
			Dissent dissent = iter.next();
			List<String> names = new LinkedList<String>();
			names.add("ItemNo");
			names.add("Content");
			names.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(n));// 序号
			values.add(dissent.getContent());
			values.add(dissent.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_DissentInfo", names, values));
			n++;
		}
	}

}
