/*
 * Decides whether an application must enter node 0052 after its approval is submitted, and returns
 * the string "true" or "false". It reads the application's partner line, report source, source
 * partner and authorization reason. It then looks up whether that partner line provides credit
 * reports and reads the opinion on the latest 0050 task, and combines all of these in one
 * condition.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringUtils;

/**
* 检查该申请审批提交后是否需要进入0052节点
 * 返回值：Type = string；"true"为需要进入；"false"为不需要进入
 **/
	public class isSendDSPSAfterApprove extends Bizlet{
		@Override
		public Object run(Transaction Sqlca) throws Exception{

			//获取传入参数
			String sSerialNo = (String)this.getAttribute("SerialNo");
			
			// A null serial number becomes empty so the escaping below cannot throw; no
			// application then matches, every field stays empty and the result is "false".
			if(sSerialNo == null) sSerialNo = "";
			//拼入SQL时转义单引号
			String sSerialNoSql = sSerialNo.replace("'", "''");
			
			// Default result, kept unless the final condition holds.
			String sIsCBReportAddress = "false";
			String sCBReportSource = "";
			String sReportSourcePartner = "";
			String sAuthorReason = "";
			String sLineId = "";
			String sProvideCreditReport = "";
			String sPHASECHOICE = "";
			String sMaxSerialNo = "";
			// Stays true when no 0050 task exists or when its opinion is anything other than 020.
			Boolean bFlag = true;
			
			ASResultSet myasResultSet = Sqlca.getASResultSet("select LINEID,CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER,AUTHORREASON from business_Apply where SerialNo = '"+sSerialNoSql+"' ");
	        if(myasResultSet.next()){
	            sLineId = DataConvert.toString(myasResultSet.getString("LINEID"));  //合作机构
	            sCBReportSource = DataConvert.toString(myasResultSet.getString("CREDITREPORTSOURCE")); //信用报告来源
	            sReportSourcePartner = DataConvert.toString(myasResultSet.getString("CREDITREPORTSOURCEPARTNER")); //来源提供机构
	            sAuthorReason = DataConvert.toString(myasResultSet.getString("AUTHORREASON")); //授权原因
			}
		 	myasResultSet.close();
		 	// If the application was not found, sLineId is empty and this looks up the empty line
		 	// id.
		 	sProvideCreditReport = DataConvert.toString(Sqlca.getString("select PROVIDECREDITREPORT from cl_info_p where lineId = '"+sLineId.replace("'", "''")+"' "));
			//取该申请在0050节点最新的流水号
			sMaxSerialNo = DataConvert.toString(Sqlca.getString("select max(ft.serialno) from FLOW_TASK ft where ft.objectno = '"+sSerialNoSql+"' and flowno = 'CB0050' and phaseno='0050'"));
			//根据该流水号在0050节点的审批意见，判断是否需要再走0052节点
			if(!StringUtils.isBlank(sMaxSerialNo)){
				// Joins the task to its opinion by the same serial number, limited to the newest
				// 0050 task found above.
				sPHASECHOICE = DataConvert.toString(Sqlca.getString("select fo.PHASECHOICE from flow_task ft, flow_opinion fo   where ft.serialno = fo.serialno "+
	                                        "and ft.objectno='"+sSerialNoSql+"' and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050' and ft.serialno ='"+sMaxSerialNo.replace("'", "''")+"'"));
				//审批意见为020时，不需要走0052节点
				if("020".equals(sPHASECHOICE)){
					System.out.println("============征信报告改造一期。审批提交流水号["+sSerialNo+"]在Flow_Task表最后一笔0050的审批意见为["+sPHASECHOICE+"]，不需要进0052节点");
					bFlag=false;
				}
			}
			//打印各个风险因素
			System.out.println("============征信报告改造一期。审批提交流水号["+sSerialNo+"],合作机构["+sLineId+"],合作机构是否提供信用报告["+sProvideCreditReport+"],"
					+ "信用报告来源["+sCBReportSource+"],意向机构["+sLineId+"],来源提供机构["+sReportSourcePartner+"],审批意见["+sPHASECHOICE+"],bFlag["+bFlag.toString()+"]"+",授权原因["+sAuthorReason+"]");
			// Example: PROVIDECREDITREPORT "1", source "001", line "A" and partner "B" give
			// "true"; with partner "A" the result is "true" only if the authorization reason is
			// "020". Sources "002" and "003" need no partner check. An opinion of 020 forces
			// "false" in both branches.
			if((("1".equals(sProvideCreditReport) && (("001".equals(sCBReportSource) && !(sLineId.equals(sReportSourcePartner))) || "002".equals(sCBReportSource) || "003".equals(sCBReportSource))) && bFlag==true)//合作机构提供信用报告 && (来源为合作方(意向机构、来源提供机构不一致) || 第三方 ||陪同征信) &&审批同意或者转超分贷, 或 合作机构提供信用报告 && 授权原因为020
					|| ("1".equals(sProvideCreditReport) && "020".equals(sAuthorReason) && bFlag==true) ){
				System.out.println("============征信报告改造一期。审批提交流水号["+sSerialNo+"],审批提交后【需要】进入0052节点，陪查征信的条件：【合作机构提供信用报告 && (来源为合作方(意向机构、来源提供机构不一致) || 第三方 ||陪同征信) &&审批同意或者转超分贷】 ||【合作机构提供信用报告 && 授权原因为020】");
				sIsCBReportAddress = "true";
			}else{
				System.out.println("============征信报告改造一期。审批提交流水号["+sSerialNo+"],审批提交后【不需要】进入0052节点，陪查征信的条件：【合作机构提供信用报告 && (来源为合作方(意向机构、来源提供机构不一致) || 第三方 ||陪同征信) &&审批同意或者转超分贷】 ||【 合作机构提供信用报告 &&授权原因为020】");
			}
		 	return sIsCBReportAddress;
		 	
		 }
	 }
