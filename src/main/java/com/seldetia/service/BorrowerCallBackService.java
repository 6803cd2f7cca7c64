/*
 * Calls the decision engine synchronously or otherwise for one application when the FICO switch is
 * on, and packs eleven risk figures from the response into one '@'-separated string. The serial
 * number, invoke type and node come from bizlet attributes, with missing ones treated as empty
 * strings. Any other outcome, including a switch that is off, a non-SUC000 code, a non-SYN type, a
 * missing response or an exception, returns "FAIL". Elapsed time is printed on every path.
 */
package com.seldetia.service;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import org.json.JSONObject;

public class BorrowerCallBackService extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// Taken before the switch check, so the printed time covers the whole call even when
		// nothing is sent.
		long startTime=System.currentTimeMillis();  
		double acctPayYear  = 0;
		double FICreLoan  = 0;
		double creLoanBalance  = 0;
		double creLoanPMT  = 0;
		double calCreditAmt  = 0;
		double finalCreditAmt  = 0;
		double morLoanPMT  = 0;
		String morLoanType  = "";
		double carLoanPMT  = 0;
		String Housepricetype   = "";
		String Graduateyear   = "";
		String retCode = "FAIL";
		if (CallDSDEUtils.ficoSwitch()) {
			String sSerialNo = (String)getAttribute("SerialNo");
			String invkeType = (String)getAttribute("InvkeType");
			String node = (String)getAttribute("Node");
			// Null attributes become empty strings so the JSON parameters and log lines never
			// carry null.
			if (sSerialNo == null) {
				sSerialNo = "";
			}
			if (invkeType == null) {
				invkeType = "";
			}
			if (node == null) {
				node = "";
			}
			System.out.println("============申请编号============" + sSerialNo);
			System.out.println("=============类型===========" + invkeType);
			System.out.println("==============节点==========" + node);

			JSONObject para = new JSONObject();
			para.put("APPLY_ID", sSerialNo);
			para.put("INVOKE_TYPE", invkeType);
			para.put("ENGINE_NODE", node);
			para.put("SYSTEM_ID", "DSPM");
			DecisionResult dr = null;
			try {
				dr = CallDSDEUtils.doPost(para);
				String retCod = dr.getRETCODE();
				System.out.println("===========1、请求结果==========" + retCod);
				// All three conditions must hold; an asynchronous call that succeeds still returns
				// "FAIL" because no figures come back.
				if (("SUC000".equals(retCod)) && ("SYN".equals(invkeType)) && (dr.getDecisionResponse() !=null ))
				{
					String decisionResult = dr.getDecisionResponse().getFinalResult();
					System.out.println("===========2、决策结果==========" + decisionResult);
					DecisionResponse dresult = dr.getDecisionResponse();
					
					// instanceof is false for null, so a missing figure keeps its default of 0
					// instead of failing when the Double is unboxed.
					if (dresult.getPersonalIncomeMonthly() instanceof Double) {
						acctPayYear = dresult.getPersonalIncomeMonthly();
					}
					if (dresult.getFICreLoan() instanceof Double) {
						FICreLoan = dresult.getFICreLoan();
					}
					if (dresult.getCreLoanBalance() instanceof Double) {
						creLoanBalance = dresult.getCreLoanBalance();
					}
					if (dresult.getCreLoanPMT() instanceof Double) {
						creLoanPMT = dresult.getCreLoanPMT();
					}
					if (dresult.getCalCreditAmt() instanceof Double) {
						calCreditAmt = dresult.getCalCreditAmt();
					}
					if (dresult.getFinalCreditAmt() instanceof Double) {
						finalCreditAmt = dresult.getFinalCreditAmt();
					}
					if (dresult.getMorLoanPMT() instanceof Double) {
						morLoanPMT = dresult.getMorLoanPMT();
					}
					// Text fields go through DataConvert.toString rather than the null check used
					// for the numbers.
					morLoanType = DataConvert
							.toString(dresult.getMorLoanType());
					if (dresult.getCarLoanPMT() instanceof Double) {
						carLoanPMT = dresult.getCarLoanPMT();
					}
					Housepricetype = DataConvert.toString(dresult
							.getHousepricetype());
					Graduateyear = DataConvert.toString(dresult
							.getGraduateyear());
					ARE.getLog()
							.info("------------------FICO风险参数计算--------Beging------------");
					ARE.getLog().info("可认定收入：" + acctPayYear);
					ARE.getLog().info("所有金融机构的无担保授信额度（不含本笔）：" + FICreLoan);
					ARE.getLog().info("大数已授信贷款余额：" + creLoanBalance);
					ARE.getLog().info("已有无担保贷款月付额（含信用卡）：" + creLoanPMT);
					ARE.getLog().info("系统计算贷款金额：" + calCreditAmt);
					ARE.getLog().info("最终可贷金额：" + finalCreditAmt);
					ARE.getLog().info("原房贷月还款额：" + morLoanPMT);
					ARE.getLog().info("原房贷贷款类型：" + morLoanType);
					ARE.getLog().info("原车贷月还款额：" + carLoanPMT);
					ARE.getLog().info("房价类型：" + Housepricetype);
					ARE.getLog().info("毕业年限：" + Graduateyear);
					ARE.getLog()
							.info("-------------------FICO风险参数计算-----------End-------------");
					// Fields appear in a fixed order that callers must split on: income,
					// other-institution credit, balance, unsecured payment, calculated amount,
					// final amount, mortgage payment, mortgage type, car payment, house price type
					// and graduation year. Numbers print in Java double form, so 5000 appears as
					// 5000.0.
					retCode = String.valueOf(acctPayYear) + "@"
							+ String.valueOf(FICreLoan) + "@"
							+ String.valueOf(creLoanBalance) + "@"
							+ String.valueOf(creLoanPMT) + "@"
							+ String.valueOf(calCreditAmt) + "@"
							+ String.valueOf(finalCreditAmt) + "@"
							+ String.valueOf(morLoanPMT) + "@"
							+ String.valueOf(morLoanType) + "@"
							+ String.valueOf(carLoanPMT) + "@"
							+ Housepricetype + "@" + Graduateyear;
				}else{
					System.out.println("=====调用FICO接口失败====" + retCod);
				}
				 
			} catch (Exception e) {
				// The exception is only printed and retCode keeps "FAIL".
				e.printStackTrace();
			}
		}
		
		long endTime=System.currentTimeMillis();
		// Milliseconds are converted to seconds: 1530 ms prints 1.53.
		System.out.println("BorrowerCallBackService查询耗时：" + (float)(endTime-startTime)/1000.0f + "秒");
		return retCode;
	}
}
