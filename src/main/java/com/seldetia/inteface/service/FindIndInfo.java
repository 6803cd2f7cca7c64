/*
 * Looks up an individual customer in Ind_info by full name, certificate ID or both, and returns
 * the match in indInfoList. The WHERE clause is picked from which of CustomerName and CertID are
 * non-empty. If both are empty, F00000 is returned without querying. Any exception inside the try,
 * including a failed query, becomes an F00000 "failed" reply instead of being thrown.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询个人客户信息
 * 
 *
 */


public class FindIndInfo implements IJSONExecuteUnit {
	@SuppressWarnings({  "unchecked", "rawtypes" })
	public JSONObject execute(JSONObject jRequest,JSONTransaction jt,Transaction sql) throws Exception {
		 ASResultSet rs = null;
		 
		  List	 indInfoList	 = new ArrayList();
		  Map   retmap	 = new HashMap<String,Object>();

		    
		    String sqlIndSel = "";
		    // org.json getString throws when the key is missing, and this happens before the try,
		    // so the caller gets that exception rather than an F00000 reply.
		    String  CustomerName	  = DataConvert.toString(jRequest.getString("CustomerName"));
		    
		    String  CertID	  = DataConvert.toString(jRequest.getString("CertID"));
		    if(CustomerName==null) CustomerName ="";
		    if(CertID==null) CertID="";
		    
		    System.out.println("-----外提供的获取客户信息查询接口---客户名称--------="+CustomerName);
            System.out.println("-----外提供的获取客户信息查询接口---证件号码-------="+CertID);
            try{
            	if("".equals(CustomerName)&&"".equals(CertID)){
            		retmap.put("RetCode","F00000");
            		retmap.put("RetMsg","PARAM NOT IS NULL");
            		return new JSONObject(retmap);
            	}
            else if(!"".equals(CustomerName)&&!"".equals(CertID)){
            	  sqlIndSel = "SELECT iifo.customerid AS CustomerID,"  
		    	  			+ "iifo.fullname AS CustomerName,"  
		    	  			+ "iifo.CertID,"  
		    	  			+ "iifo.mobiletelephone AS MobilePhone "  
		    	  			+ "FROM Ind_info iifo "  
        					+ "WHERE iifo.fullname = '"+CustomerName.replace("'", "''")+"' "  
		    	  			+ "AND iifo.CertID = '"+CertID.replace("'", "''")+"'";
			}else if(!"".equals(CustomerName)&&"".equals(CertID)){
				sqlIndSel = "SELECT iifo.customerid AS CustomerID,"  
		    	  			+ "iifo.fullname AS CustomerName,"  
		    	  			+ "iifo.CertID,"  
		    	  			+ "iifo.mobiletelephone AS MobilePhone "  
		    	  			+ "FROM Ind_info iifo "  
        					+ "WHERE iifo.fullname = '"+CustomerName.replace("'", "''")+"'";
			}else if("".equals(CustomerName)&&!"".equals(CertID)){
				  sqlIndSel = "SELECT iifo.customerid AS CustomerID,"  
		    	  			+ "iifo.fullname AS CustomerName,"  
		    	  			+ "iifo.CertID,"  
		    	  			+ "iifo.mobiletelephone AS MobilePhone "  
		    	  			+ "FROM Ind_info iifo "  
		    	  			+ "WHERE iifo.CertID = '"+CertID.replace("'", "''")+"'";
			}

	    	  
                
            
	    	 ASResultSet rs1 = sql.getASResultSet(sqlIndSel);
	    	  // Only the first matching row is copied, so indInfoList holds zero or one customer
	    	  // even when several rows share a name.
	    	  if (rs1.next()) {
					Map indmap =new HashMap();

						indmap.put("CustomerID", rs1.getString("CustomerID"));       
                	    indmap.put("CustomerName", rs1.getString("CustomerName"));     
                	    indmap.put("CertID", rs1.getString("CertID"));               
                	    indmap.put("MobilePhone", rs1.getString("MobilePhone"));
                        indInfoList.add(indmap);            
           }
	    	  rs1.close();
	    	  // These success values end in a space, which a caller comparing exact strings has to
	    	  // include.
	    	  retmap.put("RetCode","000000 ");
			  retmap.put("RetMsg","successfull ");
			  retmap.put("indInfoList", indInfoList);
			  return new JSONObject(retmap);
		  
		    }catch(Exception e){
		    	// The exception's details are dropped; the reply only says failed.
		    	retmap.put("RetCode","F00000");
		    	retmap.put("RetMsg","failed");
		    	return new JSONObject(retmap);
		    }
   }
	
}
