/*
 * Builds a sentence describing the account-management fee for a business type from its fee
 * parameters in BUSINESS_DEFINE. The lookup tries the given OrgID first. If nothing is found and
 * the ID has at least six characters, it tries the ID cut to its first six characters, and then
 * OrgID '1'; the first row found is used. The fee method and frequency codes then pick one of five
 * text templates, filled with either the fixed amount or the per-mille proportion. Any other
 * combination, including no row at all, yields "无".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 功能：根据定价中的收费参数，生成官方收费标准
 * 
 */
public class GetChargeStandard extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// args 分别为：TypeNo(业务参数ID),OrgID(客户归属机构）
		String sTypeNo = (String)this.getAttribute("TypeNo");
		String sOrgID = (String)this.getAttribute("OrgID");
		// Null attributes become empty strings so the SQL text and the length check never see
		// null. An empty OrgID skips both fallback lookups.
		if (sTypeNo == null) sTypeNo = "";
		if (sOrgID == null) sOrgID = "";
		
		String sFeeMethod = "";//收费方式
		String sFareMoneytType = "";//收费频率
		double sAmount = 0.0;//金额
		String sMoneyProportion = "";//比例
		ASResultSet rs = null;
		String sSql = "";
		// Quotes in the inputs are doubled by sqlLiteral so each value stays inside its quoted SQL
		// literal.
		sSql = 
			" Select FeeMethod,FareMoneytType,Amount,MoneyProportion"+
			" from BUSINESS_DEFINE where "+
			" TypeNo = '"+sqlLiteral(sTypeNo)+"' and OrgID = '"+sqlLiteral(sOrgID)+"'";
		rs = Sqlca.getResultSet(sSql);
		// Only the first row is read; with no ORDER BY, which row wins among duplicates is up to
		// the database.
		if(rs.next()){
			sFeeMethod = rs.getString("FeeMethod");
			sFareMoneytType = rs.getString("FareMoneytType");
			sAmount = rs.getDouble("Amount");
			sMoneyProportion = rs.getString("MoneyProportion");
		}else if(!"".equals(sOrgID)&&(sOrgID.length()>5)){
			//本机构无定义时，依次取上级机构（前六位）和总行的定义
			sOrgID = sOrgID.substring(0,6);
			sSql = 
				" Select FeeMethod,FareMoneytType,Amount,MoneyProportion"+
				" from BUSINESS_DEFINE where "+
				" TypeNo = '"+sqlLiteral(sTypeNo)+"' and OrgID = '"+sqlLiteral(sOrgID)+"'";
			ASResultSet rsTemp = Sqlca.getResultSet(sSql);
			if(rsTemp.next()){
				 sFeeMethod = rsTemp.getString("FeeMethod");
				 sFareMoneytType = rsTemp.getString("FareMoneytType");
				 sAmount = rsTemp.getDouble("Amount");
				 sMoneyProportion = rsTemp.getString("MoneyProportion");
			}else{
				sSql = 
					" Select FeeMethod,FareMoneytType,Amount,MoneyProportion"+
					" from BUSINESS_DEFINE where "+
					" TypeNo = '"+sqlLiteral(sTypeNo)+"' and OrgID = '1'";
				ASResultSet rsTemp1 = Sqlca.getResultSet(sSql);
				if(rsTemp1.next()){
					 sFeeMethod = rsTemp1.getString("FeeMethod");
					 sFareMoneytType = rsTemp1.getString("FareMoneytType");
					 sAmount = rsTemp1.getDouble("Amount");
					 sMoneyProportion = rsTemp1.getString("MoneyProportion");
				}
				rsTemp1.close();	
			}	
			rsTemp.close();
		}
		// Closes the first query's statement; the fallback result sets are closed inside their
		// branches.
		rs.getStatement().close();
		//官方收费标准生成
		if("01".equals(sFeeMethod)&&("01".equals(sFareMoneytType))){
			// The double is concatenated as Java prints it, so 500 appears as "500.0".
			return "乙方向甲方收取账户管理费，收取标准为：额度项下第一笔贷款出账前一次性收取 "+sAmount+" 元";
		}else if("01".equals(sFeeMethod)&&("02".equals(sFareMoneytType))){
			// The proportion is inserted exactly as stored, followed by ‰.
			return "乙方向甲方收取账户管理费，收取标准为：额度项下每笔贷款发放时，按发放金额的  "+sMoneyProportion+"‰收取";
		}else if("02".equals(sFeeMethod)&&("02".equals(sFareMoneytType))){
			return "乙方向甲方收取账户管理费，收取标准为：每月结息日按贷款发放额  "+sMoneyProportion+"‰收取";
		}else if("03".equals(sFeeMethod)&&("03".equals(sFareMoneytType))){
			return "乙方向甲方收取账户管理费，收取标准为：每月结息日按额度项下贷款余额  "+sMoneyProportion+"‰收取";
		}else if("03".equals(sFeeMethod)&&("01".equals(sFareMoneytType))){
			return "乙方向甲方收取账户管理费，收取标准为：每月结息日收取 "+sAmount+" 元";
		}else{
			return "无";
		}
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
