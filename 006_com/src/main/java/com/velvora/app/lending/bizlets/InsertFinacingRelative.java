/*
 * Adds one row to Finacing_Relative linking a supervision account number to a deposit account
 * number, unless that pair is already present. Missing attributes become empty strings, and every
 * value has its single quotes doubled before being placed in the SQL. The result is "exist" when
 * the pair is found and "true" after a new row is inserted with Status '1'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *插入存货质押关系，关系已存在时不插入
 */
public class InsertFinacingRelative extends Bizlet 
{
	/**
	 * Set on both branches of run before it is returned, so each call overwrites the result of an
	 * earlier call on the same instance.
	 */
	private String message = "";//判断插入是否成功
	/**
	 * @param Sqlca
	 * @return sMessage:"true"（成功）;"exist"（该关系在“存货质押关系表”中插入时需要判断，如果不存在则插入，否则不插入而返回）;
	 * @throws Exception
	 */
	
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sFinacingAccNo = (String)this.getAttribute("FinacingAccNo");//存货质押监管账号
		String sSavingAccNo = (String)this.getAttribute("SavingAccNo");//存货质押存款账号
		String sAccountType = (String)this.getAttribute("AccountType");//监管账户类型
		String sInputDate = (String)this.getAttribute("InputDate");//系统时间
		String sInputUser = (String)this.getAttribute("InputUser");//操作人员
		String sInputOrg = (String)this.getAttribute("InputOrg");//操作机构
		
		if(sFinacingAccNo == null) sFinacingAccNo = "";
		if(sSavingAccNo == null) sSavingAccNo = "";
		if(sAccountType == null) sAccountType = "";
		if(sInputDate == null) sInputDate = "";
		if(sInputUser == null) sInputUser = "";
		if(sInputOrg == null) sInputOrg = "";
						
		String sSql = "";
		ASResultSet rs = null;
		
		//判断该关系在表中是否已经存在
		int iCount = 0;
		// Existence is judged only by the account-number pair; date, user, organization and
		// account type are not compared.
		sSql = " select count(*) as iCount from Finacing_Relative"+
			   " where FinacingAccNo = '"+sFinacingAccNo.replace("'","''")+"'"+
			   " and SavingAccNo = '"+sSavingAccNo.replace("'","''")+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			iCount = rs.getInt("iCount");
		}
		rs.close();
		// A count above zero returns "exist" without any write, so calling again with the same
		// pair is harmless.
		if(iCount > 0){
			message = "exist";//表示该关系在表中已经存在
		}
		else	
		{
			//插入数据
			sSql = " insert into Finacing_Relative(FinacingAccNo,SavingAccNo,InputDate,InputUser,InputOrg,Status,AccountType) "+
					" values('"+sFinacingAccNo.replace("'","''")+"','"+sSavingAccNo.replace("'","''")+"','"+sInputDate.replace("'","''")+"','"+sInputUser.replace("'","''")+"','"+sInputOrg.replace("'","''")+"','1','"+sAccountType.replace("'","''")+"') ";
			Sqlca.executeSQL(sSql);
			message = "true";
		}
		return message;
	}
}
