/*
 * Adds candidate approval authorizations to FLOW_POOL for one business application. It reads the
 * application's product, organizations, line and amounts from BUSINESS_APPLY, its score level from
 * AHEADWILL_INFO and the customer's credit type from IND_INFO, and then chooses the amount to
 * test. Each distinct AuthNo from AUTH_MODEL rules linked to Role in AUTH_CATALOG whose filters
 * and L1 amount range accept these values becomes one FLOW_POOL row under SerialNo. The return
 * value is always an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功    能：流程任务池插入
输入参数：ObjectType:对象类型
		  ObjectNo:对象编号
		  SerialNo:流水号
		  Role:角色编号
 */
public class GetFlowPool extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {	
		String sObjectType = (String)getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)getAttribute("ObjectNo"); //对象编号
		// SerialNo only keys the inserted pool rows, while ObjectNo identifies the application
		// read from the other tables.
		String sSerialNo = (String)getAttribute("SerialNo"); //流水号
		String sRole = (String)getAttribute("Role");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sRole == null) sRole = "";
		ASResultSet rs = null;	
		String sSql="";
		String sCustomerName = "";
		double dBusinessSum = 0;
		double dApproveSum = 0;
		double dBalance = 0; //余额
		double dSum = 0;     //在途金额
		double dSumrelease = 0;//审批完成待放款
		String sInputOrgId="";
		String sBusinessType="";
		String dSumSum = "0";
		String sCustomerType="";
		String sLineID = ""; //分层机构   
		String sCustomerID="";
		String sPrimaryProduct = "";
		String sScoreLevel = "";
		String sOperateOrgID = "";
		
		//获取最新额基础信息
		sSql =" select CustomerID, InputOrgID, BusinessType, nvl(BusinessSum,0) as BusinessSum, ApproveLevel,ApproveSum,SchemeNo,PrimaryProduct,OperateOrgId,CustomerType,LineId from BUSINESS_APPLY BA "
			+" where BA.SerialNo = '"+sObjectNo.replace("'", "''")+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first application row is read. If none exists, the fields keep their defaults,
		// e.g. amount 0 and empty IDs, and the later queries run with those.
		if(rs.next()){
			sCustomerID = rs.getString("CustomerID");
			sInputOrgId=rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
			dBusinessSum = rs.getDouble("BusinessSum");
			dApproveSum = rs.getDouble("ApproveSum");
			sPrimaryProduct = rs.getString("PrimaryProduct"); 
			sOperateOrgID = rs.getString("OperateOrgId");
			sLineID = rs.getString("LineId");
		}
		rs.getStatement().close();
		if(sInputOrgId == null) sInputOrgId = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sPrimaryProduct == null) sPrimaryProduct = "";
		if(sOperateOrgID == null) sOperateOrgID = "";
		
		if(sLineID == null ) sLineID = "";
		//获取最新额评分等级
		sSql =" select ScoreLevel from AHEADWILL_INFO "
			+" where SerialNo = '"+sObjectNo.replace("'", "''")+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sScoreLevel = rs.getString("ScoreLevel");
		}
		rs.getStatement().close();
		if(sScoreLevel == null ) sScoreLevel = "";

		// 根据客户编号获取客户类型
        sSql = " select CreditCustomerType from IND_INFO where CustomerId = '"+String.valueOf(sCustomerID).replace("'", "''")+"' ";
        rs = Sqlca.getASResultSet(sSql);
        if(rs.next()) 
        	sCustomerType = rs.getString("CreditCustomerType");
        rs.getStatement().close();

		if(sCustomerType == null) sCustomerType = "";
		
		//初始化风险经理处理的信贷审批任务池，按客户合计金额判断
		if("DSPMR0100".equals(sRole))
		{
			// For role DSPMR0100 the test amount becomes the customer total: unsettled loan
			// balance, plus unapproved applications, plus approved amounts awaiting putout. For
			// example, 100000 + 50000 + 20000 gives 170000.
			dBalance = DataConvert.toDouble(Sqlca.getString("select nvl(sum(overduebalance + normalbalance),0) from loan_balance where customerid = '"+String.valueOf(sCustomerID).replace("'", "''")+"' and COMMONFLAG is null"));//查询客户合计余额
			dSum = DataConvert.toDouble(Sqlca.getString("select nvl(sum(businesssum),0) from business_apply where customerid = '"+String.valueOf(sCustomerID).replace("'", "''")+"' and approveresult is null"));//查询客户在途申请金额
			dSumrelease =  DataConvert.toDouble(Sqlca.getString("select nvl(sum(businesssum),0) from business_putout where customerid = '"+String.valueOf(sCustomerID).replace("'", "''")+"' and putoutstatus = '0'"));//查询已审批完毕待放款的金额		
			dBusinessSum = dBalance+dSum+dSumrelease;//客户合计
			System.out.println("初始化审批任务池申请号:"+sObjectNo+" 客户号："+sCustomerID+" 本金余额:"+dBalance+" 在途申请金额:"+dSum+" 审批通过待放款："+dSumrelease);
		}
		// An approved amount above 1 overrides both the requested sum and the customer total. For
		// example, ApproveSum 80000 makes 80000 the test amount even for DSPMR0100.
		if(dApproveSum > 1)
			dBusinessSum = dApproveSum;

		//业务分配分管，插入审批池
		sSql=" select distinct am.AuthNo "+" from auth_model am, auth_catalog ac where am.authno = ac.authno " 
			+" and ac.roleid = '"+sRole.replace("'", "''")+"'"
			+" and am.businesstype like '%@"+sBusinessType.replace("'", "''")+"@%'"
			+" and (am.primaryproduct like '%@"+sPrimaryProduct.replace("'", "''")+"@%' or am.primaryproduct is null)" 
			+" and (am.operateorgid like '%@"+sOperateOrgID.replace("'", "''")+"@%' or am.operateorgid is null)"
			+" and (am.scorelevel like '%@"+sScoreLevel.replace("'", "''")+"@%' or am.scorelevel is null)"	
			+" and (am.customertype like '%@"+sCustomerType.replace("'", "''")+"@%' or am.customertype is null)" 
			+" and (am.lineid like '%@"+sLineID.replace("'", "''")+"@%' or am.lineid is null)" 
			+" and am.L1SumMin <= "+dBusinessSum+" and am.L1SumMax >= "+dBusinessSum;//审批员满足阶段中的分配规则
		// Rule fields hold lists wrapped in '@', so '%@X@%' matches X only as a whole entry; e.g.
		// '@1010@2020@' accepts 1010 but not 101. A null rule field lifts that filter, except for
		// businesstype, which has no null branch. An empty input becomes '%@@%', which matches
		// only null fields or lists containing '@@'. The amount must lie within L1SumMin and
		// L1SumMax inclusive.
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sAuthNo = rs.getString("AuthNo");
			// distinct yields one row per AuthNo, but existing FLOW_POOL rows are not checked, so
			// running again for the same SerialNo inserts again.
			Sqlca.executeSQL("insert into FLOW_POOL(serialno,authno)values('"+sSerialNo.replace("'", "''")+"','"+String.valueOf(sAuthNo).replace("'", "''")+"')");
		}
		rs.getStatement().close();	

		return "";
		
	}
	
}
