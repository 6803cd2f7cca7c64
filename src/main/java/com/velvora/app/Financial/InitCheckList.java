/*
 * Builds the checklist for an object, but only when it has none yet for the phase that the Flag
 * attribute selects. It maps Flag to a phase code and reads the object's APPLYTYPE from
 * FLOW_OBJECT. It then counts existing CKLST_DATA rows whose DocType belongs to a CKLST_ITEM for
 * that phase. When the count is zero, it copies each matching CKLST_ITEM into CKLST_DATA, stamped
 * with the user and the current time. Both branches return "Success".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InitCheckList  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) this.getAttribute("SerialNo");
		String Flag = (String) this.getAttribute("Flag");
		String Userid = (String) this.getAttribute("UserID");
		System.out.println("*************************sObjectNo "+sObjectNo);
		System.out.println("*************************Flag "+Flag);
		System.out.println("*************************Userid "+Userid);
		if(sObjectNo==null) sObjectNo="";
		if(Flag==null) Flag="";
		if(Userid==null) Userid="";
		String PhaseNo="";
		// Flag 0010 selects phase 0090 and 0015 selects 0190. Any other Flag leaves PhaseNo empty,
		// so the LIKE pattern becomes '%%'.
		if(Flag.equals("0010"))PhaseNo="0090";
		if(Flag.equals("0015"))PhaseNo="0190";
		String sSql ="";
		ASResultSet rs = null;
		String Today=StringFunction.getTodayNow();
		String DocType="";
		String DocTypeName="";
		String ListId="";
		String ObjectType = Sqlca.getString("SELECT APPLYTYPE FROM FLOW_OBJECT WHERE OBJECTNO = '"+escapeQuotes(sObjectNo)+"'");
		// The phase match is a substring test on MODELIDS, so an item lists every phase it belongs
		// to inside that one column.
		int count = Integer.parseInt(Sqlca.getString("SELECT COUNT(1) FROM CKLST_DATA cd,CKLST_ITEM ci WHERE cd.OBJECTNO = '"+escapeQuotes(sObjectNo)+"' AND ci.MODELIDS LIKE  '%"+PhaseNo+"%' AND cd.DocType=ci.DocType"));
		if(count==0){
			sSql="SELECT * FROM  CKLST_ITEM WHERE MODELIDS LIKE  '%"+PhaseNo+"%'";
			rs =  Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				DocType= rs.getString("DocType");
				DocTypeName= rs.getString("DocTypeName");
				ListId= rs.getString("ListID");
				// Each inserted row gets two fresh keys from DBKeyHelp, one for SERIALNO and one
				// for CHECKNO, requested inside the loop.
				String CDSerialNo=DBKeyHelp.getSerialNo("CKLST_DATA","SERIALNO",Sqlca);
				String CheckNo=DBKeyHelp.getSerialNo("CKLST_DATA","CHECKNO",Sqlca);
				Sqlca.executeSQL("INSERT INTO CKLST_DATA (CheckNo,DocType,DocTypeName,ObjectType,ObjectNo,ListId,UPDATEUSER,UPDATETIME,SERIALNO) " +
						"VALUES('"+escapeQuotes(CheckNo)+"','"+escapeQuotes(DocType)+"','"+escapeQuotes(DocTypeName)+"','"+escapeQuotes(ObjectType)+"','"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(ListId)+"','"+escapeQuotes(Userid)+"','"+escapeQuotes(Today)+"','"+escapeQuotes(CDSerialNo)+"') ");
			}
			// The statement is closed only on the insert path, because no result set is opened
			// when rows already exist.
			rs.getStatement().close();
			return "Success";
		}else{
			return "Success";
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. A null is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
