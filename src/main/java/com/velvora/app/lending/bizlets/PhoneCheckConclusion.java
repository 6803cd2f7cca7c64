/*
 * Asks an external decision engine for a phone-check conclusion on an application. The result is
 * "@conclusion@" on success and "FAIL" in every other case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import org.json.JSONObject;

public class PhoneCheckConclusion extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String returnValue = "";
		String returnFlag = "FAIL";
		//FICO调用开关
		boolean ficoSwitch = CallDSDEUtils.ficoSwitch();
		if(ficoSwitch){
			//业务流水号
			String SerialNo = (String) this.getAttribute("SerialNo");
			//类型
			String InKind = (String) this.getAttribute("InvkeType");
			//节点
			String Node = (String) this.getAttribute("Node");
			
			if(SerialNo == null)
				SerialNo = "";
			if(InKind == null)
				InKind = "";
			if(Node == null)
				Node = "";			
			System.out.println("============申请编号============"+SerialNo);
			System.out.println("=============类型==========="+InKind);
			System.out.println("==============节点=========="+Node);		
			//1.初始化参数
			JSONObject paramaterMap = new JSONObject();
			paramaterMap.put("APPLY_ID",		SerialNo);//申请编号
			paramaterMap.put("INVOKE_TYPE", 	InKind);//请求类型
			paramaterMap.put("ENGINE_NODE", 	Node);//请求阶段
			paramaterMap.put("SYSTEM_ID", 		"DSPM");//原系统
			
			DecisionResult sr = null;

				try {
					//2.post 请求
					sr = CallDSDEUtils.doPost(paramaterMap);
					//3.1获取请求结果
					String retcode = sr.getRETCODE();
					
					System.out.println("===========1、请求结果=========="+retcode);
					
					// A conclusion is taken only for return code "SUC000", invoke type "SYN" and a
					// non-null decision response. Other invoke types return "FAIL" even when the
					// call succeeds.
					if("SUC000".equals(retcode)&& "SYN".equals(InKind)&&sr.getDecisionResponse()!=null){
						//3.2获取电核结论
						String telInvestResult = sr.getDecisionResponse().getTelInvestResult();
						System.out.println("===========2、决策结果=========="+telInvestResult);
						String conclusion = DataConvert.toString(sr.getDecisionResponse().getTelInvestResult());
						ARE.getLog().info("------------------FICO电核结论--------Beging------------");
						ARE.getLog().info("电核决策结论："+conclusion);
						ARE.getLog().info("-------------------FICO电核结论-----------End-------------");
						
						// The conclusion is wrapped in "@" so callers can match it whole; for
						// example "X" becomes "@X@".
						returnFlag = "@"+conclusion+"@";
						
					}
					else {
						System.out.println("=====调用FICO接口失败===="+retcode);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				return  returnFlag;
		}else{
			return returnFlag;
		}

		
		
	}
}
