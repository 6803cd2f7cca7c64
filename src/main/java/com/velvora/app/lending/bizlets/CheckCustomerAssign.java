/*
 * Returns, as a string, how many active Assign_Org entries tie the current user to the
 * organisation the customer belongs to. It returns "error" if a query throws. Two count queries
 * are summed: one for organisations with ids longer than 6 characters, matched through their
 * related org, and one for 6-character ids, matched on the org itself.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 此功能校验该客户是不是在自己人员所属机构及融合机构中
 * 
 */

public class CheckCustomerAssign extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		try
		{
			//将页面传递的参数值赋给变量
			String sCustomerID = (String) this.getAttribute("ObjectNo");//客户编号
			String sUserID = (String) this.getAttribute("UserID");//当前用户
			System.out.println("sCustomerID11111111111================"+sCustomerID);
			//格式化所有参数值
			if(sCustomerID == null) sCustomerID = "";
			if(sUserID == null) sUserID = "";
			
			//定义变量
			ASResultSet rs_tmp = null;//声明结果集
			String sCustomerName = "";
			String sCert = "";
			// Accumulates the counts from both queries. A total of "0" means the user has no
			// matching assignment.
			int iCount = 0;
			
			//客户归属机构编号长度大于6时，按其关联机构校验当前用户
			rs_tmp = Sqlca.getASResultSet(" Select Count(1) From Assign_Org Ao," + 
										"(Select Oi.Orgid, Oi.Relativeorgid From Org_Info Oi, "+
				 						" Customer_Belong Cb,Sale_Manager Sm,Sale_Channel Sc Where Cb.Userid = Sm.Workid And Sc.Channelcode = Sm.Belongorg "+
				 						" And Oi.Orgid = Sc.Belongorg And Cb.Belongattribute2 = '1' And Cb.Customerid = '"+sCustomerID.replace("'", "''")+"') a "+ 
										" Where Ao.Orgid = a.Relativeorgid And Length(a.Orgid) > 6 And Ao.Status = '1' And Ao.Userid = '"+sUserID.replace("'", "''")+"' ");
			// This first count matches Assign_Org on Relativeorgid, and only for org ids longer
			// than 6 characters.
			if (rs_tmp.next())
			{
				iCount += rs_tmp.getInt(1);
			}
			// The statement is closed before rs_tmp is reassigned to the second query.
			rs_tmp.getStatement().close();
			System.out.println("iCount1111================"+iCount);
			//客户归属机构编号长度为6时，按其所属机构校验当前用户
			rs_tmp = Sqlca.getASResultSet(" Select Count(1) As Cnt From Assign_Org Ao,(Select Oi.Orgid, Oi.Relativeorgid From Org_Info Oi,"+
										 "Customer_Belong Cb,  Sale_Manager Sm,Sale_Channel Sc Where Cb.Userid = Sm.Workid And Sc.Channelcode = Sm.Belongorg "+
				                         "And Oi.Orgid = Sc.Belongorg  And Cb.Belongattribute2 = '1' And Cb.Customerid = '"+sCustomerID.replace("'", "''")+"') a "+    
				                         "Where Ao.Orgid = a.Orgid And "+
										 " Length(a.Orgid) = 6 And Ao.Status = '1' And Ao.Userid = '"+sUserID.replace("'", "''")+"' ");
			// The second count matches on the org id itself, for 6-character org ids. Because the
			// lengths differ, no org is counted by both queries.
			if (rs_tmp.next())
			{
				iCount += rs_tmp.getInt(1);
			}
			rs_tmp.getStatement().close();
			System.out.println("iCount2222================"+iCount) ;
			return String.valueOf(iCount);
		}
		catch(Exception e)
		{
			// Any failure, including a database error, is returned as "error" rather than a count.
			return "error";
		}
	}
}
