/*
 * Decides whether a user gets "All" or "ReadOnly" access to an object. run reads MethodName,
 * ObjectNo, ViewID and UserID from the bizlet attributes, passes them to the matching rightOf
 * check, and falls back to rightOfViewId for any other name. The customer check combines the
 * customer_belong row, the user's roles and the customer type. The apply and put-out checks grant
 * "All" only under view 001, and only when FLOW_OBJECT shows the object in one of the listed
 * phases. Every value put into SQL passes through escapeSql first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class ASObjectRight extends Bizlet{

	/**
	 * MethodName must be non-null, since run calls equals on it. Any unmatched name, including a
	 * misspelt one, falls through to rightOfViewId.
	 */
	public Object run(Transaction Sqlca) throws Exception { 
		
		String sMethodName = (String) this.getAttribute("MethodName");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sViewID = (String) this.getAttribute("ViewID");
		String sUserID = (String) this.getAttribute("UserID");
		String sReturn = "";

		 if(sMethodName.equals("rightOfCustomer"))
			 sReturn = rightOfCustomer(Sqlca,sObjectNo,sViewID,sUserID);
		 else if(sMethodName.equals("rightOfCBApply"))
			 sReturn = rightOfCBApply(Sqlca,sObjectNo,sViewID,sUserID);
		 else if(sMethodName.equals("rightOfCBContract"))
			 sReturn = rightOfCBContract(Sqlca,sObjectNo,sViewID,sUserID);
		 else if(sMethodName.equals("rightOfCBPutOut"))
			 sReturn = rightOfCBPutOut(Sqlca,sObjectNo,sViewID,sUserID);
		 else if(sMethodName.equals("rightOfSWPutOut"))
			 sReturn = rightOfSWPutOut(Sqlca,sObjectNo,sViewID,sUserID);
		 
		 else  sReturn=this.rightOfViewId(sObjectNo,sViewID,sUserID);
		 
        System.out.println("判断权限"+sReturn);

        return sReturn;
   }

	// 单引号转义，防止拼接SQL时被注入
	private static String escapeSql(String value)
	{
		if(value == null) return null;
		return value.replace("'", "''");
	}

	/*  视图001拥有全部权限，其余只读
	 * 
	 */
	public String rightOfViewId(String pObjectNo,String pViewID,String pUserID)
	{		
		if(pViewID.equals("001"))
		{
			return "All";
		}
		
		return "ReadOnly";
	}
	
	/*  根据客户归属、用户角色及客户类型判断客户权限
	 * 
	 */
	public String rightOfCustomer(Transaction Sqlca,String pObjectNo,String pViewID,String pUserID) throws Exception {
		// Checks run in order, and the first that passes returns "All". First comes a
		// customer_belong row for this user with BELONGATTRIBUTE2 equal to "1", then any of the
		// roles TH01, A40, M06, SW9999 or SW9000, then a customer type starting with "06", then
		// role "000". Otherwise the result stays "ReadOnly".
		String sReturn = "ReadOnly";
		ASResultSet rs = null;
		// 获得当前用户
        ASUser CurUser = ASUser.getUser(pUserID,Sqlca);
        
        //根据客户类型进行分类  06开头的视同管户人
        String sCustomerType =  DataConvert.toString(Sqlca.getString("select ci.customertype from customer_info ci where ci.customerid='"+escapeSql(pObjectNo)+"' "));
		
               //获取该用户是否管户
			   String sSql ="select * from customer_belong  where customerid='"+escapeSql(pObjectNo)+"' and userid='"+escapeSql(pUserID)+"'";
			   rs =  Sqlca.getASResultSet(sSql);
			   if(rs.next()) //归属类型查询
				{
				   String sRight = rs.getString("BELONGATTRIBUTE2");
				   if("1".equals(sRight))
				   {
					   	sReturn = "All";
					   	rs.close();
					   	return sReturn;
				   }
				}
			rs.close();
	        if( CurUser.hasRole("TH01") || CurUser.hasRole("A40") || CurUser.hasRole("M06") || CurUser.hasRole("SW9999") || CurUser.hasRole("SW9000"))
	        {
			        		   sReturn="All";
			        		   return sReturn;
	        }else if(sCustomerType.startsWith("06"))
	        {
	        			    sReturn="All";
	        			    return sReturn;
	        }else if (CurUser.hasRole("000"))
        	 {
	        			    sReturn="All";
	        			    return sReturn;
	        			    	
        	}else if (pViewID.equals("001"))
        	{
        
        	}else
			{
			}
		return sReturn;
	}
	
	/*  判断该申请是否处于额度申请流程阶段，是则赋予权限
	 * 
	 */
	public String rightOfCBApply(Transaction Sqlca,String pObjectNo,String pViewID,String pUserID) throws Exception {
		String sReturn = "ReadOnly";
        ASUser.getUser(pUserID,Sqlca);
			// Grants "All" only under view 001, and only while FLOW_OBJECT has this object as a
			// CBCreditApply in one of the listed phases. Any other view stays "ReadOnly" without
			// running a query.
			if(pViewID.equals("001"))
			{
	        			//查找该申请流水号是否在额度申请状态，有则赋予权限。
	        				ASResultSet rs = null;
	        		        rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+ escapeSql(pObjectNo)+"' and ObjectType='CBCreditApply' and " +
	        		        		" PhaseNo in('0010','0030','0040','0050','0055','0058','0060','0070','0080') ");

	        		        if(rs.next()){
	        		            sReturn="All";
	        		        }
	        		        rs.getStatement().close();
		}
	
		return sReturn;
	}
	
	/*  视图001拥有全部权限，其余只读
	 * 
	 */
	public String rightOfCBContract(Transaction Sqlca,String pObjectNo,String pViewID,String pUserID) throws Exception {
		String sReturn = "ReadOnly";
		// Contract access depends only on the view: "001" gives "All" and anything else gives
		// "ReadOnly", with no query.
		if(pViewID.equals("001"))
		{
			sReturn="All";
		}
		return sReturn;
	}

	/*  判断是否该客户的放款阶段状态，有则赋予权限。  
	 * 
	 */
	public String rightOfCBPutOut(Transaction Sqlca,String pObjectNo,String pViewID,String pUserID) throws Exception {
			String sReturn = "ReadOnly";
	  		//查找该流水号是否在放款申请的指定阶段，有则赋予权限。
		if(pViewID.equals("001"))
		{
			ASResultSet rs = null;
	        // Under view 001, put-out access needs a CBPutOutApply flow row in phase 0930 or 0970.
	        rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+ escapeSql(pObjectNo)+"' and ObjectType='CBPutOutApply' and (PhaseNo='0930' or PhaseNo='0970')");
	        if(rs.next()){
	            sReturn="All";
	        }
	        rs.getStatement().close();
	    }
	    return sReturn;
	}
	    
	/*  判断是否该客户的放款阶段状态，有则赋予权限。  
	 * 
	 */
	public String rightOfSWPutOut(Transaction Sqlca,String pObjectNo,String pViewID,String pUserID) throws Exception {
			String sReturn = "ReadOnly";
			if(pViewID.equals("001"))
			{
			ASResultSet rs = null;
	        // Same rule as rightOfCBPutOut, but for SWPutOutApply with phases 0930 and 0940.
	        rs = Sqlca.getASResultSet("select ObjectNo from FLOW_OBJECT where ObjectNo='"+ escapeSql(pObjectNo)+"' " +
	        		"and ObjectType='SWPutOutApply' and PhaseNo IN('0930','0940')");
	        if(rs.next()){
	            sReturn="All";
	        }
	        rs.getStatement().close();
			}                    
	    return sReturn;
	}
	
}
