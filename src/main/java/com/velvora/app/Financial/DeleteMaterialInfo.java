/*
 * Deletes one Credit_MaterialList entry, but first subtracts its three monthly incomes and its
 * average from the running totals of the Credit_MaterialInfo record. The entry is read by SerialNo
 * and the totals by ObjectNo. AccoutType picks which set of totals is reduced: "10" the first set,
 * "20" the second, and any other value neither. The returned string reports the last step that
 * changed rows.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteMaterialInfo extends Bizlet
{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		
		String sAccoutType = (String)this.getAttribute("AccoutType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String flag="true";
		
		// These stay 0.0 when a query finds no row, so a missing entry row subtracts nothing from
		// the totals.
		double sRelaMonth = 0.0;
		double sRelaTwoMonth= 0.0;
		double sRelaThrMonth= 0.0;
		double sAvgIncome= 0.0;
		double sTotalIncome= 0.0;
		double sTotalIncome2= 0.0;
		double sTotalIncome3= 0.0;
		double sAvgTotalincome= 0.0;
		double sTotalIncome4 = 0.0;
		double sTotalIncome5 = 0.0;
		double sTotalIncome6 = 0.0;
		double sAvgTotalincome1 = 0.0;
		
		
		
		
		if(sSerialNo == null) sSerialNo = "";
		if(sAccoutType == null) sAccoutType = "";
		if(sObjectNo == null) sObjectNo = "";
		
		ASResultSet rs = null;
		//查询待删除材料的收入
		String sSql ="select RelaMonth,RelaTwoMonth,RelaThrMonth,AvgIncome "+
	     "from Credit_MaterialList where SerialNo= '"+sSerialNo.replace("'", "''")+"'";
		try
		{
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				// A null or non-numeric column makes Double.parseDouble throw; the exception is
				// printed and rethrown, and nothing is updated or deleted.
				sRelaMonth =Double.parseDouble(rs.getString("RelaMonth"));
				sRelaTwoMonth=Double.parseDouble(rs.getString("RelaTwoMonth"));
				sRelaThrMonth=Double.parseDouble(rs.getString("RelaThrMonth"));
				sAvgIncome=Double.parseDouble(rs.getString("AvgIncome"));
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw  e;
		}
		finally
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		
		sSql ="select TotalIncome,TotalIncome2,TotalIncome3,AvgTotalincome,TotalIncome4,TotalIncome5,TotalIncome6,AvgTotalincome1 "+
		" from Credit_MaterialInfo  where ObjectNo= '"+sObjectNo.replace("'", "''")+"'";
		try
		{
			// Reads both sets of totals, so either branch below has its starting values.
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sTotalIncome = Double.parseDouble(rs.getString("TotalIncome"));
				sTotalIncome2 = Double.parseDouble(rs.getString("TotalIncome2"));
				sTotalIncome3 = Double.parseDouble(rs.getString("TotalIncome3"));
				
				sAvgTotalincome = Double.parseDouble(rs.getString("AvgTotalincome"));
				
				sTotalIncome4 = Double.parseDouble(rs.getString("TotalIncome4"));
				sTotalIncome5 = Double.parseDouble(rs.getString("TotalIncome5"));
				sTotalIncome6 = Double.parseDouble(rs.getString("TotalIncome6"));
				
				sAvgTotalincome1 = Double.parseDouble(rs.getString("AvgTotalincome1"));
			}
		}
		catch(Exception e)
		{
			System.out.println("异常");
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw  e;
		}
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(Exception e)
				{
					System.out.println("异常");
					System.out.println(e.getMessage());
					e.printStackTrace();
					throw  e;
				}
			}
		}
		// Example for type "10": a TotalIncome of 5000 and a RelaMonth of 1200 write TotalIncome =
		// '3800.0', because the double is concatenated into the SQL as a quoted string.
		if("10".equals(sAccoutType)){
			sTotalIncome = sTotalIncome-sRelaMonth;
			sTotalIncome2= sTotalIncome2-sRelaTwoMonth;
			sTotalIncome3= sTotalIncome3-sRelaThrMonth;
			sAvgTotalincome = sAvgTotalincome-sAvgIncome;
			
			sSql ="update Credit_MaterialInfo set TotalIncome = '"+sTotalIncome+"',"+
			"Totalincome2 = '"+sTotalIncome2+"',"+
			"Totalincome3 = '"+sTotalIncome3+"',"+
			"AvgTotalincome = '"+sAvgTotalincome+"' where ObjectNo ='"+sObjectNo.replace("'", "''")+"'";
			
			int count = Sqlca.executeSQL(sSql);
			if(count>0)
			{
				flag="upRong";
			}
			
		}else if("20".equals(sAccoutType)){
			sTotalIncome4 = sTotalIncome4-sRelaMonth;
			sTotalIncome5= sTotalIncome5-sRelaTwoMonth;
			sTotalIncome6= sTotalIncome6-sRelaThrMonth;
			sAvgTotalincome1 = sAvgTotalincome1-sAvgIncome;
			
			sSql ="update Credit_MaterialInfo set TotalIncome4 = '"+sTotalIncome4+"',"+
			"TotalIncome5 = '"+sTotalIncome5+"',"+
			"TotalIncome6 = '"+sTotalIncome6+"',"+
			"AvgTotalincome1 = '"+sAvgTotalincome1+"' where ObjectNo ='"+sObjectNo.replace("'", "''")+"'";
			
			int count = Sqlca.executeSQL(sSql);
			if(count>0)
			{
				flag="upRong";
			}
		}
		
		
		// Deletion comes last because the amounts subtracted above are read from this very row.
		sSql ="delete from Credit_MaterialList where SerialNo= '"+sSerialNo.replace("'", "''")+"'";
		int count = Sqlca.executeSQL(sSql);
		// This overrides "upRong". The method returns "delRong" whenever the entry row was
		// deleted, "upRong" only when the totals changed but no entry row was deleted, and "true"
		// when neither happened.
		if(count>0)
		{
			flag="delRong";
		}
		
		
		rs.getStatement().close();
		return flag;
		
	}
}
