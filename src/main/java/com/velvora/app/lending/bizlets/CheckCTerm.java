/*
 * Works out a code from "0" to "4" by comparing total months, original term, the product's maximum
 * period and date windows after the disbursement date. The maximum period comes from
 * Business_Define, tried for the loan's organization, then its owning organization, then
 * organization "1". The loan's main return type comes from loan_balance. The maturity date is
 * placed against disbursement plus one and plus five years to pick the rules, and later rules in a
 * branch overwrite earlier ones.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @Description:获取续贷次数
 */
public class CheckCTerm extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		String sMaturityDate = (String)this.getAttribute("MaturityDate");
		String sNewMaturityDate = (String)this.getAttribute("NewMaturityDate");
		int sAllMonth = DataConvert.toInt((String)this.getAttribute("AllMonth"));  //总月数
		String sPutOutDate = (String)this.getAttribute("PutOutDate");  // 出账日期
		String sbusinessType = (String)this.getAttribute("BusinessType");  //产品代码
		String sDeductDate = (String)this.getAttribute("DeductDate");  
		int sOriSterm = DataConvert.toInt((String)this.getAttribute("OriSterm")); //原始期限
		String sOrgID = (String)this.getAttribute("OrgID"); //借据所在机构
		String sPutOutNo = (String)this.getAttribute("PutOutNo"); 	 //借据号
		String sHeadOrgID = OrgInfoConfig.getBelongOrgID(sOrgID);  //所属机构
		// sOrgID must be non-null; an empty or "null" organization or owning organization raises
		// an exception before any query runs.
		if(sOrgID.equals("") || sOrgID.equals("null") || sHeadOrgID.equals("") || sHeadOrgID.equals("null")){
			throw new Exception("未找到机构");
		}
		int iMaxLPeroid = 0;
		String sCTerm = "0";
		//获取产品最大期限，依次按借据机构、所属机构、机构1查找 表Business_Define
		String sSql = "select MaxLPeriod from Business_Define where TypeNo = ? "
					+ "and orgid = ?";
		// One statement serves all three lookups; only the organization parameter is rebound
		// between attempts.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sbusinessType);
		ps.setString(2, sOrgID);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			iMaxLPeroid = rs.getInt("maxLPeriod");
		}else{
			ps.setString(2, sHeadOrgID);
			ResultSet rs1 = ps.executeQuery();
			if(rs1.next()){
				iMaxLPeroid = rs1.getInt("maxLPeriod");
			}else{
				ps.setString(2, "1");
				ResultSet rs2 = ps.executeQuery();
				if(rs2.next()){
					iMaxLPeroid = rs2.getInt("maxLPeriod");
				}else{
					// A product with no definition at any of the three levels is an error, not a
					// zero maximum.
					throw new Exception("该业务品种未定义最大期限");
				}
				rs2.close();
			}
			rs1.close();
		}
		rs.close();
		
		String sReturnType = "";
		//借据主要还款来源
		String sReturnTypeSql = "select MainReturnType from loan_balance where putoutno=?";
		PreparedStatement psReturnType = Sqlca.conn.prepareStatement(sReturnTypeSql);
		psReturnType.setString(1, sPutOutNo);
		ResultSet rsResult = psReturnType.executeQuery();
		if(rsResult.next()){
			sReturnType = rsResult.getString("MainReturnType");
		}
		rsResult.close();
		psReturnType.close();
		
		ps.close();
		String sBusDate1 = DateTools.getRelativeDate(sPutOutDate, "Y", 1); //出账日期+1年
		String sBusDate5 = DateTools.getRelativeDate(sPutOutDate, "Y", 5); //出账日期+5年
		//获取到期日期+3年
		String sDate3Y = DateTools.getRelativeDate(sMaturityDate, "Y", 3);
		
		// Return type "15" uses only the one-year window. Inside it the rule matches the general
		// case; beyond it only the maximum-period check applies.
		if("15".equals(sReturnType)){
			if(DateTools.getDays(sMaturityDate, sBusDate1) >= 0){
				// Code "1" needs the added months to exceed the original term. AllMonth 25 with
				// OriSterm 12 gives 13 > 12; AllMonth 24 gives 12 and stays "0".
				if(sAllMonth-sOriSterm > sOriSterm){
					sCTerm = "1";
				}
			}else{
				if(sAllMonth > iMaxLPeroid){
					sCTerm = "3";
				}
			}
		}else{
			if(DateTools.getDays(sMaturityDate, sBusDate1) >= 0){    //到期日不晚于出账日期+1年
				if(sAllMonth-sOriSterm > sOriSterm){
					sCTerm = "1";
				}
				
			}else if(DateTools.getDays(sBusDate1, sMaturityDate) > 0 && DateTools.getDays(sMaturityDate, sBusDate5) >= 0){ //到期日在出账日期+1年至+5年之间
				// Here the bar is half the original term, using integer division: OriSterm 13
				// gives 6, so AllMonth 20 (7 > 6) yields "2". A total above the maximum period
				// then overrides it with "3".
				if(sAllMonth-sOriSterm > sOriSterm/2){
					sCTerm = "2";
				}
				if(sAllMonth > iMaxLPeroid){
					sCTerm = "3";
					}
							
			}else if(DateTools.getDays(sBusDate5, sMaturityDate) > 0){  //到期日晚于出账日期+5年
				// With the same getDays argument order as the window tests, "4" is set when the
				// new maturity date falls after the old maturity plus three years. "3" is checked
				// afterwards and takes precedence.
				if(DateTools.getDays(sDate3Y, sNewMaturityDate) > 0){
					sCTerm = "4";
					}
				
				if(sAllMonth > iMaxLPeroid){
					sCTerm = "3";
					}	
			}	
		}
		return sCTerm;
	}
}
