/*
 * Writes every row of document_code to the HTTP response as document_type$id$DESCRIPTION, ordered
 * by id, with a blank line after each row.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetImageBaseInfo {
	public void handleRequestInternal(Transaction Sqlca,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	PrintWriter out = response.getWriter();
    	ASResultSet rs = Sqlca.getASResultSet("select document_type||'$'||id||'$'||DESCRIPTION"+
    											"\t\tfrom document_code a"+
    											"\t\torder by id");
    	while(rs.next()){
    		out.println(rs.getString(1));
    		out.println();
    	}
    	// Closes the statement behind the result set once every row has been written.
    	rs.getStatement().close();
	}
}
