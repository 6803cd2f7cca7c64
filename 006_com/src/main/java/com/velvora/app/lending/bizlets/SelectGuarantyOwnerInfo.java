/*
 * Collects the owner names of one guaranty from GUARANTY_OWNER and joins the non-empty ones with
 * slashes. The names are returned only when Flag is OwnerNames and at least one name exists. Every
 * other case returns a fixed run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class SelectGuarantyOwnerInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String guarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID"));
		String Flag = DataConvert.toString((String)this.getAttribute("Flag"));
		String ownerName = "";
		String message="";
		ASResultSet rs = null;
		//转义单引号,防止SQL注入
		rs = Sqlca.getASResultSet(" select OwnerName from GUARANTY_OWNER where GuarantyID='"+String.valueOf(guarantyID).replace("'", "''")+"'");
		while(rs.next()){
			ownerName = rs.getString("OwnerName");
			if(ownerName==null) ownerName="";
			if(!"".equals(ownerName)) {
				message += ownerName + "/";
			}
		}
		rs.getStatement().close();
		if(!"".equals(message)){
			message=FileList.removeOvers(message, "/");
		}
		// Flag is checked only after the query has run, so the lookup happens for every flag
		// value.
		if ("OwnerNames".equals(Flag)){
			if(message.length()>0) {
				return message;
			}
		}
		return "                  ";
	}	

}
