/*
 * Finds the document number linked to an ObjectType/ObjectNo pair in DOC_RELATIVE, or creates one.
 * A new DOC_LIBRARY serial is inserted as a library entry and then linked to the pair, so later
 * calls for the same pair reuse it.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 返回某个关联实体对应的意见文档编号，不存在时新建<br>
 * 输入参数：<br>
 * <li>ObjectType：对象类型
 * <li>ObjectNo：对象编号
 * 输出参数：<br>
 * 文档编号
 */

public class GetCBRelativeDocNo extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{				
		String sObjectType = (String)this.getAttribute("ObjectType");	
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if (sObjectType == null) sObjectType="";
		if (sObjectNo == null) sObjectNo="";

		//定义变量
		ASResultSet rs = null;
		String sSql = "";
		String sDocNo = "";//生成的意见ID
		
		sSql =  "select DocNo from DOC_RELATIVE"+
				" where ObjectType='"+sObjectType.replace("'", "''")+"' and ObjectNo='"+sObjectNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching link row is used; any further rows for the same pair are
		// ignored.
		if(rs.next())
			sDocNo = rs.getString("DocNo");
		else
		{
			// The library row is inserted before the link row, and both go through the same Sqlca
			// the lookup used.
			sDocNo = DBFunction.getSerialNo("DOC_LIBRARY","DocNo",Sqlca);//取得ID编号
			Sqlca.executeSQL("insert into DOC_LIBRARY(DocNo,DocTitle) values('"+sDocNo+"','意见相关文档')");
			Sqlca.executeSQL("insert into DOC_RELATIVE(DocNo,ObjectType,ObjectNo) values('"+sDocNo+"','"+sObjectType.replace("'", "''")+"','"+sObjectNo.replace("'", "''")+"')");
		}
		// The lookup statement is closed after the inserts on the create path.
		rs.getStatement().close();
		
		return sDocNo;
	}
	
}
