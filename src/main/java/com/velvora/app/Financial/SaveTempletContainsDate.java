/*
 * Inserts one spouse correlation row into RCS_BORROWER_CORRELATIVE from nine positional
 * attributes, but only when Tablename is "SpouseInfo"; any other name writes nothing. Attributes
 * 1–6 and 8 fill, in order, the ID, customer, object number, correlation type, certificate ID,
 * creator and updater columns, each quote-escaped. Attributes 7 and 9 are replaced by the
 * database's sysdate, so creation and update times come from the server. The method returns
 * "success" whether or not a row was written.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 使用模板保存信息
*/
public class SaveTempletContainsDate extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sTablename = DataConvert.toString((String)this.getAttribute("Tablename"));
    	String sAttribute1 = DataConvert.toString((String)this.getAttribute("Attribute1"));
    	String sAttribute2 = DataConvert.toString((String)this.getAttribute("Attribute2"));
    	String sAttribute3 = DataConvert.toString((String)this.getAttribute("Attribute3"));
    	String sAttribute4 = DataConvert.toString((String)this.getAttribute("Attribute4"));
    	String sAttribute5 = DataConvert.toString((String)this.getAttribute("Attribute5"));
    	String sAttribute6 = DataConvert.toString((String)this.getAttribute("Attribute6"));
    	String sAttribute7 = DataConvert.toString((String)this.getAttribute("Attribute7"));
    	String sAttribute8 = DataConvert.toString((String)this.getAttribute("Attribute8"));
    	String sAttribute9 = DataConvert.toString((String)this.getAttribute("Attribute9"));

		String sSql = "";
		ASResultSet rs=null;

		if(sTablename == null) sTablename = "";
		if(sAttribute1 == null) sAttribute1 = "";
		if(sAttribute2== null) sAttribute2 = "";
		if(sAttribute3 == null) sAttribute3 = "";
		if(sAttribute4 == null) sAttribute4 = "";
		if(sAttribute5 == null) sAttribute5 = "";
		if(sAttribute6 == null) sAttribute6 = "";
		if(sAttribute7 == null) sAttribute7 = "";
		if(sAttribute8 == null) sAttribute8 = "";
		if(sAttribute9 == null) sAttribute9 = "";
		
		if("SpouseInfo".equals(sTablename))
		{
			// These two values are spliced without quotes or escaping, so they must be SQL
			// expressions; forcing sysdate means any caller-supplied dates in these slots are
			// ignored.
			sAttribute7 = "sysdate";
			sAttribute9 = "sysdate";
			sSql = "Insert into RCS_BORROWER_CORRELATIVE "+
			" (ID_BORROWER_CORREL,CUSTOMERID,OBJECTNO,CORRELATIVE_TYPE,CERTID,CREATED_BY, "+
			" CREATED_DATE,UPDATED_BY,UPDATED_DATE) "+
			" values ('"+quote(sAttribute1)+"','"+quote(sAttribute2)+"','"+quote(sAttribute3)+"','"+quote(sAttribute4)+"',"+
			" '"+quote(sAttribute5)+"','"+quote(sAttribute6)+"',"+sAttribute7+",'"+quote(sAttribute8)+"',"+sAttribute9+")";
			Sqlca.executeSQL(sSql);
		}

		return "success";
	}

	/**
	 * Doubles single quotes so each value stays inside its literal, e.g. O'Neil becomes O''Neil;
	 * the input must be non-null, which the defaults above ensure.
	 */
	private static String quote(String s)
	{
		return s.replace("'", "''");
	}
}
