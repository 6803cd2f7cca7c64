/*
 * Keeps active general-ledger subjects from Acct_Subject_Info in a static map keyed by subject
 * number, and answers lookups from it. load builds the map and must run, through the
 * SysConfigLoader list, before getSubjectInfo, getSubjectDirection or isExists are called.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.util.DataConvert;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 总账科目类
 */
public class SubjectInfo extends BusinessObject implements Serializable,SysConfigLoader{
	private static final long serialVersionUID = 1L;
	private static HashMap<String,SubjectInfo> subjectinfomap;
	
	public boolean load(Connection connection) throws Exception {
		// A new map replaces the old one, so a reload drops subjects whose status is no longer
		// '1'.
		subjectinfomap = new HashMap<String,SubjectInfo>();	
		String sql = " select SubjectNo,BalanceDirection,SubjectLevel from Acct_Subject_Info where status='1'";
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			SubjectInfo subjectinfo =  new SubjectInfo();
			String subjectno = DataConvert.toString(rs.getString("SubjectNo"));
			subjectinfo.setAttribute("Id", subjectno);
			subjectinfo.setAttribute("Direction",rs.getString("BalanceDirection"));
			subjectinfo.setAttribute("Level",rs.getString("SubjectLevel"));
			// If a subject number appears twice, the later row overwrites the earlier one.
			subjectinfomap.put(subjectno, subjectinfo);
		}
		rs.close();
		ps.close();
		return true;
	}
	//根据科目代码返回相应配置信息
	public static SubjectInfo getSubjectInfo(String id) throws LoanException{
		SubjectInfo subjectinfo = subjectinfomap.get(id);
		if (subjectinfo == null) {
			throw new LoanException("未找到主机科目号："+id+"的定义,错误的主机科目号，或者未初始化环境变量!");
		}
		return subjectinfo;
	}
	//返回总账科目号对应科目余额方向
	public static String getSubjectDirection(String subjectno) throws Exception{
		SubjectInfo subjectinfo = getSubjectInfo(subjectno);
		String direction = subjectinfo.getAttributeStringValue("Direction");
		// A subject stored with an empty balance direction is rejected, so callers receive either
		// a non-empty direction or an exception.
		if ("".equals(direction)){
			throw new Exception("主机科目号："+subjectno+"未配置对应的科目余额方向！");
		}
		return direction;
	}
	
	public static boolean isExists(String coresubjectno)throws LoanException{	
		boolean flag=false;
		// Compares every key with equals, which gives the same answer as an exact key lookup; an
		// empty map returns false.
		Iterator<String> iter = subjectinfomap.keySet().iterator();
		while(iter.hasNext()){
			String key=iter.next();
			if(coresubjectno.equals(key)){
				flag=true;
				break;
			}
		}
		return flag;
		
	}
}
