/*
 * Sends a loan notice to a partner channel through CallDlnkService.doPost, choosing the message by
 * the LineID of the put-out record. It reads the due-bill number, customer name, certificate and
 * LineID from Business_PutOut joined to IND_INFO. For one LineID it posts an entry notice with
 * repayType "A" and returns payStatus and reason joined by '@'. For another it reads the amounts
 * from prepayment_interim, posts a full prepayment and returns payStatus alone. Any other LineID,
 * including the case where no put-out row is found, returns "S" without a call, and exceptions are
 * printed and rethrown.
 */
package com.velvora.impl.bank.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.service.CallDlnkService;

import java.util.HashMap;
import java.util.Map;

/**
 * 中原银行借据入账通知接口
 */
public class CentralBankInfo extends Bizlet
{
	@SuppressWarnings("unused")
	public Object run(Transaction Sqlca) throws Exception{
		
			String PutOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));//合同流水号
			String putOutNoDate = DataConvert.toString((String)this.getAttribute("PutOutNoDate"));//发放日
			String billNo = DataConvert.toString((String)this.getAttribute("BillNo"));//贷款借据编号
			String paySQL = "Select BP.uplserialno  as DuebillNO,BP.CustomerName as CustomerName,"
					+ "IO.CertType as CertType,bp.LINEID as LineID, IO.CertID as CertID "
					+ "from Business_PutOut bp, IND_INFO IO "
					+ "where bp.customerid = io.customerid and bp.serialno='"+ PutOutNo.replace("'", "''") +"'";
			JSONObject jsonParam = new JSONObject();
			
			String retValue = "";//返回给前端的字符串
			try {
				String DuebillNO="";//借据编号
				String CustomerName = "";//客户姓名
				String CertType = "";//证件类型
				String CertID = "";//证件号
				String LineID = "";//渠道号
				
				// "S" is the result whenever LineID matches neither channel branch below.
				retValue = "S";
				//发送的报文
				jsonParam = new JSONObject();
				//参数数据内容
				Map<String, Object> jsonMap = new HashMap<String,Object>();
				System.out.println("**********中原银行扣款开始***********");
				ASResultSet paySet = Sqlca.getASResultSet(paySQL);
				// If several rows match, the last row's values win.
				while(paySet.next()){
					DuebillNO = DataConvert.toString(paySet.getString("DuebillNO"));
					CustomerName = DataConvert.toString(paySet.getString("CustomerName"));
					CertType = DataConvert.toString(paySet.getString("CertType"));
					CertID = DataConvert.toString(paySet.getString("CertID"));
					LineID = DataConvert.toString(paySet.getString("LineID"));
				}
				
				// This branch returns straight away with payStatus@reason, unlike the other
				// branch, which returns payStatus alone.
				if("RL20170912000001".equals(LineID)){//中原银行
					paySet.close();
					// data字段封装
					jsonMap.put("billNo", PutOutNo);// 借款合同编号
					// contractNo is given the due-bill number, while billNo above is given the
					// put-out serial number.
					jsonMap.put("contractNo", DuebillNO);// 中原系统借据号
					jsonMap.put("customerName", CustomerName);// 客户姓名
					jsonMap.put("customerCertID", CertID);// 证件号
					jsonMap.put("repayType", "A");// A：入账
					jsonMap.put("trialCommitDate", putOutNoDate);// 发放日
					jsonMap.put("fieldStr1", "");
					jsonMap.put("fieldStr2", "");
	
					jsonParam.put("line_id", LineID);// 渠道号
					jsonParam.put("trans_type", "PRP");// 操作代码
					jsonParam.put("data", jsonMap);// 推送数据
	
					JSONObject jsonstr = CallDlnkService.doPost(jsonParam,"prepayment.do");
					retValue = jsonstr.getString("payStatus") +"@"+ jsonstr.getString("reason");
					System.out.println("***********" + jsonstr + "");
					return retValue;
				}else if("RL20161029000001".equals(LineID)){//石嘴山银行
					/*
					提前还款信息
					接口名：prepayment.do
		              */
					System.out.println("**********石嘴山银行扣款开始***********");
					String Sterm ="";
			        double AheadRepayCapital=0.0;
			        double CurrentInterest=0.0;
			        double AheadRepayFetishAmount=0.0;
			        double ManageFee=0.0;
			        
			        
			        // The amounts keep their zero defaults when no interim row exists; when
			        // several rows exist, the last one wins.
			        ASResultSet laccSet = Sqlca.getASResultSet("select STerm,AheadRepayCapital,CurrentInterest,AheadRepayFetishAmount,ManageFee from prepayment_interim where billNo='"+billNo.replace("'", "''")+"' and PutOutNo='"+PutOutNo.replace("'", "''")+"'");
					while(laccSet.next()){
						Sterm=DataConvert.toString(laccSet.getString("STerm"));
						AheadRepayCapital=laccSet.getDouble("AheadRepayCapital");//提前还款本金金额
						CurrentInterest=laccSet.getDouble("CurrentInterest");//当期利息
						AheadRepayFetishAmount=laccSet.getDouble("AheadRepayFetishAmount");
						ManageFee=laccSet.getDouble("ManageFee");//管理费
					}
					laccSet.close();
					
					/*
					OrderNum	String	2	订单编号	借据号
					RepayType	String	1	还款类型	1、正常还款 2、逾期还款 3、提前部分还款 4、提前全部还款 5、个人提前部分还款 6、个人提前全部还款
					Periods  	Integer	4	还款期数	
					Amount		float	18	本金和利息	
					Capital  	float	18	本金	
					Interest	float	18	利息	
					Dedit	float	18	罚息	
					Mfee	float	18	费用	管理费
					BillNo	String	产品代码	借据号	
					*/
			        
					jsonMap.put("OrderNum", PutOutNo);
					// "4" is the full early-repayment type in the field table above.
					jsonMap.put("RepayType",  "4");
					jsonMap.put("Periods", Sterm);
					// Amount is the sum of the four parts, for example 10000 capital + 50 interest
					// + 0 penalty + 20 fee = 10070.
					jsonMap.put("Amount",AheadRepayCapital+CurrentInterest+AheadRepayFetishAmount+ManageFee);
					jsonMap.put("Capital", AheadRepayCapital);
					jsonMap.put("Interest", CurrentInterest);
					jsonMap.put("Dedit", AheadRepayFetishAmount);
					jsonMap.put("Mfee", ManageFee);
					jsonMap.put("BillNo", PutOutNo);
	
					jsonParam.put("line_id", LineID);// 渠道号
					jsonParam.put("trans_type", "PRP");// 操作代码
					jsonParam.put("data", jsonMap);// 推送数据
	
					JSONObject jsonstr = CallDlnkService.doPost(jsonParam,"prepayment.do");
					retValue = jsonstr.getString("payStatus");
					System.out.println("***********" + jsonstr + "");
				}
			}catch (Exception e) {
				e.printStackTrace();
				// The exception is rethrown after printing, so callers still see the failure.
				throw e;
			}
			return retValue;
	}
	
}
