/*
 * Deletes region code entries from code_library only when no guaranty_org row has an OperateOrg
 * that begins with the given ItemNo, returning "success" or "error".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DeleteCityInfo extends Bizlet
{
	/**
	 * 
	 * @Todo 地区信息删除
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//传入参数
		String sCodeNo = (String)this.getAttribute("CodeNo");	
		String sItemNo = (String)this.getAttribute("ItemNo");
		
		if(sCodeNo == null) sCodeNo="";
		if(sItemNo == null) sItemNo="";
		
        String sReturn = "";
        String sItemNoReturn = null;
        // Prefix match: ItemNo "31" counts OperateOrg values such as "31" and "3101", so any
        // organisation under the region blocks the delete.
        PreparedStatement pstmtCount = Sqlca.getConnection().prepareStatement("select count(*) as cun from guaranty_org where OperateOrg like ?");
        pstmtCount.setString(1, sItemNo+"%");
        ResultSet rsCount = pstmtCount.executeQuery();
        if(rsCount.next()) sItemNoReturn = rsCount.getString(1);
        rsCount.close();
        pstmtCount.close();
        // The count is read as text, and only "0" allows deletion; a missing row leaves null and
        // gives "error".
        if("0".equals(sItemNoReturn)){
        	if("PawnOperateOrg".equals(sCodeNo)){
        		String sSql2 = "delete  from  code_library where CodeNo = 'PawnOperateOrg' and ItemNo = ?";
        		PreparedStatement pstmt2 = Sqlca.getConnection().prepareStatement(sSql2);
        		pstmt2.setString(1, sItemNo);
        		pstmt2.execute();
        		pstmt2.close();
        	}if("OrgManageMain".equals(sCodeNo)){
        		String sSql2 = "delete  from  code_library where CodeNo = 'PawnOperateOrg' and ItemNo like ?";
        		String sSql3 = "delete  from  code_library where CodeNo = 'OrgManageMain' and ItemNo = ?";
        		PreparedStatement pstmt2 = Sqlca.getConnection().prepareStatement(sSql2);
        		pstmt2.setString(1, sItemNo+"%");
        		pstmt2.execute();
        		pstmt2.close();
        		PreparedStatement pstmt3 = Sqlca.getConnection().prepareStatement(sSql3);
        		pstmt3.setString(1, sItemNo);
        		pstmt3.execute();
        		pstmt3.close();
        	}
        	// Also returned when CodeNo matches neither value and nothing was deleted.
        	sReturn = "success";
        }else{
        	sReturn = "error";
        }
		return sReturn;
	}	
}
