/*
 * Decides whether a user holds an active authorization that covers a credit approval, returning
 * "TRUE" when one exists and an empty string otherwise. It reads the application's branch,
 * business type, guarantee type and first-class ratio from BUSINESS_APPLY, then takes the amount
 * from the FLOW_OPINION row when there is one. Two BusinessBalance calls supply existing balances
 * per business type and per customer, and each is added to this amount. The L1 range of an
 * AUTH_MODEL row is checked against this amount alone, the L2 range against the business-type
 * total and the L3 range against the customer total. Ratio, guarantee, business-type, date-window
 * and user filters are added to the same condition string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  检查信贷审批人的自动化审批权限
 */
public class CheckAppRole extends Bizlet {	
	/**
	 * Missing attributes become empty strings, so an unknown ObjectNo matches no application row
	 * and the fields below keep their defaults.
	 */
	public Object run(Transaction Sqlca) throws Exception
	    {
		
		String sSerialno = (String)this.getAttribute("SerialNo");		//审批表单号
		String sObjectno = (String)this.getAttribute("ObjectNo");		//申请表单号
		String sRoleID =  (String)this.getAttribute("RoleID");			//角色代号
		String sUserID =  (String)this.getAttribute("UserID");			//用户代号	
		
		if (sSerialno == null) sSerialno = "";
		if (sObjectno == null) sObjectno = "";
		if (sRoleID == null) sRoleID="";
		if (sUserID == null) sUserID = "";			
		
		String sSql = "",sReturn = "",sTemp1= "",sResult = "";
		ASResultSet rs = null;

		String doingDate=StringFunction.getToday();			//当前处理日期
		
		String sInputOrgID = "";			//登记机构
		String sBusinessType = "";			//得到业务品种
		String sApproveLevel = "";			//得到审批等级
		String sBusinessSum = "";			//得到总金额
		String sBusinessCurrency = "";		//得到币种
		String sCRDID = "";					//对公授信项目编号
		String sVouchType = "";				//主要担保方式
		String sFirstRate = "";				//一级分类比例

		//从授信申请数据表和审批表中得到相关信息
		sSql = 	" select CustomerID, InputOrgID, BusinessType, nvl(ApproveLevel,'L1') as ApproveLevel,"+
				" nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum, BusinessCurrency, "+
				" CRDID, VouchType, FirstRate from BUSINESS_APPLY BA  where BA.SerialNo = '"+sObjectno.replace("'", "''")+"' ";
		// Only the first matching row is read; with no row every field stays empty, and FirstRate
		// then falls back to "0" below.
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()){
			sInputOrgID = rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
			sApproveLevel = rs.getString("ApproveLevel");
			sBusinessSum = rs.getString("BusinessSum");
			sBusinessCurrency = rs.getString("BusinessCurrency");
			sCRDID = rs.getString("CRDID");
			sVouchType = rs.getString("VouchType");
			sFirstRate = rs.getString("FirstRate");			
		}
		rs.getStatement().close();
		
		//记录值不为空
		if (sInputOrgID == null) sInputOrgID = "";
		if (sBusinessType == null) sBusinessType = "";
		if (sApproveLevel == null) sApproveLevel = "";
		if (sBusinessCurrency == null) sBusinessCurrency = "";
		if (sCRDID == null) sCRDID = "";
		if (sVouchType == null) sVouchType = "";
		// FirstRate defaults to "0" rather than empty because it is concatenated as a bare number
		// into the ratio conditions.
		if (sFirstRate == null) sFirstRate = "0";

		// When the opinion row exists, its amount replaces the application amount, converted to
		// currency '01' at the date taken from the first ten characters of InputTime; otherwise
		// the application amount is kept.
		sSql = 	" select nvl(BusinessSum*GetERate(BusinessCurrency,'01',substr(InputTime,1,10)),0) as BusinessSum from FLOW_OPINION FO  where FO.SerialNo = '"+sSerialno.replace("'", "''")+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()){
			sBusinessSum = rs.getString("BusinessSum");			
		}
		rs.getStatement().close();

		// Base query joining catalog, model and user on AuthNo; every later condition is appended
		// to sTemp1 and run together with it.
		sSql =  " select UserID from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU " + //授权标准表.通用授权表
				" where AC.AuthNo = AM.AuthNo and AM.AuthNo = AU.AuthNo and AC.Status = '1' ";
		
		//判断审批的金额范围
		//依据分行
		String sOrgCondition = " and '"+sInputOrgID.replace("'", "''")+"' in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) ";
		//依据条件
		sTemp1 = sOrgCondition + " and nvl(AM.L1SumMin,0)<"+sBusinessSum+" and nvl(AM.L1SumMax,0)>="+sBusinessSum;							  

		BusinessBalance Bizlet = null;
		Bizlet = new BusinessBalance();
		Bizlet.setAttribute("MethodName","getSingleBusinessType");
		Bizlet.setAttribute("ObjectNo",sObjectno);	
		// The returned balance is parsed with Double.parseDouble below, so a non-numeric result
		// makes run throw NumberFormatException.
		sReturn = (String)Bizlet.run(Sqlca);
		
		// Lower bounds are exclusive and upper bounds inclusive: with an existing balance of
		// 300000 and an amount of 200000, a row passes only if L2SumMin < 500000 and L2SumMax >=
		// 500000.
		sTemp1 += " and nvl(AM.L2SumMin,0)<"+(Double.parseDouble(sReturn)+Double.parseDouble(sBusinessSum))+" and nvl(AM.L2SumMax,0)>="+(Double.parseDouble(sReturn)+Double.parseDouble(sBusinessSum));							  

		Bizlet = new BusinessBalance();
		Bizlet.setAttribute("MethodName","getSingleCustomer");
		Bizlet.setAttribute("ObjectNo",sObjectno);	
		sReturn = (String)Bizlet.run(Sqlca);
		
		sTemp1 += " and nvl(AM.L3SumMin,0)<"+(Double.parseDouble(sReturn)+Double.parseDouble(sBusinessSum))+" and nvl(AM.L3SumMax,0)>="+(Double.parseDouble(sReturn)+Double.parseDouble(sBusinessSum));							  

		//根据一级分类比例判断其是否具有审批权限
		//查询其业务品种
		if("0,2020010,2020020,2030010,2030020".indexOf(sBusinessType)>0){
			// The ratio range is the other way round, inclusive at the bottom and exclusive at the
			// top: a FirstRate of 0.3 passes min 0.3 / max 0.5 but fails min 0 / max 0.3.
			sTemp1 += " and nvl(AM.FPratioMin,0)<="+sFirstRate+" and nvl(AM.FPratioMax,0)>"+sFirstRate;
		}
		
		if("0,2020030,2020040".indexOf(sBusinessType)>0){
			sTemp1 += " and nvl(AM.FPratioMin,0)<="+sFirstRate+" and nvl(AM.FPratioMax,0)>"+sFirstRate;
		}

		//主要担保方式
		sTemp1 += " and AM.PriVouch like '%"+sVouchType.replace("'", "''")+"%'";
		
		//预警信号不作判断
		
		//业务品种判断
		sTemp1 += " and AM.BusinessType like '%"+sBusinessType.replace("'", "''")+"%'";
		
		//授权期限在有效日期范围内
		sTemp1 +=	" and AM.BeginTime<='"+doingDate+"'"+
				 	" and AM.EndTime>='"+doingDate+"' ";
		//人员
		sTemp1 +=   " and AU.Status = '1' and AU.UserID='"+sUserID.replace("'", "''")+"' ";
		//是否存在
		rs = Sqlca.getASResultSet(sSql + sTemp1);					
		// A single matching row is enough; the count of matches does not matter.
		if (rs.next()) sResult = "TRUE";
		rs.getStatement().close();			
		
		return sResult;
		
	
		
    }
}
