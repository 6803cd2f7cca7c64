/*
 * Looks up the account-fee setup in BUSINESS_DEFINE for the TypeNo and OrgID attributes, retrying
 * first with the first six characters of OrgID and then with OrgID '1' when no row is found. It
 * then turns the FeeMethod and FareMoneytType pair into a fee-standard sentence that quotes either
 * the fixed Amount or the per-mille MoneyProportion.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetChargeStandard extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String TypeNo = (String) this.getAttribute("TypeNo");
		String OrgID = (String)this.getAttribute("OrgID");
		// A null TypeNo is made empty here, because escapeSql would otherwise turn it into the
		// text null.
		if (TypeNo == null) TypeNo = "";
		if(TypeNo == null) TypeNo="";
		String feeMethod="";
		String fareMoneyType="";
		double Amount=0;
		String moneyProportion="";
		ASResultSet rs = null;
		String sSql = " Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+escapeSql(TypeNo)+"' and OrgID = '"+escapeSql(OrgID)+"'";
		rs = Sqlca.getResultSet(sSql);
		if(rs.next())
		{
			feeMethod = rs.getString("FeeMethod");
			fareMoneyType = rs.getString("FareMoneytType");
			Amount = rs.getDouble("Amount");
			moneyProportion = rs.getString("MoneyProportion");
		}
		else if(OrgID != null&&!"".equals(OrgID)&&OrgID.length()>5){//向上级机构查找
			String sOrgId = OrgID.substring(0, 6);
			sSql = " Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+escapeSql(TypeNo)+"' and OrgID = '"+escapeSql(sOrgId)+"'";
			ASResultSet rs1 = Sqlca.getResultSet(sSql);
			if(rs1.next())
			{
				feeMethod = rs1.getString("FeeMethod");
				fareMoneyType = rs1.getString("FareMoneytType");
				Amount = rs1.getDouble("Amount");
				moneyProportion = rs1.getString("MoneyProportion");
			}else{
				String sSql2 = " Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+escapeSql(TypeNo)+"' and OrgID = '1'";
				ASResultSet rs2 = Sqlca.getResultSet(sSql2);
				if(rs2.next())
				{
					feeMethod = rs2.getString("FeeMethod");
					fareMoneyType = rs2.getString("FareMoneytType");
					Amount = rs2.getDouble("Amount");
					moneyProportion = rs2.getString("MoneyProportion");
				}
				rs2.close();
			}
			rs1.close();
		}
		rs.getStatement().close();
		
		// Example: FeeMethod "01" with FareMoneytType "02" and MoneyProportion "1.5" gives the
		// per-mille sentence with 1.5. The 01/01 and 03/01 pairs quote Amount, which is a double,
		// so 200 prints as 200.0.
		if("01".equals(feeMethod)&&"01".equals(fareMoneyType))
		{
			return "乙方向甲方收取账户管理费，收取标准为：额度项下第一笔贷款出账前一次性收取 "+Amount+" 元";
		}		 
		else if("01".equals(feeMethod)&&"02".equals(fareMoneyType))
		{
			return  "乙方向甲方收取账户管理费，收取标准为：额度项下每笔贷款发放时，按发放金额的  "+moneyProportion+"‰收取";
		}
		else if("02".equals(feeMethod)&&"02".equals(fareMoneyType))
		{
			return  "乙方向甲方收取账户管理费，收取标准为：每月结息日按贷款发放额  "+moneyProportion+"‰收取";
		} 
		else if("03".equals(feeMethod)&&"03".equals(fareMoneyType))
		{	
			return  "乙方向甲方收取账户管理费，收取标准为：每月结息日按额度项下贷款余额  "+moneyProportion+"‰收取";
		} 
		else if("03".equals(feeMethod)&&"01".equals(fareMoneyType))
		{
			return "乙方向甲方收取账户管理费，收取标准为：每月结息日收取 "+Amount+" 元";
		}	
		// Reached for any other pair, including the empty defaults left when no row was found.
		return "无";
	}

	/**
	 * Doubling single quotes keeps the value inside the quoted SQL literal, so a'b becomes a''b;
	 * String.valueOf turns null into the text null.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	    
	
}
