/*
 * Finishes a credit reevaluation in three steps. It files the archive records through
 * DealArchives, may copy the approved dates, ratios and sum onto the reevaluated contract, and
 * stamps the finish date. ObjectNo carries the reevaluation serial number, and the contract is
 * that reevaluation's ObjectNo. Only Flag "010" writes the contract and sets the reevaluation
 * Status to '020'. The reevaluation serial number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
* 功能描述: 借新还旧----更新合同生效
*/
public class UpdateBCInure extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
		//复议流水号
		String sSerialNo = (String)this.getAttribute("ObjectNo");
		//标识
		String sFlag = (String)this.getAttribute("Flag");
		if(sSerialNo == null){
			sSerialNo = "";
		}
		
		String sOperateOrgID = "";
		//机构编号
		sOperateOrgID = Sqlca.getString("select OperateorgID from business_contract where SerialNo = " +
				"(select ObjectNo from Credit_Reevaluate where SerialNo = '"+sSerialNo+"')");
		if(sOperateOrgID == null){
			sOperateOrgID = "";
		}
		
		//处理借新还旧的卷审信息
		Bizlet bizletDeal = new DealArchives();
		bizletDeal.setAttribute("ObjectType", "REEVALUATE_ARCHIVES");
		bizletDeal.setAttribute("ObjectNo", sSerialNo);
		bizletDeal.setAttribute("OrgID", sOperateOrgID);
		bizletDeal.setAttribute("Type", "03");
		bizletDeal.run(Sqlca);
		
		ASResultSet rs = null;
		//生效日期
		String sCreditBeginDate = "";
		//失效日期
		String sCreditEndDate = "";
		//合同编号
		String sObjectNo = "";
		//循环比例
		double dContractSum = 0;
		//周转率
		double dTurnRatio = 0;
		//金额
		double dConfirmBusinessSum = 0;
		
		rs = Sqlca.getASResultSet("select CreditBeginDate,CreditEndDate," +
									"ObjectNo,ApproveCycleRatio,TurnRatio,ConfirmBusinessSum from " +
									"credit_reevaluate where SerialNo ='"+ sSerialNo +"'");
		
		// With no matching reevaluation row, the numbers stay 0 and the strings stay empty.
		if(rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sCreditBeginDate = rs.getString("CreditBeginDate");
			sCreditEndDate = rs.getString("CreditEndDate");
			dContractSum = rs.getDouble("ApproveCycleRatio");
			dTurnRatio = rs.getDouble("TurnRatio");
			dConfirmBusinessSum = rs.getDouble("ConfirmBusinessSum");
		}
		rs.getStatement().close();
		
		if(sObjectNo == null){
			sObjectNo = "";
		}
		if(sCreditBeginDate == null){
			sCreditBeginDate = "";
		}
		if(sCreditEndDate == null){
			sCreditEndDate = "";
		}
		// The constant-first equals tolerates a null Flag; a null Flag simply skips the contract
		// update.
		if("010".equals(sFlag)){
			String sSql1 = "update Business_Contract set CreditBeginDate='"+sCreditBeginDate+"',CreditEndDate='"+sCreditEndDate+"'," +
							"UpdateDate='"+SystemConfig.getBusinessDate(Sqlca.conn)+"'" +
											  ",CycleRatio='"+dContractSum+"',TurnRatio='"+dTurnRatio+"',BusinessSum = "+dConfirmBusinessSum+"" +
												" where SerialNo='"+sObjectNo+"'";
			Sqlca.executeSQL(sSql1);
			
			String sSql2 = "update credit_reevaluate set Status = '020' where SerialNo = '"+sSerialNo+"'";
			Sqlca.executeSQL(sSql2);
		}
		//修改复议表完成时间
		String sSql3 = " update credit_reevaluate set FinishDate = '"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where SerialNo = '"+sSerialNo+"'";
		Sqlca.executeSQL(sSql3);
		return sSerialNo;
	}
}
