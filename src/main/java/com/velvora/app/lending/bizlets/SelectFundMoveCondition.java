/*
 * Lists the conditions recorded for one contract as numbered lines of text. IsItem2 (for Flag
 * "JIA") and IsItem4 (for Flag "YI") of ECONTRACT_INDEPENDENT hold item numbers separated by "@".
 * These numbers are turned into an SQL IN list and looked up as names in CODE_LIBRARY, under code
 * ECCondition1 or ECCondition2. Any other Flag returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectFundMoveCondition extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		String sJiaCondition = "";
		String sYiCondition = "";
		
		sJiaCondition = Sqlca.getString("SELECT EI.IsItem2 FROM ECONTRACT_INDEPENDENT EI WHERE EI.SERIALNO='"+String.valueOf(sSerialNo).replace("'","''")+"'");
		sYiCondition = Sqlca.getString("SELECT EI.IsItem4 FROM ECONTRACT_INDEPENDENT EI WHERE EI.SERIALNO='"+String.valueOf(sSerialNo).replace("'","''")+"'");
		
		if(sJiaCondition == null){
			sJiaCondition = "";
		}
		if(sYiCondition == null){
			sYiCondition = "";
		}
		String sReturn = new String("");
		ASResultSet rs = null;
		// Quotes are doubled first, then each "@" becomes "','", and the whole is wrapped in
		// quotes: "01@03" becomes "'01','03'". An empty column gives "''".
		sJiaCondition=sJiaCondition.replace("'","''").replaceAll("@","','");
		sJiaCondition="'"+sJiaCondition+"'";
		sYiCondition=sYiCondition.replace("'","''").replaceAll("@","','");
		sYiCondition="'"+sYiCondition+"'";
		if("JIA".equals(sFlag)){
			String sSql = "SELECT CL.ITEMNAME FROM CODE_LIBRARY CL WHERE CL.CODENO='ECCondition1' AND CL.ITEMNO IN ("+sJiaCondition+") ORDER BY CL.ITEMNO ";
			
			rs = Sqlca.getASResultSet(sSql);
			int i = 1;
			while (rs.next()){
				// Names are numbered from 1 in ITEMNO order, each on its own line, e.g.
				// "1、name\n2、name\n".
				sReturn += i+"、"+rs.getString("ITEMNAME")+"\n";
				i++;
			}
			
		} else if ("YI".equals(sFlag)){
			String sSql = "SELECT CL.ITEMNAME FROM CODE_LIBRARY CL WHERE CL.CODENO='ECCondition2' AND CL.ITEMNO IN ("+sYiCondition+") ORDER BY CL.ITEMNO ";
		
			rs = Sqlca.getASResultSet(sSql);
			int i = 1;
			while (rs.next()){
				sReturn += i+"、"+rs.getString("ITEMNAME")+"\n";
				i++;
			} 
		}
		
		// rs is null when neither flag matched, so it is closed only when a query actually ran.
		if (rs != null) {
			rs.close();
		}
		
		return sReturn;
	}

}
