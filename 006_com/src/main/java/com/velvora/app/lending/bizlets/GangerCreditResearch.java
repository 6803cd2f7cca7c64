/*
 * Builds a SQL WHERE-clause fragment from every auth_model row with the fixed authno. Each row
 * adds one parenthesised condition, and the conditions are joined by " or ". The row's three Y/N
 * flags (ApproveLevel, ApproveLevel2, PriVouch) decide which tests go in: business type in a list,
 * business sum above L1SumMin, and scheme number equal to a value. nID picks the column prefix, BA
 * for 1 and BUSINESS_APPLY for 2, so the caller must place the fragment in a query that exposes
 * that alias or table. When no row yields a condition, the result is an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

public class GangerCreditResearch{
	
	/**
	 * Opens and closes its own result set on the caller's transaction. For an nID other than 1 or
	 * 2, no row adds anything.
	 */
	public String run(Transaction sqlca,int nID) throws Exception{	
		ASResultSet rs = null;
		String sSql = "";
		StringBuffer sAuthResult = null;
		String sBusinessType = "",sApproveLevel = "",sApproveLevel2="",sSchemeNo = "",sPriVouch="";//业务品种,审批级别,审批环节的关系,
		double dL1SumMin = 0.0;
		int cnt=0;
		sAuthResult = new StringBuffer();
		sSql = "select * from auth_model where authno = 'LSFXZXPZTJ'";
		rs = sqlca.getASResultSet(sSql);
		while(rs.next()){
			cnt++;
			// Strips one character from each end, then turns each '@' into quote-comma-quote so
			// the value fits inside in('...'). For example, "@A1@B2@" becomes "A1@B2", then
			// A1','B2, which gives in('A1','B2'). The stored value is expected to be wrapped by
			// one character on each side.
			sBusinessType = DataConvert.toString(StringFunction.replace(rs.getString("BusinessType").substring(1, rs.getString("BusinessType").length()-1),"@","','"));
			sApproveLevel = rs.getString("ApproveLevel");
			dL1SumMin = rs.getDouble("L1SumMin");
			sApproveLevel2 = rs.getString("ApproveLevel2");
			// Every '@' is removed from the scheme number, so "@S01@" is compared as S01.
			sSchemeNo = StringFunction.replace(rs.getString("SchemeNo"),"@","");//当前方案号,
			sSchemeNo = DataConvert.toString(sSchemeNo);
			sPriVouch = rs.getString("PriVouch");
			
			//根据权限矩阵配置获取拼sql，分权限矩阵启动的类型
			if(nID==1){
				// The length before this row is recorded so the separator can be inserted just in
				// front of the text this row adds.
				int nLen = sAuthResult.length();
				// Seven of the eight Y/N combinations add a condition. When all three flags are
				// "N", or a flag is null or any other value, the row adds nothing.
				if ("Y".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append("  (BA.BusinessType in('").append(sBusinessType).append("') and BA.businesssum > ").append(dL1SumMin).append("   and BA.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("N".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append(" (BA.businesssum > ").append(dL1SumMin).append("  and BA.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("Y".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append("  (BA.BusinessType in('").append(sBusinessType).append("')  and BA.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("Y".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append("  (BA.BusinessType in('").append(sBusinessType).append("') and BA.businesssum > ").append(dL1SumMin).append(" )");
				}else if("N".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append(" (BA.SchemeNo = '").append(sSchemeNo).append("')");
				}else if("Y".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append("  (BA.BusinessType in('").append(sBusinessType).append("') )");
				}else if("N".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append(" ( BA.businesssum > ").append(dL1SumMin).append(" )");
				}
				// An or is inserted only when earlier rows already wrote text and this row wrote
				// some. So the fragment never starts with or, and skipped rows leave no dangling
				// or; for example, (A) followed by (B) gives (A) or (B).
				if(nLen>0&&sAuthResult.length()>nLen){//配置有多条，拼or条件
					sAuthResult.insert(nLen," or ");
				}
			}//end if(nID==1)
			else if(nID==2){
				// Same branches as for nID 1, but using the full table name instead of the BA
				// alias.
				int nLen = sAuthResult.length();
				if ("Y".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append("  (BUSINESS_APPLY.BusinessType in('").append(sBusinessType).append("') and BUSINESS_APPLY.businesssum > ").append(dL1SumMin).append("   and BUSINESS_APPLY.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("N".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append(" (BUSINESS_APPLY.businesssum > ").append(dL1SumMin).append("  and BUSINESS_APPLY.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("Y".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append("  (BUSINESS_APPLY.BusinessType in('").append(sBusinessType).append("')  and BUSINESS_APPLY.SchemeNo = '").append(sSchemeNo).append("') ");
				}else if("Y".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append("  (BUSINESS_APPLY.BusinessType in('").append(sBusinessType).append("') and BUSINESS_APPLY.businesssum > ").append(dL1SumMin).append(" )");
				}else if("N".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"Y".equals(sPriVouch)){
					  sAuthResult.append(" (BUSINESS_APPLY.SchemeNo = '").append(sSchemeNo).append("')");
				}else if("Y".equals(sApproveLevel)&&"N".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append("  (BUSINESS_APPLY.BusinessType in('").append(sBusinessType).append("') )");
				}else if("N".equals(sApproveLevel)&&"Y".equals(sApproveLevel2)&&"N".equals(sPriVouch)){
					  sAuthResult.append(" ( BUSINESS_APPLY.businesssum > ").append(dL1SumMin).append(" )");
				}
				if(nLen>0&&sAuthResult.length()>nLen){//配置有多条，拼or条件
					sAuthResult.insert(nLen," or ");
				}
			}//end else if(nID==2)
			else{
				System.out.println("ERROR");
			}
		}//end while(rs.next())
		
		rs.close();
		return sAuthResult.toString();
	}//end run
	
}//end class
