/*
 * Builds the JSON data for the security audit screens. It returns the audit options with a
 * readable yes/no column, a set of counters for the current day (logins, logouts, page visits,
 * failed logins) plus the live online-user count, and the list of sessions started today that have
 * not ended. Each method runs its own JBO queries and returns a Json array. The class holds no
 * fields, so callers can create a new instance for each call, as the controller does.
 */
package com.velvora.app.awe.securityaudit.comp;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.ext.YesNoExtender;
import com.velvora.are.jbo.util.BizObjectHelper;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.SessionListener;
import com.velvora.awe.security.SecurityOptionManager;

import java.util.Date;
import java.util.List;

public class SecurityAuditComp {
	public Json findAuditOptions() throws JBOException{
		// Each option object gets an extra ISINUSE_NAME field derived from its ISINUSE flag by
		// YesNoExtender, so views can show a label next to the raw flag.
		List<BizObject> boList = BizObjectHelper.extendBizObjectList(SecurityOptionManager.findAuditOptions(), new BizObjectExtender[]{ new YesNoExtender("ISINUSE", "ISINUSE_NAME")});
		return Json.createArray(boList);
	}
	
	public Json getAuditInfo() throws JBOException{
		
		// Every query below appends % to this yyyy/MM/dd string and matches it with LIKE as a
		// prefix, so it only finds rows whose time text starts in that same format.
		String sDay = DateX.format(new Date(),"yyyy/MM/dd");
		Json jsonArr = Json.createArray();
		BizObjectManager man = JBOFactory.getBizObjectManager("jbo.sys.USER_LIST");
        
		 // Counting every row gives logins, and the distinct variant below counts users: one user
		 // logging in three times today adds 3 here and 1 there.
		 String sSql = "select UserID from O where BeginTime like :Day";
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayLogonTimes").putElement("count", man.createQuery(sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........登陆总次数"));
		
		 sSql = "select distinct UserID from O where BeginTime like :Day";
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayLogonUsers").putElement("count", man.createQuery(sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........登陆总人数"));
		 
		 // A non-null EndTime marks an ended session. Because the filter is still on BeginTime, a
		 // session begun yesterday and ended today is not counted.
		 sSql = "select UserID from O where BeginTime like :Day and EndTime is not null ";
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayLogoutTimes").putElement("count", man.createQuery(sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........注销总次数"));
		
		 sSql = "select distinct UserID from O where BeginTime like :Day and EndTime is not null ";
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayLogoutUsers").putElement("count", man.createQuery(sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........注销总人数"));
		 
		 sSql = "select UserID from O where BeginTime like :Day";
		 // Page visits come from the runtime table, not the login table. Failed logins below use
		 // the failed-login table and filter on its LOGONTIME column.
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayVisitTimes").putElement("count", JBOFactory.createBizObjectQuery("jbo.sys.USER_RUNTIME", sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........页面访问总次数"));
		 
		 sSql = "select UserID from O where LOGONTIME like :Day";
		 jsonArr.putElement(Json.createObject().putElement("id", "IntradayFailTimes").putElement("count", JBOFactory.createBizObjectQuery("jbo.sys.USER_FAILEDLIST", sSql).setParameter("Day", sDay+"%").getTotalCount()).putElement("label", "当日........登陆失败总次数"));
		
		 // This count is taken from SessionListener rather than the database, so it can differ
		 // from the number of rows with no EndTime.
		 jsonArr.putElement(Json.createObject().putElement("id", "OnlineUsers").putElement("count", SessionListener.getCount()).putElement("label", "当前........在线用户数"));
		return jsonArr;
	}

	//获取在线用户信息
	public Json getOnlineUserList() throws JBOException{
		
		String sDay = DateX.format(new Date(),"yyyy/MM/dd");
		// The join to USER_INFO supplies LoginID, and ENDTIME IS NULL keeps only sessions still
		// open. Only sessions begun today qualify, so one open since yesterday is left out; rows
		// come oldest first.
		String sSql = "select UI.LoginID,O.UserName,O.OrgName,O.ServerName,O.Remoteaddr,O.BeginTime "+
			 "from O,jbo.sys.USER_INFO UI "+
  	         "where O.BEGINTIME LIKE :STIME AND O.ENDTIME IS NULL AND O.USERID=UI.USERID order by O.begintime";
		BizObjectQuery query = JBOFactory.createBizObjectQuery("jbo.sys.USER_LIST", sSql);
		// The result rows are wrapped directly as a Json array, with no extender applied.
		return Json.createArray(query.setParameter("STIME", sDay+"%").getResultList(false));
		
	}
}
