/*
 * Decides whether a white_info entry may be saved, returning "true" or a message text. For IsNew
 * "insert", it refuses when the same customer name, cert ID and business type already has an
 * undeleted entry with isinuse '2', or with isinuse '0' and a useful date not before today. For
 * "update", it first refuses if entry SerialNo is undeleted, linked to an apply serial and has
 * isinuse '1' or '2'. It then runs the same duplicate search but ignores the entry itself. Any
 * other IsNew value returns "true" without a query.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验是否是新数据
 */
public class CheckIsNewWhiteInfo extends Bizlet 
{
    public Object run(Transaction Sqlca) throws Exception 
    {
        //将空值转化为空字符串
    	String sSerialNo= (String)this.getAttribute("SerialNo");
    	String sCustomerName= (String)this.getAttribute("CustomerName");
    	String sCertID= (String)this.getAttribute("CertID");
    	String sBusinessType= (String)this.getAttribute("BusinessType");
    	String sUsefulDate= (String)this.getAttribute("UsefulDate");
    	String sIsNew= (String)this.getAttribute("IsNew");
    	
    	if(sSerialNo == null) sSerialNo = "";
    	if(sCustomerName == null) sCustomerName = "";
    	if(sCertID == null) sCertID = "";
    	if(sBusinessType == null) sBusinessType = "";
    	if(sUsefulDate == null) sUsefulDate = "";
    	if(sIsNew == null) sIsNew = "";
    	
    	ASResultSet rs = null;
        String sReturnValue = "true";//返回信息
        String sSelectSql = ""; //查询语句    
        String sUpSerialNo = "";//修改条件中查到的白名单信息的流水号
        if(sIsNew.equals("insert")){
        	sSelectSql = "select SerialNo from white_info "+
	 							" where CustomerName='"+escapeSql(sCustomerName)+"'" +
	 							" and CertID='"+escapeSql(sCertID)+"'"+
	 							" and BusinessType='"+escapeSql(sBusinessType)+"'"+
	 							" and isdelete ='0'"+
	 							" and ( isinuse='2' or (isinuse='0' and (usefuldate = to_char((select sysdate from dual),'yyyy/mm/dd') or usefuldate > to_char((select sysdate from dual),'yyyy/mm/dd')) ) )";
	        
	        rs =  Sqlca.getASResultSet(sSelectSql);
	 		
	 		// A single matching row is enough to refuse the insert.
	 		if(rs.next()){           
	 			 sReturnValue = "该用户已存在一笔当前产品有效期内的白名单或已在申请中！";
	        }
	 		rs.getStatement().close();
        }else if(sIsNew.equals("update")){
        	 
        	sSelectSql = "select SerialNo from white_info "+
	  					" where isinuse in ('2','1') and isdelete='0' and baSerialno is not null and serialno='"+escapeSql(sSerialNo)+"'";
	        
	        rs =  Sqlca.getASResultSet(sSelectSql);
	  		if(rs.next()){           
	  			 sReturnValue = "该白名单已在贷款申请中或已经使用不能进行修改！";
	  			 // The statement is closed before this early return, because the close further
	  			 // down is skipped on this path.
	  			 rs.getStatement().close();
	  			 return sReturnValue;
	         }
	  		rs.getStatement().close();
	          
	          sSelectSql = "select SerialNo from white_info "+
	 							" where CustomerName='"+escapeSql(sCustomerName)+"'" +
	 							" and CertID='"+escapeSql(sCertID)+"'"+
	 							" and BusinessType='"+escapeSql(sBusinessType)+"'"+
	 							" and isdelete ='0'"+
	 							" and ( isinuse='2' or (isinuse='0' and (usefuldate = to_char((select sysdate from dual),'yyyy/mm/dd') or usefuldate > to_char((select sysdate from dual),'yyyy/mm/dd')) ) )";
	         
	         rs =  Sqlca.getASResultSet(sSelectSql);
	 		
	 		// All rows are scanned, and only a match whose serial differs from SerialNo sets the
	 		// message, so the edited entry never blocks its own update.
	 		while(rs.next()){           
	 			 sUpSerialNo = rs.getString(1);
	 			 if(!sUpSerialNo.equals(sSerialNo)){
	 				 sReturnValue = "该用户已存在一笔有效期内的白名单或已在申请中！";
	 			 }
	        }
	 		rs.getStatement().close();
        }
        return sReturnValue;
    }

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
