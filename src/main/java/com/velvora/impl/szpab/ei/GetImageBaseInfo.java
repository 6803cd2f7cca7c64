/*
 * Queries every pair of document type and document code and writes them to the HTTP response as
 * plain text, one row per line.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取客户影像系统的影像基本信息，举例：单证类型ID、单证编号等
 * 
 *
 */
public class GetImageBaseInfo {

	public void handleRequestInternal(Transaction Sqlca,String sObjectType,final HttpServletRequest httpRequest,
			final HttpServletResponse httpResponse)throws Exception{
		
		PrintWriter out = httpResponse.getWriter();
		String sSql="";
		
		sSql=" select t.ID as DOCUMENTT_TYPE,c.ID as DOCUMENT_CODE,C.DESCRIPTION " +
				" from  imslrcsdata.document_type t, imslrcsdata.document_code c " +
				" where t.id=c.document_type order by c.ID ";	
		
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		StringBuffer sb = new StringBuffer();
		// Each row is written as type$code$description, ordered by code ID; with no rows the
		// response carries only the line break from println.
		while(rs.next()) {
			sb.append(DataConvert.toString(rs.getString("DOCUMENTT_TYPE")));
			sb.append("$");
			sb.append(DataConvert.toString(rs.getString("DOCUMENT_CODE")));
			sb.append("$");
			sb.append(DataConvert.toString(rs.getString("DESCRIPTION")));
			sb.append("\n");
		}
		rs.getStatement().close();
		out.println(sb.toString());
	}

}
