/*
 * Turns the announcement part of a report message into INSERT statements: one row in
 * ICRP_AnnounceInfo for each announcement entry and one row in ICRP_DissentInfo for each dissent
 * entry. buildSQL stores the caller's list in the inherited list field, and both private methods
 * append to that field, so all announcement statements come before all dissent statements.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 重要声明生成SQL
 * @see DefaultSQLBuild
 */
public class BuildAnnounceSQL extends DefaultSQLBuild {
	
	/**
	 * 执行ICRP_Announce相关SQL生成
	 * @see DefaultSQLBuild#buildSQL(IReportMessage, List)
	 */
	public void buildSQL(IReportMessage reportMessage, List<String> list){
		// Must be set before the helpers run, because they add to this field rather than to the
		// parameter.
		this.list = list;
		Announce announce = reportMessage.getAnnounce();
		try{
			getICRP_AnnounceInfo(announce);
		}catch(Exception e){
			
		}
		
		// A separate try means a failure in the announcement pass does not stop the dissent pass;
		// statements added before an exception stay in the list.
		try{
			getICRP_DissentInfo(announce);
		}catch(Exception e){
			
		}
	}

	/**
	 * 生成ICRP_AnnounceInfo SQL
	 * @param announce 声明信息
	 */
	private void getICRP_AnnounceInfo(Announce announce){
		List<AnnounceParent> announceInfos = announce.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num = 1;
		while(iter.hasNext()){
			AnnounceParent announceInfo = iter.next();
			
			//初始化columns
			List<String> columns = new LinkedList<String>();
			//ItemNo为顺序号
			columns.add("ItemNo");
			columns.add("Content");
			columns.add("GetTime");
			
			//初始化values
			List<String> values = new LinkedList<String>();
			// ItemNo is a 1-based position counted separately for each table, e.g. two
			// announcements and one dissent give ItemNo 1 and 2 in ICRP_AnnounceInfo and 1 in
			// ICRP_DissentInfo.
			values.add(String.valueOf(num));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			
			//生成ICRP_AnnounceInfo insert SQL
			list.add(SQLBuilder.buildISQL("ICRP_AnnounceInfo", columns, values));
			num++;
		}
	}
	
	/**
	 * 生成ICRP_DissentInfo SQL
	 * @param announce 声明信息
	 */	
	private void getICRP_DissentInfo(Announce announce){
		List<Dissent> dissents = announce.getDissentInfo();
		Iterator<Dissent> iter = dissents.iterator();
		int num = 1;
		while(iter.hasNext()){
			Dissent dissent = iter.next();
			
			//初始化columns
			List<String> columns = new LinkedList<String>();
			//ItemNo为顺序号
			columns.add("ItemNo");
			columns.add("Content");
			columns.add("GetTime");
			
			//初始化values
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(dissent.getContent());
			values.add(dissent.getGetTime());
			
			//生成ICRP_DissentInfo insert SQL
			list.add(SQLBuilder.buildISQL("ICRP_DissentInfo", columns, values));
			num++;
		}
	}
	
}
