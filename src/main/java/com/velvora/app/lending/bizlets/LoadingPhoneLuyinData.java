/*
 * Gathers the call-log action ids linked to one phone call record, asks a recording service for
 * their recordings, and writes each recording's location and call time back to CallNotes_INFO. The
 * action ids are read first and joined with backticks. The joined list is passed as the
 * ActionIDList query value in a GET to the CALL_LUYIN_URL endpoint. The reply's DataUrl string is
 * then split into entries, and each entry becomes one update.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.service.util.CallPhoneServer;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class LoadingPhoneLuyinData extends Bizlet   
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String objectNo = (String)this.getAttribute("ObjectNo");
		if(objectNo==null)objectNo="";
		String sSql = "";
		
		String actionid = "";
		String urls = "";

		String url = "";
		String json = "";
		String recordurl = "";
		String recordtime = "";
		Object o1 = null;
		
		
		//根据电话记录查询对应的调用日志，获取实例id并拼接，用于查询所有录音
		sSql = "select r.serialno,r.actionid from PhoneCallRecord t,CallNotes_INFO r where " +
			   "t.serialno = r.relativeserialno and t.serialno = ? " ;

		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, objectNo);
		ResultSet rsd = ps.executeQuery();
		// Each id is followed by a backtick, so ids A1 and A2 give "A1`A2`"; with no matching rows
		// the list stays empty.
		while(rsd.next()){
			String actionids = DataConvert.toString(rsd.getString("actionid"));
			actionid = actionid+actionids+"`";
		}
		rsd.close();
		ps.close();
		
		String urlluyin = EnvTools.getProperty("CALL_LUYIN_URL");
		
		String sUrl = urlluyin+"?ActionIDList="+actionid; 
		System.out.println("-----------sUrl----------------"+sUrl);
		JSONObject retrnJson = CallPhoneServer.doGet(sUrl);
		System.out.println("--------retrnJson----------"+retrnJson);
		//DataUrl格式：实例id`录音地址`通话时间，多条以^分隔
		
		String DataUrl = (String) retrnJson.get("DataUrl");
		// DataUrl holds entries separated by ^, and each entry is id`url`time.
		String[] urltype = DataUrl.split("\\^");
		for(String s : urltype){
			String[] nurl = s.split("`");
			// Entries with fewer than three fields are skipped, so "A1`url" updates nothing;
			// actionid is reused here to hold each entry's id.
			if (nurl.length >2){
				actionid = nurl[0];
				recordurl = nurl[1];
				recordtime = nurl[2];
				PreparedStatement ups = Sqlca.conn.prepareStatement(" Update CallNotes_INFO set LUYIN_URL=?,CALL_TIME=? where actionid=?");
				ups.setString(1, recordurl);
				ups.setString(2, recordtime.replace("^", ""));
				ups.setString(3, actionid);
				ups.executeUpdate();
				ups.close();
			}
		}
				
		// The result is always an empty string, whatever was updated.
		return "";
	}
}
