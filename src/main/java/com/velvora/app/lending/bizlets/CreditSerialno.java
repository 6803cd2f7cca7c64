/*
 * Guards against booking the same bill twice by registering BillNo in back_serialno only when it
 * is not already there. Returns "true" for a newly registered number and "false" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检测流水是否重复
 * 流水不存在时登记流水并返回"true"，已存在时返回"false"
 */
public class CreditSerialno extends Bizlet
{
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
	{
		//将传入参数值赋值变量
		String sBillNo = (String)this.getAttribute("BillNo");
		String sBusinessDate=(String)this.getAttribute("BusinessDate");
		String sUserID=(String)this.getAttribute("userID");
		
		//初始化变量
		String sSql = "";
		String sReturn = "";
		int Serialnono=0;
				
		// The count query yields one row, so the loop sets the result once.
		ASResultSet rs = Sqlca.getASResultSet("select count(1) as amount from back_serialno where serialno ='"+escapeSql(sBillNo)+"'");
		while(rs.next()){
			Serialnono=rs.getInt("amount");
			System.out.print(Serialnono);
			if(Serialnono>0){	
				sReturn = "false";
			}else{
				sReturn = "true";
			}
		}	
		rs.close();
		if(sReturn.equals("true")){
			sSql="insert into back_serialno values('"+escapeSql(sBillNo)+"','"+escapeSql(sBusinessDate)+"','"+escapeSql(sUserID)+"')";
			// If the insert fails, for example because the number was registered after the count,
			// the error is printed and the result becomes "false". So "true" means the row was
			// actually written.
			try {
				Sqlca.executeSQL(sSql);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("重复记账"+e.getMessage());
				sReturn = "false";
			}
			return sReturn;
		}else{
        return sReturn;		
		}
	}
}
