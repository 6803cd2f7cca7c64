/*
 * Replaces the links between one fourth-level business type and a set of organizations. It first
 * deletes the existing product_workappoint_rel rows for that type and those orgs. It then inserts
 * one row per org with a fresh serial number, the org name from the database function getOrgName,
 * the operator and the current time.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertProductPointRel extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		String sOrgIds = (String)this.getAttribute("OrgId");//操作机构id
		String sInputUser = (String)this.getAttribute("InputUser");//操作用户id
		String sInputOrg = (String)this.getAttribute("InputOrg");//操作机构
		String sChildTypeNo = (String)this.getAttribute("ChildTypeNo");//第四级业务品种编号
		String sInputTime = StringFunction.getToday()+" "+ StringFunction.getNow();//操作时间
		// The raw "@" list drives the inserts, while an escaped copy with each "@" turned into
		// "','" forms the IN list, e.g. "A@B" gives in('A','B'). A repeated org ID is inserted
		// once per occurrence.
		String[] sOrgId = sOrgIds.split("@");
		sOrgIds = sqlEscape(sOrgIds).replaceAll("@", "','");
		//删除数据
		Sqlca.executeSQL("Delete From Product_Workappoint_Rel Where typeno='"+sqlEscape(sChildTypeNo)+"' And orgid in('"+sOrgIds+"')");
		//插入数据
		for(int i=0;i<sOrgId.length;i++){
			//获取流水号	
			String sSerialNo = DBKeyHelp.getSerialNo("product_workappoint_rel", "SerialNo", Sqlca);
			//执行插入语句
			Sqlca.executeSQL("insert into product_workappoint_rel (SerialNo,typeno,orgid,orgname,inputuser,inputorg,inputtime)"+
				"values ('"+sSerialNo+"','"+sqlEscape(sChildTypeNo)+"','"+sqlEscape(sOrgId[i])+"',getOrgName('"+sqlEscape(sOrgId[i])+"'),'"+sqlEscape(sInputUser)+"','"+sqlEscape(sInputOrg)+"','"+sInputTime+"')");
		}
		return "SUCCESS";
	}

	/**
	 * Same quote doubling as the insert values use, with null passed through unchanged.
	 */
	private static String sqlEscape(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
