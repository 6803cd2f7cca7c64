/*
 * Builds the P_applicationstatus request, which reports an application's approval status to the
 * telemarketing platform. init reads the business_apply row for ApplyNo to get amount and loan
 * term. It takes the newest reason text from flow_opinion joined to Reason_Param, and maps PhaseNo
 * to a platform result id and reason id through Code_Library. These values become fields of a
 * P_applicationstatus sub-message under a root message, ready for the base class's send. A
 * built-in table maps phase numbers to the same kind of id pair.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket;

import com.velvora.message.Message;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.client.telmarket.message.TelmarketRequestMessage;
import com.velvora.proj.itaiping.webservice.client.telmarket.message.TelmarketSPRequestMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 
 * 电销平台交易：申请件审批状态传递。
 */
public class TelmarketSubmitFlow extends AbstractTelmarketTranscation{
	
	/**
	 * Newest opinion comes first, so init uses only that row's reason text; only phase choices 020
	 * and 050 are considered.
	 */
	private final String queryRemark = "select rp.CORRESPREASON from flow_opinion fo,Reason_Param rp " +
										" where fo.MainReasonCode = rp.ReasonCode1 and fo.SubReasonCode = rp.ReasonCode2 " +
										" and fo.objectno=? " +
										" and fo.objecttype=?  " +
										" and fo.PHASECHOICE in ('020','050') " +
										" order by fo.serialno desc";
	private final String queryBalance = "select * from business_apply where serialno=?";
	/**
	 * Finds an in-use FlowStatus code item whose ItemAttribute contains a pattern; its ATTRIBUTE1
	 * and ATTRIBUTE2 hold the platform result and reason ids.
	 */
	private final String queryFlowStatus = " select * from Code_Library where CodeNo = ? and ItemNo = ? and ItemAttribute like ? and IsInuse = ?";
	
	
	/**
	 * Each row is {phase number, result id, reason id}; e.g. phase "002030" gives result "100001"
	 * and reason "100002".
	 */
	private final String[][] phaseArray = {
			{"001510","100001","100001"},//待补充资料
			{"002030","100001","100002"},//终审通过
			{"003030","100001","100003"},//签订合同
			{"001520","100001","100004"},//审批终止
			{"002031","100001","100004"},//复议终止
			{"003031","100001","100004"},//合同取消
			
			{"002001","200001","200001"},//提交征信
			
			{"003010","300001","300001"},//提交抵押申请
			{"004030","300001","300003"},//抵押登记
			
			{"004001","400001","400001"},//提交发薪申请
			{"008030","400001","400002"},//准备发薪
			
			{"008010","500001","500001"},//提交放款申请
			
			{"002020","700001","700002"},//终审否决
			{"003020","700001","700004"},//合同终止
			{"004020","700001","700008"},//抵押不通过
			{"005020","700001","700009"},//合格评估不通过
			};
	
	@Override
	public void init(HashMap<String, Object> parameters,Connection conn)
			throws Exception {
	
		//初始化请求报文并添加交易头报文和交易参数报文
		setRequest(new TelmarketRequestMessage());
		getRequest().setMessageId("root");
		Message spMessage = new TelmarketSPRequestMessage();
		spMessage.setMessageId("P_applicationstatus");
		getRequest().setMessage("P_applicationstatus", spMessage);
		
		PreparedStatement psQueryBalance = null;
		PreparedStatement psQueryRemark = null;
		ResultSet rsQueryBalance = null;
        ResultSet rsQueryRemark = null;
		
        //获得申请流水号,审批阶段。
		String applyNo = String.valueOf(parameters.get("ApplyNo"));
		String objectType = String.valueOf(parameters.get("ObjectType"));//用来查询审批意见
		String PhaseNo = String.valueOf(parameters.get("PhaseNo"));
		
		String channelSerialNo="";
		double checkmoney = 0;
		int checkNumberpay = 0;
		String remark="";
		String[] tmStatus= null;
		try{
			psQueryBalance = conn.prepareStatement(queryBalance);
	        InterfaceHelper.setPreparedStatement(psQueryBalance, new Object[]{applyNo});
	        rsQueryBalance = psQueryBalance.executeQuery();
	        
	        // Only the first matching application row is read; without one, init throws before any
	        // field is added.
	        if(rsQueryBalance.next()){
	        	channelSerialNo = rsQueryBalance.getString("CTS_TASK_ID");
	        	checkmoney = rsQueryBalance.getDouble("BusinessSum");
	        	checkNumberpay = rsQueryBalance.getInt("LoanTerm");
	        }else{
	        	throw new Exception("未找到申请单号[" + applyNo + "]");
	        }
	        
	        psQueryRemark = conn.prepareStatement(queryRemark);
	        InterfaceHelper.setPreparedStatement(psQueryRemark, new Object[]{applyNo,objectType});
	        rsQueryRemark = psQueryRemark.executeQuery();
	        // remark stays an empty string when no opinion row matches.
	        if(rsQueryRemark.next()){
	        	remark = rsQueryRemark.getString("CORRESPREASON");
	        }
	        rsQueryRemark.close();
	        
	        // Always returns three elements, so the indexes below do not throw: an unmatched phase
	        // gives empty ids, and an error inside the lookup gives null ids.
	        tmStatus = getTelmarketPhaseNoFromTable(PhaseNo,conn); //从业务字典获得
	        
			InterfaceHelper.addField(spMessage, "i_application_guid", applyNo, fieldClass);
			InterfaceHelper.addField(spMessage, "i_Result_id", tmStatus[1], fieldClass);
			InterfaceHelper.addField(spMessage, "i_Resultreason_id", tmStatus[2], fieldClass);
			InterfaceHelper.addField(spMessage, "i_Comments", remark, fieldClass);
			// Amount and term are sent as the double and int read above; a SQL NULL column reads
			// as 0.
			InterfaceHelper.addField(spMessage, "i_Checkmoney", checkmoney, fieldClass);
			InterfaceHelper.addField(spMessage, "i_CheckNumberpay", checkNumberpay, fieldClass);
		}finally{
			// rsQueryRemark may already be closed above; closing a closed JDBC ResultSet again has
			// no effect.
			if(rsQueryBalance != null)rsQueryBalance.close();
			if(rsQueryRemark != null) rsQueryRemark.close();
            if(psQueryBalance != null)psQueryBalance.close();
            if(psQueryRemark != null)psQueryRemark.close();
		}
		
	}
	
	/**
	 * 根据审批流程返回 ，电销平台阶段状态数组
	 */
	private final String[] getTelmarketPhaseNo(String phaseNo){
		// Linear search over phaseArray: on a match it returns that table row itself, otherwise or
		// for a null phase it returns three nulls.
		String[] sReturn = new String[3];
		if(phaseNo == null){
			return sReturn;
		}
		for(int i=0;i<phaseArray.length;i++){
			if(phaseArray[i][0].equals(phaseNo)){
				sReturn = phaseArray[i];
				break;
			}
		}
		return sReturn;
	}
	private final String[] getTelmarketPhaseNoFromTable(String phaseNo,Connection conn){
		String[] sReturn = new String[3];
		if(phaseNo == null){
			return sReturn;
		}
		
		PreparedStatement psQueryFlowStatus = null;
		ResultSet rsQueryFlowStatus = null;
		
		String sAttribute1="",sAttribute2="";
		
		try {
			psQueryFlowStatus = conn.prepareStatement(queryFlowStatus);
			// Arguments bind in order to CodeNo, ItemNo, the LIKE pattern and IsInuse.
			InterfaceHelper.setPreparedStatement(psQueryFlowStatus,new Object[]{"FlowStatus",phaseNo,"%PA0100%","1"});
			rsQueryFlowStatus = psQueryFlowStatus.executeQuery();
			if(rsQueryFlowStatus.next()){
				sAttribute1 = rsQueryFlowStatus.getString("ATTRIBUTE1");
				sAttribute2 = rsQueryFlowStatus.getString("ATTRIBUTE2");
			}
			rsQueryFlowStatus.close();
			
			sReturn[0] = phaseNo;
			sReturn[1] = sAttribute1;
			sReturn[2] = sAttribute2;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try{
				if(rsQueryFlowStatus != null)rsQueryFlowStatus.close();
				if(psQueryFlowStatus != null)psQueryFlowStatus.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return sReturn;
	}
	
	@Override
	public String getServiceCode() throws Exception{
		return "P_applicationstatus";
	}
}
