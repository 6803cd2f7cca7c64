/*
 * Decides, from the CertID attribute, whether a customer already has business in progress, and
 * returns "flag@message". Three queries run in order: open pre-filing records in aheadwill_info,
 * unfinished CB0050 flow tasks, and putouts whose status is not 1 or 2. Each query reads only its
 * first row. A later hit overwrites the message set by an earlier one, so the last matching check
 * decides the text. The flag starts as "False" and becomes "true" when a stage is recognised, so a
 * customer with no hits gets "False@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Desc: 根据身份证判断该客户是否存在在途业务
 */
public class CheckOnBusiness extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception {
		
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));
		String sFalg = "False";
		String sSerialNo="";
		String sInputUserID = "";
		String sGrapInputUserID = "";
		String sFlag = "";
		String sInputDate="";
		String sBusinessAssistantName="";
		String sSalesManager="";
		String sResult ="" ;
		
		String sSql ="";
		
		ASResultSet rs = null;
		
		//判断该客户是否存在似是而非表（申请阶段）中
		sSql = " select SerialNo,getUserName(GrapInputUserID) as GrapInputUserID ,getUserName(InputUserID) as InputUserID," +
				"Flag,getUserName(SalesManager) as SalesManager ,getSellerName(BusinessAssistant) as BusinessAssistantName" +
				" from aheadwill_info where CertID = '"+escapeSql(sCertID)+"'  and  " +
				"flag not in ('06','07','09','10','11','12','13','14','15')  order by  serialno desc";	
		// Rows come newest serial number first, so the single rs.next() reads only the most recent
		// open pre-filing record.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sFlag = DataConvert.toString(rs.getString("Flag"));
			sGrapInputUserID = DataConvert.toString(rs.getString("GrapInputUserID"));
			sInputUserID = DataConvert.toString(rs.getString("InputUserID"));
			sSalesManager = DataConvert.toString(rs.getString("SalesManager"));
			sBusinessAssistantName = DataConvert.toString(rs.getString("BusinessAssistantName"));
			// The handler named in the message depends on the stage. Flag 00 names the grab-input
			// user, 01 and 08 the input user, and 03 the sales manager. Flag 04 names the business
			// assistant, or the sales manager when that is empty. Flags 02 and 05 name no one. Any
			// other flag leaves both flag and message unchanged.
			if(!"".equals(sFlag) && sFlag != null)
			{
				if("00".equals(sFlag))
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为客户建档，当前处理人：'"+sGrapInputUserID+"' ！";
				}else if("01".equals(sFlag))//01：信用授权
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为征信授权，当前处理人：'"+sInputUserID+"' ！" ;
				}else if("02".equals(sFlag))//02：信用查询
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为征信查询阶段！" ;					
				}else if("03".equals(sFlag))//03：销售达成 
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为销售达成阶段，当前处理人：'"+sSalesManager+"' ！" ;
				}else if("04".equals(sFlag))//04：收件备签
				{
					sFalg = "true";
					if(!"".equals(sBusinessAssistantName) && sBusinessAssistantName != null){
						sResult = "该客户存在在途业务，业务所处阶段为收件备签阶段，当前处理人：'"+sBusinessAssistantName+"' ！" ;
					}else{
						sResult = "该客户存在在途业务，业务所处阶段为收件备签阶段，当前处理人：'"+sSalesManager+"' ！" ;
					}
				}else if("05".equals(sFlag))//05：面核面签
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为面核面签阶段！" ;
				}else if("08".equals(sFlag))//08：信用授权退回
				{
					sFalg = "true";
					sResult = "该客户存在在途业务，业务所处阶段为征信授权退回影像修改阶段，当前处理人：'"+sInputUserID+"' ！" ;
				}
			}	
         }
		
		// Each query's statement is closed before rs is reassigned to the next query.
		rs.getStatement().close();
		
		//如果客户在风控流程任一阶段，则阻断建档
		String sSql1 = " select FT.PhaseNo,FT.PhaseName,Ft.UserName from Flow_task FT,Ind_Info II,Business_Apply ba where II.CertID = '"+escapeSql(sCertID)+"' and II.customerid=ba.customerid"
						+" and  ba.serialno=FT.objectno and FT.endtime is null  and  FT.phaseno  not  in ('1000','2000') "
						+" and FT.Flowno='CB0050' ";
		
		// A row here means an unfinished task in flow CB0050 outside phases 1000 and 2000. Its
		// phase name replaces any message from the first query.
		rs = Sqlca.getASResultSet(sSql1);
		if(rs.next())
		{
			String sPhaseNo=DataConvert.toString(rs.getString("PhaseNo"));   //节点编号
			String sPhaseName=DataConvert.toString(rs.getString("PhaseName"));   //节点名称
			if(!"".equals(sPhaseNo) && sPhaseNo != null){
				sFalg="true";
				sResult = "该客户存在在途业务，业务所处阶段为:'"+sPhaseName+"'！";
			}
		}
		
		rs.getStatement().close();
		
		//如果客户审批完成但尚未放款，则阻断建档
		String sSql2 = " select applySerialno from  business_putout bp,ind_info II  where bp.putoutstatus  not  in ('1','2') "
						+" and II.CertID = '"+escapeSql(sCertID)+"' and II.customerid=bp.customerid  ";
		
		// Only the first putout row is checked. A non-empty applySerialno replaces the message
		// again, so this check takes priority when several match.
		rs = Sqlca.getASResultSet(sSql2);
		if(rs.next())
		{
			String sApplySerialno=DataConvert.toString(rs.getString("applySerialno"));   //申请流水号
			if(!"".equals(sApplySerialno) && sApplySerialno != null){
				sFalg="true";
				sResult = "该客户存在在途业务，业务所处阶段为审批完成未放款！";
			}
		}
		rs.getStatement().close();
		// Example: flag 03 with no other hits gives "true@" plus the sales-manager message, while
		// no hits at all give "False@".
		sResult = sFalg + "@" + sResult;
		return sResult;
	}

	//单引号转义，以便把值拼入SQL字符串常量
	private static String escapeSql(String sValue) {
		// Doubling each single quote keeps the value inside its quoted SQL literal. A null value
		// passes through as null, and string concatenation turns it into the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
