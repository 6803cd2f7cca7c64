/*
 * Answers a request for the review opinions recorded against one application, in two passes.
 * getDataClause validates the channel, manager, serial number and object type, and checks that
 * FLOW_TASK joined with FLOW_OPINION has a row for that object. It then sets the return status on
 * the transaction and, on success, returns the join's where clause under ASMAIN_1280_ARRAY.
 * execute passes that map to getResponseCompositeData. setADDATM then goes through each entry of
 * the response's TRAN_ARRAY, looks up that task's opinion by FTSERIALNO, and fills RESULT_MSG,
 * ADD_MSG2 and REASON with readable text.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

 /**
 * 客户经理综合业务办理界面
 * 
 */
public class SWQueryFlowOpinions implements IExecuteUnit {

	public SWQueryFlowOpinions() {
		
	}

	/**
	 * 营销助手-查询流程审查意见
	 */
	@Override
	public CompositeData execute(CompositeData inData, ESBTransaction transaction, Transaction Sqlca) throws Exception {

		CompositeData outData = new CompositeData();

		// Runs first because it sets RET_STATUS, RET_CODE and RET_MSG and supplies the clause the
		// response builder needs.
		Map whereMap = getDataClause(inData,transaction,Sqlca);
		
		outData = transaction.getResponseCompositeData(whereMap, Sqlca.conn);

		// Decoration comes after the response exists because it reads TRAN_ARRAY from it; when
		// there is no array, the response is returned unchanged.
		outData = setADDATM(outData,transaction,Sqlca);

		return outData;
	}

	/**
	 * 公共变量集合put
	 * 
	 */
	public void esbTransactionPut(ESBTransaction transaction, String msg,String status, String code){
		
		transaction.constantsList.put("RET_MSG", msg);
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", code);
		
	}
    
	/**
	 * 
	 * 获取入参以及查询条件
	 */
	public Map getDataClause(CompositeData inData, ESBTransaction transaction, Transaction Sqlca) throws Exception {

		Map asData = new HashMap();

		String sChannelType = DataConvert.toString((String) ESBInstance.getValue(inData, "CHANNEL_TYPE"));
		String sCustManagerUmId = DataConvert.toString((String) ESBInstance.getValue(inData, "CUST_MANAGER_UM_NO"));
		String sObjectType = DataConvert.toString((String) ESBInstance.getValue(inData, "OBJECT_TYPE"));
		// These reads happen before the try block, so an exception from them reaches the caller
		// rather than becoming a 1111 status.
		String sSerialNo = DataConvert.toString((String) ESBInstance.getValue(inData, "SEQ_NO"));

		try {
			
			// 校验
			if ("".equals(sChannelType)) {
				throw new InputDataException("渠道代码不能为空");
			} else if ("".equals(sCustManagerUmId)) {
				throw new InputDataException("客户经理UM号不能为空");
			} else if ("".equals(sSerialNo)) {
				throw new InputDataException("申请编号不能为空");
			} else if ("".equals(sObjectType)) {
				throw new InputDataException("对象类型不能为空");
			}

			// The clause carries its own Order By, so it must stay at the end of any query it is
			// appended to, as it does here.
			String sWhereClause = " where Ft.Serialno = Fo.Serialno And Ft.Objecttype = '"+escapeSql(sObjectType)+"' And Ft.Objectno = '" + escapeSql(sSerialNo) + "' Order By Ft.Serialno Desc";

			// 查询
			String sGetDataSql = "select 1 from FLOW_TASK FT, FLOW_OPINION FO "+ sWhereClause;
					
			String str = Sqlca.getString(sGetDataSql);

			// Only a result equal to "1" counts as a match. Anything else, including no row at
			// all, gives status F with code 2222 and leaves the map empty.
			if ("1".equals(str)) {
				asData.put("ASMAIN_1280_ARRAY", sWhereClause); // 添加where查询语句

				// 封装公共变量集合
				esbTransactionPut(transaction, "交易成功", "S", "0000");
			} else {
				// 封装公共变量集合
				esbTransactionPut(transaction, "交易失败，未查询到相应记录", "F", "2222");
			}

		} catch (InputDataException e) { // 判断导入数据是否合理
			// Validation errors and unexpected errors both give status F with code 1111 and return
			// an empty map.
			esbTransactionPut(transaction, e.getMessage(), "F", "1111");
			e.printStackTrace();
		} catch (Exception e) {
			esbTransactionPut(transaction, e.getMessage(), "F", "1111");
		}

		return asData;

	}

	/**
	 * 
	 * @param inData
	 * @return 对返回的阶段意见进行编译
	 * @throws Exception
	 */
	public CompositeData setADDATM(CompositeData inData, ESBTransaction transaction, Transaction Sqlca) throws Exception {

		Array tranArray = (Array)ESBInstance.getValue(inData, "TRAN_ARRAY");
		CompositeData tranData = null;
		
		// The null check in the loop condition skips all decoration when TRAN_ARRAY is absent.
		for(int i = 0;tranArray != null && i < tranArray.size();i++){
			
			tranData = tranArray.getStruct(i);
			
			String sSerialNo = (String)ESBInstance.getValue(tranData, "FTSERIALNO");// 流水号

			// 改串数据的最后各种意见都存在这里
			String result_msg = "";//FLOW_OPINION 审批结果
			String add_msg = "";//FLOW_OPINION 审批意见
			String add_msg2 = "";//去掉回车后的审批意见
			String reason = "";//原因代码对应的名称

			// Getitemname and getMoreSelect are called in the query to get item names for
			// PhaseChoice and the reason codes. ReasonCode2Name and ReasonCode3Name read the same
			// ReasonCode2 column against different code lists.
			ASResultSet rs = Sqlca.getASResultSet(" Select FT.FlowNo,FT.PhaseNo,Getitemname('SchemeApprove', Fo.Phasechoice) As Phasechoice1,"
							+ "Getitemname('SWPhasechoice', Fo.Phasechoice) As Phasechoice2, "+"Fo.Phasechoice,Fo.Phaseopinion,Fo.Phaseopinion1,Fo.Phaseopinion2,Fo.Phaseopinion3, "
							+ " getMoreSelect(ReasonCode1,'SelectRejectReason') as ReasonCode1Name,"
							+ "getMoreSelect(ReasonCode2,'SelectNewReject1') as ReasonCode2Name,"
							+ "getMoreSelect(ReasonCode2,'SelectNewReject2') as ReasonCode3Name"
							+ " from FLOW_TASK FT, FLOW_OPINION FO"
							+ " Where FT.SerialNo = FO.SerialNo" 
							+ " AND FT.SerialNo = '" + escapeSql(sSerialNo) + "'");
			
			// When no row matches, the three output fields are still written, as empty strings.
			if (rs.next()) {
				
				// 结果
				result_msg = DataConvert.toString(rs.getString("PhaseChoice"));
				
				String sFlowNo = DataConvert.toString(rs.getString("FlowNo")); // 流程代码
				String sPhaseNo = DataConvert.toString(rs.getString("PhaseNo")); // 阶段代码
				
				// Choices S, D and M take precedence in every flow. Otherwise the label depends on
				// flow and phase, and any code not listed keeps its raw value. For example, flow
				// SW0010 at phase 0210 with choice 030 gives 有异议, while choice 030 in flow SW0050
				// gives 退回客户经理.
				if (result_msg.equals("S"))
					result_msg = "单签";
				else if (result_msg.equals("D"))
					result_msg = "双签";
				else if (result_msg.equals("M"))
					result_msg = "集体审议";
				else if (sFlowNo.equals("SW0010") || sFlowNo.equals("SW0051")) {
					
					// Phases 0055 and 0155 take the SWPhasechoice name. Phases not listed in this
					// branch fall back to the SchemeApprove name.
					if (sPhaseNo.equals("0055") || sPhaseNo.equals("0155")) {
						result_msg = DataConvert.toString(rs.getString("PhaseChoice2"));
					} else if (sPhaseNo.equals("0200") || sPhaseNo.equals("0210")	|| sPhaseNo.equals("0220")) {

						if (result_msg.equals("010"))// 结果为无异议
							result_msg = "无异议";
						else if (result_msg.equals("020"))// 结果为保留意见
							result_msg = "保留意见";
						else if (result_msg.equals("030"))// 结果为有异议
							result_msg = "有异议";
						
					} else if (sPhaseNo.equals("0047") || sPhaseNo.equals("0147")) {// 会议/非会议
						
						if (result_msg.equals("010"))// 结果为会议
							result_msg = "会议";
						else if (result_msg.equals("020")) // 结果为非会议
							result_msg = "非会议";
						
					} else
						result_msg = DataConvert.toString(rs.getString("PhaseChoice1"));

				} else if (sFlowNo.equals("SW0050")) {
					
					if (result_msg.equals("010"))
						result_msg = "同意";
					else if (result_msg.equals("020"))
						result_msg = "否决";
					else if (result_msg.equals("030"))
						result_msg = "退回客户经理";
					else if (result_msg.equals("040"))
						result_msg = "退回上一步";
					else if (result_msg.equals("050"))
						result_msg = "退回支持岗";
				}

				// 意见
				add_msg = DataConvert.toString(rs.getString("PhaseOpinion1")).trim();// 将审查意见存入
				// Only this newline-free copy is written out. Trimming happens first, and line
				// breaks inside the text are removed, which joins the lines together.
				add_msg2 = StringFunction.replace(add_msg, "\n", "");// 去掉审查意见中的回车

				// The reason is the first reason name followed by either the SW0050-specific name
				// or the general one, with newlines stripped after joining.
				if("SW0050".equals(sFlowNo)){  // SW0050流程取ReasonCode3Name作为原因
					reason = DataConvert.toString(rs.getString("ReasonCode1Name")).trim() + DataConvert.toString(rs.getString("ReasonCode3Name")).trim();
					reason = StringFunction.replace(reason, "\n", "");
				}else{
					reason = DataConvert.toString(rs.getString("ReasonCode1Name")).trim() + DataConvert.toString(rs.getString("ReasonCode2Name")).trim();
					reason = StringFunction.replace(reason, "\n", "");
				}
				
			}
			
			rs.close();

			// Writes the results back into the current TRAN_ARRAY entry.
			tranData.getField("RESULT_MSG").setValue(result_msg);
			tranData.getField("ADD_MSG2").setValue(add_msg2);
			tranData.getField("REASON").setValue(reason);
		}
		
		return inData;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so serial numbers and types stay inside their SQL literals; null
		// is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
