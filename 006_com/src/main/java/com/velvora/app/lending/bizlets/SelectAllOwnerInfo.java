/*
 * Returns the owner names recorded in Guaranty_Owner for one GuarantyID, joined with '/', when
 * Flag is OwnerName. For any other flag, or when no non-empty name exists, it returns sixteen
 * spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllOwnerInfo extends Bizlet {
	/**
	 * 合同信息引入
	 * 抵押物所属人         目前维护多个所属人，规则：合并中间用“/”拼接
	 * 
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {   

		String GuarantyID = (String)this.getAttribute("GuarantyID");

		String Flag = (String)this.getAttribute("Flag");

		if(Flag==null) Flag="";

		if(GuarantyID==null) GuarantyID="";
		
		//转义单引号，防止SQL注入
		GuarantyID = GuarantyID.replace("'", "''");
		
		ASResultSet rs=null;
		String ColumName = "",TempCol = "",Values = "";

		// The query runs whatever Flag holds. Null and empty names are skipped, so owners A, null,
		// B give A/B/ before removeOvers.
		rs = Sqlca.getResultSet("select OwnerName from Guaranty_Owner where GuarantyID = '"+GuarantyID+"'");
		while (rs.next()) {
			ColumName = rs.getString("OwnerName");
			if(ColumName == null) ColumName = "";
			if(!"".equals(ColumName)){
				Values += ColumName+"/";
			}
		}
		//释放结果集占用资源
		rs.getStatement().close();

		Values=FileList.removeOvers(Values,"/");

		//抵押物所属人 
		if("OwnerName".equals(Flag) && Values.length()>0) 		
		{
			return Values;
		}else
		{ 

			return "                ";
		}
	}
}
