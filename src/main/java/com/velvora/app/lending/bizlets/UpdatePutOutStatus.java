/*
 * Marks a loan put-out as rejected and saves the SQL needed to undo that change. It reads
 * BusinessKind to choose the flow object type and captures the current flow phase. It moves a
 * matching collateral temp record from status 030 to 050, builds restore statements, sets
 * putoutstatus '6' and the rejected phase, and stores the restore SQL in DATA_BACKUP. For the SWPM
 * kind it also recalculates and saves the contract's credit balance, and it returns "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.creditline.CreditSingleObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.StringReader;
import java.sql.PreparedStatement;

public class UpdatePutOutStatus extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sPutOutNo=(String)this.getAttribute("PutOutNo");
		// This escaped copy is used in concatenated SQL; the raw sPutOutNo is used only as a bound
		// parameter.
		String sPutOutNoSql=sqlText(sPutOutNo);
		String sUserID=(String)this.getAttribute("UserID");
		String sOrgID=(String)this.getAttribute("OrgID");
		String sPhaseType="",sFlowNo="",sFlowName="",sPhaseNo="",sPhaseName="",sActionType="";
		
		String sBusinessKind=Sqlca.getString("select BusinessKind from Business_PutOut where SerialNo = '"+sPutOutNoSql+"'");
		String sObjectType="";
		// SWPM put-outs use the SWPutOutApply flow object, and every other kind uses
		// CBPutOutApply.
		if("SWPM".equals(sBusinessKind)){
			sObjectType="SWPutOutApply";
		}else{
			sObjectType="CBPutOutApply";
		}
		String sSql = "select PhaseType,FlowNo,FlowName,PhaseNo,PhaseName from FLOW_OBJECT where ObjectType='"+sObjectType+"' and ObjectNo='"+sPutOutNoSql+"'" ;
		ASResultSet AsFlow = Sqlca.getASResultSet(sSql);
		// Only the first flow row is captured; if there is none, the phase fields stay empty and
		// the restore statement writes empty values.
		if(AsFlow.next()){
			sPhaseType=AsFlow.getString("PhaseType");
			sFlowNo=AsFlow.getString("FlowNo");
			sFlowName=AsFlow.getString("FlowName");
			sPhaseNo=AsFlow.getString("PhaseNo");
			sPhaseName=AsFlow.getString("PhaseName");
		}
		AsFlow.close();
		ASResultSet as=null;
		String   sql   =   "select count(*) as sNumber  from SYD_BUSINESS_PUTOUT_TEMP where SerialNo='"+sPutOutNoSql+"' ";
		as=Sqlca.getASResultSet(sql);
		String sStatusNumber="";
		if(as.next())
		{
			sStatusNumber=as.getString("sNumber");
		}
		as.close();		
		// The temp record is changed only when exactly one row exists for this put-out, and only
		// while its status is still 030.
		if("1".equals(sStatusNumber))
		{
			//如果押品系统有台账，则修改状态
			String sqlSYD_BUSINESS_PUTOUT_TEMP=" update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='050' where serialno='"+sPutOutNoSql+"' and STATUS_CODE='030'";
			Sqlca.executeSQL(sqlSYD_BUSINESS_PUTOUT_TEMP);
		
		}
		
		//备份更改出账信息表，还原数据（供回退时使用）
		String sUpdateSql="";
		
		// The statements are joined with semicolons into one restore script that sets putoutstatus
		// back to '0' and restores the captured flow phase. It is built before the updates below,
		// so it holds the old phase.
		sUpdateSql+="update business_putout bp set bp.putoutstatus='0' where bp.serialno='"+sPutOutNoSql+"';";
		
		sUpdateSql += "update FLOW_OBJECT set PhaseType='"+sqlText(sPhaseType)+"',FlowNo='"+sqlText(sFlowNo)+"',FlowName='"+sqlText(sFlowName)+"',PhaseNo='"+sqlText(sPhaseNo)+"',PhaseName = '"+sqlText(sPhaseName)+"'" +
		" where ObjectType='"+sObjectType+"' and ObjectNo='"+sPutOutNoSql+"';";//用于回退时状态还原
		
		//更改出账信息表及流程对象的状态，并记录备份
	
		String sSerialNo = DBFunction.getSerialNo("DATA_BACKUP","SerialNo",Sqlca);
		Sqlca.executeSQL("select * from business_putout where serialno='"+sPutOutNoSql+"'");
		Sqlca.executeSQL("update business_putout bp set bp.putoutstatus='6' where bp.serialno='"+sPutOutNoSql+"'");
		// This is the rejection step: phase type 1500 and phase 8000 under the existing FlowNo.
		Sqlca.executeSQL("update FLOW_OBJECT set PhaseType='1500',FlowNo='"+sqlText(sFlowNo)+"',FlowName='放贷审批流程',PhaseNo='8000',PhaseName = '被否决的出账'" +
				" where ObjectType='"+sObjectType+"' and ObjectNo='"+sPutOutNoSql+"'");
		PreparedStatement ps = Sqlca.conn.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType,INPUTDATE,INPUTSERID,INPUTORGID) values(?,?,?,?,?,?,?)");
		StringReader sr = new StringReader(sUpdateSql);
		ps.setString(1, sSerialNo);
		ps.setString(2, sPutOutNo);
		// The restore script is streamed from the StringReader, with its character count given as
		// the length.
		ps.setCharacterStream(3, sr, sUpdateSql.length());
		ps.setString(4, "UpdatePutOutStatus");
		ps.setString(5, SystemConfig.getBusinessDate(Sqlca.conn));
		ps.setString(6, sUserID);
		ps.setString(7, sOrgID);
		ps.execute();
		
		if("SWPM".equals(sBusinessKind)){
			// After the status change, the contract behind an SWPM put-out is loaded, its balance
			// is recalculated, and it is saved on the same connection, in that order.
			String sContractSerialNo = DataConvert.toString(Sqlca.getString("select ContractSerialNo from business_putout where SerialNo='"+sPutOutNoSql+"'"));
			CreditSingleObject cslo = new CreditSingleObject();
			cslo.load(Sqlca.conn,sContractSerialNo);
			cslo.calcBalance();
			cslo.saveData(Sqlca.conn);
		}
		
		return "S";
	}

	/**
	 * Doubles single quotes for SQL string literals; null is returned as null, which Java
	 * concatenation turns into the text null.
	 */
	private static String sqlText(String s){
		return s == null ? null : s.replace("'", "''");
	}
}
