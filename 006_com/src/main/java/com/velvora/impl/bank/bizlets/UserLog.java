/*
 * Writes two kinds of audit rows through one Transaction supplied by the caller: a login row in
 * USER_LIST and a change row in USER_CHANGINGLOG. Each public method reads its inputs from a
 * HashMap, looks up the user's name and organization in USER_INFO, stamps the current date and
 * time, and inserts one row built as literal SQL. Every text value from outside passes through
 * escapeSql first, so quotes inside the values stay inside their literals. The login path also
 * collects the user's active roles through getRole before it inserts.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.Date;
import java.util.HashMap;

public class UserLog {
	/**
	 * Shared by every query and insert below; it is set once in the constructor and never
	 * replaced.
	 */
	private Transaction Sqlca = null;
	
	public UserLog(Transaction Sqlca) throws Exception{
		this.Sqlca = Sqlca;
	}
	
	/**
	 * 用户登录日志
	 */
	public void UserLoginLog(HashMap paramMap)throws Exception{
		//获取参数
		String SessionID = "",BeginTime = "";			//登录流水号
		String UserID = "",UserName = "";				//用户信息
		String OrgID = "",OrgName = "";					//机构信息
		String ServerName = "",ServerPort = "";			//服务器信息
		String RemoteAddr = "",RemoteHost = "";			//客户端信息
		String EndTime = "";							//退出时间
		
        // A key absent from paramMap yields null here. escapeSql later turns that null into the
        // text null inside the SQL, not into an SQL NULL.
        ServerName = (String)paramMap.get("ServerName");//服务器名称
        ServerPort = (String)paramMap.get("ServerPort");//服务器端口
        RemoteAddr = (String)paramMap.get("RemoteAddr");//客户端IP地址
        RemoteHost = (String)paramMap.get("RemoteHost");//客户端主机名
        SessionID = (String)paramMap.get("SessionID");//当前Session编号
        UserID = (String)paramMap.get("UserID");//当前用户ID
        
		//获取系统用户信息
		ASResultSet rs = null;
		// Only an active user (Status '1') matches. If none does, UserName, OrgID and OrgName stay
		// empty strings, and the login row is still inserted.
		String sSql = " select UserName,BelongOrg,getOrgName(BelongOrg) as BelongOrgName "+
					  " from USER_INFO "+
					  " where UserID = '"+escapeSql(UserID)+"' "+
					  " and Status='1' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			UserName = rs.getString("UserName");
			OrgID = rs.getString("BelongOrg");
			OrgName = rs.getString("BelongOrgName");
		}
		// The statement is closed before getRole runs its own query on the same Transaction.
		rs.getStatement().close();
		
		//获取当前时间
		BeginTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		//获取用户角色
		String UserRole = getRole(UserID);
		
		//将日志数据插入数据库
		String sSql1 = " insert into USER_LIST(SessionID,BeginTime,UserID,UserName,OrgID, " + 
					   " OrgName,ServerName,ServerPort,RemoteAddr,RemoteHost,EndTime,UserRole) " + 
					   " values('"+escapeSql(SessionID)+"','"+BeginTime+"','"+escapeSql(UserID)+"','"+escapeSql(UserName)+"', "+
					   " '"+escapeSql(OrgID)+"','"+escapeSql(OrgName)+"','"+escapeSql(ServerName)+"','"+escapeSql(ServerPort)+"', "+
					   " '"+escapeSql(RemoteAddr)+"','"+escapeSql(RemoteHost)+"',null,'"+escapeSql(UserRole)+"') ";
		// EndTime is written as SQL null; this method never fills it in.
		Sqlca.executeSQL(sSql1);		
	}
	
	/**
	 * 获取用户角色
	 */
	private String getRole(String sUserID)throws Exception{
		ASResultSet rs = null;
		String sRole = "";
		String sRoleName = "";
		// Each active role contributes one value made of RoleID, a space and RoleName. The loop
		// joins these with semicolons and cuts the trailing one, so roles R1 Admin and R2 Audit
		// give R1 Admin;R2 Audit, and no roles give an empty string.
		String sSql =    " select RI.RoleID || ' ' || RI.RoleName " +  
						 " from USER_ROLE UR,ROLE_INFO RI " +
						 " where UR.RoleID = RI.RoleID " +
						 " and UR.UserID = '"+escapeSql(sUserID)+"' "+
						 " and UR.Status='1' ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			sRoleName = rs.getString(1);
			sRole += sRoleName+";";
		}
		if(sRole.length()>0) sRole = sRole.substring(0,sRole.length()-1);
		rs.getStatement().close();
		return sRole;
	}
	
	/**
	 * 用户异动日志
	 */
	public void UserChangingLog(HashMap paramMap)throws Exception{
		//获取参数
		String LogID = "",ChangingType = "",ChangingTypeName = "";	//异动日志信息
		String ChangingTime = "";
		String UserID = "",UserName = "";							//用户信息
		String OrgID = "",OrgName = "";								//机构信息
		String BusinessNo = "",BusinessType = "";					//业务信息
		String CustomerID = "",CustomerName = "";					//客户信息
		String CertType = "";
		String BeforeChangingInfo = "",AfterChangingInfo = "";		//异动信息
		String Remark = "";
		
		ChangingType = (String)paramMap.get("ChangingType");
		ChangingTypeName = (String)paramMap.get("ChangingTypeName");
		UserID = (String)paramMap.get("UserID");
		BusinessNo = (String)paramMap.get("BusinessNo");
		BusinessType = (String)paramMap.get("BusinessType");
		CustomerID = (String)paramMap.get("CustomerID");
		CustomerName = (String)paramMap.get("CustomerName");
		CertType = (String)paramMap.get("CertType");
		BeforeChangingInfo = (String)paramMap.get("BeforeChangingInfo");
		AfterChangingInfo = (String)paramMap.get("AfterChangingInfo");
		Remark = (String)paramMap.get("Remark");
		
		//获取系统用户信息
		ASResultSet rs = null;
		// Unlike the login lookup, this one has no Status filter, so an inactive user's name and
		// organization are still recorded.
		String sSql = " select UserName,BelongOrg,getOrgName(BelongOrg) as BelongOrgName "+
					  " from USER_INFO "+
					  " where UserID = '"+escapeSql(UserID)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			UserName = rs.getString("UserName");
			OrgID = rs.getString("BelongOrg");
			OrgName = rs.getString("BelongOrgName");
		}
		rs.getStatement().close();
		
		//获取当前时间
		ChangingTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		//获取流水号
		LogID = DBFunction.getSerialNo("USER_CHANGINGLOG", "LogID", "", "yyyyMMdd", "000000", new Date(), Sqlca);
		
		//将日志数据插入数据库
		String sSql1 = " insert into USER_CHANGINGLOG(LogID,ChangingType,ChangingTypeName, "+
					   " ChangingTime,UserID,UserName,OrgID,OrgName,BusinessNo,BusinessType, "+
					   " CustomerID,CustomerName,CertType,BeforeChangingInfo,AfterChangingInfo,Remark) "+
					   " values('"+LogID+"','"+escapeSql(ChangingType)+"','"+escapeSql(ChangingTypeName)+"','"+ChangingTime+"', "+
					   " '"+escapeSql(UserID)+"','"+escapeSql(UserName)+"','"+escapeSql(OrgID)+"','"+escapeSql(OrgName)+"','"+escapeSql(BusinessNo)+"','"+escapeSql(BusinessType)+"', "+
					   " '"+escapeSql(CustomerID)+"','"+escapeSql(CustomerName)+"','"+escapeSql(CertType)+"','"+escapeSql(BeforeChangingInfo)+"', "+
					   " '"+escapeSql(AfterChangingInfo)+"','"+escapeSql(Remark)+"') ";
		// LogID comes from DBFunction.getSerialNo for the LogID column of USER_CHANGINGLOG, given
		// the current Date. LogID is inserted without escaping, as is ChangingTime.
		Sqlca.executeSQL(sSql1);	
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(Object value){
		// Doubles each single quote, so it's becomes it''s inside a quoted literal; a null
		// argument becomes the four letters null.
		return String.valueOf(value).replace("'", "''");
	}
	
}
