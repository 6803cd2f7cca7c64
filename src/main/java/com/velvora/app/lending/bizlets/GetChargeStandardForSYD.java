/*
 * Returns the per-mille fee proportion for a business type, using the same three-step
 * BUSINESS_DEFINE lookup as the standard-text variant. The steps are the exact OrgID, then its
 * first six characters, then OrgID '1'. The first matching row decides the result. A NULL
 * proportion in that row becomes two spaces. When no level has a row, the result is the empty
 * string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 功能：根据定价中的收费参数，取收费比例
 * 
 */
public class GetChargeStandardForSYD extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// args 分别为：TypeNo(业务参数ID),OrgID(客户归属机构）
		String sTypeNo = (String)this.getAttribute("TypeNo");
		String sOrgID = (String)this.getAttribute("OrgID");
		// Defaulting to "" avoids null in the SQL text. An empty OrgID means only the exact lookup
		// runs.
		if (sTypeNo == null) sTypeNo = "";
		if (sOrgID == null) sOrgID = "";
		
		String sFeeMethod = "";//收费方式
		String sFareMoneytType = "";//收费频率
		double sAmount = 0.0;//金额
		String sMoneyProportion = "";//比例
		ASResultSet rs = null;
		String sSql = "";
		sSql = 
			" Select FeeMethod,FareMoneytType,Amount,MoneyProportion"+
			" from BUSINESS_DEFINE where "+
			" TypeNo = '"+sqlLiteral(sTypeNo)+"' and OrgID = '"+sqlLiteral(sOrgID)+"'";
		rs = Sqlca.getResultSet(sSql);
		if(rs.next()){
			sFeeMethod = rs.getString("FeeMethod");
			sFareMoneytType = rs.getString("FareMoneytType");
			sAmount = rs.getDouble("Amount");
			sMoneyProportion = rs.getString("MoneyProportion");
			// Two spaces instead of null let callers concatenate or display the value without a
			// null check. An empty result still means no row was found.
			if(sMoneyProportion == null) sMoneyProportion = "  ";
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
				 if(sMoneyProportion == null) sMoneyProportion = "  ";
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
					 if(sMoneyProportion == null) sMoneyProportion = "  ";
				}
				rsTemp1.close();	
			}	
			rsTemp.close();
		}
		// Closes the first statement. The nested result sets were closed where they were opened.
		rs.getStatement().close();
		return sMoneyProportion;
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
