/*
 * Gathers the location of each guaranty item linked to an approved change with the given serial
 * number, keeping only one GuarantyType code, and returns them joined by "/" when Flag asks for
 * GuarantyLoction. Any other Flag, or no locations, returns a fixed run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeGuaranty  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {

		
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo"); 
		String sFlag = (String) this.getAttribute("Flag");

		if(sChangeSerialNo == null) sChangeSerialNo = "";
		ASResultSet rs = null;
		if(sFlag == null) sFlag = "";
		String sReturnGuarantyLoction = "";              //抵押物所在地
		String sTempGuarantyLoction   = "" ;             //临时抵押物所在地
		
		//查询变更表关联的担保物所在地：
		
		String sSql =" select Location from Guaranty_Info GI " +
		             " where exists (select 1 from loan_change LC " +
		             " where  LC.Relativeserialno = '"+sChangeSerialNo.replace("'", "''")+"' " + 
		             " and LC.Changetype = '310' " +
		             " and Status = '2' and ObjectType = 'GuarantyInfo'" +
		             " and GI.GuarantyID = LC.ObjectNo) and GuarantyType = '020010'";
		
		// Each row is one matching guaranty item; the serial number was quote-doubled so it stays
		// one SQL literal.
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempGuarantyLoction = rs.getString("Location");
			
			if(sTempGuarantyLoction == null) sTempGuarantyLoction="";
			
			// Null and empty locations are skipped, so locations "L1" and "L2" build "L1/L2/"
			// before the trailing "/" is trimmed.
			if(!"".equals(sTempGuarantyLoction)) sReturnGuarantyLoction +=sTempGuarantyLoction+"/";
			
		}
		rs.getStatement().close();

				
		//删除字符串最后的"/"字符
		sReturnGuarantyLoction= FileList.removeOvers(sReturnGuarantyLoction,"/");
		

    	// Only the GuarantyLoction flag can yield data; every other path returns the blank string.
    	if("GuarantyLoction".equals(sFlag) && sReturnGuarantyLoction.length()>0  )
        {
            return sReturnGuarantyLoction;
        }else if("GuarantyLoction".equals(sFlag) && sReturnGuarantyLoction.length()==0){
        	
             return "                 " ;
                     
        }else{
        	
        	return "                 " ;
        	
        }
          
	}
}
