/*
 * Queries up to two remote credit sources for one customer and stores the loan records they return
 * in datacheck_union. dataUnionQuery builds a request from the customer's certificate and name,
 * then reads two on/off switches from code_library. It calls bankUnionLjsQuery or bankUnionXbQuery
 * for each switch that is on, and hands a reply to insertDataCheckUnion only while no error
 * message has been collected. insertDataCheckUnion uses batched prepared statements: it updates a
 * row that already exists for the same certificate type, certificate number, BANO and INSOSOURCE,
 * and inserts a new row otherwise. All database work runs on the Transaction given to the
 * constructor.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.pingan.rcs.core.flowejb.FlowServiceHome;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 银行数据联网查询工具
 * 功能：请求联网查询-将数据插入到数据库
 */
public class BankDataUnionQueryTools {

	/**
	 * Used by dataUnionQuery, which also passes it to insertDataCheckUnion; set once in the
	 * constructor.
	 */
	private Transaction Sqlca = null;

	public BankDataUnionQueryTools(Transaction sqlca) {
		this.Sqlca = sqlca;
	}
	 /**
  * 银行数据联网查询-通过JNDI(ljs配置)查找服务
  */
 public HashMap<String, Object> bankUnionLjsQuery(HashMap<String, String> requestMap) {
  // 请求返回map
  HashMap<String, Object> resultMap = new HashMap<String, Object>();
  // 初始化上下文
  Context context = null;
  // Builds the JNDI environment from the ljs-prefixed properties of EnvTools, opens an
  // InitialContext and looks up the configured name as a FlowServiceHome. Every exception is
  // printed rather than thrown, so the caller gets resultMap back instead of an exception.
  try {
   // 资源
   Properties properties = new Properties();
   properties.put(Context.INITIAL_CONTEXT_FACTORY,EnvTools.getProperty("ljs.INITIAL_CONTEXT_FACTORY"));
   properties.put(Context.PROVIDER_URL, EnvTools.getProperty("ljs.PROVIDER_URL"));
   properties.put(Context.SECURITY_PRINCIPAL, EnvTools.getProperty("ljs.SECURITY_PRINCIPAL"));
   properties.put(Context.SECURITY_CREDENTIALS, EnvTools.getProperty("ljs.SECURITY_CREDENTIALS"));
   // 上下文
   String JNDI_NAME = EnvTools.getProperty("ljs.JNDI_NAME");
   context = new InitialContext(properties);
   FlowServiceHome flowServiceHome = (FlowServiceHome) context.lookup(JNDI_NAME);
  } catch (Exception e) {
   // 异常打印 
   e.printStackTrace();
  } finally {
   // 关闭上下文
   if (context != null) {
    // Closing runs in finally so the context is released after both success and failure; a close
    // failure is printed and ignored.
    try {
     context.close();
    } catch (NamingException e) {
     // 异常打印
     e.printStackTrace();
    }
   }
  }
  // 返回参数
  return resultMap;
 }

	 /**
  * 银行数据联网查询-通过JNDI(xb配置)建立上下文
  */
 public HashMap<String, Object> bankUnionXbQuery(HashMap<String, String> requestMap) {
  // 请求返回map
  HashMap<String, Object> resultMap = new HashMap<String, Object>();
  // 初始化上下文
  Context context = null;
  // Follows the same steps as bankUnionLjsQuery, but uses the xb-prefixed properties and performs
  // no lookup; exceptions are printed and resultMap is returned.
  try {
   // 资源
   Properties properties = new Properties();
   properties.put(Context.INITIAL_CONTEXT_FACTORY,EnvTools.getProperty("xb.INITIAL_CONTEXT_FACTORY"));
   properties.put(Context.PROVIDER_URL, EnvTools.getProperty("xb.PROVIDER_URL"));
   properties.put(Context.SECURITY_PRINCIPAL, EnvTools.getProperty("xb.SECURITY_PRINCIPAL"));
   properties.put(Context.SECURITY_CREDENTIALS, EnvTools.getProperty("xb.SECURITY_CREDENTIALS"));
   // 上下文
   String JNDI_NAME = EnvTools.getProperty("xb.JNDI_NAME");
   context = new InitialContext(properties);
  } catch (Exception e) {
   // 异常打印 
   e.printStackTrace();
  } finally {
   // 关闭上下文
   if (context != null) {
    try {
     context.close();
    } catch (NamingException e) {
     // 异常打印
     e.printStackTrace();
    }
   }
  }
  // 返回参数
  return resultMap;
 }

	/**
	  * 联网查询方法
	  * @param custInfoReq 请求参数
	  * @param thisApplyNo 本次申请编号
		 */
	 public String dataUnionQuery(Map custInfoReq,String thisApplyNo) {
	     //返回结果
	     String ResMessage="";
	     // requestMap is shared by both source calls, so a key added for the first call, such as
	     // ObjectType, is still present when the second runs.
	     HashMap requestMap = new HashMap();
	     HashMap<String, Object> map = new HashMap<String, Object>();

	     String CertType = (String)custInfoReq.get("CertType");//证件类型
	     String CertID = (String)custInfoReq.get("CertID");//证件号
	     String CustomerName = (String)custInfoReq.get("CustomerName");//客户名称
	     Context ctx = null;

	     try {
	    	requestMap.put("CertType", CertType);//证件类型
	    	// cardType carries the certificate type as translated for ESB by the database function
	    	// getcodefortrade. CertType keeps the caller's own code, and insertDataCheckUnion
	    	// stores that one in CERTTYPE.
	    	requestMap.put("cardType", Sqlca.getString("select getcodefortrade('CertType','"+escapeSql(CertType)+"','ESB') from dual"));//证件类型(ESB代码)
	    	requestMap.put("cardId", CertID);//证件号
	    	requestMap.put("custName", CustomerName);//客户名称

	    	//查询联网查询开关
	    	ASResultSet rs00 = Sqlca.getASResultSet("select attribute1,attribute2 from code_library where codeno='功能开关' and itemno='FinanceQueryFlag'");

	    	// Only the first row of the switch record is read. With no row, neither source is
	    	// called and an empty string is returned.
	    	if (rs00.next()){
	    		//调用ljs联网查询接口
                if ("1".equals(rs00.getString("attribute1"))) {
                    // An attribute1 value of 1 turns on the ljs source.
                    requestMap.put("ObjectType", "400010");
                    map = bankUnionLjsQuery(requestMap);
                    // A ret_code of 9999 appends @ and ret_msg to ResMessage; any other code, or
                    // none, leaves ResMessage unchanged.
                    if (map != null && "9999".equals(map.get("ret_code"))) {
                        ResMessage += "@" + map.get("ret_msg");
                    }
                    //查询结果
                    System.out.println("ret_code:" + map.get("ret_code") + "   |ret_msg:" + map.get("ret_msg"));
                    
                    // Rows are stored only while ResMessage is still empty.
                    if ("".equals(ResMessage)) {
                        //根据查询结果解析数据
                        insertDataCheckUnion(Sqlca, map, requestMap, thisApplyNo);
                    }
                }
	    		//调用xb联网查询接口
                if ("1".equals(rs00.getString("attribute2"))) {
            	
                    // An attribute2 value of 1 turns on the xb source, independently of
                    // attribute1.
                    requestMap.put("requestCode", "PA001");
                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1 = bankUnionXbQuery(requestMap);
                    if (map1 != null && "9999".equals(map1.get("ret_code"))) {
                        ResMessage += "@" + map1.get("ret_msg");
                    }
                    //查询结果
                    System.out.println("ret_code:" + map1.get("ret_code") + "   |ret_msg:" + map1.get("ret_msg"));
                    // ResMessage is cumulative, so a 9999 from the ljs source also stops the xb
                    // reply from being stored. For example, ljs message A followed by an xb
                    // success leaves @A and stores nothing from xb.
                    if ("".equals(ResMessage)) {
                        //根据查询结果解析数据
                        insertDataCheckUnion(Sqlca, map1, requestMap,thisApplyNo);
                    }
                }
            }
	    	rs00.close(); 
	    	
			System.out.println("请求结果:"+ResMessage);
	    } catch (Exception e) {
	        e.printStackTrace();
	        // Any failure in the block, including one rethrown by insertDataCheckUnion, is
	        // reported by appending @Exception. Messages already collected are kept, giving for
	        // example @A@Exception.
	        ResMessage += "@Exception";            //异常
	    } finally {
	     // 关闭上下文
	     if (ctx != null) {
	      try {
	       ctx.close();
	      } catch (NamingException e) {
	       // 异常打印
	       e.printStackTrace();
	      }
	     }
	    }
	    // An empty string means no source reported 9999 and nothing threw. Otherwise the result is
	    // one or more @-prefixed messages run together.
	    return ResMessage;
	 }

	 /**
	  * 解析data数组，维护到DB
	  * @param sqlca
	  * @throws Exception
	  */
	 public void insertDataCheckUnion(Transaction sqlca,Map dataMap, HashMap<String, String> requestMap,String thisApplyNo) throws Exception{

	     try {
	         // A null map, an empty map or a missing data entry ends the method without touching
	         // the database.
	         if(dataMap == null){
	             return;
	         }

	             if(dataMap.size() < 1 ){
	                return ;
	             }
	            System.out.println("dataMap size：" + dataMap.size());

	            // "data" must be an ArrayList of HashMap rows. Other types throw
	            // ClassCastException, which the catch below prints and rethrows.
	            ArrayList dataList = (ArrayList) dataMap.get("data");
	            System.out.println("dataList:" + dataList);
	            if(dataList == null){
	               return;
	            }
	           
	      	  // This is the caller's CertType, not the ESB code, and it is used both as the stored
	      	  // CERTTYPE and as the value matched.
	      	  String cardType = requestMap.get("CertType");
	
	             // The statement has twenty SET columns and four WHERE keys: certtype, certid,
	             // BANO and INSOSOURCE. The key values are bound last, as parameters 21 to 24.
	             String sql = "update datacheck_union set  BARELATION=?, PRODUCTTYPE=?, PRODUCTNAME=?, APPLYDATE=?, APPLYSUM=?, " +
	             		"APPLYSTATUS=?, PUTOUTDATE=?, PUTOUTSUM=?, PUTOUTTERM=?, PAYMENTTYPE=?, LOANBALANCE=?, FINISHDATE=?, " +
	             		"LOANSTATUS=?, INSOSOURCE=?,UPDATETIME=?,REASONCODE=?,APPROVESUM=?,ISCYCLEFLAG=?,SUBSERIALNO=?,OVERDUEDAYS=? where certtype=? and certid=? and BANO=? and INSOSOURCE=?";            
							
				
	             // The statement has twenty-six placeholders. SERIALNO, INSERTTIME, CUSTNAME and
	             // thisApplyNo are filled only on insert, and UPDATETIME only on update.
	             PreparedStatement ps = sqlca.conn.prepareStatement("insert into datacheck_union " +
	                     " (SERIALNO, BARELATION, BANO, PRODUCTTYPE, PRODUCTNAME, APPLYDATE, APPLYSUM, " +
	                     "APPLYSTATUS, PUTOUTDATE, PUTOUTSUM, PUTOUTTERM, PAYMENTTYPE, LOANBALANCE, " +
	                     "FINISHDATE, LOANSTATUS, INSOSOURCE,CERTTYPE,CERTID,INSERTTIME,CUSTNAME,thisApplyNo," +
	                     "REASONCODE,APPROVESUM,ISCYCLEFLAG,SUBSERIALNO,OVERDUEDAYS) " +
	                     " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,?,?,?,?,?,?,?,?,?)");
	          
	             PreparedStatement ps1 = sqlca.conn.prepareStatement(sql);

	             for(int i=0;i<dataList.size();i++){
	            		 
	            	 HashMap dataObj = (HashMap)dataList.get(i);
	                 // The existence check sees the table as it is before either batch executes.
	                 // Two rows in one dataList with the same baNo and infoSource therefore both
	                 // take the insert branch.
	                 String count = "select 1 from datacheck_union where certtype='"+escapeSql(cardType)+"'" +
	                 		      " and certid='"+escapeSql(requestMap.get("cardId"))+"' and BANO='"+escapeSql(dataObj.get("baNo"))+"'" +
	                 		      " and INSOSOURCE='"+escapeSql(dataObj.get("infoSource"))+"'";
	                 // A result that converts to a number above zero selects the update branch;
	                 // anything else inserts.
	                 if(DataConvert.toInt(sqlca.getString(count))>0){
	                		
	                	 // Reply fields map to columns by name, except that approveReason goes to
	                	 // REASONCODE and isLoop to ISCYCLEFLAG. Every value goes through
	                	 // expression, so nulls become empty strings.
	                	 ps1.setString(1, expression(dataObj.get("baRelation")));
	 	                ps1.setString(2, expression(dataObj.get("productType")));
	 	                ps1.setString(3, expression(dataObj.get("productName")));
	 	                // applyDate goes through DateTools.turnEsbtime, while putoutDate and
	 	                // finishDate use turnEsbDate.
	 	                ps1.setString(4, DateTools.turnEsbtime(expression(dataObj.get("applyDate"))));
	 	                ps1.setString(5, expression(dataObj.get("applySum")));
	 	                ps1.setString(6, expression(dataObj.get("applyStatus")));
	 	                ps1.setString(7, DateTools.turnEsbDate(expression(dataObj.get("putoutDate"))));
	 	                ps1.setString(8, expression(dataObj.get("putoutSum")));
	 	                ps1.setString(9, expression(dataObj.get("putoutTerm")));
	 	                ps1.setString(10, expression(dataObj.get("paymentType")));
	 	                ps1.setString(11, expression(dataObj.get("loanBalance")));
	 	                ps1.setString(12, DateTools.turnEsbDate(expression(dataObj.get("finishDate"))));
	 	                ps1.setString(13, expression(dataObj.get("loanStatus")));
	 	                ps1.setString(14, expression(dataObj.get("infoSource")));
	 	                // The timestamp comes from the database clock in yyyy/mm/dd HH24:MI:SS
	 	                // form, with one query per row.
	 	                ps1.setString(15, sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));
	 	                ps1.setString(16, expression(dataObj.get("approveReason")));
	 	                ps1.setString(17, expression(dataObj.get("approveSum")));
	 	                ps1.setString(18, expression(dataObj.get("isLoop")));
	 	                ps1.setString(19, expression(dataObj.get("subSerialno")));
	 	                ps1.setString(20, expression(dataObj.get("overdueDays")));
	 	                ps1.setString(21, expression(cardType));
	 	                ps1.setString(22, expression(requestMap.get("cardId")));
	 	                ps1.setString(23, expression(dataObj.get("baNo")));
	 	                ps1.setString(24, expression(dataObj.get("infoSource")));
	                    
	                    ps1.addBatch();
	                     System.out.println("成功更新：1条数据");
	                }else{

	                    // A new SERIALNO is drawn from DBFunction.getSerialNo for each inserted
	                    // row, before the batch runs.
	                    ps.setString(1, DBFunction.getSerialNo("datacheck_union","SERIALNO",sqlca));
	                    ps.setString(2, expression(dataObj.get("baRelation")));
	                    ps.setString(3, expression(dataObj.get("baNo")));
	                    ps.setString(4, expression(dataObj.get("productType")));
	                    ps.setString(5, expression(dataObj.get("productName")));
	                    ps.setString(6, DateTools.turnEsbtime(expression(dataObj.get("applyDate"))));
	                    ps.setString(7, expression(dataObj.get("applySum")));
	                    ps.setString(8, expression(dataObj.get("applyStatus")));
	                    ps.setString(9, DateTools.turnEsbDate(expression(dataObj.get("putoutDate"))));
	                    ps.setString(10, expression(dataObj.get("putoutSum")));
	                    ps.setString(11, expression(dataObj.get("putoutTerm")));
	                    ps.setString(12, expression(dataObj.get("paymentType")));
	                    ps.setString(13, expression(dataObj.get("loanBalance")));
	                    ps.setString(14, DateTools.turnEsbDate(expression(dataObj.get("finishDate"))));
	                    ps.setString(15, expression(dataObj.get("loanStatus")));
	                    ps.setString(16, expression(dataObj.get("infoSource")));
	                    ps.setString(17, expression(cardType));
	                    ps.setString(18, expression(requestMap.get("cardId")));
	                    ps.setString(19, sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));
	                    ps.setString(20, expression(requestMap.get("custName")));
	                    // thisApplyNo is the only value bound without going through expression.
	                    ps.setString(21, thisApplyNo);
	                    ps.setString(22, expression(dataObj.get("approveReason")));
	                    ps.setString(23, expression(dataObj.get("approveSum")));
	                    ps.setString(24, expression(dataObj.get("isLoop")));
	                    ps.setString(25, expression(dataObj.get("subSerialno")));
	                    ps.setString(26, expression(dataObj.get("overdueDays")));
	                    
	                    ps.addBatch();
	                     System.out.println("成功插入：1条数据");
	                    
	                }

	             }
	             
	            // Updates run before inserts, and neither batch commits here. An exception
	            // anywhere is printed and rethrown to the caller.
	            ps1.executeBatch();
	            ps.executeBatch();

	             ps1.close();
	             ps.close();
	         } catch (Exception e) {
	             e.printStackTrace();
	             // Rethrowing lets dataUnionQuery turn the failure into @Exception.
	             throw e;
	         }
	}

	 /**
	  * Normalizes any reply value to a string. Null and the literal text null give an empty
	  * string. A BigDecimal passes through a double before DataConvert.toString, and a String goes
	  * through DataConvert.toString. Anything else uses toString, so Integer 30 gives 30.
	  */
	 private String expression(Object value) {
	      if (value == null || "null".equals(value))
	          return "";
	      if (value instanceof BigDecimal) {
	          return DataConvert.toString(Double.valueOf(((BigDecimal) value).doubleValue()));
	      } else if (value instanceof String) {
	          return DataConvert.toString((String) value);
	      }
	      return value.toString();
	 }

	 // 转义SQL字符串常量中的单引号
	 private static String escapeSql(Object value) {
	      // Doubles single quotes for the existence check and the code lookup, both built as
	      // literal SQL; a null value becomes the text null.
	      return String.valueOf(value).replace("'", "''");
	 }
}
