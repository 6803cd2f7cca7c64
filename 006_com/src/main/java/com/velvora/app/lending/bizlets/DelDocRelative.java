/*
 * Deletes all DOC_RELATIVE and DOC_ATTACHMENT rows for the given DocNo. A null DocNo is treated as
 * an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DelDocRelative extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sDocNo = (String)this.getAttribute("DocNo");
		if(sDocNo==null) sDocNo="";
		sDocNo = sDocNo.replace("'", "''");
		Sqlca.executeSQL(" delete from DOC_RELATIVE where DocNo = '"+sDocNo+"' ");
		Sqlca.executeSQL(" delete from DOC_ATTACHMENT  where DocNo = '"+sDocNo+"' ");
		return null;
	}

}
