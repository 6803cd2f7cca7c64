/*
 * Builds a numbered list of fund-move condition names for one ECONTRACT_INDEPENDENT record.
 * IsItem2 holds the codes used for Flag JIA and IsItem4 the codes for Flag YI, each stored as an
 * '@'-separated list of item numbers. The codes are turned into names through CODE_LIBRARY. Any
 * other flag returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectFundMoveCondition extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数serialNo
		String serialNo=(String)this.getAttribute("SerialNo");
		//获取参数flag(甲方、乙方)
		String flag=(String)this.getAttribute("Flag");
		//转义单引号,防止SQL注入
		serialNo=String.valueOf(serialNo).replace("'", "''");
		
		// Both code lists are read whatever the flag, although only one of them is used.
		String sConditionType1=Sqlca.getString("SELECT EI.IsItem2 FROM ECONTRACT_INDEPENDENT EI WHERE EI.SERIALNO='"+serialNo+"'");
		String sConditionType2=Sqlca.getString("SELECT EI.IsItem4 FROM ECONTRACT_INDEPENDENT EI WHERE EI.SERIALNO='"+serialNo+"'");
		
		if(sConditionType1==null) sConditionType1="";
		if(sConditionType2==null) sConditionType2="";
		String strResult=new String("");
		ASResultSet asResultSet=null;
		// Quotes are doubled first, then each '@' becomes a quoted separator, so "01@03" becomes
		// '01','03' for the IN clause.
		String sCond1=sConditionType1.replace("'", "''").replaceAll("@", "','");
		sCond1="'"+sCond1+"'";
		String sCond2=sConditionType2.replace("'", "''").replaceAll("@", "','");
		sCond2="'"+sCond2+"'";
		// The counter numbers the names in ITEMNO order, giving output such as
		// "1、nameA\n2、nameB\n".
		int i=1;
		if("JIA".equals(flag)){
			String sSql="SELECT CL.ITEMNAME FROM CODE_LIBRARY CL WHERE CL.CODENO='ECCondition1' AND CL.ITEMNO IN ("+sCond1+") ORDER BY CL.ITEMNO ";
			asResultSet=Sqlca.getASResultSet(sSql);
			while(asResultSet.next()){
				strResult=strResult+(i++)+"、"+asResultSet.getString("ITEMNAME")+"\n";
			}
		    if(asResultSet!=null) asResultSet.close();
			return strResult;
		}else if ("YI".equals(flag)) {
			String sSql="SELECT CL.ITEMNAME FROM CODE_LIBRARY CL WHERE CL.CODENO='ECCondition2' AND CL.ITEMNO IN ("+sCond2+") ORDER BY CL.ITEMNO ";
			asResultSet=Sqlca.getASResultSet(sSql);
			while(asResultSet.next()){
				strResult=strResult+(i++)+"、"+asResultSet.getString("ITEMNAME")+"\n";
			}
		    if(asResultSet!=null) asResultSet.close();
			return strResult;
		}else {
			return strResult;
		}
	}
}
