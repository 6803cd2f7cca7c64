/*
 * Holds two standalone helpers. One is a command-line entry point that prints the AccountInNo of
 * every PutOut_Account row with one fixed relative serial number. The other sends a card-number
 * customer query through transaction code "104" and returns the full response.
 */
package com.velvora.account.write.execute;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class CheckAccountNo {

    /**
     * Opens its own JDBC connection, prints each matching account number and closes the
     * connection; nothing is written.
     */
    public static void main(String[] args)throws Exception
    {
      Connection conn = ConnectionManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:pams", "oracle.jdbc.driver.OracleDriver", "pams", "<DB_PASSWORD>");
      PreparedStatement pstmt = conn.prepareStatement(" select AccountInNo from PutOut_Account a where a.RelativeSerialNo = '200906120011' ");
      ResultSet rs = pstmt.executeQuery();
      while(rs.next()){
    	  System.out.println(rs.getString("AccountInNo"));    	  
      }
      rs.close();
      conn.close();
    }
    

    /**
     * The card number, org and user go into the request map. The DESCRIBE value is a fixed prefix
     * followed by the card number. The caller gets the whole CompositeData and reads CLIENT_NO and
     * CH_CLIENT_NAME from its BODY.
     */
    public  CompositeData FindCustomer(String CardNo,String OrgId,String userId)
    throws Exception
    { 
    	HashMap outParam = new HashMap();
    	outParam.put("CARD_NO", CardNo);
    	outParam.put("DESCRIBE", "查询卡号为："+CardNo);
    	outParam.put("ORGID", OrgId);
    	outParam.put("USERID", userId);
        CompositeData cdata =OCIConfig.getTransactionByCode("104").transferTrade(null, outParam);
        Field afterBalance = cdata.getStruct("BODY").getField("CLIENT_NO");
        if (afterBalance != null) afterBalance.strValue();
        Field name = cdata.getStruct("BODY").getField("CH_CLIENT_NAME");
        if (name != null) name.strValue();

        return cdata;
    }
}
