/*
 * Returns the document number linked to a flow object, creating one when none exists. It looks up
 * DOC_RELATIVE by ObjectType and ObjectNo. On a miss it draws a new DocNo from DBKeyHelp, inserts
 * a DOC_LIBRARY entry titled for opinion documents, and links it in DOC_RELATIVE. A later call for
 * the same object then finds the link and reuses it.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GetCBRelativeDocNo extends Bizlet {

	/**
	 * Binds each parameter as a string, returns the affected row count and closes the statement in
	 * finally.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		//Get param
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		
		ResultSet rs = null;
		String sSql = "";
		String sDocNo = "";
		sSql = "select DocNo from DOC_RELATIVE where ObjectType=? and ObjectNo=?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sObjectType);
		ps.setString(2, sObjectNo);
		rs = ps.executeQuery();
		// When several links exist, only the first matching row is used.
		if(rs.next()){
			sDocNo = rs.getString("DocNo");
		}else{
			sDocNo = DBKeyHelp.getSerialNo("DOC_LIBRARY", "DocNo",Sqlca);
			// The library row is inserted before the relation row that refers to its DocNo.
			executeUpdate(Sqlca, "insert into DOC_LIBRARY(DocNo,DocTitle) values(?,'意见相关文档')", sDocNo);
			executeUpdate(Sqlca, "insert into DOC_RELATIVE(DocNo,ObjectType,ObjectNo) values(?,?,?)", sDocNo, sObjectType, sObjectNo);
		}
		rs.getStatement().close();
		return sDocNo;
	}	
}
