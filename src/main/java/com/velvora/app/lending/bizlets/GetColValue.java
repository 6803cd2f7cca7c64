/*
 * Returns the value of one column from a table under a caller-supplied WHERE clause, as a string.
 * ColName, TableName and WhereClause are concatenated into the SQL text as given, and a null
 * attribute becomes an empty piece of that text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class GetColValue extends Bizlet{
	
	
	public Object run(Transaction Sqlca) throws Exception{
		String sColName = (String)this.getAttribute("ColName");
		if(sColName==null)sColName="";
		String sTableName = (String)this.getAttribute("TableName");
		if(sTableName==null)sTableName="";
		String sWhereClause = (String)this.getAttribute("WhereClause");
		if(sWhereClause==null)sWhereClause="";
		
		String sValue = "";
		
		sValue = Sqlca.getString(" select "+sColName+" from "+sTableName+" where "+sWhereClause+" ");
		sValue =  DataConvert.toString(sValue);
		return sValue;
	}
	
	// Converts upper-case ASCII letters to lower case
	private static String upCase(String p_text)
    {
    	String rtext=new String("");
    	for(int i=0;i<p_text.length();i++)
    		if(('@'<p_text.charAt(i)) && (p_text.charAt(i)<'[')){
    			// Adding 'a'-'A' (32) shifts the letter, so 'B' (66) becomes 'b' (98). Characters
    			// outside 'A' to 'Z', the range strictly between '@' and '[', are copied
    			// unchanged.
    			char p=(char)((int)p_text.charAt(i)+(int)'a'-(int)'A');
				rtext=rtext+p;
			}else
    			rtext=rtext+p_text.charAt(i);
    	return rtext;
    }
}
