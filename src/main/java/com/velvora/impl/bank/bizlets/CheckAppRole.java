/*
 * Decides whether a user holds an active approval authorization covering an application, returning
 * "TRUE" if so and an empty string otherwise. It reads product, guarantee type, first-payment
 * ratio and amount from BUSINESS_APPLY; a FLOW_OPINION amount overrides that amount when present.
 * It asks BusinessBalance for the existing per-product and per-customer balances and adds this
 * amount to each. These three sums, plus ratio, guarantee type, product, date window and user,
 * become range conditions on a join of AUTH_CATALOG, AUTH_MODEL and AUTH_USER, and any matching
 * row grants the right.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
* 对于客户经理提交申请检查是否有权限提交该流程
*
*/
public class CheckAppRole extends Bizlet
{
	/**
	* @param Transaction Sqlca JBO的事务对象
	* @return 有权限时返回"TRUE"，否则返回空串
	**/
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得变量值，流水号，申请流水号，角色号，用户id
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sRoleID = (String)this.getAttribute("RoleID");
		String sUserID = (String)this.getAttribute("UserID");
		if(sSerialNo == null)sSerialNo = "";
		if(sObjectNo == null)sObjectNo = "";
		if(sRoleID == null)sRoleID = "";
		if(sUserID == null)sUserID = "";
		//定义变量
		String sSql = "";
		String sWhere = "";
		String sReturnValue = "";
		ASResultSet rs = null;

		String sToday = StringFunction.getToday();
		String sInputOrgID = "";
		String sBusinessType = "";
		String sApproveLevel = "";
		String sBusinessSum = "";
		String sCRDID = "";
		String sCurrency = "";
		String sVouchType = "";
		String sFirstRate = "";
		
		//从业务申请表获取发起人所属机构、申请的产品、审批级别、金额和币种等
		sSql = " select CustomerID, InputOrgID, BusinessType, nvl(ApproveLevel,'L1') as ApproveLevel,"
				+ " nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum,"
				+ " BusinessCurrency, CRDID, VouchType, FirstRate"
				+ " from BUSINESS_APPLY BA " + " where BA.SerialNo = '"+escapeSql(sObjectNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sInputOrgID = rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
			sApproveLevel = rs.getString("ApproveLevel");
			sBusinessSum  = rs.getString("BusinessSum");
			sCurrency  = rs.getString("BusinessCurrency"); //看申请币种
			sCRDID = rs.getString("CRDID");
			sVouchType = rs.getString("VouchType");
			sFirstRate = rs.getString("FirstRate");
		}
		rs.getStatement().close();
		if(sInputOrgID == null)sInputOrgID = "";
		if(sBusinessType == null)sBusinessType = "";
		if(sApproveLevel == null)sApproveLevel = "";
		if(sCurrency == null)sCurrency = "";
		if(sCRDID == null)sCRDID = "";
	    if(sVouchType == null)sVouchType = ""; 
	    if(sFirstRate == null)sFirstRate = "0";
	    

		//看业务总金额
		sSql = " select nvl(BusinessSum*GetERate(BusinessCurrency,'01',substr(InputTime,1,10)),0) as BusinessSum from FLOW_OPINION FO "
				+ " where FO.SerialNo = '"+escapeSql(sSerialNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			// When the opinion row exists, its amount, priced with the date part of InputTime,
			// replaces the application amount.
			sBusinessSum  = rs.getString("BusinessSum");
		}
		rs.getStatement().close();

		// 管理人员
		sSql = " select UserID"
			 + " from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU "
		     + " where AC.AuthNo = AM.AuthNo"
			 + " and AM.AuthNo = AU.AuthNo"
			 + " and AC.Status = '1' "; // 来源角色目录,发放状态
		// The applicant's org must be among the BelongOrgID values listed for the authorization's
		// area. The amount is concatenated unquoted, so for example 50000 must satisfy L1SumMin <
		// 50000 <= L1SumMax.
		sWhere =  " and '"+escapeSql(sInputOrgID)+"' in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) ";
		sWhere += " and nvl(AM.L1SumMin,0)<"+ sBusinessSum +" and nvl(AM.L1SumMax,0)>="+ sBusinessSum;
		//获取树类型业务余额用于判断业务权限范围
		Bizlet bzInfo1 = new BusinessBalance();
		bzInfo1.setAttribute("MethodName", "getSingleBusinessType");
		bzInfo1.setAttribute("ObjectNo", sObjectNo);
		String sSingleBusinessType = (String)bzInfo1.run(Sqlca);
		//如果是新增业务的权限判断，单个品种余额应该加上本金额
		sSingleBusinessType = String.valueOf(Double.parseDouble(sSingleBusinessType)+Double.parseDouble(sBusinessSum)); 
		sWhere += " and nvl(AM.L2SumMin,0)<"+ sSingleBusinessType + " and nvl(AM.L2SumMax,0)>="+ sSingleBusinessType;
		//获取单个客户余额用于判断业务权限范围
		Bizlet bzInfo2 = new BusinessBalance();
		bzInfo2.setAttribute("MethodName", "getSingleCustomer");
		bzInfo2.setAttribute("ObjectNo", sObjectNo);
		String sSingleCustomer1 = (String)bzInfo2.run(Sqlca);
		//如果是新增业务的权限判断，单个客户余额应该加上本金额
		sSingleCustomer1 = String.valueOf(Double.parseDouble(sSingleCustomer1)+Double.parseDouble(sBusinessSum)); 
		sWhere += " and nvl(AM.L3SumMin,0)<"+ sSingleCustomer1 + " and nvl(AM.L3SumMax,0)>="+ sSingleCustomer1;
		// The list starts with "0,", so any listed code that is found has an index above 0, while
		// an empty BusinessType returns 0 and adds no ratio condition. The ratio range is
		// inclusive at the minimum and exclusive at the maximum, the reverse of the sum ranges.
		if("0,2020010,2020020,2030010,2030020".indexOf(sBusinessType)>0)
		{
			//首付比例须在权限范围内
			sWhere +=" and nvl(AM.FPratioMin,0)<="+ sFirstRate + " and nvl(AM.FPratioMax,0)>"+ sFirstRate;	
		}
		if("0,2020030,2020040".indexOf(sBusinessType)>0)
		{
			//首付比例须在权限范围内
			sWhere +=" and nvl(AM.FPratioMin,0)<="+ sFirstRate + " and nvl(AM.FPratioMax,0)>"+ sFirstRate;	
		}
		// PriVouch and BusinessType in the model are matched as substrings, so a model that lists
		// several codes in one field covers each of them.
		sWhere += " and AM.PriVouch like '%"+ escapeSql(sVouchType) +"%'"; 
		sWhere += " and AM.BusinessType like '%"+ escapeSql(sBusinessType) +"%'"; 
		sWhere += " and AM.BeginTime<='"+ sToday + "' and AM.EndTime>='"+ sToday + "' ";
		sWhere += " and AU.Status = '1' and AU.UserID='"+escapeSql(sUserID)+"' ";
		sSql += sWhere;
		rs = Sqlca.getASResultSet(sSql);
		// Only the existence of a row matters; the selected UserID is never read.
		if(rs.next())
		{
			sReturnValue = "TRUE";//审批权限
		}
		rs.getStatement().close();
		
		return sReturnValue;
	}

	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
