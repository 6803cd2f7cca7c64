/*
 * Checks whether the customer given by CertID has another business in progress besides the one
 * identified by SerialNo. It returns "flag@message", where flag is "true" or "False". Three
 * queries run in order: open pre-applications in aheadwill_info, then open CB0050 flow tasks, then
 * put-out records outside statuses '1' and '2'. When a later check matches, its message overwrites
 * the earlier one, so the reported stage comes from the last matching check.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckApplyBusiness extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		// *--------------------------获取传入参数值----------------------------*//
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));// 证件号码
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));// 交易流水号
		
		// 校验的结果
		String sFlag = "False";
		String sValue = "";

		String sAuditTaskType = "";
	    String sAuditTaskPhase = "";
	    String sCurrentDealPersonName = "";
	    String sTaskFlow = "";
	    String sTaskRemark = "";
	    String sEAuditTaskType = "";
	    String sEAuditTaskPhase = "";
	    String sECurrentDealPersonName = "";
	    String sETaskFlow = "";
	    String sETaskRemark = "";
	    
	    Object[] objs = null;
		
	    // Only the first row is examined: the highest serial number among this customer's other
	    // pre-applications. Rows whose flag is in the not-in list are skipped and never reported.
	    ASResultSet rs = Sqlca.getASResultSet(" select SerialNo,getUserName(GrapInputUserID) as GrapInputUserID ,getUserName(InputUserID) as InputUserID,Flag,getUserName(SalesManager) as SalesManager "
	    								    + " ,getSellerName(BusinessAssistant) as BusinessAssistantName from aheadwill_info where CertID = '"+quoteLiteral(sCertID)+"' "
					    					+ " and  flag not in ('06','07','09','10','11','12','14','15') "
					    					+ " and  serialno <> '"+quoteLiteral(sSerialNo)+"' "
					    					+ " order by  serialno desc");
	    
		if(rs.next())
		{	
			// (1)在途业务描述
			String SSerialNo = DataConvert.toString(rs.getString("SerialNo"));// 交易流水号
			String SFlag = DataConvert.toString(rs.getString("Flag"));// 申请状态
			String SGrapInputUserID = DataConvert.toString(rs.getString("GrapInputUserID"));// 录入申请岗
			String SInputUserID = DataConvert.toString(rs.getString("InputUserID"));// 信用授权专员
			String SSalesManager = DataConvert.toString(rs.getString("SalesManager"));// 见单维护岗
			String SBusinessAssistantName = DataConvert.toString(rs.getString("BusinessAssistantName"));// 业务助理
			
			// Each recognised flag code selects a stage message. Any other code leaves the result
			// as it was.
			if(!"".equals(SFlag) && SFlag != null)
		    {
				// 客户建档
				if("00".equals(SFlag))
				{
					sFlag = "true";
					sValue = "该客户存在在途业务，业务所处阶段为客户建档，当前处理人：'"+ SGrapInputUserID + "' ！";
				}
				// 征信授权
			    else if("01".equals(SFlag))
			    {
			    	sFlag = "true";
			    	sValue = "该客户存在在途业务，业务所处阶段为征信授权，当前处理人：'"+ SInputUserID + "' ！";
			    }
			    else if("02".equals(SFlag))
			    {
			    	sFlag = "true";
			        sValue = "该客户存在在途业务，业务所处阶段为征信查询阶段！";
			    }
			    else if("03".equals(SFlag))
			    {
			    	sFlag = "true";
			        sValue = "该客户存在在途业务，业务所处阶段为销售达成阶段，当前处理人：'"+ SSalesManager + "' ！";
			    }
			    else if("04".equals(SFlag))
			    {
			    	sFlag = "true";
			    	// Stage '04' names the business assistant when one is resolved and falls back
			    	// to the sales manager otherwise.
			    	if(!"".equals(SBusinessAssistantName) && SBusinessAssistantName != null)
			    		sValue = "该客户存在在途业务，业务所处阶段为收件备签阶段，当前处理人：'"+ SBusinessAssistantName + "' ！";
			    	else
			    		sValue = "该客户存在在途业务，业务所处阶段为收件备签阶段，当前处理人：'"+ SSalesManager + "' ！";
			    }
			    else if("05".equals(SFlag))
			    {
			    	sFlag = "true";
			        sValue = "该客户存在在途业务，业务所处阶段为面核面签阶段！";
			    }
			    else if("08".equals(SFlag))
			    {
			    	sFlag = "true";
			        sValue = "该客户存在在途业务，业务所处阶段为征信授权退回影像修改阶段，当前处理人：'"+ SInputUserID + "' ！";
			    }
			    else if("13".equals(SFlag))
			    {
			    	// For flag '13', the business counts as in progress only while no
			    	// business_apply row exists for that serial number. A count of 0 sets the
			    	// flag; a count of 1 or more leaves the result unchanged.
			    	int iSta = DataConvert.toInt(Sqlca.getString("select count(*) from business_apply where serialno = '"+SSerialNo+"' "));
			    	if(iSta == 0)
			    	{
			    		sFlag = "true";
				        sValue = "该客户存在在途业务，业务所处阶段为面签完成评分未返回阶段 ！";
			    	}
			    }
		    }
		}
		rs.getStatement().close();
	    //(2)判断在途业务信息 流程管理 登记
	    ASResultSet rs2 = Sqlca.getASResultSet(" select FT.PhaseNo,FT.PhaseName,Ft.UserName from Flow_task FT,Ind_Info II,Business_Apply ba " 
	    					+ " where II.CertID = '"+quoteLiteral(sCertID)+"' " 
	    					+ " and II.customerid=ba.customerid and  ba.serialno=FT.objectno and FT.endtime is null " 
	    					+ " and  FT.phaseno  not  in ('1000','2000') "
	    					+ " and FT.Flowno='CB0050'  and  ba.serialno <> '"+quoteLiteral(sSerialNo)+"'  ");
			
		// Only tasks with no end time and outside phases '1000' and '2000' are returned, so a hit
		// means another application of this customer still has an open flow. Its phase name
		// replaces any earlier message.
		if(rs2.next())
		{
			String sPhaseNo = DataConvert.toString(rs2.getString("PhaseNo"));
			String sPhaseName = DataConvert.toString(rs2.getString("PhaseName"));
			if(!"".equals(sPhaseNo) && sPhaseNo != null)
			{
				sFlag = "true";
		        sValue = "该客户存在在途业务，业务所处阶段为:'" + sPhaseName + "'！";
			}
		}
		rs2.getStatement().close();
    	// (3)判断审批完成未放款的业务
    	ASResultSet rs3 = Sqlca.getASResultSet(" select applySerialno from  business_putout bp,ind_info II  where bp.putoutstatus  not  in ('1','2') and II.CertID = '"+quoteLiteral(sCertID)+"' "
    										 + " and II.customerid=bp.customerid  and  bp.applyserialno <> '"+quoteLiteral(sSerialNo)+"'   ");
    	// Any put-out for this customer outside statuses '1' and '2' that is tied to a different
    	// application is reported as approved but not yet disbursed, overriding earlier messages.
    	if(rs3.next())
    	{
    		String sApplySerialNo = DataConvert.toString(rs3.getString("applySerialno"));
			if(!"".equals(sApplySerialNo) && sApplySerialNo != null)
			{
    			sFlag = "true";
		        sValue =  "该客户存在在途业务，业务所处阶段为审批完成未放款！";
			}
    	}

		rs3.getStatement().close();
		// The caller gets the two parts joined by '@', for example "true@" followed by the
		// message, or "False@" when nothing matched.
		return sFlag+"@"+sValue;
	}

	/**
	 * Doubles each single quote so the value stays inside a SQL string literal; for example O'Neil
	 * becomes O''Neil.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
