/*
 * Looks up the highest SerialNo in Icr_TelList for a related serial number and phone number, so a
 * caller can tell whether that phone record exists. Query errors are printed and rethrown. The
 * result set is closed in finally in both cases.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 查询电话信息是否存在。
*/
public class SelectCount extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
    	String sTelNo = (String)this.getAttribute("TelNo");
    	
		if(sRelativeSerialNo == null) sRelativeSerialNo = "";
		if(sTelNo == null) sTelNo = "";
		
		ASResultSet rs=null;
		String sSerialNo = "";
		String sSql = "";
		
		sSql = "select Max(SerialNo) as SerialNo from Icr_TelList where RelativeSerialNo='"+sRelativeSerialNo.replace("'", "''")+"' and TelNo='"+sTelNo.replace("'", "''")+"'";
		try{
	 		rs = Sqlca.getASResultSet(sSql);
	 		// An aggregate without GROUP BY returns one row even when nothing matches, so this
	 		// branch still runs and reads the NULL produced by MAX.
	 		if(rs.next())
	 		{
	 			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
	 		}
		}catch(Exception e){
			System.out.println("异常");
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			if(rs != null)rs.close();
		}
     	return sSerialNo;
	}
}
